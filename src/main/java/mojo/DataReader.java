/*
 * Reads big-endian values from a byte array through one shared cursor, so calls must follow the
 * exact order in which the data was written. Multi-byte reads are signed and not bounds-checked.
 * Strings carry a 16-bit length prefix and are decoded by hand. Once release() drops the array,
 * any further read throws.
 */
package mojo;

public final class DataReader
{
	private static final String[] EMPTY_STRINGS = new String[0];
	private byte[] data;
	private int position;
	
	protected DataReader(byte[] in, int off, int len)
	{
		data = in;
		position = off;
	}

	public final void release()
	{
		data = null;
	}

	public final void readShorts(short[] dst, int off, int len)
	{
		for (int i = 0; i < len; i++)
		{
			dst[off + i] = (short)readShort();
		}
	}

	public final boolean readBoolean()
	{
		return readByte() != 0;
	}

	public final int readByte()
	{
		return data[position++];
	}
	
	public final int readShort()
	{
		int pos = position;
		position += 2;
		// The high byte keeps its sign, so 0xFF 0xFE gives -2 rather than 65534.
		return data[pos] << 8 | data[pos + 1] & 0xFF;
	}
	
	public final int readInt()
	{
		int pos = position;
		position += 4;
		return data[pos + 0] << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF) << 0;
	}
	
	// Reads a modified UTF-8 string prefixed by its unsigned 16-bit byte length
	public final String readString()
	{
		int pos = position;
		position += 2;
		// Unlike readShort, the length is unsigned, so 0xFF 0xFF means 65535 bytes.
		int i = (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
		
		if (i != 0)
		{
			int len = i;
			int offset = position;
			byte[] buffer = data;
			int end = offset + len;
			int charCount = 0;
			// This first pass only counts characters, so the char array can be sized exactly. A
			// lead byte whose high nibble is 12 or 13 spans two bytes, and one with 14 spans
			// three.
			for (int index = offset; index < end; )
			{
				charCount++;
				
				switch((buffer[index++] & 0xFF) >> 4)
				{
					case 12:
					case 13:
						index++;
						break;
						
					case 14:
						index += 2;
						break;
				}
			}
			
			char[] chars = new char[charCount];
			
			for(i = 0; offset < end;)
			{
				int c = buffer[offset++] & 0xFF;
			
				switch (c >> 4)
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						chars[i++] = (char)c;
						break;
				
					case 12:
					case 13:
						// Two-byte form example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
						chars[i++] = (char)((c & 0x1F) << 6 | buffer[offset++] & 0x3F);
						break;
				
					case 14:
						chars[i++] = (char)((c & 0xF) << 12 | (buffer[offset++] & 0x3F) << 6 | (buffer[offset++] & 0x3F) << 0);
						break;
				}
			}
			
			position = offset;
			return new String(chars);
		}

		// An empty string advances the cursor past its two length bytes only.
		return "";
	}

	public final String[] readStringArray()
	{
		String[] a = EMPTY_STRINGS;
		// The count is read as a signed short. Zero returns the shared empty array instead of
		// allocating a new one.
		int len = readShort();
		
		if (len != 0)
		{
			a = new String[len];
			
			for (int i = 0; i < len; i++)
			{
				a[i] = readString();
			}
		}

		return a;
	}

}
