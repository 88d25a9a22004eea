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
	/**
	 * Every caller passes x, y, width and height.
	 */
	Quad(int l, int t, int r, int b) {
		x = l;
		y = t;
		width = r;
		height = b;
	}

}
