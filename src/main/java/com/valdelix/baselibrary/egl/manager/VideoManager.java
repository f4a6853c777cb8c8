/*
 * Runs each recording on its own Encoder thread. Under the VideoManager lock, onStartVideo builds
 * the thread, aims the renderer's bitmap callback at its bounded queue and turns capture on. The
 * thread polls the queue, sets up MediaCodec from the first frame it keeps, converts frames to
 * I420 and drains output into the muxer. onStopVideo only clears running and the field; the thread
 * then ends the stream, releases codec and muxer, merges music, and posts the outcome to the main
 * thread. Settings are copied when an Encoder is built, so a running recording ignores later
 * setter calls.
 */
package com.valdelix.baselibrary.egl.manager;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.render.SurfaceRenderer;
import com.valdelix.baselibrary.helper.VideoPixelHelper;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Recording of the displayed picture to an MP4 file: the renderer hands each drawn frame over as
 * a bitmap, which is encoded to H.264 at the size of VideoPixelHelper (or the picture's) and
 * written by a MediaMuxer. Time-lapse keeps one frame in timeLapseFrameStep, slow motion spreads
 * the frames slowTimes as far apart; with inserted frames, frames the display missed are filled
 * with the one before. A music track set by setMergeMusicPath is taken by the next
 * recording that starts: once it stops, the track's sound is merged into it (cut to its length);
 * if the merge fails, the plain recording is kept.
 */
public class VideoManager {
    private static final VideoManager INSTANCE = new VideoManager();
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean timeLapseRecord;
    private boolean slowRecord;
    private int frameRate = 25;
    private boolean insertFrame;
    private String mergeMusicPath;
    private int timeLapseFrameStep = 1;
    private int slowTimes = 1;
    /**
     * The recording in progress, or null; it is read and written only under the VideoManager lock,
     * so at most one Encoder is registered at a time.
     */
    private Encoder encoder;

    public interface OnMediaListener {
        void onStarted();

        void onStopped();

        void onThrowable(Throwable throwable);
    }

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    public void setTimeLapseRecord(boolean timeLapseRecord) {
        this.timeLapseRecord = timeLapseRecord;
    }

    public void setSlowRecord(boolean slowRecord) {
        this.slowRecord = slowRecord;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setInsertFrame(boolean insertFrame) {
        this.insertFrame = insertFrame;
    }

    public void setMergeMusicPath(String mergeMusicPath) {
        this.mergeMusicPath = mergeMusicPath;
    }

    public void setTimeLapseFrameStep(int timeLapseFrameStep) {
        this.timeLapseFrameStep = timeLapseFrameStep;
    }

    public void setSlowTimes(int slowTimes) {
        this.slowTimes = slowTimes;
    }

    /** Starts recording the display into path; the listener hears of it on the main thread. */
    public synchronized void onStartVideo(String path, boolean audio, OnMediaListener listener) {
        SurfaceRenderer renderer = DrawerManager.getInstance().getRenderer();
        // Refusals reach the listener synchronously on the calling thread, before any file is
        // opened.
        if (encoder != null || renderer == null) {
            listener.onThrowable(new IllegalStateException(encoder != null ? "already recording" : "no display"));
            return;
        }
        encoder = new Encoder(path, listener);
        // The new Encoder has already copied this path into its music field, so clearing it here
        // ties the track to this recording alone.
        mergeMusicPath = null;
        // offer returns false once four bitmaps are waiting, so frames that arrive while the
        // encoder lags are dropped and the renderer does not wait.
        renderer.setOnBitmapListener(encoder.frames::offer);
        renderer.setGainBitmap(true);
        encoder.start();
    }

    /** Ends the recording: the file is finished and the listener told on the main thread. */
    public synchronized void onStopVideo() {
        SurfaceRenderer renderer = DrawerManager.getInstance().getRenderer();
        if (renderer != null) renderer.setGainBitmap(false);
        if (encoder != null) {
            // The thread sees this within one 100 ms poll, and bitmaps still queued are not
            // encoded. Clearing the field at once lets a new recording start while this one
            // finishes its file.
            encoder.running = false;
            encoder = null;
        }
    }

    private final class Encoder extends Thread {
        final BlockingQueue<Bitmap> frames = new ArrayBlockingQueue<>(4);
        final String path;
        final OnMediaListener listener;
        /**
         * count counts every bitmap received, so with step 5 the 1st, 6th, 11th… are kept.
         */
        final int step = timeLapseRecord ? Math.max(1, timeLapseFrameStep) : 1;
        /**
         * At 25 fps frames are 1000000 / 25 = 40000 µs apart; slow motion with slowTimes 4 makes
         * that 160000 µs, so each frame plays four times as long. A rate or factor below 1 becomes
         * 1.
         */
        final long frameUs = 1000000L / Math.max(1, frameRate) * (slowRecord ? Math.max(1, slowTimes) : 1);
        final String music = mergeMusicPath;
        final boolean insert = insertFrame;
        /**
         * volatile because onStopVideo writes it from another thread while this loop reads it.
         */
        volatile boolean running = true;
        MediaCodec codec;
        MediaMuxer muxer;
        int track = -1;
        int width, height;

        Encoder(String path, OnMediaListener listener) {
            super("VideoManager");
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void run() {
            long count = 0;
            long written = 0;
            try {
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                mainHandler.post(listener::onStarted);
                long startNs = System.nanoTime();
                while (running) {
                    Bitmap frame = frames.poll(100, TimeUnit.MILLISECONDS);
                    // A poll that times out after 100 ms only rechecks running.
                    if (frame == null || count++ % step != 0) continue;
                    if (codec == null) configure(frame);
                    // inserted frames: a display slower than the frame rate has its frame repeated
                    // for the times it missed, so the recording keeps the real pace
                    long due = insert ? (System.nanoTime() - startNs) / 1000 / frameUs : written;
                    // Without insert, due equals written, so the body runs once. With insert at 25
                    // fps, after 1 s due is 25; if written is 20, this bitmap is encoded six
                    // times, at frames 20 to 25, leaving written at 26.
                    do {
                        encode(frame, written++ * frameUs, false);
                    } while (written <= due);
                }
                // End of stream goes at the time after the last frame; if no frame was kept, no
                // codec exists and the muxer never started.
                if (codec != null) encode(null, written * frameUs, true);
                finish(null);
            } catch (Exception e) {
                finish(e);
            }
        }

        private void configure(Bitmap first) throws java.io.IOException {
            // & ~1 rounds down to even, as I420 halves both sides: 721 becomes 720. A positive
            // VideoPixelHelper size is used over the bitmap's.
            width = (VideoPixelHelper.PIXEL_WIDTH > 0 ? VideoPixelHelper.PIXEL_WIDTH : first.getWidth()) & ~1;
            height = (VideoPixelHelper.PIXEL_HEIGHT > 0 ? VideoPixelHelper.PIXEL_HEIGHT : first.getHeight()) & ~1;
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            // width × height × 4 bits per second: 1280 × 720 gives 3686400.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.max(1, frameRate));
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }

        /** Queues one frame (or the end of stream) and writes what the encoder has ready. */
        private void encode(Bitmap frame, long ptsUs, boolean end) {
            // Waits up to 10 ms for an input slot; if none frees, this frame or the end flag is
            // not queued, but output is still drained.
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                int size = 0;
                if (!end) {
                    // Scaled to the configured size first, so the I420 bytes are exactly width ×
                    // height × 3 / 2.
                    byte[] i420 = toI420(Bitmap.createScaledBitmap(frame, width, height, true));
                    input.put(i420);
                    size = i420.length;
                }
                codec.queueInputBuffer(index, 0, size, ptsUs, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // While recording, output is only polled (timeout 0) so capture is not held up; at
                // the end each poll waits up to 10 ms for the last buffers.
                int out = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    startMuxer(codec.getOutputFormat());
                } else if (out >= 0) {
                    if (track < 0) startMuxer(codec.getOutputFormat());
                    // Codec-config buffers are skipped because that data already travels in the
                    // format given to addTrack.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
                } else if (!end || out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
            }
        }

        private void startMuxer(MediaFormat format) {
            if (track < 0) {
                track = muxer.addTrack(format);
                muxer.start();
            }
        }

        private void finish(Exception error) {
            try {
                if (codec != null) {
                    codec.stop();
                    codec.release();
                }
                if (muxer != null) {
                    // MediaMuxer.stop throws on a muxer that never started, so it runs only once a
                    // track was added.
                    if (track >= 0) muxer.stop();
                    muxer.release();
                }
            } catch (RuntimeException e) {
                if (error == null) error = e;
            }
            if (error != null) {
                synchronized (VideoManager.this) {
                    // Only a recording still registered is cleared; after onStopVideo the field is
                    // null or holds a newer recording, which must keep capturing.
                    if (encoder == this) {
                        encoder = null;
                        SurfaceRenderer renderer = DrawerManager.getInstance().getRenderer();
                        if (renderer != null) renderer.setGainBitmap(false);
                    }
                }
                LogUtils.e("record", error);
                final Exception e = error;
                mainHandler.post(() -> listener.onThrowable(e));
                return;
            }
            String done = path;
            if (music != null) {
                // "clip.mp4" becomes "clip_music.mp4"; a path not ending in ".mp4" gets
                // "_music.mp4" appended.
                String merged = path.replaceFirst("(\\.mp4)?$", "_music.mp4");
                try {
                    mergeMusic(path, music, merged);
                    // On success only the merged file remains; on failure the partial merged file
                    // is removed.
                    new File(path).delete();
                    done = merged;
                } catch (IOException | RuntimeException e) {
                    LogUtils.e("merge music", e);
                    new File(merged).delete();
                }
            }
            FileUtils.refreshDatabase(done);
            mainHandler.post(listener::onStopped);
        }
    }

    /** Writes the video of the recording with the sound of the music track, cut to the video's length, into out. */
    private static void mergeMusic(String video, String music, String out) throws IOException {
        MediaExtractor pictures = new MediaExtractor();
        MediaExtractor sound = new MediaExtractor();
        MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            pictures.setDataSource(video);
            sound.setDataSource(music);
            int videoTrack = muxer.addTrack(select(pictures, "video/"));
            int audioTrack = muxer.addTrack(select(sound, "audio/"));
            muxer.start();
            // Video is copied first because its returned end time is the limit for the sound.
            long end = copy(pictures, muxer, videoTrack, Long.MAX_VALUE);
            copy(sound, muxer, audioTrack, end);
            muxer.stop();
        } finally {
            muxer.release();
            pictures.release();
            sound.release();
        }
    }

    /** Selects the first track of that kind ("video/", "audio/") and gives its format. */
    private static MediaFormat select(MediaExtractor extractor, String kind) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(kind)) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IOException("no " + kind + " track");
    }

    /** Copies the selected track's samples before the end time (µs); gives the time past the last one copied. */
    private static long copy(MediaExtractor extractor, MediaMuxer muxer, int track, long endUs) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = 0;
        long gap = 0;
        // Each sample is read before its time is checked, so the first one at or past endUs is
        // read but not written.
        for (int size; (size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() < endUs; extractor.advance()) {
            gap = extractor.getSampleTime() - last;
            last = extractor.getSampleTime();
            info.set(0, size, last, extractor.getSampleFlags());
            muxer.writeSampleData(track, buffer, info);
        }
        // The end is the last time plus the last gap: samples at 0, 40000 and 80000 µs give
        // 120000. An empty track gives 0.
        return last + gap;
    }

    /** ARGB pixels to I420 (BT.601): the Y plane, then U and V at half size. */
    private static byte[] toI420(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        int u = w * h;
        int v = u + u / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // White (255, 255, 255) gives Y = (56100 + 128) >> 8 + 16 = 235, and U and V both
                // 128.
                yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2 × 2 block, not averaged; u and v
                // advance once per block, filling w·h/4 bytes each when w and h are even.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[u++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[v++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
