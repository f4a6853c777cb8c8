/*
 * Plays a bundled H.265 test stream through the VNDK decoder. start sets up the native stream and
 * decoders, opens the asset and schedules two tasks on a two-thread pool. The feeder reads the
 * asset in chunks and pushes them into the native stream. The decoder task pulls one frame per
 * run, writes it to the recording manager and passes it to the software decoder. release stops
 * both tasks before it closes the asset and releases the native stream.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.soft.DecodeSoftManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.sdk.VNDK;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FHFileParser {

    private ScheduledExecutorService mExecutorService;
    private boolean isStart = false;

    private FileStreamManager fileStreamUtils;

    /**
     * Filled by VNDK.getVideoOneFrameArray with order, frame type and video type, in that order;
     * only decodeTask uses it.
     */
    private final int[] header = new int[3];
    private final int[] deInfo = new int[3];
    private final ByteBuffer deBuffer=ByteBuffer.allocateDirect(4*1024*1024);
    private byte[] deBytes = null;
    private int deSize;
    private int deWidth =-1;
    private int deHeight =-1;

    private InputStream inputStream = null;

    private final Runnable inputStreamTask = new Runnable() {
        @Override
        public void run() {
            // At most 5120 bytes are read per run, so one run every 5 ms can supply up to about 1
            // MB per second.
            byte[] bytes = new byte[1024 * 5];
            int readSize;
            byte[] receiveByte;
            try {
                if (inputStream == null) {
                    return;
                }
                readSize = inputStream.read(bytes);
                // At end of stream read returns -1, so later runs do nothing, but the task stays
                // scheduled until release.
                if (readSize <= 0) {
                    return;
                }
                receiveByte = new byte[readSize];
                System.arraycopy(bytes, 0, receiveByte, 0, readSize);
                VNDK.addVideoStream(receiveByte, readSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private int count = 0;
    private final Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            byte[] receiveByte = VNDK.getVideoOneFrameArray(false,header);
            if(receiveByte!=null) {
                int order = header[0];
                int frameType = header[1];
                int videoType = header[2];
                count++;

                LogUtils.d("order = ", count, order, frameType, videoType, PlayInfo.streamType);

                //录像
                FileStreamManager.getInstance().writeFile(receiveByte);

                // A 5-byte result is logged as an I-frame request and not decoded, although it has
                // already been written to the recording.
                if (receiveByte.length == 5) {
                    LogUtils.e("发送请求I帧");
                } else {
                    DecodeSoftManager.getInstance().decodeFrame(receiveByte);
                }
            }
        }
    };

    public void start(){
        try {
            VNDK.createVideoStream(4);
            boolean isSuccess = VNDK.initDecode(1);
            if (!isSuccess) {
                LogUtils.e("初始化解码器失败");
            }
            PlayInfo.streamType = PlayInfo.StreamType.H265;
            DecodeSoftManager.getInstance().initDecode();

            // If this open fails, the IOException skips the scheduling below and leaves the native
            // stream and decoders initialised with no tasks running.
            inputStream = BaseApplication.getInstance().getApplicationContext().getAssets().open("vs_stream_20240606_0009005.h265");
            mExecutorService = Executors.newScheduledThreadPool(2);
            // The feeder starts 50 ms before the decoder, so it has about ten runs first, up to
            // roughly 50 KB buffered.
            mExecutorService.scheduleAtFixedRate(inputStreamTask, 50, 5, TimeUnit.MILLISECONDS);
            // A 33 ms period gives about 30 frames per second, and runs of one fixed-rate task
            // never overlap, so count and header are never touched by two runs at once.
            mExecutorService.scheduleAtFixedRate(decodeTask, 100, 33,TimeUnit.MILLISECONDS);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void release(){
        if (mExecutorService != null) {
            // shutdown stops further runs, and awaitTermination waits for a task already in
            // progress.
            mExecutorService.shutdown();
            try {
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still goes on to close the stream and release
                // the native stream.
                Thread.currentThread().interrupt();
            }
            mExecutorService = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        VNDK.releaseVideoStream();
    }
}
