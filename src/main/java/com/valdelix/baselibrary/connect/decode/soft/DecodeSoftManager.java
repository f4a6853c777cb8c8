/*
 * Drives the native software decoder: initDecode picks a decoder from PlayInfo.streamType and
 * makes the frame pool, then one of three decode methods turns encoded data into raw frame bytes
 * plus width and height. Each success bumps the decode-fps counter, reports resolution when the
 * output length changes, and passes the frame to FrameCacheManager's queue or straight to the
 * listener. decodeOutLen is shared by all three paths, and release frees the native decoder and
 * drops the singleton.
 */
package com.valdelix.baselibrary.connect.decode.soft;

import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.Define;
import com.valdelix.sdk.VNDK;

import java.nio.ByteBuffer;

/**
 * @Description: Soft解码
 */

public class DecodeSoftManager {

    private static volatile DecodeSoftManager mInstance;

    /**
     * The native call writes decoded bytes into this one reused buffer, so every length read back
     * from it must fit its fixed capacity.
     */
    private final  ByteBuffer decodeOutBuffer     = ByteBuffer.allocateDirect(3133440);
    /**
     * The native decode calls fill in width, height and output byte length, in that order.
     */
    private final int[] decodeOutInfo       = new int[3];
    /**
     * Length of the previous frame; it starts at 0, so the first decoded frame always reports its
     * resolution.
     */
    private int decodeOutLen = 0;
    /**
     * Null until initDecode runs, and decodeFrameBuffer uses it, so initDecode must come first.
     */
    private DecodeFramePool decodeFramePool;
    private OnUpdateFrameListener onUpdateFrameListener;

    private DecodeSoftManager() {
    }

    public static DecodeSoftManager getInstance() {
        if (mInstance == null) {
            synchronized (DecodeSoftManager.class) {
                if (mInstance == null) {
                    mInstance = new DecodeSoftManager();
                }
            }

        }
        return mInstance;
    }


    /**
     * 初始化解码器
     */
    public void initDecode(){
        //根据码流选择解码器
        if(PlayInfo.streamType == PlayInfo.StreamType.H264 || PlayInfo.streamType == PlayInfo.StreamType.H264_VGA || PlayInfo.streamType == PlayInfo.StreamType.YUV){
            createDecoder(PlayInfo.Decoder.FF_H264);
        }else if(PlayInfo.streamType == PlayInfo.StreamType.H265){
            createDecoder(PlayInfo.Decoder.HISI_H265);
        }
        // Made even when the stream type matched neither branch and no decoder was created.
        decodeFramePool = new DecodeFramePool();
    }

    private void createDecoder(PlayInfo.Decoder type){
        // A false result becomes a RuntimeException thrown out of initDecode.
        boolean success = VNDK.initDecode(type.getId());
        if(!success){
            throw new RuntimeException("初始化软解码器失败");
        }
    }

    /**
     * 解码操作
     * @return  true，解码成功
     */
    public boolean decodeFrameBuffer(byte[] data) {

        decodeOutBuffer.clear();
        //解码方式
        int success = VNDK.decodeFrameBuffer(data, data.length, decodeOutBuffer, decodeOutInfo);
        // Any result other than 1 is a failure; the frame is logged and dropped before fps or
        // resolution state changes.
        if (success != 1) {
            LogUtils.e("解码失败");
            LogManager.getInstance().addLog("解码失败");
            return false;
        }

        //刷新 - 解码帧数
        StreamInfoManager.getInstance().setDecodeFps();

        int frameWidth  = decodeOutInfo[0];
        int frameHeight = decodeOutInfo[1];
        int outLen      = decodeOutInfo[2];

        // Resolution is pushed only when the byte length changes, e.g. from 0 to the first frame's
        // length; a new size with the same byte length is not reported.
        if(decodeOutLen != outLen){
            //设置实时码流的宽高
            StreamInfoManager.getInstance().setFrameResolution(frameWidth,frameHeight);
            PlayInfo.setFrameResolution(frameWidth,frameHeight);
        }

        decodeOutLen = outLen;

        // Read from offset 0; ByteBuffer.get throws BufferUnderflowException if outLen exceeds
        // what remains.
        decodeOutBuffer.position(0);

        LogUtils.d("decodeFramePool", decodeFramePool.size());            //对象池大小

        boolean cacheEnable = FrameCacheManager.getInstance().isCacheFrameEnable();
        // The cache queue keeps each frame, so it gets a fresh array; otherwise a pooled array of
        // exactly outLen bytes is reused.
        byte[] frameArray = cacheEnable ? new byte[outLen] : decodeFramePool.acquire(outLen);
        decodeOutBuffer.get(frameArray, 0, outLen);
        if (!cacheEnable) {
            // The array is back in the pool before the listener gets it, so the listener must be
            // done with it before the next decode, which may reuse it.
            decodeFramePool.reset(frameArray);
        }

        //缓存帧，经过缓存队列
        if (cacheEnable) {

            FrameCacheManager.getInstance().schedule();
            FrameCacheManager.getInstance().setWidthAndHeight(frameWidth, frameHeight);
            FrameCacheManager.getInstance().offer(frameArray);
        }else{
            //直接返回
            if(onUpdateFrameListener != null){
                onUpdateFrameListener.onUpdateFrame(frameWidth,frameHeight,frameArray);
            }
        }

        return true;
    }

    /**
     * 解码操作 - 打包解码
     */
    public boolean decodeFrameArray(byte[] data) {

        //解码方式
        byte[] decodeFrame = VNDK.decodeFrameArray(data, data.length, decodeOutInfo);
        // Here the native call returns its own array, so neither the pool nor the direct buffer is
        // used; null means failure.
        if (decodeFrame == null) {
            LogUtils.e("解码失败");
            LogManager.getInstance().addLog("解码失败");
            return false;
        }

        //刷新 - 解码帧数
        StreamInfoManager.getInstance().setDecodeFps();

        int frameWidth  = decodeOutInfo[0];
        int frameHeight = decodeOutInfo[1];
        int outLen      = decodeOutInfo[2];

        if(decodeOutLen != outLen){
            //设置实时码流的宽高
            StreamInfoManager.getInstance().setFrameResolution(frameWidth,frameHeight);
            PlayInfo.setFrameResolution(frameWidth,frameHeight);
        }

        decodeOutLen = outLen;

        //缓存帧，经过缓存队列
        if (FrameCacheManager.getInstance().isCacheFrameEnable()) {

            FrameCacheManager.getInstance().schedule();
            FrameCacheManager.getInstance().setWidthAndHeight(frameWidth, frameHeight);
            FrameCacheManager.getInstance().offer(decodeFrame);
        }else{
            //直接返回
            if(onUpdateFrameListener != null){
                onUpdateFrameListener.onUpdateFrame(frameWidth,frameHeight,decodeFrame);
            }
        }
        return true;
    }




    /**
     *
     * @param data      码流数据
     * @return          true:成功，false:解码失败
     */
    public boolean decodeFrame(byte[] data){
        try {
            //解码
            System.currentTimeMillis();
            // A null FrameInfo throws on the next line and is caught below, giving false like any
            // other exception.
            Define.FrameInfo frameInfo = VNDK.decodeFrame(data);

            final byte[] frame = frameInfo.getFrame();
            if(frame == null){
                LogUtils.e("解码失败" + " = " + data.length);
                LogManager.getInstance().addLog("解码失败");
                return false;
            }
            //刷新 - 解码帧数
            StreamInfoManager.getInstance().setDecodeFps();

            int frameWidth  = frameInfo.getWidth();
            int frameHeight = frameInfo.getHeight();
            int outLen = frame.length;
            if(decodeOutLen != outLen){
                //设置实时码流的宽高
                StreamInfoManager.getInstance().setFrameResolution(frameWidth,frameHeight);
                PlayInfo.setFrameResolution(frameWidth,frameHeight);
            }

            decodeOutLen = outLen;

            //缓存帧，经过缓存队列
            if (FrameCacheManager.getInstance().isCacheFrameEnable()) {
                FrameCacheManager.getInstance().schedule();
                FrameCacheManager.getInstance().setWidthAndHeight(frameWidth, frameHeight);
                FrameCacheManager.getInstance().offer(frameInfo.getFrame());
            }else{
                //直接返回
                if(onUpdateFrameListener != null){
                    onUpdateFrameListener.onUpdateFrame(frameWidth,frameHeight,frameInfo.getFrame());
                }
            }

            return true;

        } catch (Exception e) {
            // Exceptions are not logged, so callers see only false.
            return false;
        }
    }




    public void release(){
        try {
            // The next getInstance builds a new manager whose pool is null until initDecode runs
            // again.
            mInstance = null;
            decodeOutLen = 0;
            decodeOutBuffer.clear();
            if(decodeFramePool != null){
                decodeFramePool.clear();
            }
            VNDK.releaseDecode();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置监听
     */
    public void setOnUpdateFrameListener(OnUpdateFrameListener l){
        this.onUpdateFrameListener = l;
    }

}
