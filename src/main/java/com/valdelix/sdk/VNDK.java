/*
 * Exposes the native "vison_main" library to Java as static methods, loading the library when the
 * class is first initialized. Every other member is a native declaration, so buffering, decoding
 * and format conversion all happen in native code. The declarations are grouped by name into
 * video, track and target-detection, audio, USB, decoding and pixel-conversion calls.
 */
package com.valdelix.sdk;

import java.nio.ByteBuffer;

public class VNDK {

    static {
        // Loading in the static initializer links the library before any native method here can
        // run; if the library cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("vison_main");
    }

    /**
     * java和c++共享打印标志位
     * @param bShowLog
     */
    public static native void setShowLog(boolean bShowLog);

    public static native void add872Stream(byte[] bArr, int nLen);
    public static native FHFrameInfo getVideoOneFrame(boolean bNeedStamp);
    public static native byte[] getVideoOneFrameArray(boolean bNeedStamp, int[] setInfo);
    public static native void addVideoStream(byte[] FrameBuffer, int FrameSize);
    public static native void createVideoStream(int nType);
    public static native void releaseVideoStream();
    /**
     * The caller allocates the output array and passes the width and height itself; the returned
     * int is produced by native code.
     */
    public static native int convertJPEGToI420(byte[] jpegData, int jpegLen, byte[] i420Data, int width, int height);
    //---------------------------------------------------------------------------------------- 跟踪 ----------------------------------------------------------------------------------------
    public static native TargetDetectionBean.TrackResult convertReceiveTrackData(byte[] bArr);
    public static native byte[] convertSendTrackData(TargetDetectionBean.TrackResult param);
    public static native TargetDetectionBean convertTargetDetectionData(byte[] bArr);
    //---------------------------------------------------------------------------------------- 音频流  ----------------------------------------------------------------------------------------
    public static native void addAudioStream(byte[] FrameBuffer, int FrameSize);
    public static native byte[] getAudioOneFrame();
    public static native void createAudioStream();
    public static native void releaseAudioStream();

    //---------------------------------------------------------------------------------------- USB流  ----------------------------------------------------------------------------------------

    public static native void addUsbStream(byte[] FrameBuffer, int FrameSize);
    public static native byte[] getUsbOneFrame(int[] setInfo);
    public static native void createUsbStream();
    public static native void releaseUsbStream();

    public static native String getVersion();

    /**
     * 算法测试数据
     * @param a
     */
    public static native void testData(int[] a);

    /**
     * 初始化解码
     * @param bUseMediaDecoder
     * @return 是否初始化成功
     */
    public static native boolean initDecode(int bUseMediaDecoder);
    public static native Define.FrameInfo decodeFrame(byte[] frameBuffer);
    public static native byte[] decodeFrameArray(byte[] frameBuffer,int bufferLenth,int[] setInfo);
    /**
     * Unlike decodeFrameArray, which returns a new array, this variant takes a caller-supplied
     * ByteBuffer and returns an int.
     */
    public static native int decodeFrameBuffer(byte[] frameBuffer, int bufferLenth, ByteBuffer buffer,int[] setInfo);

    public static native void releaseDecode();
    public static native void convertNV12ToI420(byte[] nv12, byte[] i420,int w,int h);
    public static native int getJPEGPixels(byte[] dataBytes,int jpegSize,int[] pixelsInt);
 }
