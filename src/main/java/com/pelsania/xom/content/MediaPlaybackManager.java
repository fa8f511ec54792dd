package com.pelsania.xom.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lets one piece of media (a video or audio overlay) play at a time: starting one pauses the one
 * playing before.
 */
@Singleton
public class MediaPlaybackManager
{
	public interface MediaPlayback
	{
		void pausePlayback();
	}

	private MediaPlayback _current = null;

	@Inject
	public MediaPlaybackManager()
	{
	}

	public synchronized void onPlaybackStarted(MediaPlayback playback)
	{
		// Starting the current playback again does not pause it.
		if (_current != null && _current != playback)
		{
			_current.pausePlayback();
		}
		_current = playback;
	}

	public synchronized void onPlaybackStopped(MediaPlayback playback)
	{
		// A stop from a playback that was already replaced is ignored.
		if (_current == playback)
		{
			_current = null;
		}
	}

	/**
	 * Pauses whatever plays, e.g. when the screen is left.
	 */
	public synchronized void pauseAll()
	{
		if (_current != null)
		{
			_current.pausePlayback();
			_current = null;
		}
	}
}
