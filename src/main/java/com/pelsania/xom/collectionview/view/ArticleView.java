package com.pelsania.xom.collectionview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsania.xom.R;

/**
 * The frame of one article: its page, with a spinner over it until the page is ready.
 */
public class ArticleView extends FrameLayout
{
	private final ProgressBar _progress;
	private View _content = null;

	public ArticleView(Context context)
	{
		super(context);
		_progress = new ProgressBar(context);
		addView(_progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setContent(View content)
	{
		if (_content != null)
		{
			removeView(_content);
		}
		_content = content;
		if (content.getParent() instanceof ViewGroup)
		{
			((ViewGroup) content.getParent()).removeView(content);
		}
		ViewGroup.LayoutParams params = content.getLayoutParams();
		addView(content, 0, params != null ? new LayoutParams(params.width, params.height, Gravity.CENTER) :
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showProgress(boolean show)
	{
		_progress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showError()
	{
		TextView message = new TextView(getContext());
		message.setText(R.string.collection_load_error);
		addView(message, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Runs the task once the view has a size (at once if it has one).
	 */
	public void runWhenSized(final Runnable task)
	{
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
					removeOnLayoutChangeListener(this);
					post(task);
				}
			}
		});
	}
}
