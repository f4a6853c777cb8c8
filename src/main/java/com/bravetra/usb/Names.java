package com.bravetra.usb;

/**
 * A file on the device's card as the USB album knows it: the source file's and the thumbnail's
 * names, as text and as the bytes the device sent.
 */
public class Names {
    private String src;
    private final String thm;
    private byte[] src_b;
    private final byte[] thm_b;

    public Names(String src, String thm, byte[] src_b, byte[] thm_b) {
        this.src = src;
        this.thm = thm;
        this.src_b = src_b;
        this.thm_b = thm_b;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getThm() {
        return thm;
    }

    public byte[] getSrc_b() {
        return src_b;
    }

    public void setSrc_b(byte[] src_b) {
        this.src_b = src_b;
    }

    public byte[] getThm_b() {
        return thm_b;
    }
}
