package mojo;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * A music track that streams its data from a file.
 */
public final class MusicTrack extends Sound implements MediaPlayer.OnCompletionListener
{
	/**
	 * The single track now playing; starting another track stops this one.
	 */
	static MusicTrack current;
	private MediaPlayer player;
	private AssetFileDescriptor descriptor;
	private boolean prepared;

	MusicTrack(AssetFileDescriptor d)
	{
		descriptor = d;
	}

	/**
	 * {@inheritDoc} Stops any other track that is currently playing.
	 */
	@Override
	public final void play()
	{
		// A call on the current, prepared track does nothing. Otherwise playback rebuilds a new
		// MediaPlayer from the start.
		if (current != this || !prepared)
		{
			if (current != null)
			{
				current.stop();
				current = null;
			}

			prepared = false;

			try
			{
				player = new MediaPlayer();
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				player.prepare();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(this);
				player.setLooping(looping);
				applyVolume();
				prepared = true;
				// Set only after a successful prepare; on an exception current stays null.
				current = this;
				player.start();
			}
			catch (Exception e)
			{
				Platform.printLine(e.toString());
				player.release();
				player = null;
			}
		}
	}

	/**
	 * Applies the volume of this track to its player.
	 */
	final void applyVolume()
	{
		if (player != null)
		{
			// For example, volume 100 at musicVolume 50 gives 0.5, squared to 0.25.
			float v = volume * Platform.musicVolume / 100;
			v = v / 100;
			v *= v;
			player.setVolume(v, v);
		}
	}

	/**
	 * Called when music playback completes. Acts as <code>OnCompletionListener</code>.
	 *
	 * @see MediaPlayer.OnCompletionListener
	 */
	public final void onCompletion(MediaPlayer mediaplayer)
	{
		// Cleared so the next play() rebuilds the player. Listeners receive event 3.
		prepared = false;
		dispatchEvent(3, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void stop()
	{
		if (player != null)
		{
			try
			{
				player.stop();
				player.release();
			}
			catch (Exception e)
			{
				Platform.printLine(e.toString());
			}

			// Cleared even when stop or release throws, so the next play() starts fresh.
			player = null;
			prepared = false;
		}
	}

}
