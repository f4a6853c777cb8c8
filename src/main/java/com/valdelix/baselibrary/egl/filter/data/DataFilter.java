/*
 * Turns a planar YUV frame into an RGB texture in one pass. drawFrameBuffer uploads each plane as
 * a luminance texture, keeps the three ids in mPlaneTextures, and runs the inherited framebuffer
 * draw, whose bindTextures override puts the planes on units 0 to 2. initFramebuffer must have run
 * at the frame's size, or the Y texture id comes back undrawn.
 */
package com.valdelix.baselibrary.egl.filter.data;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.model.DataPacket;

import java.nio.ByteBuffer;

/**
 * The first pass: uploads a frame's Y, U and V planes to three textures and converts them to RGB
 * in its framebuffer.
 */
public class DataFilter extends AFilter {
    /**
     * Each plane's one channel arrives in .r; U and V are centred by subtracting 0.5, and Y is
     * used with no offset, so the coefficients treat it as full range.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D textureY;\n" +
                    "uniform sampler2D textureU;\n" +
                    "uniform sampler2D textureV;\n" +
                    "void main() {\n" +
                    "    float y = texture2D(textureY, textureCoordinate).r;\n" +
                    "    float u = texture2D(textureU, textureCoordinate).r - 0.5;\n" +
                    "    float v = texture2D(textureV, textureCoordinate).r - 0.5;\n" +
                    "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
                    "}\n";

    private static final String[] SAMPLERS = {"textureY", "textureU", "textureV"};

    private int[] mPlaneTextures;

    public DataFilter() {
        super(FRAGMENT_SHADER);
        // The first row of the frame is uploaded first, at texture row 0: drawn flipped it stands upright.
        setTexCoordArray(GlUtils.createFloatBuffer(TextureRotationUtils.TextureVerticesFlipped));
    }

    /** Uploads the packet's planes to the three textures and draws them into the framebuffer. */
    public int drawFrameBuffer(DataPacket packet, int[] textureId) {
        int width = packet.getWidth();
        int height = packet.getHeight();
        byte[] data = packet.getData();
        // The planes lie back to back: for 640 × 480, Y is 307200 bytes at 0, U is 320 × 240 =
        // 76800 bytes at 307200, and V as many at 384000.
        int ySize = width * height;
        int[] offsets = {0, ySize, ySize + ySize / 4};
        int[] widths = {width, width / 2, width / 2};
        int[] heights = {height, height / 2, height / 2};
        // Plane rows need not be multiples of four bytes, as with a chroma plane 159 wide, so
        // unpacking uses 1-byte alignment.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        for (int i = 0; i < 3; i++) {
            GLES20.glBindTexture(getTextureType(), textureId[i]);
            GLES20.glTexImage2D(getTextureType(), 0, GLES20.GL_LUMINANCE, widths[i], heights[i], 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(data, offsets[i], widths[i] * heights[i]));
        }
        // Set before the draw below because bindTextures reads it; the id passed on is not used by
        // that override.
        mPlaneTextures = textureId;
        return drawFrameBuffer(textureId[0]);
    }

    @Override
    protected void bindTextures(int textureId) {
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(getTextureType(), mPlaneTextures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, SAMPLERS[i]), i);
        }
    }
}
