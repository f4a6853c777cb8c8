package com.valdelix.baselibrary.hisi;

/**
 * A Hisi command waiting for its acknowledgement: its bytes, its type byte and how often it was
 * sent.
 */
public class ResendComBean {
    private final byte[] bytes;
    private final byte type;
    private int counter;

    public ResendComBean(byte[] bytes, byte type, int counter) {
        this.bytes = bytes;
        this.type = type;
        this.counter = counter;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public byte getType() {
        return type;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
