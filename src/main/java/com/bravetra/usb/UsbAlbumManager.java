/*
 * Process-wide holder that lazily creates one UsbAlbumVideo and one UsbAlbumPhoto on first access
 * and keeps returning them. release calls release on each existing instance and drops it, so the
 * next getter call builds a new one.
 */
package com.bravetra.usb;

/**
 * 远程相册管理类
 */
public class UsbAlbumManager {

    /**
     * Created on the first getInstance call and never cleared.
     */
    private static UsbAlbumManager mInstance;

    private UsbAlbumManager() {
    }

    public static UsbAlbumManager getInstance() {
        if (mInstance == null) {
            mInstance = new UsbAlbumManager();
        }
        return mInstance;
    }

    private UsbAlbumVideo usbAlbumVideo;

    public UsbAlbumVideo getUsbAlbumVideo() {
        if (usbAlbumVideo == null) {
            usbAlbumVideo = new UsbAlbumVideo();
        }
        return usbAlbumVideo;
    }

    private UsbAlbumPhoto usbAlbumPhoto;

    public UsbAlbumPhoto getUsbAlbumPhoto() {
        if (usbAlbumPhoto == null) {
            usbAlbumPhoto = new UsbAlbumPhoto();
        }
        return usbAlbumPhoto;
    }

    public void release() {
        if (usbAlbumPhoto != null) {
            usbAlbumPhoto.release();
            usbAlbumPhoto = null;
        }
        if (usbAlbumVideo != null) {
            usbAlbumVideo.release();
            usbAlbumVideo = null;
        }
    }
}
