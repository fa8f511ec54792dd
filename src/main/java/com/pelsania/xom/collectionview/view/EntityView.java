package com.pelsania.xom.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsania.xom.R;

/**
 * The browse page of a collection: a header (the pin button) and the cards, one below the other,
 * with a spinner while loading and a message when there is nothing to show.
 */
public class EntityView extends FrameLayout
{
	private LinearLayout _cardContainer;
	private FrameLayout _header;
	private ProgressBar _progress;
	private TextView _message;
	/**
	 * Both are null when unset, and the listeners check for null before running them.
	 */
	private Runnable _onEndShown = null;
	private Runnable _onScrolled = null;

	public EntityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		_cardContainer = (LinearLayout) findViewById(R.id.entityCardContainer);
		_header = (FrameLayout) findViewById(R.id.entityHeader);
		_progress = (ProgressBar) findViewById(R.id.entityProgress);
		_message = (TextView) findViewById(R.id.entityMessage);
	}

	public void showProgress()
	{
		_progress.setVisibility(View.VISIBLE);
		_message.setVisibility(View.GONE);
	}

	public void showMessage(String message)
	{
		_progress.setVisibility(View.GONE);
		_message.setText(message);
		_message.setVisibility(View.VISIBLE);
	}

	public void setHeader(View header)
	{
		// A page has at most one header: the old one is removed before the new one is moved in
		// from any parent it had.
		_header.removeAllViews();
		if (header.getParent() instanceof ViewGroup)
		{
			((ViewGroup) header.getParent()).removeView(header);
		}
		_header.addView(header);
	}

	public void clearCards()
	{
		// Clearing also hides the spinner and the message, so the empty page shows nothing until
		// one of them is asked for again.
		_progress.setVisibility(View.GONE);
		_message.setVisibility(View.GONE);
		_cardContainer.removeAllViews();
	}

	/**
	 * Adds a card with its image view (R.id.cardImage, hidden until an image is shown in it) beside the
	 * title and, below it, the abstract; returns it so it can take clicks.
	 */
	public View addCard(String title, String description)
	{
		// The card is inflated against the container to get its layout params, but it is attached
		// by hand below (attachToRoot false).
		View card = LayoutInflater.from(getContext()).inflate(R.layout.view_browse_card, _cardContainer, false);
		// A null title gives an empty first line. The abstract goes on a second line only when it
		// is not empty, e.g. "Title\nAbstract".
		StringBuilder text = new StringBuilder(title != null ? title : "");
		if (description != null && !description.isEmpty())
		{
			text.append('\n').append(description);
		}
		((TextView) card.findViewById(R.id.cardText)).setText(text);
		_cardContainer.addView(card);
		return card;
	}

	/** Runs _onScrolled, and _onEndShown when the end of the cards is on screen. */
	private final ViewTreeObserver.OnScrollChangedListener _endCheck = new ViewTreeObserver.OnScrollChangedListener()
	{
		@Override
		public void onScrollChanged()
		{
			if (_onScrolled != null)
			{
				_onScrolled.run();
			}
			// The first child is taken as the scroll view, and its only child as the content. The
			// end shows when scrollY + height reaches the content's bottom, e.g. 1200 + 800 >=
			// 2000.
			ViewGroup scroll = (ViewGroup) getChildAt(0);
			// isShown keeps a page hidden behind another entity from reporting its end.
			if (_onEndShown != null && isShown() && scroll.getScrollY() + scroll.getHeight() >= scroll.getChildAt(0).getBottom())
			{
				_onEndShown.run();
			}
		}
	};
	private final ViewTreeObserver.OnGlobalLayoutListener _layoutCheck = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			// A layout that leaves the content no taller than the screen fires no scroll, so the
			// end check also runs after every layout. With few cards, _onEndShown can run on each
			// layout, so it must tolerate repeated calls.
			_endCheck.onScrollChanged();
		}
	};

	/**
	 * Runs the listener (null: none) whenever the end of the cards is on screen, after a layout or a scroll.
	 */
	public void setOnEndShownListener(Runnable listener)
	{
		_onEndShown = listener;
	}

	/**
	 * Runs the listener (null: none) after each scroll while the view is attached.
	 */
	public void setOnScrolledListener(Runnable listener)
	{
		_onScrolled = listener;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The observers are added only while attached and are removed before super detaches, so a
		// detached page never runs the listeners.
		getViewTreeObserver().addOnScrollChangedListener(_endCheck);
		getViewTreeObserver().addOnGlobalLayoutListener(_layoutCheck);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		getViewTreeObserver().removeOnScrollChangedListener(_endCheck);
		getViewTreeObserver().removeOnGlobalLayoutListener(_layoutCheck);
		super.onDetachedFromWindow();
	}

	/** The index of the first card not scrolled past: the card the user is on. */
	public int getTopCard()
	{
		// The scroll offset in the card container's coordinates. E.g. scrollY 900 with the
		// container's top at 100 gives 800, and the first card whose bottom is past 800 is
		// returned.
		int top = getChildAt(0).getScrollY() - _cardContainer.getTop();
		for (int i = 0; i < getCardCount(); i++)
		{
			if (getCard(i).getBottom() > top)
			{
				return i;
			}
		}
		// With no cards, or with every card scrolled past, the result is 0.
		return 0;
	}

	public int getCardCount()
	{
		return _cardContainer.getChildCount();
	}

	public View getCard(int index)
	{
		return _cardContainer.getChildAt(index);
	}
}
