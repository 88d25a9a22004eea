package jp.syvelor.android.wall1;

public final class Quad {

	public int height;
	public int width;
	public int left;
	public int top;
	public int right;
	public int bottom;

	Quad() {
		height = 0;
		width = 0;
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}
	/**
	 * width and height stay 0 here; they are not derived from the edges.
	 */
	Quad(int l, int t, int r, int b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

}
