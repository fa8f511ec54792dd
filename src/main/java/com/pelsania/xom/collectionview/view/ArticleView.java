package com.pelsania.xom.collectionview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsania.xom.R;

/**
 * The frame of one article: its page centred in it, with a spinner over it until the page is
 * ready. The page controller sets plain layout params on its view (its size, or match_parent),
 * so children are measured from those alone.
 */
public class ArticleView extends ViewGroup
{
	private final ProgressBar _progress;
	private View _content = null;

	public ArticleView(Context context)
	{
		super(context);
		_progress = new ProgressBar(context);
		// The spinner is added first. Content goes to index 0 so it is drawn beneath the spinner.
		addView(_progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setContent(View content)
	{
		if (_content != null)
		{
			removeView(_content);
		}
		_content = content;
		// A view can have only one parent, and addView throws if the content still has one.
		if (content.getParent() instanceof ViewGroup)
		{
			((ViewGroup) content.getParent()).removeView(content);
		}
		LayoutParams params = content.getLayoutParams();
		// Keeps the controller's params. Without params the content fills the frame.
		addView(content, 0, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showProgress(boolean show)
	{
		_progress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showError()
	{
		TextView message = new TextView(getContext());
		message.setText(R.string.collection_load_error);
		addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Runs the task once the view has a size (at once if it has one).
	 */
	public void runWhenSized(final Runnable task)
	{
		// Both dimensions must be positive. A zero-height layout keeps waiting.
		if (getWidth() > 0 && getHeight() > 0)
		{
			task.run();
			return;
		}
		addOnLayoutChangeListener(new OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				if (right - left > 0 && bottom - top > 0)
				{
					// The listener removes itself after the first sized layout. post runs the task
					// after the layout pass instead of inside it.
					removeOnLayoutChangeListener(this);
					post(task);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the size offered whatever the spec mode is, so this view always fills what it is
		// given.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(childSpec(lp.width, width), childSpec(lp.height, height));
		}
	}

	private static int childSpec(int size, int available)
	{
		if (size == LayoutParams.MATCH_PARENT)
		{
			return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
		}
		if (size == LayoutParams.WRAP_CONTENT)
		{
			// Wrap-content children may be at most as large as the frame.
			return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
		}
		// A fixed size is used even when it exceeds the frame. Centring then gives a negative
		// offset, for example a 1200-wide child in 1000 gets left -100.
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	}

	/** Every child is centred. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// For example, a frame 1080 wide with a 400-wide child gives left = 340.
			int left = (r - l - child.getMeasuredWidth()) / 2;
			int top = (b - t - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
