package mojo;

/**
 * Base class for playable sounds with a volume and a looping flag.
 */
public class Sound extends NotifyingNode
{

	protected boolean looping;

	/**
	 * A percentage where 100 is full. Subclasses scale it by a global level and square it, so 50
	 * plays at a quarter gain.
	 */
	protected int volume = 100;

	/**
	 * Begins playback.
	 */
	public void play()
	{
	}

	/**
	 * Appends the volume and looping state of this sound to a {@link CharBuilder} buffer.
	 * 
	 * @param buffer The {@link CharBuilder} to append information to.
	 */
	@Override
	public final void appendTo(CharBuilder buffer)
	{
		NumberUtil.appendInt(buffer.appendObject(" volume="), volume);
		buffer.appendObject(" looping=").appendObject(looping ? "true" : "false");
	}

	/**
	 * Sets whether this sound repeats itself.
	 *
	 * @param b true to loop the sound, false to play once
	 */
	public final void setLooping(boolean b)
	{
		looping = b;
	}

	/**
	 * Stops playback if it is already playing.
	 */
	public void stop()
	{
	}

}
