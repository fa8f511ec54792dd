/*
 * Pairs a LoadAt.Type with a LoadAt.Target; both fields are public, final and set only by the
 * constructor.
 */
package com.pelsania.xom.collectionview.controller;

public class LoadAtTarget
{

    public LoadAtTarget(LoadAt.Type type, LoadAt.Target target)
    {
        this.type = type;
        this.target = target;
    }
    public final LoadAt.Type type;
    public final LoadAt.Target target;
}
