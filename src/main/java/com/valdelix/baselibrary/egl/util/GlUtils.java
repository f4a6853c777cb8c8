/*
 * GL helpers the filters share: shader compiling and program linking, direct float buffers for
 * vertex data, three textures for YUV planes, and error logging. Failures are logged through
 * LogUtils; createProgram reports them as 0 and nothing here throws.
 */
package com.valdelix.baselibrary.egl.util;

import android.opengl.GLES20;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtils {
    /** Logs any GL error left by the operation op. */
    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag per call, so only one pending error is
        // logged here.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            LogUtils.e(op + ": glError " + error);
        }
    }

    /** Three textures of the given type for the Y, U and V planes, linear and clamped. */
    public static int[] createTextureYUV(int textureType) {
        int[] textures = new int[3];
        // No storage is given here; DataFilter's glTexImage2D sets each texture's size and content
        // per frame.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(textureType, texture);
            GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(textureType, 0);
        checkGlError("createTextureYUV");
        return textures;
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float; direct and in native byte order so GL can read the buffer in
        // place.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        // put leaves the position at the end, so it is rewound for readers that start at the
        // position.
        buffer.position(0);
        return buffer;
    }

    /** A program linked from the two shaders' sources; 0 when either does not compile. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // A shader that fails to compile has already been logged and deleted by loadShader.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On a link failure the info log is written and the program deleted before 0 is returned.
        if (status[0] != GLES20.GL_TRUE) {
            LogUtils.e("link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtils.e("compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
