// Part of the drone stand-in (Drone.java): its pictures as JPEG files, for photos and the card.
package com.valdelix.macrochip.sj.gps.pro.host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Pictures {
    private Pictures() {
    }

    /** The luma plane of an I420 picture as a grey JPEG. */
    static byte[] jpeg(byte[] i420, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int l = i420[y * width + x] & 0xff;
                image.setRGB(x, y, l << 16 | l << 8 | l);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
