/*
 * Draws textured and flat quads with OpenGL ES 1.0 fixed-function calls, keeping the GL context,
 * texture table and current tint in static state. initialize must run first because every other
 * call goes through the stored context. A projection setup then maps a virtual view size, or raw
 * pixels, onto the surface. Textures are uploaded into numbered slots whose pixel sizes are
 * remembered, so draw calls can turn pixel rectangles into 0..1 texture coordinates. Each draw
 * fills shared scratch arrays, copies them into cached direct buffers, points GL at them and
 * issues one four-vertex triangle strip.
 */
package jp.syvelor.android.wall1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every member is static, so one GL context and one texture table are shared by all callers.
 */
public final class SpriteRenderer {
	/**
	 * Set by initialize; every drawing, loading and projection call dereferences it, so none of
	 * them may run before initialize.
	 */
	private static GL10 gl;
	private static int blendState;
	/**
	 * These caches are keyed by boxed array length, and each holds one scratch float array or
	 * direct buffer per length that is reused on every draw instead of allocating.
	 */
	private static Hashtable vertexArrayCache = new Hashtable();
	private static Hashtable colorArrayCache = new Hashtable();
	private static Hashtable texCoordArrayCache = new Hashtable();
	private static Hashtable vertexBufferCache = new Hashtable();
	private static Hashtable colorBufferCache = new Hashtable();
	private static Hashtable texCoordBufferCache = new Hashtable();
	private static int[] scratchInts = new int[4];
	/**
	 * 1.0 in 16.16 fixed point, that is 65536.
	 */
	private static int fixedOne = (1 << 16);
	/**
	 * Written as the alpha component of each vertex in the textured draws, and stays in force
	 * until setAlpha or resetAlpha changes it.
	 */
	private static float alpha = 1.0f;
	private static float scaleFactor = 1.0f;
	private static int[] fixedScale = { fixedOne, fixedOne, fixedOne };
	private static int[] fixedScaleAlt = { fixedOne, fixedOne, fixedOne };
	/**
	 * Current RGB tint written into each textured vertex; white leaves textures unchanged.
	 */
	private static float[] color = { 1.0f, 1.0f, 1.0f };
	private static float[] defaultColor = { 1.0f, 1.0f, 1.0f };
	/**
	 * Scratch pivot for drawSpriteRotated, reused between calls.
	 */
	private static float[] center = new float[2];
	/**
	 * Normalized texture rectangle of the most recent textured draw, left in place after that call
	 * returns.
	 */
	public static float texOffsetX;
	public static float texOffsetY;
	public static float texScaleX;
	public static float texScaleY;
	/**
	 * Texture table of 80 slots, holding the GL name and the bitmap's pixel width and height in
	 * parallel arrays by slot index; -1 in textureIds marks a slot emptied by deleteTexture or by
	 * a failed resource decode, and an index outside 0..79 throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] textureIds = new int[80];
	public static float[] textureWidths = new float[80];
	public static float[] textureHeights = new float[80];
	public static boolean enabled = false;
	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	static {
		// Keeps the bitmap at its stored pixel size instead of scaling it for screen density, so
		// textureWidths and textureHeights match the file.
		decodeOptions.inScaled = false;
		// Requests 8 bits per channel with alpha for the upload.
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Copies vertexArray into the direct buffer cached for its length, creating that buffer on
	 * first use. The same buffer comes back on each call, so GL must have drawn from it before the
	 * next draw refills it. clear resets position and limit so put writes from index 0, and
	 * position(0) rewinds the buffer for GL.
	 */
	private static FloatBuffer vertexBuffer(float vertexArray[]) {
		FloatBuffer vertices;
		if (vertexBufferCache.containsKey(vertexArray.length)) {
			vertices = (FloatBuffer) vertexBufferCache.get(vertexArray.length);
			vertices.clear();
			vertices.put(vertexArray);
			vertices.position(0);
		} else {
			vertices = createFloatBuffer(vertexArray);
			vertexBufferCache.put(vertexArray.length, vertices);
		}
		return vertices;
	}

	/**
	 * Picks a virtual view width from the size setting (size1 when orientation is 0, otherwise
	 * size2, with unknown values taking case 2's width). It derives the height from the surface
	 * aspect ratio and loads an orthographic projection over that virtual area.
	 */
	public static final void setupProjection() {
		if (AppGlobals.orientation == 0) {
			switch (Settings.size1) {
			case 0:
				AppGlobals.viewWidth = 960;
				break;
			case 1:
				AppGlobals.viewWidth = 1080;
				break;
			case 2:
			default:
				AppGlobals.viewWidth = 1280;
				break;
			case 3:
				AppGlobals.viewWidth = 1440;
				break;
			case 4:
				AppGlobals.viewWidth = 1920;
				break;
			}
			// Keeps the viewport's aspect ratio: width 1280 with surfaceHeight 1920 and
			// surfaceWidth 1080 gives a height near 2275.
			AppGlobals.viewHeight = AppGlobals.viewWidth * AppGlobals.surfaceHeight / AppGlobals.surfaceWidth;
			// View units per surface pixel; portrait divides heights, so a viewHeight near 2275
			// over a surfaceHeight of 1920 gives about 1.185.
			AppGlobals.viewScale = AppGlobals.viewHeight / (float) AppGlobals.surfaceHeight;
		} else {
			switch (Settings.size2) {
			case 0:
				AppGlobals.viewWidth = 1280;
				break;
			case 1:
				AppGlobals.viewWidth = 1600;
				break;
			case 2:
			default:
				AppGlobals.viewWidth = 1920;
				break;
			case 3:
				AppGlobals.viewWidth = 2160;
				break;
			case 4:
				AppGlobals.viewWidth = 2560;
				break;
			}
			AppGlobals.viewHeight = AppGlobals.viewWidth * AppGlobals.surfaceHeight / AppGlobals.surfaceWidth;
			// Landscape divides widths: a 1920x1080 surface with width 1920 gives height 1080 and
			// scale 1.0.
			AppGlobals.viewScale = AppGlobals.viewWidth / (float) AppGlobals.surfaceWidth;
		}
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glViewport(0, 0, AppGlobals.surfaceWidth, AppGlobals.surfaceHeight);
		// Top is 0 and bottom is viewHeight, which puts the origin at the top left with y growing
		// downward; the whole virtual area is stretched over the viewport.
		gl.glOrthof(0, AppGlobals.viewWidth, AppGlobals.viewHeight, 0, 10, -10);
		// Leaves the modelview matrix current and reset, which drawSpriteRotated's push and pop
		// act on.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public static final void setAlpha(float animationAlpha) {
		// Applies to draws made after this call.
		alpha = animationAlpha;
	}

	/**
	 * Draws a 128-unit square centered on (x, y), showing the top-left 64x64 texels of slot 0 and
	 * rotated by angle degrees around that center.
	 */
	public static final void drawSpriteRotated(float x, float y, float angle) {
		float[] vertices = obtainVertexArray();
		float[] colors = obtainColorArray();
		float[] texCoords = obtainTexCoordArray();
		float tempX;
		float tempY;
		// The vertex order bottom-left, bottom-right, top-left, top-right lets the four-vertex
		// triangle strip cover the quad; bottom is y plus size because y grows downward.
		vertices[0] = (tempX = x - 128 * 0.5f);			//left
		vertices[1] = (tempY = y - 128 * 0.5f) + 128;		//bottom
		vertices[2] = tempX + 128;		//right
		vertices[3] = (tempY + 128);		//bottom
		vertices[4] = tempX;
		vertices[5] = tempY;
		vertices[6] = tempX + 128;
		vertices[7] = tempY;
		// RGBA for each of the four vertices
		for (int i = 0, j = 0; i < 4; i++) {
			colors[j++] = color[0];
			colors[j++] = color[1];
			colors[j++] = color[2];
			colors[j++] = alpha;
		}
		// Texel values become fractions of the slot-0 bitmap size, so 64 over a 256-pixel-wide
		// bitmap gives 0.25.
		texOffsetX = (0) / textureWidths[0];
		texOffsetY = (0) / textureHeights[0];
		texScaleX = (64) / textureWidths[0];
		texScaleY = (64) / textureHeights[0];
		texCoords[0] = texOffsetX;			//left
		// GLUtils uploads the bitmap's top row at t = 0, so the top vertices take the smaller t
		// and the image is not flipped.
		texCoords[1] = texOffsetY + texScaleY; //bottom
		texCoords[2] = texOffsetX + texScaleX;	//right
		texCoords[3] = texOffsetY + texScaleY; //bottom
		texCoords[4] = texOffsetX;
		texCoords[5] = texOffsetY;
		texCoords[6] = texOffsetX + texScaleX;
		texCoords[7] = texOffsetY;

		FloatBuffer vertexBuffer = vertexBuffer(vertices);
		FloatBuffer colorBuffer = colorBuffer(colors);
		FloatBuffer texCoordBuffer = texCoordBuffer(texCoords);
		// This midpoint is (x, y) again: with x 200, left is 136, right is 264 and the center is
		// 200.
		center[0] = (vertices[0] + (vertices[2] - vertices[0]) / 2.0f);
		center[1] = (vertices[5] + (vertices[3] - vertices[5]) / 2.0f);
		// Push and pop keep the rotation out of the modelview used by later draws; moving the
		// center to the origin, rotating about z and moving back spins the quad in place.
		gl.glPushMatrix();
		gl.glTranslatef(center[0], center[1], 0.0f);
		gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
		gl.glScalef(1.0f, 1.0f, 1.0f);
		gl.glTranslatef(-center[0], -center[1], 0.0f);
		// Texturing and the three client arrays are on only for this draw and are turned off again
		// after it, so later calls start from the same state.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();
	}

	/**
	 * Frees the GL texture in a slot and marks the slot empty with -1 and zero size; a slot
	 * already at -1 is left alone, so a second call does nothing.
	 */
	public static final void deleteTexture(int textureId) {
		if (textureIds[textureId] != -1) {
			int[] ids = new int[] { textureIds[textureId] };
			gl.glDeleteTextures(1, ids, 0);
			textureIds[textureId] = -1;
			textureHeights[textureId] = (textureWidths[textureId] = 0);
		}
	}

	/**
	 * Draws a width by height rectangle at (x, y) in view units. It samples from texel (offsetX/2,
	 * offsetY/2) a region half as wide and half as tall, so source pixels are read at half the
	 * given values. A negative slot draws nothing.
	 */
	public static final void drawRegion(int textureId, float x, float y, float width, float height, float offsetX, float offsetY) {
		if (textureId < 0) {
			return;
		}
		float[] vertices = obtainVertexArray();
		float[] colors = obtainColorArray();
		float[] texCoords = obtainTexCoordArray();
		vertices[0] = x;					//left
		vertices[1] = y + height;			//bottom
		vertices[2] = x + width;			//right
		vertices[3] = y + height;			//bottom
		vertices[4] = x;
		vertices[5] = y;
		vertices[6] = x + width;
		vertices[7] = y;
		for (int i = 0, j = 0; i < 4; i++) {
			colors[j++] = color[0];
			colors[j++] = color[1];
			colors[j++] = color[2];
			colors[j++] = alpha;
		}
		// For a bitmap 512 wide, offsetX 256 and width 256 give an offset of 128/512 = 0.25 and a
		// scale of 0.25, covering 0.25 to 0.5 across.
		texOffsetX = (offsetX / 2) / textureWidths[textureId];
		texOffsetY = (offsetY / 2) / textureHeights[textureId];
		texScaleX = (width / 2) / textureWidths[textureId];
		texScaleY = (height / 2) / textureHeights[textureId];
		texCoords[0] = texOffsetX;			//left
		texCoords[1] = texOffsetY + texScaleY; //bottom
		texCoords[2] = texOffsetX + texScaleX;	//right
		texCoords[3] = texOffsetY + texScaleY; //bottom
		texCoords[4] = texOffsetX;
		texCoords[5] = texOffsetY;
		texCoords[6] = texOffsetX + texScaleX;
		texCoords[7] = texOffsetY;

		FloatBuffer vertexBuffer = vertexBuffer(vertices);
		FloatBuffer colorBuffer = colorBuffer(colors);
		FloatBuffer texCoordBuffer = texCoordBuffer(texCoords);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[textureId]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Uploads a caller-supplied bitmap into a slot, replacing any texture already there; the
	 * bitmap is not recycled, so its owner stays responsible for it.
	 */
	public static final void loadTexture(int textureId, Bitmap bitmap) {
		if (textureIds[textureId] != -1) {
			deleteTexture(textureId);
		}
		int[] ids = new int[1];
		textureWidths[textureId] = bitmap.getWidth();
		textureHeights[textureId] = bitmap.getHeight();
		// Generates a name and uploads only level 0 with linear filtering. It then unbinds so
		// later texture calls cannot change this texture.
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		// The slot gets its GL name only after the upload has finished.
		textureIds[textureId] = ids[0];
	}

	/**
	 * Works like drawRegion, but the destination is in view units and the source rectangle is in
	 * texels of the slot's bitmap, with no halving.
	 */
	public static final void drawSubRegion(int textureId, Quad destRect, Quad texCoordRect) {
		if (textureId < 0) {
			return;
		}
		float[] vertices = obtainVertexArray();
		float[] colors = obtainColorArray();
		float[] texCoords = obtainTexCoordArray();
		vertices[0] = destRect.x;					//left
		vertices[1] = destRect.y + destRect.height;			//bottom
		vertices[2] = destRect.x + destRect.width;			//right
		vertices[3] = destRect.y + destRect.height;			//bottom
		vertices[4] = destRect.x;
		vertices[5] = destRect.y;
		vertices[6] = destRect.x + destRect.width;
		vertices[7] = destRect.y;
		for (int i = 0, j = 0; i < 4; i++) {
			colors[j++] = color[0];
			colors[j++] = color[1];
			colors[j++] = color[2];
			colors[j++] = alpha;
		}
		// An x of 32 on a 128-wide bitmap starts at 0.25.
		texOffsetX = (texCoordRect.x) / textureWidths[textureId];
		texOffsetY = (texCoordRect.y) / textureHeights[textureId];
		texScaleX = (texCoordRect.width) / textureWidths[textureId];
		texScaleY = (texCoordRect.height) / textureHeights[textureId];
		texCoords[0] = texOffsetX;			//left
		texCoords[1] = texOffsetY + texScaleY; //bottom
		texCoords[2] = texOffsetX + texScaleX;	//right
		texCoords[3] = texOffsetY + texScaleY; //bottom
		texCoords[4] = texOffsetX;
		texCoords[5] = texOffsetY;
		texCoords[6] = texOffsetX + texScaleX;
		texCoords[7] = texOffsetY;

		FloatBuffer vertexBuffer = vertexBuffer(vertices);
		FloatBuffer colorBuffer = colorBuffer(colors);
		FloatBuffer texCoordBuffer = texCoordBuffer(texCoords);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[textureId]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Stores the GL context, turns off dithering and asks for the fastest perspective correction.
	 * It sets a pixel projection that stays until setupProjection or setupSimpleProjection
	 * replaces it.
	 */
	public static final void initialize(GL10 glContext) {
		gl = glContext;
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		setupScreenProjection();
	}

	/**
	 * Looks up a drawable resource by name in the app package, decodes it with decodeOptions and
	 * uploads it into a slot; on a failed decode the slot is left at -1 and nothing is uploaded.
	 */
	public static final void loadTextureResource(String id, int textureId) {
		if (textureIds[textureId] != -1) {
			deleteTexture(textureId);
		}

		int[] ids = new int[1];
		int resId = AppGlobals.resources.getIdentifier(id, "drawable", AppGlobals.packageName);
		Bitmap bmp = BitmapFactory.decodeResource(AppGlobals.resources, resId, decodeOptions);

		if (bmp == null) {
			textureIds[textureId] = -1;
			return;
		}
		textureWidths[textureId] = bmp.getWidth();
		textureHeights[textureId] = bmp.getHeight();
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		// The pixels now live in GL, so the bitmap this method decoded is released at once.
		bmp.recycle();
		textureIds[textureId] = ids[0];
	}

	/**
	 * Uses the same reuse scheme as vertexBuffer, with its own cache so color data never shares a
	 * buffer with vertex or texture data.
	 */
	private static FloatBuffer colorBuffer(float colors[]) {
		FloatBuffer colorBuffer;
		if (colorBufferCache.containsKey(colors.length)) {
			colorBuffer = (FloatBuffer) colorBufferCache.get(colors.length);
			colorBuffer.clear();
			colorBuffer.put(colors);
			colorBuffer.position(0);
		} else {
			colorBuffer = createFloatBuffer(colors);
			colorBufferCache.put(colors.length, colorBuffer);
		}
		return colorBuffer;
	}

	/**
	 * Same mapping as setupProjection but with fixed widths, 960 when orientation is 0 and 1920
	 * otherwise, ignoring the size settings.
	 */
	public static final void setupSimpleProjection() {
		if (AppGlobals.orientation == 0) {
			AppGlobals.viewWidth = 960;
			AppGlobals.viewHeight = AppGlobals.viewWidth * AppGlobals.surfaceHeight / AppGlobals.surfaceWidth;
			AppGlobals.viewScale = AppGlobals.viewHeight / (float) AppGlobals.surfaceHeight;
		} else {
			AppGlobals.viewWidth = 1920;
			AppGlobals.viewHeight = AppGlobals.viewWidth * AppGlobals.surfaceHeight / AppGlobals.surfaceWidth;
			AppGlobals.viewScale = AppGlobals.viewWidth / (float) AppGlobals.surfaceWidth;
		}
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glViewport(0, 0, AppGlobals.surfaceWidth, AppGlobals.surfaceHeight);
		gl.glOrthof(0, AppGlobals.viewWidth, AppGlobals.viewHeight, 0, 10, -10);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Fills an untextured black rectangle from the origin to (width, height); the alpha parameter
	 * hides the alpha field, and the tint is not used.
	 */
	public static final void fillRect(float width, float height, float alpha) {
		float[] vertices = obtainVertexArray();
		float[] colors = obtainColorArray();
		vertices[0] = 0;							//left
		vertices[1] = 0 + height;					//bottom
		vertices[2] = 0 + width;					//right
		vertices[3] = 0 + height;					//bottom
		vertices[4] = 0;
		vertices[5] = 0;
		vertices[6] = 0 + width;
		vertices[7] = 0;
		for (int i = 0, j = 0; i < 4; i++) {
			colors[j++] = 0;
			colors[j++] = 0;
			colors[j++] = 0;
			colors[j++] = alpha;
		}
		FloatBuffer vertexBuffer = vertexBuffer(vertices);
		FloatBuffer colorBuffer = colorBuffer(colors);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * Uses the same reuse scheme as vertexBuffer; texture coordinates are also 8 floats, so a
	 * separate cache keeps them from overwriting the vertex buffer.
	 */
	private static FloatBuffer texCoordBuffer(float texCoords[]) {
		FloatBuffer texCoordBuffer;
		if (texCoordBufferCache.containsKey(texCoords.length)) {
			texCoordBuffer = (FloatBuffer) texCoordBufferCache.get(texCoords.length);
			texCoordBuffer.clear();
			texCoordBuffer.put(texCoords);
			texCoordBuffer.position(0);
		} else {
			texCoordBuffer = createFloatBuffer(texCoords);
			texCoordBufferCache.put(texCoords.length, texCoordBuffer);
		}
		return texCoordBuffer;
	}

	/**
	 * One unit per surface pixel, with the origin at the top left and y downward.
	 */
	public static final void setupScreenProjection() {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glViewport(0, 0, AppGlobals.surfaceWidth, AppGlobals.surfaceHeight);
		gl.glOrthof(0, AppGlobals.surfaceWidth, AppGlobals.surfaceHeight, 0, 10, -10);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * GL reads from a direct buffer in native byte order, at 4 bytes per float; the buffer is
	 * filled and rewound to position 0.
	 */
	private static FloatBuffer createFloatBuffer(float[] array) {
		ByteBuffer temp = ByteBuffer.allocateDirect(array.length * 4);
		temp.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = temp.asFloatBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}

	public static final void resetAlpha() {
		alpha = 1.0f;
	}

	/**
	 * Sets the usual alpha blend function, where source alpha weighs the new color against the
	 * existing one.
	 */
	public static final void enableBlend() {
		blendState = 0;
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static final void resetColor() {
		// Back to white, so textures draw with their own colors.
		color[0] = (color[1] = color[2] = 1.0f);
	}

	/**
	 * Ends the frame's GL work; called once after everything of the frame is drawn.
	 */
	public static final void finish() {
		// glFinish blocks until every GL command issued so far has completed.
		gl.glFinish();
	}

	/**
	 * Returns the single 8-float vertex scratch array, created on first use and shared by every
	 * draw, so its contents hold only until the next draw starts.
	 */
	private static float[] obtainVertexArray() {
		float[] vertexArray;
		if (vertexArrayCache.containsKey(8)) {
			vertexArray = (float[]) vertexArrayCache.get(8);
		} else {
			vertexArray = new float[8];
			vertexArrayCache.put(8, vertexArray);
		}
		return vertexArray;
	}

	/**
	 * Same as obtainVertexArray for the 16 floats of RGBA per vertex.
	 */
	private static float[] obtainColorArray() {
		float[] colorArray;
		if (colorArrayCache.containsKey(16)) {
			colorArray = (float[]) colorArrayCache.get(16);
		} else {
			colorArray = new float[16];
			colorArrayCache.put(16, colorArray);
		}
		return colorArray;
	}

	/**
	 * Same as obtainVertexArray for the 8 texture-coordinate floats.
	 */
	private static float[] obtainTexCoordArray() {
		float[] texCoordArray;
		if (texCoordArrayCache.containsKey(8)) {
			texCoordArray = (float[]) texCoordArrayCache.get(8);
		} else {
			texCoordArray = new float[8];
			texCoordArrayCache.put(8, texCoordArray);
		}
		return texCoordArray;
	}
}
