/*
 * Renders one video frame from an external OES texture through a compiled GLES 2.0 shader program
 * and, when the static overlay flag is on, alpha-blends a 2D overlay bitmap over the shaded
 * colour. Static state (overlay bitmap, badge view, badge and overlay flags, listener) is shared
 * by every instance, while the program, handles and buffers belong to each instance.
 * drawBadgeBitmap draws the badge drawable onto a transparent canvas sized from the view, then
 * setOverlayBitmap rotates or mirrors it by orientation and stores it as the overlay. For each
 * effect, buildFragmentShader must set the fragment source before initialize compiles it. draw
 * compiles lazily, refreshes handles, draws the frame, uploads the overlay and finishes the frame.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.widget.ImageView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.AttributeHandles;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlTextures;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.ShaderProgram;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.util.GlBufferUtils;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.Size;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.TimeRange;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.FrameRenderer;
import com.telmenia.redkaraoke.singrecord.player.FiltersAdapter;
import com.telmenia.redkaraoke.singrecord.uiUtils.DisplayUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL shader effect
 */
public class ShaderEffect implements FrameRenderer {

    /**
     * Set by draw, not by initialize; markUninitialized clears it so the next draw recompiles the
     * program.
     */
    protected boolean initialized;
    protected ShaderProgram program;
    protected Size viewSize = new Size(0, 0);
    protected AttributeHandles handles = new AttributeHandles();
    protected float[] transformMatrix = new float[16];
    protected GlRenderer renderer;
    /**
     * Shared by all effects; holds the finished, already rotated overlay that applyOverlayTexture
     * uploads.
     */
    protected static Bitmap overlayBitmap;
    protected static FiltersAdapter.FilterListener playerListener;
    private static ImageView badgeView;
    private static boolean badgeShown = false;
    /**
     * Gates the oTexture sampler in the built shader, the texture setup in draw and the upload in
     * applyOverlayTexture.
     */
    private static boolean overlayEnabled = false;
    private int overlayTextureLocation;
    /**
     * Direct buffer of 80 bytes, room for 20 floats, refilled from GlBufferUtils on every draw.
     */
    private FloatBuffer vertexBuffer;
    private TimeRange timeRange = new TimeRange(0L, 0L);
    private ShaderProgram.ScaleMode scaleMode = ShaderProgram.ScaleMode.PreserveSize;
    /**
     * uSTMatrix transforms the incoming texture coordinates, while uMVPMatrix positions the quad.
     */
    private String vertexShader = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";
    /**
     * Default pass-through shader that samples the external texture unchanged; buildFragmentShader
     * replaces it.
     */
    private String fragmentShader = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    private String effectName = "";
    private boolean enabled = false;
    private boolean reversed = false;
    private int level;
    /**
     * Zero means not yet resolved; getResourceId stores its first result here and returns it on
     * later calls.
     */
    private int resourceOverride = 0;
    private int[] textureIds = new int[1];
    private boolean ready = false;
    private int textureUnit = 0;

    /**
     * Ctor
     *
     * @param glRenderer OpenGl renderer
     */
    public ShaderEffect(GlRenderer glRenderer) {
        renderer = glRenderer;
    }

    /**
     * Release overlay frame bitmap
     */
    public static void releaseBitmap() {
        // Recycles before dropping the reference, so callers must not keep using a bitmap obtained
        // from getOverlayBitmap.
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = null;
    }

    /**
     * Set image view for badge
     *
     * @param imageView View
     */
    public static void setBadgeView(ImageView imageView) {
        // Showing a badge in the view turns the GL overlay flag off, so shaders built afterwards
        // omit the oTexture blend.
        badgeShown = true;
        overlayEnabled = false;
        badgeView = imageView;
    }

    /**
     * Builds the badge overlay: a transparent canvas, the badge drawn scaled onto it, then
     * orientation handling in setOverlayBitmap. Any exception is swallowed, which leaves the
     * previous overlayBitmap in place.
     */
    public static void drawBadgeBitmap(final Activity activity, Size viewSize) {
        Log.d("BITMAP", "Bitmap init");
        try {
            Bitmap bitmap;

            // In portrait the width and height are swapped: a 1280x720 viewSize gives a 720-wide,
            // 1280-tall bitmap.
            if (isPhoneLayout()) {
                bitmap = Bitmap.createBitmap(viewSize.getHeight(), viewSize.getWidth(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.argb(0, 0, 0, 0));
            } else {
                bitmap = Bitmap.createBitmap(viewSize.getWidth(), viewSize.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.argb(0, 0, 0, 0));
            }

            Canvas canvas = new Canvas(bitmap);

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rk_badge_nobg_min, options);

            // The view gets the raw decoded drawable, not the scaled and rotated overlay.
            if (badgeShown) {
                showBitmap(image);
            }

            drawScaled(canvas, image, viewSize);
            setOverlayBitmap(bitmap, viewSize);
            Log.d("BITMAP", "Bitmap created");
        } catch (Exception e) {

        }
    }

    protected static void showBitmap(Bitmap image) {
        if (badgeView != null) {
            App.getCurrentActivity().runOnUiThread(() -> badgeView.setImageBitmap(image));
        }
    }

    /**
     * In portrait the image is scaled to the view height as width and three quarters of it as
     * height, then centred vertically. For a 1280x720 viewSize the canvas is 720x1280, the image
     * becomes 720x540 and y = (1280 - 540) / 2 = 370. In landscape the image is stretched over the
     * whole view at the origin.
     */
    protected static void drawScaled(Canvas canvas, Bitmap image, Size viewSize) {
        int x = 0;
        float y = 0;
        Paint paint = new Paint();

        Bitmap scaled;
        if (isPhoneLayout()) {
            y = ((float) canvas.getHeight() - (int) ((float) viewSize.getHeight() * 0.75f)) / 2;
            scaled = Bitmap.createScaledBitmap(image, viewSize.getHeight(), (int) ((float) viewSize.getHeight() * 0.75f), true);
        } else {
            scaled = Bitmap.createScaledBitmap(image, viewSize.getWidth(), viewSize.getHeight(), true);
        }

        canvas.drawBitmap(scaled, x, y, paint);
    }

    /**
     * A null bitmap leaves the current overlay unchanged.
     */
    protected static void setOverlayBitmap(Bitmap bitmap, Size viewSize) {
        if (bitmap != null) {
            if (isPhoneLayout()) {
                Matrix matrix = new Matrix();

                // With a badge the bitmap is mirrored horizontally first and then rotated 270
                // degrees; without one it is only rotated 90 degrees.
                if (badgeShown) {
                    matrix.postRotate(270);
                    matrix.preScale(-1, 1);
                } else {
                    matrix.postRotate(90);
                }

                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The rotated 720x1280 canvas becomes 1280x720, and it is then scaled to 720x540
                // for a 1280x720 viewSize.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, viewSize.getHeight(), (int) ((float) viewSize.getHeight() * 0.75f), true);
                overlayBitmap = scaledBitmap;
            } else {
                if (badgeShown) {
                    // Mirroring and then rotating 180 degrees adds up to a vertical flip.
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1, 1);
                    matrix.postRotate(180);
                    Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    overlayBitmap = finalBitmap;
                } else {
                    overlayBitmap = bitmap;
                }
            }
        }
    }

    public static Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public static boolean isBadgeShown() {
        return badgeShown;
    }

    public static void setListener(FiltersAdapter.FilterListener listener) {
        playerListener = listener;
    }

    /**
     * Get fragment shader
     *
     * @return Shader script
     */
    public String getFragmentShader() {
        return fragmentShader;
    }

    /**
     * Build fragment shader
     *
     * @param functions Shader code placed before the final color output
     */
    public final void buildFragmentShader(String functions) {
        // The functions argument must open void main() and assign a vec4 named new_color. The
        // appended tail reads new_color and supplies the closing brace.
        fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "varying vec2 vTextureCoord;\n";

        fragmentShader += overlayEnabled ? "uniform sampler2D oTexture;\n" : "";

        fragmentShader += functions;

        // Standard over-blend using the overlay's alpha, with the output alpha taken from
        // new_color. With fg_color.a = 0.25, fg_color.r = 1.0 and new_color.r = 0.2, colorR = 0.75
        // * 0.2 + 0.25 * 1.0 = 0.4.
        fragmentShader += (overlayEnabled ?
                "vec4 fg_color = texture2D(oTexture, vTextureCoord);\n" +
                        "float colorR = (1.0 - fg_color.a) * new_color.r + fg_color.a * fg_color.r;\n" +
                        "float colorG = (1.0 - fg_color.a) * new_color.g + fg_color.a * fg_color.g;\n" +
                        "float colorB = (1.0 - fg_color.a) * new_color.b + fg_color.a * fg_color.b;\n" +
                        "gl_FragColor = vec4(colorR, colorG, colorB, new_color.a) ;\n" +
                        "}\n"
                : "gl_FragColor = new_color;\n}\n");
    }

    @Override
    public final TimeRange getTimeRange() {
        return timeRange;
    }

    @Override
    public final void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    protected void applyOverlayTexture() {
        // Uploads only when the driver reports GL_OES_texture_npot. Overlay sizes come from the
        // view (for example 720x540), not from powers of two.
        if (GLES20.glGetString(GLES20.GL_EXTENSIONS).indexOf("GL_OES_texture_npot") != -1) {
            if (overlayEnabled) {
                if (overlayBitmap != null) {
                    // Uses texture unit 2, and the oTexture sampler is pointed at that same unit
                    // below.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
                    flushRenderer();

                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, overlayBitmap, 0);
                    flushRenderer();

                    GLES20.glUniform1i(overlayTextureLocation, 2);
                    flushRenderer();
                }
            }
        }
    }

    @Override
    public void initialize() {
        GlBufferUtils.getVertexData();

        // Native byte order is needed for a buffer that is passed to GL.
        vertexBuffer = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer();

        String vertex = vertexShader;
        String fragment = fragmentShader;
        program = new ShaderProgram(renderer);
        program.compile(vertex, fragment);
    }

    @Override
    public final void setViewSize(Size viewSize) {
        this.viewSize = viewSize;
    }

    @Override
    public final void draw(int textureId, long textureTimeUs, float[] textureTransform, ShaderProgram.ScaleMode textureScale) {
        // Compiles only on the first draw, or after markUninitialized.
        if (!initialized) {
            initialize();
        }

        // Attribute and uniform handles are fetched on every draw, so they always match the
        // current program.
        handles.programHandle = program.getProgramHandle();
        handles.positionHandle = program.getHandle("aPosition");
        handles.textureCoordHandle = program.getHandle("aTextureCoord");
        handles.mvpMatrixHandle = program.getHandle("uMVPMatrix");
        handles.stMatrixHandle = program.getHandle("uSTMatrix");
        initialized = true;

        // Overlay setup failures are swallowed and the frame is still drawn.
        if (overlayEnabled) {
            try {
                overlayTextureLocation = program.getHandle("oTexture");
                GLES20.glGenTextures(1, textureIds, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            } catch (Exception e) {

            }
        }

        vertexBuffer.clear();
        // Position is reset to 0 so the renderer reads the vertices from the start.
        vertexBuffer.put(GlBufferUtils.getVertexData()).position(0);

        // A RuntimeException from drawFrame is ignored, so the overlay upload and finishFrame
        // still run.
        try {
            renderer.drawFrame(
                    handles,
                    vertexBuffer,
                    transformMatrix,
                    textureTransform,
                    textureUnit,
                    GlTextures.GL_TEXTURE_EXTERNAL_OES,
                    textureId,
                    viewSize,
                    textureScale);
        } catch (RuntimeException ignored) {
        }

        // Runs after drawFrame and before finishFrame.
        applyOverlayTexture();

        renderer.finishFrame();
    }

    @Override
    public final ShaderProgram.ScaleMode getScaleMode() {
        return scaleMode;
    }

    @Override
    public final void setScaleMode(ShaderProgram.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public final int getTextureUnit() {
        return textureUnit;
    }

    @Override
    public final void setTextureUnit(int textureUnit) {
        this.textureUnit = textureUnit;
    }

    /**
     * Delegates to renderer.checkGlError and issues no glFlush.
     */
    protected final void flushRenderer() {
        renderer.checkGlError();
    }

    public final String getEffectName() {
        return effectName;
    }

    public final void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * Two effects are equal when they have the same concrete class and the same effectName.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ShaderEffect that = (ShaderEffect) o;
        return that.effectName.equals(effectName);
    }

    /**
     * Exact, case-sensitive match against the name.
     */
    public final boolean isNoEffect() {
        return (effectName.equals("No-effect"));
    }

    public final boolean isReversed() {
        return this.reversed;
    }

    public void setReversed(boolean value) {
        this.reversed = value;
    }

    /**
     * Maps the lower-cased effect name to a drawable once and caches it in resourceOverride. Later
     * calls return the cached id even if the name changes. Example: "Gray" becomes "gray" and maps
     * to R.drawable.gray, so a later setEffectName("warm") still returns gray.
     */
    public final int getResourceId() {
        int finalResource = R.drawable.botox;

        if (resourceOverride == 0) {
            switch (effectName.toLowerCase()) {
                // These two names keep the botox default.
                case "botox":
                case "popart":
                    break;

                case "gray":
                    finalResource = R.drawable.gray;
                    break;

                case "sepia":
                    finalResource = R.drawable.cross;
                    break;

                case "snow":
                    finalResource = R.drawable.clear;
                    break;

                case "warm":
                    finalResource = R.drawable.warm;
                    break;

                case "discoteque":
                    finalResource = R.drawable.discoteque;
                    break;

                case "power":
                    finalResource = R.drawable.power;
                    break;

                case "light":
                    finalResource = R.drawable.light;
                    break;

                case "vignette":
                    finalResource = R.drawable.vignette;
                    break;

                case "saturation":
                    finalResource = R.drawable.saturation;
                    break;

                case "tint":
                    finalResource = R.drawable.tint;
                    break;

                case "cross":
                    finalResource = R.drawable.cross;
                    break;

                case "posterize":
                    finalResource = R.drawable.posterize;
                    break;

                case "sharpness":
                    finalResource = R.drawable.sharpness;
                    break;

                case "inverse":
                    finalResource = R.drawable.inverse;
                    break;

                case "lamoish":
                    finalResource = R.drawable.lamoish;
                    break;

                case "documentary":
                    finalResource = R.drawable.documentary;
                    break;

                case "nocturne":
                    finalResource = R.drawable.nocturne;
                    break;

                // Several names share a drawable: b&w uses gray, monet uses posterize, and hefe
                // and earlybird use cross.
                case "b&w":
                    finalResource = R.drawable.gray;
                    break;

                case "monet":
                    finalResource = R.drawable.posterize;
                    break;

                case "hefe":
                    finalResource = R.drawable.cross;
                    break;

                case "earlybird":
                    finalResource = R.drawable.cross;
                    break;

                case "lightwarm":
                    finalResource = R.drawable.tint;
                    break;

                case "manga":
                    finalResource = R.drawable.documentary;
                    break;

                case "melt":
                    finalResource = R.drawable.sepia;
                    break;

                // Any name not listed, including an empty one, falls back to clear.
                default:
                    finalResource = R.drawable.clear;
                    break;
            }
        } else {
            finalResource = resourceOverride;
        }
        resourceOverride = finalResource;
        return finalResource;
    }

    /**
     * Gives a transparent ARGB canvas with the same portrait dimension swap as drawBadgeBitmap.
     */
    protected static Bitmap createViewBitmap(Size videoSize) {
        Bitmap viewBitmap;

        if (isPhoneLayout()) {
            viewBitmap = Bitmap.createBitmap(videoSize.getHeight(), videoSize.getWidth(), Bitmap.Config.ARGB_8888);
            viewBitmap.eraseColor(Color.argb(0, 0, 0, 0));
        } else {
            viewBitmap = Bitmap.createBitmap(videoSize.getWidth(), videoSize.getHeight(), Bitmap.Config.ARGB_8888);
            viewBitmap.eraseColor(Color.argb(0, 0, 0, 0));
        }

        return viewBitmap;
    }

    public final boolean isReady() {
        return ready;
    }

    protected final void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Portrait is whatever the current activity does not report as landscape, and it is checked
     * again on every call.
     */
    private static boolean isPhoneLayout() {
        return !DisplayUtils.isLandscape(App.getCurrentActivity());
    }

    @Override
    public final void markUninitialized() {
        initialized = false;
    }

    /**
     * Drops the references without recycling, unlike releaseBitmap, and leaves the badge and
     * overlay flags untouched.
     */
    public static void resetStatics() {
        overlayBitmap = null;
        badgeView = null;
    }
}
