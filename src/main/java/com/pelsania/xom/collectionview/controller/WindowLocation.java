/*
 * Nine fixed slots around the in-view item. Each slot has a starting lifecycle state, a signed
 * distance, a sub-priority and an enabled flag, and all start enabled. Distance is positive for
 * right or down and negative for left or up, and sub-priority runs 0 to 3 for right, down, left,
 * up. Enum constants are process-wide singletons, so setLifecycleState and setEnabled change
 * shared state. reset restores only the lifecycle state, not the enabled flag.
 */
package com.pelsania.xom.collectionview.controller;

import com.pelsania.xom.content.delegates.IContentLifecycle.LifecycleState;

public enum WindowLocation
{
    IN_VIEW   (LifecycleState.IN_VIEW,  0, 0, true),
    NEAR_RIGHT(LifecycleState.NEAR,     1, 0, true),
    NEAR_DOWN (LifecycleState.NEAR,     1, 1, true),
    NEAR_LEFT (LifecycleState.NEAR,    -1, 2, true),
    NEAR_UP   (LifecycleState.NEAR,    -1, 3, true),
    FAR_RIGHT (LifecycleState.FAR,      2, 0, true),
    FAR_DOWN  (LifecycleState.FAR,      2, 1, true),
    FAR_LEFT  (LifecycleState.FAR,     -2, 2, true),
    FAR_UP    (LifecycleState.FAR,     -2, 3, true)
    ;

    private final LifecycleState _initialState;
    private LifecycleState _state;
    private final int _distanceFromCenter;
    private final int _subPriorityWithinWindow;
    /**
     * Volatile, so a change made on one thread is visible on others; _state has no such guarantee.
     */
    private          volatile boolean _enabled;

    WindowLocation(LifecycleState initialState,
                   int distanceFromCenter,
                   int subPriorityWithinWindow,
                   boolean enabled)
    {
        _initialState              = initialState;
        _state                     = initialState;
        _distanceFromCenter        = distanceFromCenter;
        _subPriorityWithinWindow   = subPriorityWithinWindow;
        _enabled                   = enabled;
    }

    public LifecycleState getLifecycleState()
    {
        return _state;
    }

    public void setLifecycleState(LifecycleState state)
    {
        _state = state;
    }

    public int getDistanceFromInView()
    {
        return _distanceFromCenter;
    }

    public int getSubPriorityWithinWindow()
    {
        return _subPriorityWithinWindow;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
    }

    public void reset()
    {
        _state = _initialState;
    }
}
