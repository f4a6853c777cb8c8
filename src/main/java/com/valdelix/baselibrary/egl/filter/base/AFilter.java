/*
 * Draws one textured quad per call with a program built from the shared VERTEX_SHADER and a
 * fragment shader the subclass picks. The constructor compiles the program and looks up its
 * handles. drawFrame uploads the vertex buffers and the matrix, binds textures through the
 * overridable bindTextures, and draws. drawFrameBuffer aims drawFrame at the off-screen target
 * from initFramebuffer, so its output texture can feed the next pass. Every method issues GL
 * calls, so each must run on the thread whose EGL context is current.
 */
package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;

import java.nio.FloatBuffer;

/**
 * One GL pass: draws a texture on the full-screen quad through its program, either on the current
 * surface (drawFrame) or into its own framebuffer, whose texture it returns (drawFrameBuffer). The
 * picture is zoomed and shifted by the position matrix.
 */
public class AFilter {
    /**
     * Only positions go through uMatrix, so setPosition moves and scales the quad while texture
     * coordinates reach the fragment shader unchanged.
     */
    protected static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = uMatrix * aPosition;\n" +
                    "    textureCoordinate = aTextureCoord.xy;\n" +
                    "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
                    "}\n";

    protected int mProgram;
    private final int mPositionHandle;
    private final int mTextureCoordHandle;
    private final int mMatrixHandle;
    /**
     * Identity until setPosition rewrites it; uploaded on every drawFrame, so a change shows from
     * the next frame on.
     */
    protected final float[] mMatrix = new float[16];

    /**
     * Read as two floats per vertex and drawn as a four-vertex triangle strip, so any replacement
     * must hold four 2D vertices.
     */
    private FloatBuffer mVertexBuffer = GlUtils.createFloatBuffer(TextureRotationUtils.CubeVertices);
    private FloatBuffer mTexCoordBuffer = GlUtils.createFloatBuffer(TextureRotationUtils.TextureVertices);

    protected int mInputWidth, mInputHeight;
    protected int mDisplayWidth, mDisplayHeight;

    /**
     * Null until initFramebuffer and again after release; both arrays are always set and cleared
     * together.
     */
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;

    public AFilter() {
        this(FRAGMENT_SHADER);
    }

    protected AFilter(String fragmentShader) {
        mProgram = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
        // Looked up once here; the vertex shader is always VERTEX_SHADER, so these names are the
        // same for every subclass.
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMatrix");
        Matrix.setIdentityM(mMatrix, 0);
    }

    public int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void onInputSizeChanged(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    public void onDisplayChanged(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /** A framebuffer of the input's size, so that drawFrameBuffer draws off screen. */
    public void initFramebuffer(int width, int height) {
        // Freed first, so calling again on a size change replaces the old framebuffer and texture
        // instead of keeping both.
        destroyFramebuffer();
        mFrameBuffers = new int[1];
        mFrameBufferTextures = new int[1];
        GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
        GLES20.glGenTextures(1, mFrameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0]);
        // Null data only reserves width × height RGBA storage, which the pass then fills.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
        // Both bindings are reset so later draws go to the window surface and the target texture
        // is not left bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtils.checkGlError("initFramebuffer");
    }

    /** Draws the texture into the framebuffer and returns the framebuffer's texture. */
    public int drawFrameBuffer(int textureId) {
        // Without initFramebuffer nothing is drawn and the input texture id comes back as is.
        if (mFrameBuffers == null) {
            return textureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        // The viewport is left at the input size afterwards, so a following on-screen draw must
        // set its own.
        GLES20.glViewport(0, 0, mInputWidth, mInputHeight);
        drawFrame(textureId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }

    /** Draws the texture on the current surface, in the viewport set by the caller. */
    public void drawFrame(int textureId) {
        GLES20.glUseProgram(mProgram);
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound to the
        // first vertex.
        mVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        mTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMatrix, 0);
        bindTextures(textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
        GLES20.glBindTexture(getTextureType(), 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Puts the input on unit 0 and points inputTexture at it; subclasses that sample other
     * textures override this, and textureId may then go unused.
     */
    protected void bindTextures(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureType(), textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "inputTexture"), 0);
    }

    /** Zooms by scale about the centre, then shifts by (x, y) in parts of the picture. */
    protected void setPosition(float scale, float x, float y) {
        // translateM then scaleM gives T·S, so each vertex is scaled first and then shifted, and
        // the shift is not scaled. Clip space spans 2 units, hence x * 2: with scale 2 and x 0.25,
        // the corner (1, 1) goes to (2, 2), then (2.5, 2).
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.translateM(mMatrix, 0, x * 2, y * 2, 0);
        Matrix.scaleM(mMatrix, 0, scale, scale, 1);
    }

    public FloatBuffer getVertexArray() {
        mVertexBuffer.position(0);
        return mVertexBuffer;
    }

    public void setVertexArray(FloatBuffer vertexBuffer) {
        // Build replacements with GlUtils.createFloatBuffer, which gives the direct, native-order
        // buffer GL reads from.
        mVertexBuffer = vertexBuffer;
    }

    public FloatBuffer getTexCoordArray() {
        mTexCoordBuffer.position(0);
        return mTexCoordBuffer;
    }

    public void setTexCoordArray(FloatBuffer texCoordBuffer) {
        mTexCoordBuffer = texCoordBuffer;
    }

    private void destroyFramebuffer() {
        if (mFrameBuffers != null) {
            GLES20.glDeleteTextures(1, mFrameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
            mFrameBufferTextures = null;
        }
    }

    public void release() {
        destroyFramebuffer();
        // Afterwards mProgram is 0, and with the framebuffer gone drawFrameBuffer passes textures
        // through.
        GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
    }
}
