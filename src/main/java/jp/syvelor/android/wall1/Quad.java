/*
 * Mutable rectangle with position, size and right and bottom edges. The four-argument constructor
 * sets position and size and leaves right and bottom at 0.
 */
package jp.syvelor.android.wall1;

public final class Quad {

	public int height;
	public int width;
	public int x;
	public int y;
	public int right;
	public int bottom;

	Quad() {
		height = 0;
		width = 0;
		x = 0;
		y = 0;
		right = 0;
		bottom = 0;
	}
	Quad(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

}
