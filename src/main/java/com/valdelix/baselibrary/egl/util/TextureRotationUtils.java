package com.valdelix.baselibrary.egl.util;

/** The full-screen quad (a triangle strip) and its texture coordinates. */
public class TextureRotationUtils {
    public static final float[] CubeVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TextureVertices = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** The texture coordinates upside down: the first row of a picture uploaded as it is shows on top. */
    public static final float[] TextureVerticesFlipped = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
}
