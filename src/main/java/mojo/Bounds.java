/*
 * Mutable rectangle with public fields, a point-in-rectangle test and field-by-field equality.
 */
package mojo;

public final class Bounds
{
	public int left;
	public int top;
	public int width;
	public int height;

	public final void set(int l, int t, int w, int h)
	{
		left = l;
		top = t;
		width = w;
		height = h;
	}

	public final boolean contains(int x, int y)
	{
		// Half-open range: with left 10 and width 5, x from 10 to 14 is inside and 15 is not.
		return x >= left && y >= top && x - left < width && y - top < height;
	}

	public final boolean equals(Object o)
	{
		Bounds b = o instanceof Bounds ? (Bounds)o : null;
		return this == b || b != null && left == b.left && top == b.top && width == b.width && height == b.height;
	}
}
