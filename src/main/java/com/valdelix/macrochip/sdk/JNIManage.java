/*
 * Loads the detector-lib native library once, when the class initializes, and exposes its routines
 * as static native methods. They take raw frame bytes with dimensions, JPEG bytes, file paths or
 * an AssetManager, and either return codes, floats or strings or fill int arrays the caller
 * supplies. The only Java logic is handConvert, which turns an integer result code into a display
 * label.
 */
package com.valdelix.macrochip.sdk;

import android.content.res.AssetManager;

public class JNIManage {

    static {
        // Runs before any native method can be called; if the library cannot be found, loading
        // throws UnsatisfiedLinkError and the class does not initialize.
        System.loadLibrary("detector-lib");
    }

    public static native void initHandFilePath(String path);

    public static native int detectorHand(int width, int height, byte[] bytes, boolean flip);

    public static native int detectorHandByJpeg(byte[] bytes, boolean flip);

    public static native int detectorHandByPath(String path);

    public static native void unLoadDetectorHand();

    public static native void convertYuvToARGB(byte[] yuv,int w,int h,int[] ints);

    public static native int NCHandDetector(int w ,int h, byte[] data);

    public static native int NCHandDetectorByJpeg(byte [] data);

    public static native boolean NCHandInit(AssetManager manager);

    public static native void NCHandRelease();

    public static native void testImage(String filePath, int width, int height,int [] result, boolean nv12,int [] out);

    public static native int stitchImage(String [] filePathList,String outFilePath);

    public static native String stringFromJNI();

    public static native float getCurrentScaleFactor();

    public static native void checkPeople(byte[] nv21,int w ,int h,int [] out,int [] posi);

    public static native void checkPeopleByImage(String path,int [] out,int [] posi);

    public static native float getLoseValue();

    public static native void cancelFollow();

    public static native boolean setJpegData(byte[] nv12,int [] outData,boolean isInit,int [] out);

    public static native boolean setYUVData(byte[] nv12,int w,int h,int [] outData,boolean isInit,int [] out);

    /**
     * Maps codes -3 through 5 to Chinese labels: 4 gives "向左" (left) and -1 gives "找不到手" (hand not
     * found). Any other code, such as 6, keeps the default "-未知-". Each case ends with a break
     * after its block, so no case falls through.
     */
    public static String handConvert(int resultCode){
        String str = "-未知-";
        switch (resultCode){
            case -3:{
                str = "手势结果错误";
            }break;
            case -2:{
                str = "找不到脸";
            }break;
            case -1:{
                str = "找不到手";
            }break;
            case 0:{
                str = "录像";
            }break;
            case 1:{
                str = "拍照";
            }break;
            case 2:{
                str = "向上";
            }break;
            case 3:{
                str = "向下";
            }break;
            case 4:{
                str = "向左";
            }break;
            case 5:{
                str = "向右";
            }break;
        }
        return str;
    }

}
