/*
 * Plays a video or audio overlay. A tap goes to onTap, which either pauses or calls play. On first
 * use, play builds a VideoView, placed inline in this view or in a full-screen container added to
 * the activity, or else a prepared MediaPlayer. It then reports the start to MediaPlaybackManager
 * and the trackers and switches the images. stopped reverses that reporting, and release tears
 * down the player and views. The _playing flag, which only showPlaying sets, guards each of these
 * steps. The lifecycle hook schedules one delayed autostart while in view and releases everything
 * on any other state.
 */
package com.pelsania.xom.content.overlays;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.pelsania.xom.R;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.analytics.metrics.ArticleMetrics;
import com.pelsania.xom.analytics.metrics.OverlayMetrics;
import com.pelsania.xom.articlemodel.AudioOverlay;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.VideoOverlay;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.content.AssetView;
import com.pelsania.xom.content.MediaPlaybackManager;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.content.overlays.binding.OverlayBindingActionService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.joins.CollectionElement;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Plays a video overlay (in a VideoView, inline or in the full-screen view, with the play/pause
 * control when it shows controls) or an audio overlay (a MediaPlayer, showing its play image while
 * stopped and its pause image while playing). A tap plays or pauses; it starts by itself in view
 * when it auto-starts and stops when the page leaves view. One medium plays at a time
 * (MediaPlaybackManager); start and stop are tracked.
 */
public class MediaOverlayView extends OverlayView implements MediaPlaybackManager.MediaPlayback
{
	/**
	 * Filled by the injection in the OverlayView constructor, so they are set before this
	 * constructor's body runs.
	 */
	@Inject MediaPlaybackManager _mediaManager;
	@Inject AnalyticsTracker _analyticsTracker;

	/**
	 * When _audioOverlay is null, the constructor and onLifecycleChanged read _videoOverlay, so
	 * the overlay must be one of these two types.
	 */
	private final VideoOverlay _videoOverlay;
	private final AudioOverlay _audioOverlay;
	private ImageButton _playPause;
	private AssetView _playImage;
	private AssetView _pauseImage;
	private VideoView _video;
	private ViewGroup _fullscreen;
	private MediaPlayer _player;
	private boolean _playing;
	/**
	 * Autostart happens at most once per view, even if the view leaves and re-enters the window.
	 */
	private boolean _autoStarted;

	/**
	 * Kept as a field so removeFromUiThread can cancel this same instance.
	 */
	private final Runnable _autoStart = new Runnable()
	{
		@Override
		public void run()
		{
			play(true);
		}
	};

	public MediaOverlayView(CollectionContext context, CollectionElement element, OverlayBindingActionService bindings, Overlay overlay)
	{
		super(context, element, bindings, overlay);
		_videoOverlay = overlay instanceof VideoOverlay ? (VideoOverlay) overlay : null;
		_audioOverlay = overlay instanceof AudioOverlay ? (AudioOverlay) overlay : null;
		if (_audioOverlay != null)
		{
			// Only the first play or pause asset is used; the image is null when the list is
			// empty.
			_playImage = _audioOverlay.playAssets.isEmpty() ? null : addAsset(_audioOverlay.playAssets.get(0), this);
			_pauseImage = _audioOverlay.pauseAssets.isEmpty() ? null : addAsset(_audioOverlay.pauseAssets.get(0), this);
		}
		else if (_videoOverlay.showControls)
		{
			_viewFactory.inflateVideoControls(getContext(), this);
			_playPause = (ImageButton) findViewById(R.id.videoPlayPause);
			_playPause.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onTap();
				}
			});
		}
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onTap();
			}
		});
		// Starts with the play image shown, the pause image hidden and _playing false.
		showPlaying(false);
	}

	@Override
	protected void onTap()
	{
		if (_playing)
		{
			pausePlayback();
		}
		else
		{
			play(false);
		}
	}

	private void play(boolean isAutoplay)
	{
		// A pending autostart that fires after a manual start does nothing here.
		if (_playing)
		{
			return;
		}
		if (_videoOverlay != null)
		{
			// Built on first play only; later plays reuse _video. Without a uri it stays null, and
			// play returns below without tracking.
			if (_video == null && _videoOverlay.uri != null)
			{
				ViewGroup parent = this;
				// The full-screen container covers the activity content; tapping it calls release,
				// which removes the container again.
				if (!_videoOverlay.playInline)
				{
					_fullscreen = _viewFactory.createFullscreenVideoView(_context.getActivity());
					_fullscreen.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							release();
						}
					});
					((ViewGroup) _context.getActivity().findViewById(android.R.id.content)).addView(_fullscreen);
					parent = _fullscreen;
				}
				_viewFactory.inflateVideoOverlayView(getContext(), parent);
				_video = (VideoView) parent.findViewById(R.id.videoOverlayVideo);
				_video.setVideoURI(_videoOverlay.uri);
				_video.setOnCompletionListener(_completion);
				// Puts the control above the inline video that was just added.
				if (_playPause != null)
				{
					_playPause.bringToFront();
				}
			}
			if (_video == null)
			{
				return;
			}
			_video.start();
		}
		else
		{
			try
			{
				// Prepared synchronously, once; later plays resume the same player.
				if (_player == null)
				{
					_player = new MediaPlayer();
					_player.setDataSource(getContext(), _audioOverlay.uri);
					_player.setLooping(_audioOverlay.loop);
					_player.setOnCompletionListener(_completion);
					_player.prepare();
				}
				_player.start();
			}
			catch (IOException | RuntimeException e)
			{
				// release drops the half-built player so the next tap starts over. Returning here
				// skips tracking and leaves _playing false.
				DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "Cannot play %s: %s", _overlay, e);
				release();
				return;
			}
		}
		// Each start reported here is matched by exactly one stop report in stopped.
		_mediaManager.onPlaybackStarted(this);
		_tracker.trackStart(isAutoplay);
		_analyticsTracker.trackMedia("MediaPlay", new OverlayMetrics(_overlay).getMapForObject(), new ArticleMetrics(_article).getMapForObject());
		showPlaying(true);
	}

	private final MediaPlayer.OnCompletionListener _completion = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer player)
		{
			// Audio loops through setLooping, so only a looping video needs to restart here.
			if (_videoOverlay != null && _videoOverlay.loop)
			{
				_video.start();
			}
			else
			{
				stopped();
			}
		}
	};

	@Override
	public void pausePlayback()
	{
		if (_playing)
		{
			if (_video != null)
			{
				_video.pause();
			}
			if (_player != null)
			{
				_player.pause();
			}
			stopped();
		}
	}

	private void stopped()
	{
		// The guard means a second stop call reports nothing more.
		if (_playing)
		{
			_mediaManager.onPlaybackStopped(this);
			_tracker.trackStop();
			_analyticsTracker.trackMedia("MediaStop", new OverlayMetrics(_overlay).getMapForObject(), new ArticleMetrics(_article).getMapForObject());
			showPlaying(false);
		}
	}

	/**
	 * Stops and lets go of the player and the video view.
	 */
	private void release()
	{
		// Stop reporting happens before teardown. Every field is null-checked, so release is
		// harmless when nothing was built.
		pausePlayback();
		if (_player != null)
		{
			_player.release();
			_player = null;
		}
		if (_video != null)
		{
			_video.stopPlayback();
			((ViewGroup) _video.getParent()).removeView(_video);
			_video = null;
		}
		if (_fullscreen != null)
		{
			((ViewGroup) _fullscreen.getParent()).removeView(_fullscreen);
			_fullscreen = null;
		}
	}

	private void showPlaying(boolean playing)
	{
		_playing = playing;
		if (_playImage != null)
		{
			// While playing, the play image is hidden only if a pause image exists to replace it.
			_playImage.setVisibility(playing && _pauseImage != null ? View.INVISIBLE : View.VISIBLE);
		}
		if (_pauseImage != null)
		{
			_pauseImage.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
		}
		if (_playPause != null)
		{
			_playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
	}

	/**
	 * In view it starts once when it auto-starts; out of view it stops.
	 */
	@Override
	protected void onLifecycleChanged(IContentLifecycle.LifecycleState state)
	{
		super.onLifecycleChanged(state);
		boolean autoStart = _videoOverlay != null ? _videoOverlay.autoStart : _audioOverlay.autoStart;
		float delay = _videoOverlay != null ? _videoOverlay.autoStartDelay : _audioOverlay.autoStartDelay;
		if (state == IContentLifecycle.LifecycleState.IN_VIEW)
		{
			if (autoStart && !_autoStarted)
			{
				_autoStarted = true;
				// The delay is in seconds, so 1.5 becomes 1500 ms.
				_threadUtils.postDelayedOnUiThread(_autoStart, Math.round(delay * 1000));
			}
		}
		else
		{
			// Any state other than IN_VIEW, NEAR included, cancels a pending autostart and frees
			// the player.
			_threadUtils.removeFromUiThread(_autoStart);
			release();
		}
	}
}
