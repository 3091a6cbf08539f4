/*
 * Turns the latest camera preview frame into an on-screen sketch on the GL thread. Camera
 * callbacks hand frames to setFrame, and onDrawFrame pulls them through nextSketch, which filters
 * each new frame once with the CameraSource into a reused buffer; both methods lock the renderer,
 * so a frame is not swapped in the middle of filtering. A new sketch is uploaded as a
 * one-byte-a-pixel luminance texture, and every draw paints that texture over a full-view quad
 * whose texture coordinates, set by setTransform, turn and mirror the picture. Draws with no new
 * frame paint the last uploaded texture again.
 */
package com.cyredor.sketchcamera.image;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import filter.CameraSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the sketch of the latest preview frame over the whole view: one luminance texture on one
 * quad. Frames are filtered here, on the GL thread, as they are drawn.
 */
class SketchRenderer implements GLSurfaceView.Renderer {

    /**
     * Positions pass through unchanged, since the quad's corners are already the clip-space
     * corners of the view.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
            + "attribute vec2 coord;\n"
            + "varying vec2 texCoord;\n"
            + "void main() { gl_Position = position; texCoord = coord; }\n";
    /**
     * A luminance texture samples with its value in r, g and b alike, so .rrr with alpha 1 gives
     * an opaque grey.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D sketch;\n"
            + "varying vec2 texCoord;\n"
            + "void main() { gl_FragColor = vec4(texture2D(sketch, texCoord).rrr, 1.0); }\n";
    /** The quad as a triangle strip: bottom left, bottom right, top left, top right. */
    private static final float[] QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};
    /** The strip's corners as screen corners numbered clockwise from the top left. */
    private static final int[] STRIP_CORNERS = {3, 2, 0, 1};
    /** The picture's corners clockwise from the top left, as texture coordinates. */
    private static final float[][] PICTURE_CORNERS = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

    private final CameraSource cameraSource;
    /**
     * The camera's latest frame, held until nextSketch filters it and set back to null after.
     */
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    /**
     * The filter's output buffer, reused from frame to frame; sketchWidth and sketchHeight give
     * the size it was last filtered at, which onDrawFrame uploads.
     */
    private byte[] sketch;
    private int sketchWidth;
    private int sketchHeight;
    /**
     * Only ever replaced whole by setTransform, never changed in place; volatile, so the GL thread
     * sees either the old array or the new one.
     */
    volatile float[] texCoords = textureCoords(0, false, false);

    private int program;
    private int texture;

    SketchRenderer(CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }

    /** The corners of the picture that the strip's corners show, turned and mirrored. */
    static float[] textureCoords(int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Folds any multiple of 90, negative ones too, into 0 to 3 quarter turns: -90 gives ((-1 %
        // 4) + 4) % 4 = 3. Degrees in between are truncated toward zero, so 100 counts as one
        // turn.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        float[] coords = new float[8];
        for (int v = 0; v < 4; v++) {
            int corner = STRIP_CORNERS[v];
            if (flipHorizontal) {
                // Flipping the low bit swaps 0 with 1 and 2 with 3, top left with top right and
                // bottom right with bottom left: a left-right mirror.
                corner ^= 1;
            }
            if (flipVertical) {
                // 3 - corner swaps 0 with 3 and 1 with 2, the top corners with the bottom ones: an
                // up-down mirror. Both mirrors act on the screen corner before the turn is taken
                // off it.
                corner = 3 - corner;
            }
            // Screen corner c shows picture corner c - turns. For textureCoords(0, false, false),
            // strip corners 3, 2, 0, 1 pick {0,1}, {1,1}, {0,0}, {1,0}: bottom left shows texture
            // row t = 1, the picture upright with its first row at the top.
            float[] source = PICTURE_CORNERS[(corner - turns + 4) % 4];
            coords[2 * v] = source[0];
            coords[2 * v + 1] = source[1];
        }
        return coords;
    }

    void setTransform(int degrees, boolean flipHorizontal, boolean flipVertical) {
        texCoords = textureCoords(degrees, flipHorizontal, flipVertical);
    }

    /** Keeps the latest preview frame, whose first width * height bytes are its luminance. */
    synchronized void setFrame(byte[] frame, int width, int height) {
        this.frame = frame;
        this.frameWidth = width;
        this.frameHeight = height;
    }

    /** The sketch of the frame that came in since the last call, or null when none did. */
    synchronized byte[] nextSketch() {
        if (frame == null) {
            return null;
        }
        // A new buffer only when the frame size changes; otherwise the previous sketch's array is
        // overwritten.
        if (sketch == null || sketch.length != frameWidth * frameHeight) {
            sketch = new byte[frameWidth * frameHeight];
        }
        // This runs under the renderer's lock, so a camera callback calling setFrame waits until
        // the filter is done.
        cameraSource.filter(frame, frameWidth, frameHeight, sketch);
        sketchWidth = frameWidth;
        sketchHeight = frameHeight;
        // Clearing the frame means each frame is filtered at most once; later draws without a new
        // frame return null here.
        frame = null;
        return sketch;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        texture = names[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // In OpenGL ES 2.0 a texture whose sides aren't powers of two is only complete with edge
        // clamping and a non-mipmap minifying filter, and preview sizes need not be powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Each luminance row is width bytes, which need not be a multiple of 4, the default row
        // alignment.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(1, 1, 1, 1);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // The quad spans -1 to 1, so it fills the viewport whatever the view's size.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        byte[] next = nextSketch();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (next != null) {
            // Uploaded only when a new sketch came in, which also takes up a change of size. The
            // buffer's first row lands at texture coordinate t = 0.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, sketchWidth, sketchHeight, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(next));
        }
        GLES20.glUseProgram(program);
        attribute("position", QUAD);
        attribute("coord", texCoords);
        // Four vertices as a strip make two triangles covering the whole view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void attribute(String name, float[] values) {
        // Client-side vertex data for glVertexAttribPointer has to be a direct buffer in native
        // byte order; one is built on every draw, for the quad and for the current texCoords.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(values);
        buffer.position(0);
        int location = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(location);
        // Both attributes are two floats a vertex, tightly packed, so the stride is 0.
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
