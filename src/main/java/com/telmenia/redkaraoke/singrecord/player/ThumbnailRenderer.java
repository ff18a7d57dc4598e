/*
 * A GLSurfaceView renderer that uploads a bundled bitmap as a texture, runs the platform grayscale
 * effect into a second texture and draws the result. On each of its first three passes it reads
 * the frame back and saves it as a PNG. Each file is named after the matching entry in the hosting
 * ThumbnailsGenerator's thumbnails list. The capturing flag gates the work per frame: it is
 * cleared after each saved file and stays set after the fourth pass, so later frames do nothing.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;

import com.telmenia.redkaraoke.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class ThumbnailRenderer implements GLSurfaceView.Renderer {

	private Activity activity;
	private TextureRenderer textureDrawer;
	private EffectContext effectContext;
	private Effect effect;
	private Bitmap baseBitmap;
	private int baseWidth;
	private int baseHeight;
	/**
	 * Index 0 holds the source bitmap and index 1 receives the effect's output.
	 */
	private int[] textures;
	private boolean capturing;
	/**
	 * Indexes the activity's thumbnails list and also counts how many files have been written.
	 */
	private int thumbnailIndex;

	public ThumbnailRenderer(Activity activity) {
		this.thumbnailIndex = 0;
		this.capturing = false;
		this.textures = new int[2];
		this.activity = activity;
		// The bitmap's own size is used both for the effect and for the pixel readback.
		this.baseBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.clear);
		this.baseWidth = this.baseBitmap.getWidth();
		this.baseHeight = this.baseBitmap.getHeight();
	}
	
	@Override
	public void onDrawFrame(final GL10 gl) {
		// createWithCurrentGlContext needs a current GL context, so the context is made here on
		// the render thread rather than in the constructor.
		if (this.effectContext == null) {
			this.effectContext = EffectContext.createWithCurrentGlContext();
		}
		if (!this.capturing) {
			this.capturing = true;
			GLES20.glGenTextures(2, this.textures, 0);
			// Binds the source as a 2D texture with linear filtering and edge clamping on both
			// axes.
			GLES20.glBindTexture(3553, this.textures[0]);
			GLES20.glTexParameteri(3553, 10241, 9729);
			GLES20.glTexParameteri(3553, 10240, 9729);
			GLES20.glTexParameteri(3553, 10242, 33071);
			GLES20.glTexParameteri(3553, 10243, 33071);
			GLUtils.texImage2D(3553, 0, this.baseBitmap, 0);
			this.textureDrawer = new TextureRenderer(this.activity);
			this.effect = this.effectContext.getFactory().createEffect("android.media.effect.effects.GrayscaleEffect");
			this.effect.apply(this.textures[0], this.baseWidth, this.baseHeight, this.textures[1]);
			this.textureDrawer.drawTexture(this.textures[1]);
			// only the first three thumbnails are written to storage
			if (3 <= this.thumbnailIndex) {
				return;
			}
			// Reads from the framebuffer origin at the bitmap's size. The result may be null, in
			// which case compress throws, the catch below handles it, and the index still
			// advances.
			final Bitmap fromGLContext = readPixelsToBitmap(this.baseWidth, this.baseHeight, gl);
			FileOutputStream out = null;
			try {
				// The activity must be a ThumbnailsGenerator. An effect named "Sepia" is written
				// as sepia.png in the external storage root.
				out = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ((ThumbnailsGenerator) this.activity).thumbnails.get(this.thumbnailIndex).getEffectName().toLowerCase() + ".png");
				fromGLContext.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (out != null) {
						out.close();
					}
					if (fromGLContext != null) {
						fromGLContext.recycle();
					}
					// Clearing the flag lets the next frame render and save the following
					// thumbnail.
					this.capturing = false;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			++this.thumbnailIndex;
		}
	}
	
	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}
	
	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
	}
	
	/**
	 * Reads RGBA unsigned bytes and returns null on a GL error or when memory runs out.
	 */
	private static Bitmap readPixelsToBitmap(final int width, final int height, final GL10 gl) {
		final int[] pixels = new int[width * height];
		final int[] flipped = new int[width * height];
		final IntBuffer buffer = IntBuffer.wrap(pixels);
		buffer.position(0);
		try {
			gl.glReadPixels(0, 0, width, height, 6408, 5121, (Buffer)buffer);
			// flip rows vertically and swap the red and blue channels
			for (int i = 0; i < height; ++i) {
				for (int j = 0; j < width; ++j) {
					final int pixel = pixels[i * width + j];
					// Swaps bits 0–7 with bits 16–23 and keeps alpha and green, so 0xFF3366CC
					// becomes 0xFFCC6633.
					flipped[(height - i - 1) * width + j] = ((pixel >> 16 & 0xFF) | (pixel & 0xFF00FF00) | (pixel << 16 & 0xFF0000));
				}
			}
		}
		catch (GLException e) {
			return null;
		}
		catch (OutOfMemoryError e) {
			return null;
		}
		finally {
			buffer.clear();
		}
		return Bitmap.createBitmap(flipped, width, height, Bitmap.Config.ARGB_8888);
	}
}
