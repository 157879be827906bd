/*
 * Plays sounds loaded into the SoundPool that GameSurfaceView creates. Each instance is kept on a
 * static linked list, so pauseAll and resumeAll can reach every live stream. A streamId of 0 means
 * no stream is held.
 */
package mojo;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

/**
 * A sound effect that is managed in a sound pool.
 */
public final class PooledSound extends Sound
{

	static SoundPool soundPool;
	private static PooledSound head;
	private PooledSound next;
	private int streamId;

	private int soundId;

	PooledSound(AssetFileDescriptor afd)
	{
		// Needs soundPool to exist already, and pushes each new sound onto the list head.
		soundId = soundPool.load(afd, 1);
		next = head;
		head = this;
	}

	public static void pauseAll()
	{
		for (PooledSound sound = head; sound != null; sound = sound.next)
		{
			if (sound.streamId != 0)
			{
				soundPool.pause(sound.streamId);
			}
		}
	}

	public static void resumeAll()
	{
		for (PooledSound sound = head; sound != null; sound = sound.next)
		{
			if (sound.streamId != 0)
			{
				soundPool.resume(sound.streamId);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void play()
	{
		// A looping sound stops its previous stream first, so only one loop of it plays at a time.
		if (looping)
		{
			if (streamId != 0)
			{
				soundPool.stop(streamId);
			}
		}

		// For example, volume 100 at soundVolume 50 gives 0.5, squared to 0.25.
		float v = volume * Platform.soundVolume / 100 / 100.0F;
		v *= v;
		int loops = 0;

		if (looping)
		{
			// SoundPool repeats a stream without end when the loop count is -1.
			loops = -1;
		}

		streamId = soundPool.play(soundId, v, v, 0, loops, 1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void stop()
	{
		if (streamId != 0)
		{
			soundPool.stop(streamId);
			// Reset to 0 so pauseAll and resumeAll skip this sound.
			streamId = 0;
		}

	}

}
