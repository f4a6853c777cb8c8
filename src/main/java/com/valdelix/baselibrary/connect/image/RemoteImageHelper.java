package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;

import java.nio.charset.StandardCharsets;

/**
 * Requests for the device's photos (sent on a new TCP 8888 connection, answered by FF FF, a
 * 4-byte length and the JPEG), and how a device photo is shown like the live picture.
 */
public class RemoteImageHelper {

    /**
     * Where a photo comes from: the screen while the device takes its own, the device's full-size
     * original, or the screen alone.
     */
    public enum SaveType {
        LOCAL_REMOTE,
        LOCAL_REMOTE_ORIGINAL,
        LOCAL
    }

    private static SaveType defaultSaveType;

    /** Null leaves the choice to ConfigureInfo.IMAGE_SAVE_TYPE. */
    public static SaveType getDefaultSaveType() {
        return defaultSaveType;
    }

    public static byte[] remote(boolean original) {
        return (original ? "photo_original" : "photo").getBytes(StandardCharsets.US_ASCII);
    }

    /** The photo of a 16:9 sensor. */
    public static byte[] remote16() {
        return "photo_16".getBytes(StandardCharsets.US_ASCII);
    }

    /** The photo of a 4:3 sensor. */
    public static byte[] remote17() {
        return "photo_17".getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] remoteThm(String name) {
        return ("thumbnail:" + name).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The device photo zoomed about its centre by zoomScale and shifted by (tx, ty), in parts of
     * its size, as the live picture is. The SOURCE and NONE filters leave the colours.
     */
    public static Bitmap drawRemoteImage(Bitmap bitmap, FilterType filterType, Zoom zoom, float zoomScale, float tx, float ty) {
        if (zoomScale == 1f && tx == 0f && ty == 0f) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(zoomScale, zoomScale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(tx * bitmap.getWidth(), ty * bitmap.getHeight());
        new Canvas(result).drawBitmap(bitmap, matrix, null);
        return result;
    }
}
