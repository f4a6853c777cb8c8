/*
 * Takes photos and records video from the live camera stream, and switches display modes. The path
 * is chosen by the global PlayInfo.udpDevType and PlayInfo.deviceType. A photo is taken in one of
 * three ways: arming the FHSDK shot flag and handing watermark, size and listener to YUV2JPEG;
 * writing a text command over TCP; or asking the activity's mjVideoView to save a picture.
 * Recording starts or stops a local FHSDK file or an encoder pipeline, optional microphone capture
 * and a start/stop command to the device, then hands the finished file to the media scanner,
 * optionally mixing in background music with FFmpegJni on a worker thread. The static fields
 * videoFilePath, videoBgmPath and audioRecordUtils carry state from a start call to the matching
 * stop call, so a stop must go through the same method family that started the recording. Mode
 * switches flip PlayInfo.mirror, the MyMediaCodec show mode or the mjVideoView VR flag, or step
 * through a fisheye display cycle.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.lib.YUV2JPEG;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.base.BaseOpenGlShowActivity;
import com.valdelix.baselibrary.egl.encoder.MediaEncoder;
import com.valdelix.baselibrary.egl.manager.RecordManager;
import com.valdelix.baselibrary.listeners.OnHandleListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PhotographHandle;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.glRecorder.GLRecorder;
import com.valdelix.baselibrary.surface.CameraSurfaceView;
import com.valdelix.macrochip.sdk.FFmpegJni;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class FunctionUtils {

    /**
     * Listener saved by recordByGL and read by sendRecorderError. It stays null until recordByGL
     * has passed its guards once, and until then recorder errors are dropped.
     */
    private static OnRecordListener onRecordListener;

    /**
     * 拍照
     */
    public static void photograph(BaseOpenGlActivity activity, OnPhotographListener listener) {
        // Takes a photo with default options: no save size, empty watermark text and no watermark
        // object.
        photograph(activity, null, "", null, listener);
    }

    /**
     * 拍照
     */
    public static void photograph(BaseOpenGlShowActivity activity, OnPhotographListener listener) {
        // Show-activity form of the default photo: no save size and no watermark.
        photograph(activity, null, "", null, listener);
    }

    /**
     * 拍照
     *
     * @param savePixel
     */
    public static void photograph(BaseOpenGlActivity activity, MediaPixel savePixel, OnPhotographListener listener) {
        // Passes the chosen save size through, with empty watermark text and no watermark.
        photograph(activity, savePixel, "", null, listener);
    }

    /**
     * 拍照
     *
     * @param savePixel
     */
    public static void photograph(BaseOpenGlShowActivity activity, MediaPixel savePixel, OnPhotographListener listener) {
        // Show-activity form with a save size and no watermark.
        photograph(activity, savePixel, "", null, listener);
    }

    /**
     * 拍照
     *
     * @param savePixel
     * @param watermarkText
     * @param watermark
     * @param listener
     */
    public static void photograph(final BaseOpenGlShowActivity activity, MediaPixel savePixel, String watermarkText, Watermark watermark, final OnPhotographListener listener) {
        // Device types 4 and 5 arm the shot and also send a text command. Type 7 captures through
        // mjVideoView. Every other type, including 0, falls to the YUV2JPEG path at the end. For
        // types 4 and 5, onSuccess is called right after the command is written, without waiting
        // for a reply here.
        if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
            FHSDK.setShotOn(FHSDK.handle);
            // Local-time stamp of 14 digits, year first down to seconds, built fresh for each
            // command.
            String timesString0 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            // The command is "photo", two spaces, the stamp, then CR LF. The begin command used by
            // recording has a single space.
            BaseApplication.getInstance().writeTCPCmd("photo  " + timesString0 + "\r\n");
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (PlayInfo.udpDevType == 7) {
            try {
                // Only MediaPixel.P_720 gives an explicit 1280 by 720 size. Any other savePixel,
                // null included, passes -1 for both sides to takePicture.
                int mjPictureWidth = -1;
                int mjPictureHeight = -1;
                if (MediaPixel.P_720 == savePixel) {
                    mjPictureWidth = 1280;
                    mjPictureHeight = 720;
                }
                String mjRootDir = FileUtils.createMjImageDir(BaseApplication.SAVE_PATH);
                String mjImageName = FileUtils.createMjImageFileName();
                LogUtils.i(mjRootDir,mjImageName);
                // The capture request goes out first and the result listener is attached right
                // after it. The OnPhotographListener is reached only through that callback.
                activity.mjVideoView.takePicture(mjRootDir,
                        mjImageName, mjPictureWidth, mjPictureHeight, 1);
                activity.mjVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
                    @Override
                    public void onTookPicture(IjkVideoView videoView, int state, String mjImagePath) {
                        // Only state 1 reaches the caller's listener. State 0 carries the saved
                        // path, which goes to the media scanner and the log. A negative state is
                        // only logged, so the caller gets no failure callback.
                        if (state == 1) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else if (state == 0) {
                            if (!ObjectUtils.isEmpty(mjImagePath)) {
                                FileUtils.refreshMediaFile(activity, new File(mjImagePath));
                            }
                            LogUtils.i("已拍摄：" + mjImagePath);
                        } else if (state < 0) {
                            LogUtils.e("拍照发生错误");
                        }
                    }
                });
            } catch (Exception e) {
                // A failure in directory creation or takePicture is printed and swallowed, and the
                // listener is not called.
                e.printStackTrace();
            }
        } else {
            // Default path: arm the next FHSDK shot and give YUV2JPEG the text, watermark, size
            // and listener. Nothing waits here; the listener is handed over instead of being
            // called.
            FHSDK.setShotOn(FHSDK.handle);
            YUV2JPEG.setWatermarkText(watermarkText);
            YUV2JPEG.setWatermark(watermark);
            YUV2JPEG.setSavePixel(savePixel);
            YUV2JPEG.setOnPhotographListener(listener);
        }
    }

    /**
     * 拍照
     *
     * @param savePixel
     * @param watermarkText
     * @param watermark
     * @param listener
     */
    public static void photograph(final BaseOpenGlActivity activity, MediaPixel savePixel, String watermarkText, Watermark watermark, final OnPhotographListener listener) {
        // This first test is run before the others, so a UDP_4K device takes the YUV2JPEG path
        // whatever its udpDevType. Types in none of the branches, such as 0 or 3, return without
        // doing anything, and the listener is never called.
        if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2 || PlayInfo.udpDevType == 6
                || PlayInfo.udpDevType == 8 || PlayInfo.udpDevType == 9
                || PlayInfo.udpDevType == 10 || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
            FHSDK.setShotOn(FHSDK.handle);
            YUV2JPEG.setWatermarkText(watermarkText);
            YUV2JPEG.setWatermark(watermark);
            YUV2JPEG.setSavePixel(savePixel);
            YUV2JPEG.setOnPhotographListener(listener);
        } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
            FHSDK.setShotOn(FHSDK.handle);
            String timesString0 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            BaseApplication.getInstance().writeTCPCmd("photo  " + timesString0 + "\r\n");
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (PlayInfo.udpDevType == 7) {
            try {
                // Same size rule as above: P_720 gives 1280 by 720, anything else gives -1 by -1.
                int mjPictureWidth = -1;
                int mjPictureHeight = -1;
                if (MediaPixel.P_720 == savePixel) {
                    mjPictureWidth = 1280;
                    mjPictureHeight = 720;
                }
                String mjRootDir = FileUtils.createMjImageDir(BaseApplication.SAVE_PATH);
                String mjImageName = FileUtils.createMjImageFileName();
                LogUtils.i(mjRootDir,mjImageName);
                activity.mjVideoView.takePicture(mjRootDir,
                        mjImageName, mjPictureWidth, mjPictureHeight, 1);
                activity.mjVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
                    @Override
                    public void onTookPicture(IjkVideoView videoView, int state, String mjImagePath) {
                        if (state == 1) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else if (state == 0) {
                            if (!ObjectUtils.isEmpty(mjImagePath)) {
                                FileUtils.refreshMediaFile(activity, new File(mjImagePath));
                            }
                            LogUtils.i("已拍摄：" + mjImagePath);
                        } else if (state < 0) {
                            LogUtils.e("拍照发生错误");
                        }
                    }
                });
            } catch (Exception e) {
                // An exception here is only printed, and the caller gets no callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * 拍照
     *
     * @param handle
     * @param listener
     */
    public static void photograph(PhotographHandle handle, OnHandleListener listener) {

        // Type 7 is not handled by this form, and the handle listener is not called.
        if (PlayInfo.udpDevType == 7) {
            return;
        }
        // The SD card status call runs before the shot is armed.
        BaseApplication.getInstance().getSDCardStatus();
        FHSDK.setShotOn(FHSDK.handle);
        // The photo handle and its listener go to YUV2JPEG after the shot flag is set, and this
        // method returns at once.
        YUV2JPEG.setHandle(handle);
        YUV2JPEG.setOnHandleListener(listener);
    }


    /**
     * Snapshot taken by the activity's GL frame renderer, which receives the listener directly.
     */
    public static void snapshotByGL(final BaseOpenGlActivity activity, MediaPixel savePixel, final OnPhotographListener listener) {
        // With no renderer attached nothing happens, and the listener is never called.
        if (null != activity.mFrameRender) {
            activity.mFrameRender.snapshot(listener);
        }
    }

    /**
     * Starts or stops a recording for a show activity. The size and frame rate start at 1280 by
     * 720 at 25 fps and are overridden per device and per isHighDefine. Recording with musicPath
     * set mixes the music in after stop.
     */
    public static void record(final BaseOpenGlShowActivity activity, boolean enable_audio, boolean record, final String musicPath,
                              final OnRecordListener onRecordListener, boolean isHighDefine) {
        // Defaults that stay in force for any device type matched by no branch below.
        int width = 1280;
        int height = 720;
        int fps = 25;
        // Type 7 is handled before the type-0 guard. It records entirely through mjVideoView and
        // returns, so FHSDK, audio capture and the device commands are never used for it.
        if (7 == PlayInfo.udpDevType) {
            if (record) {
                String mjRootDir = FileUtils.createMjVideoDir(BaseApplication.SAVE_PATH);
                String mjVideoName = FileUtils.createMjVideoFileName();
                int mjVideoWidth = -1;
                int mjVideoHeight = -1;
                // ConfigureInfo.mj720p gives an explicit 1280 by 720. Otherwise -1 by -1 is passed
                // to startRecordVideo.
                if (ConfigureInfo.mj720p) {
                    mjVideoWidth = 1280;
                    mjVideoHeight = 720;
                }
                try {
                    // A failure to start is printed and swallowed. No onStart follows, because
                    // that comes only from the callback below.
                    activity.mjVideoView.startRecordVideo(mjRootDir, mjVideoName, mjVideoWidth, mjVideoHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                activity.mjVideoView.stopRecordVideo();
            }

            // Attached on both start and stop. State 0 means started; a positive state means
            // finished with a file path, which is scanned before onStop; a negative state is only
            // logged.
            activity.mjVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
                @Override
                public void onRecordVideo(IjkVideoView videoView, int state, String recordVideoPath) {
                    if (state < 0) {
                        LogUtils.e("录像发生错误");
                    } else if (state == 0) {
                        if (onRecordListener != null) {
                            onRecordListener.onStart();
                        }
                    } else {
                        if (!ObjectUtils.isEmpty(recordVideoPath)) {
                            FileUtils.refreshMediaFile(activity, new File(recordVideoPath));
                        }
                        if (onRecordListener != null) {
                            onRecordListener.onStop();
                        }
                    }
                }
            });

            return;
        }
        // Type 0 returns silently; the listener gets neither onStart nor onStop.
        if (PlayInfo.udpDevType == 0) {
            return;
        }
        if (record) {
            // Clearing first means that if createVideoFile throws, the path of an earlier
            // recording is not left in the shared field.
            videoFilePath = null;

            videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);

            // The udpDevType 1 test comes before the deviceType tests, so a type-1 device always
            // gets 720 by 576 at 25. For example, I_1080 with isHighDefine gets 1920 by 1080 at
            // 25, but without it matches nothing and keeps 1280 by 720 at 25.
            if (isHighDefine) {
                if (PlayInfo.udpDevType == 1) {
                    width = 720;
                    height = 576;
                    fps = 25;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
                    width = 1920;
                    height = 1080;
                    fps = 20;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.I_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
                    width = 1920;
                    height = 1080;
                    fps = 25;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
                    width = 2048;
                    height = 1152;
                    fps = 25;
                } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType) {
                    // UDP_2K_30 keeps the default 1280 by 720 and only restates 25 fps, in both
                    // the high-definition and the normal table.
                    fps = 25;
                } else if (PlayInfo.DeviceType.HI2K == PlayInfo.deviceType || PlayInfo.DeviceType.HI4K == PlayInfo.deviceType) {
                    width = 1280;
                    height = 720;
                    fps = 30;
                }
            } else {
                if (PlayInfo.udpDevType == 1) {
                    width = 720;
                    height = 576;
                    fps = 25;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
                    width = 1920;
                    height = 1080;
                    fps = 20;
                } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType) {
                    fps = 25;
                } else if (PlayInfo.DeviceType.UDP_4K == PlayInfo.deviceType) {
                    fps = 25;
                } else if (PlayInfo.DeviceType.HI2K == PlayInfo.deviceType || PlayInfo.DeviceType.HI4K == PlayInfo.deviceType) {
                    width = 1280;
                    height = 720;
                    fps = 30;
                }
            }

            // For example, RTSP_1080 records at 1920 by 1080, 20 fps. On false nothing else runs:
            // no audio, no device command and no onStart. videoFilePath still holds the new path,
            // and a later stop still sends the stop commands.
            boolean success = FHSDK.startLocalRecordMP4Ex(FHSDK.handle, width, height, fps, videoFilePath);

            if (success) {
                // One AudioRecordUtils is created lazily and reused by every later recording. It
                // is started only when enable_audio is true, but stop halts it whenever it exists.
                if (enable_audio) {
                    if (audioRecordUtils == null) {
                        audioRecordUtils = new AudioRecordUtils();
                    }
                    audioRecordUtils.startRecording();
                }

                // Types 4 and 5 get a text begin command with a stamp. Other types get the UDP
                // start when transMode is 0 and the TCP start for any other value.
                if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                    String timesString0 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    BaseApplication.getInstance().writeTCPCmd("begin " + timesString0 + "\r\n");
                } else {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }

                // onStart fires only after the local file has started and the device was told.
                if (onRecordListener != null) {
                    onRecordListener.onStart();
                }

                // videoBgmPath is cleared here and assigned 1010 ms after a successful start, or
                // at stop if still unset. The stop branch copies it before its thread runs. new
                // Handler() binds to the calling thread's Looper, so this method must be called
                // from a thread that has one, such as the main thread.
                videoBgmPath = null;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                    }
                }, 1010);
            }
        } else {

            // Stop order: tell the device, close the local MP4, stop audio, notify the listener,
            // then handle the file. The stop path does not check whether a start succeeded.
            if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                BaseApplication.getInstance().writeTCPCmd("end\r\n");
            } else {
                if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStopRecord();
                } else {
                    BaseApplication.getInstance().tcpStopRecord();
                }
            }

            // The local MP4 is closed before the listener's onStop, so the file is complete when
            // the caller hears about the stop.
            FHSDK.stopLocalRecordMP4Ex(FHSDK.handle);

            if (audioRecordUtils != null) {
                audioRecordUtils.stopRecording();
            }

            if (onRecordListener != null) {
                onRecordListener.onStop();
            }

            // A non-null musicPath sends the file to the mixing thread. Without it, the raw file
            // is scanned directly.
            if (musicPath != null) {
                // Taking copies lets a new start reset the shared fields while this mix is still
                // running.
                final String rawPath = videoFilePath;
                final String bgmPath = ObjectUtils.isEmpty(videoBgmPath)
                        ? FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH) : videoBgmPath;
                videoFilePath = null;
                videoBgmPath = null;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // The mix begins about 100 ms after stop. If the sleep is interrupted,
                            // the trace is printed and the mix goes ahead.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LogUtils.print("开始添加音乐");
                        // This runs on its own thread after stop. It mixes musicPath into
                        // videoFilePath and writes the result to videoBgmPath. On result 0 the
                        // mixed file is scanned and the raw file is deleted. On any other result
                        // the raw file is kept and scanned instead. Both shared paths are copied
                        // and cleared before the thread starts.
                        int result = FFmpegJni.addBgMusic(rawPath, musicPath, bgmPath);
                        LogUtils.print("添加音乐完毕");
                        if (result == 0) {
                            if (!ObjectUtils.isEmpty(bgmPath)) {
                                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(bgmPath));
                            }
                            new File(rawPath).delete();
                        } else {
                            if (!ObjectUtils.isEmpty(rawPath)) {
                                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(rawPath));
                            }
                        }
                    }
                }.start();
            } else {
                // Without music the raw file is scanned. videoFilePath is left set until the next
                // start clears it.
                if (!ObjectUtils.isEmpty(videoFilePath)) {
                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                }
            }
        }
    }

    /**
     * Music variant for BaseOpenGlActivity, with no high-definition switch and a shorter device
     * table. Unlike the other FHSDK record paths, UDP_2K_30 and UDP_4K get 30 fps here. HI2K and
     * HI4K have no branch and keep 1280 by 720 at 25.
     */
    public static void recordMusic(final BaseOpenGlActivity activity, boolean enable_audio, boolean record, final String musicPath,
                                   final OnRecordListener onRecordListener) {
        int width = 1280;
        int height = 720;
        int fps = 25;
        if (7 == PlayInfo.udpDevType) {
            if (record) {
                String mjRootDir = FileUtils.createMjVideoDir(BaseApplication.SAVE_PATH);
                String mjVideoName = FileUtils.createMjVideoFileName();
                int mjVideoWidth = -1;
                int mjVideoHeight = -1;
                if (ConfigureInfo.mj720p) {
                    mjVideoWidth = 1280;
                    mjVideoHeight = 720;
                }
                try {
                    activity.mjVideoView.startRecordVideo(mjRootDir, mjVideoName, mjVideoWidth, mjVideoHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                activity.mjVideoView.stopRecordVideo();
            }

            activity.mjVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
                @Override
                public void onRecordVideo(IjkVideoView videoView, int state, String recordVideoPath) {
                    if (state < 0) {
                        LogUtils.e("录像发生错误");
                    } else if (state == 0) {
                        if (onRecordListener != null) {
                            onRecordListener.onStart();
                        }
                    } else {
                        if (!ObjectUtils.isEmpty(recordVideoPath)) {
                            FileUtils.refreshMediaFile(activity, new File(recordVideoPath));
                        }
                        if (onRecordListener != null) {
                            onRecordListener.onStop();
                        }
                    }
                }
            });

            return;
        }
        if (PlayInfo.udpDevType == 0) {
            return;
        }
        if (record) {
            videoFilePath = null;

            videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);

            // Same precedence as in record: udpDevType 1 is tested first, then the 1080 RTSP group
            // at 20 fps.
            if (PlayInfo.udpDevType == 1) {
                width = 720;
                height = 576;
                fps = 25;
            } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
                width = 1920;
                height = 1080;
                fps = 20;
            } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType) {
                // Only the frame rate changes; the size stays at the 1280 by 720 default.
                fps = 30;
            } else if (PlayInfo.DeviceType.UDP_4K == PlayInfo.deviceType) {
                fps = 30;
            }

            boolean success = FHSDK.startLocalRecordMP4Ex(FHSDK.handle, width, height, fps, videoFilePath);

            if (success) {

                if (enable_audio) {
                    if (audioRecordUtils == null) {
                        audioRecordUtils = new AudioRecordUtils();
                    }
                    audioRecordUtils.startRecording();
                }

                if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                    String timesString0 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    BaseApplication.getInstance().writeTCPCmd("begin " + timesString0 + "\r\n");
                } else {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }

                if (onRecordListener != null) {
                    onRecordListener.onStart();
                }

                // The Handler binds to the calling thread's Looper, so a start must be made on a
                // thread that has one. About 1010 ms later this sets the path the music mix writes
                // to.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                    }
                }, 1010);
            }
        } else {

            if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                BaseApplication.getInstance().writeTCPCmd("end\r\n");
            } else {
                if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStopRecord();
                } else {
                    BaseApplication.getInstance().tcpStopRecord();
                }
            }

            FHSDK.stopLocalRecordMP4Ex(FHSDK.handle);

            if (audioRecordUtils != null) {
                audioRecordUtils.stopRecording();
            }

            if (onRecordListener != null) {
                onRecordListener.onStop();
            }

            // The mixing thread reads videoFilePath and videoBgmPath when it runs, about 100 ms
            // after stop, and clears them only when done. A new start in that window changes the
            // files it works on.
            if (musicPath != null) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LogUtils.print("开始添加音乐");
                        // A result of 0 means the mix succeeded. Any other value keeps the raw
                        // recording.
                        int result = FFmpegJni.addBgMusic(videoFilePath, musicPath, videoBgmPath);
                        LogUtils.print("添加音乐完毕");
                        if (result == 0) {
                            if (!ObjectUtils.isEmpty(videoBgmPath)) {
                                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoBgmPath));
                            }
                            // After a successful mix the raw file is deleted, so only the mixed
                            // file remains.
                            new File(videoFilePath).delete();
                        } else {
                            if (!ObjectUtils.isEmpty(videoFilePath)) {
                                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                            }
                        }
                        // Both shared paths are cleared at the end of the thread, after the scan.
                        videoFilePath = null;
                        videoBgmPath = null;
                    }
                }.start();
            } else {
                // Without music the raw file is scanned, and the path stays set until the next
                // start.
                if (!ObjectUtils.isEmpty(videoFilePath)) {
                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                }
            }
        }

    }

    /**
     * Plain recording for BaseOpenGlActivity, with no music and no high-definition flag. It has
     * the widest device table, including the FH8626, FH8856 and Mr100 groups.
     */
    public static void record(final BaseOpenGlActivity activity, boolean enable_audio, boolean record, final OnRecordListener onRecordListener) {
        int width = 1280;
        int height = 720;
        int fps = 25;
        if (7 == PlayInfo.udpDevType) {
            if (record) {
                String mjRootDir = FileUtils.createMjVideoDir(BaseApplication.SAVE_PATH);
                String mjVideoName = FileUtils.createMjVideoFileName();
                int mjVideoWidth = -1;
                int mjVideoHeight = -1;
                if (ConfigureInfo.mj720p) {
                    mjVideoWidth = 1280;
                    mjVideoHeight = 720;
                }
                try {
                    activity.mjVideoView.startRecordVideo(mjRootDir, mjVideoName, mjVideoWidth, mjVideoHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                activity.mjVideoView.stopRecordVideo();
            }

            activity.mjVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
                @Override
                public void onRecordVideo(IjkVideoView videoView, int state, String recordVideoPath) {
                    if (state < 0) {
                        LogUtils.e("录像发生错误");
                    } else if (state == 0) {
                        if (onRecordListener != null) {
                            onRecordListener.onStart();
                        }
                    } else {
                        if (!ObjectUtils.isEmpty(recordVideoPath)) {
                            FileUtils.refreshMediaFile(activity, new File(recordVideoPath));
                        }
                        if (onRecordListener != null) {
                            onRecordListener.onStop();
                        }
                    }
                }
            });

            return;
        }
        if (PlayInfo.udpDevType == 0) {
            return;
        }
        if (record) {
            videoFilePath = null;

            videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
            // The first match wins. For example, Mr100_8801_4000_2048 gets 2048 by 1152 and keeps
            // the default 25 fps. The FH8626 and FH8856 groups get 1280 by 720 at 15 fps.
            if (PlayInfo.udpDevType == 1) {
                width = 720;
                height = 576;
                fps = 25;
            } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
                width = 1920;
                height = 1080;
                fps = 20;
            } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType) {
                fps = 25;
            } else if (PlayInfo.DeviceType.UDP_4K == PlayInfo.deviceType) {
                fps = 25;
            } else if (PlayInfo.DeviceType.HI2K == PlayInfo.deviceType || PlayInfo.DeviceType.HI4K == PlayInfo.deviceType) {
                width = 1280;
                height = 720;
                fps = 30;
            } else if (PlayInfo.DeviceType.FH8626_ssv6x5x_24g_1920_1280 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.FH8626_ssv6x5x_5g_1920_1280 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.FH8856_8812cu_4000_1280 == PlayInfo.deviceType) {
                // The explicit 1280 by 720 only restates the default; the frame rate is the real
                // change for this group.
                width = 1280;
                height = 720;
                fps = 15;
            } else if (PlayInfo.DeviceType.Mr100_8801_1920_1920 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.Mr100_8801_4000_1920 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.Mr100_ssv6x5x_1920_1920 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920 == PlayInfo.deviceType) {
                // The Mr100 1920 group changes only the size, to 1920 by 1080, and keeps 25 fps.
                width = 1920;
                height = 1080;
            } else if (PlayInfo.DeviceType.Mr100_8801_2048_2048 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.Mr100_8801_4000_2048 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048 == PlayInfo.deviceType) {
                // The Mr100 2048 group records at 2048 by 1152, 25 fps.
                width = 2048;
                height = 1152;
            }

            boolean success = FHSDK.startLocalRecordMP4Ex(FHSDK.handle, width, height, fps, videoFilePath);

            if (success) {
                if (enable_audio) {
                    if (audioRecordUtils == null) {
                        audioRecordUtils = new AudioRecordUtils();
                    }
                    audioRecordUtils.startRecording();
                }

                if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                    String timesString0 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    BaseApplication.getInstance().writeTCPCmd("begin " + timesString0 + "\r\n");
                } else {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }

                if (onRecordListener != null) {
                    onRecordListener.onStart();
                }
            }
        } else {

            if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                BaseApplication.getInstance().writeTCPCmd("end\r\n");
            } else {
                if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStopRecord();
                } else {
                    BaseApplication.getInstance().tcpStopRecord();
                }
            }

            FHSDK.stopLocalRecordMP4Ex(FHSDK.handle);

            if (audioRecordUtils != null) {
                audioRecordUtils.stopRecording();
            }

            if (onRecordListener != null) {
                onRecordListener.onStop();
            }

            // The finished file is scanned only when a start produced a path.
            if (!ObjectUtils.isEmpty(videoFilePath)) {
                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
            }
            // Clearing after the scan means a second stop without a new start scans nothing.
            videoFilePath = null;
        }

    }

    /**
     * High-definition variant for BaseOpenGlActivity. With isHighDefine, UDP_1080 joins the
     * RTSP_1080 group at 1920 by 1080 but at 25 fps, and UDP_2K_30 joins UDP_4K at 2048 by 1152.
     * Without it, the RTSP group uses 20 fps and the UDP_4K and UDP_2K_30 types keep 1280 by 720.
     */
    public static void record(final BaseOpenGlActivity activity, boolean enable_audio, boolean record, final OnRecordListener onRecordListener, boolean isHighDefine) {
        int width = 1280;
        int height = 720;
        int fps = 25;
        if (7 == PlayInfo.udpDevType) {
            if (record) {
                String mjRootDir = FileUtils.createMjVideoDir(BaseApplication.SAVE_PATH);
                String mjVideoName = FileUtils.createMjVideoFileName();
                int mjVideoWidth = -1;
                int mjVideoHeight = -1;
                if (ConfigureInfo.mj720p) {
                    mjVideoWidth = 1280;
                    mjVideoHeight = 720;
                }
                try {
                    activity.mjVideoView.startRecordVideo(mjRootDir, mjVideoName, mjVideoWidth, mjVideoHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                activity.mjVideoView.stopRecordVideo();
            }

            activity.mjVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
                @Override
                public void onRecordVideo(IjkVideoView videoView, int state, String recordVideoPath) {
                    if (state < 0) {
                        LogUtils.e("录像发生错误");
                    } else if (state == 0) {
                        if (onRecordListener != null) {
                            onRecordListener.onStart();
                        }
                    } else {
                        if (!ObjectUtils.isEmpty(recordVideoPath)) {
                            FileUtils.refreshMediaFile(activity, new File(recordVideoPath));
                        }
                        if (onRecordListener != null) {
                            onRecordListener.onStop();
                        }
                    }
                }
            });

            return;
        }
        if (PlayInfo.udpDevType == 0) {
            return;
        }
        if (record) {
            videoFilePath = null;
            videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
            // For example, RTSP_1080 records at 1920 by 1080, 25 fps with isHighDefine and at 20
            // fps without it.
            if (isHighDefine) {
                if (PlayInfo.udpDevType == 1) {
                    width = 720;
                    height = 576;
                    fps = 25;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2
                        || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
                    // This 25 fps differs from the 20 fps that the show-activity form uses for the
                    // same devices.
                    width = 1920;
                    height = 1080;
                    fps = 25;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K || PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType) {
                    // UDP_2K_30 is upgraded here to the same 2048 by 1152 as UDP_4K.
                    width = 2048;
                    height = 1152;
                    fps = 25;
                } else if (PlayInfo.DeviceType.HI2K == PlayInfo.deviceType || PlayInfo.DeviceType.HI4K == PlayInfo.deviceType) {
                    width = 1280;
                    height = 720;
                    fps = 30;
                }
            } else {
                if (PlayInfo.udpDevType == 1) {
                    width = 720;
                    height = 576;
                    fps = 25;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
                    width = 1920;
                    height = 1080;
                    fps = 20;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
                    // Without high definition, UDP_4K only restates 25 fps and keeps 1280 by 720.
                    fps = 25;
                } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType) {
                    fps = 25;
                } else if (PlayInfo.DeviceType.HI2K == PlayInfo.deviceType || PlayInfo.DeviceType.HI4K == PlayInfo.deviceType) {
                    width = 1280;
                    height = 720;
                    fps = 30;
                }
            }

            boolean success = FHSDK.startLocalRecordMP4Ex(FHSDK.handle, width, height, fps, videoFilePath);

            if (success) {
                if (enable_audio) {
                    if (audioRecordUtils == null) {
                        audioRecordUtils = new AudioRecordUtils();
                    }
                    audioRecordUtils.startRecording();
                }

                if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                    String timesString0 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    BaseApplication.getInstance().writeTCPCmd("begin " + timesString0 + "\r\n");
                } else {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }

                if (onRecordListener != null) {
                    onRecordListener.onStart();
                }
            }
        } else {

            if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                BaseApplication.getInstance().writeTCPCmd("end\r\n");
            } else {
                if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStopRecord();
                } else {
                    BaseApplication.getInstance().tcpStopRecord();
                }
            }

            FHSDK.stopLocalRecordMP4Ex(FHSDK.handle);

            if (audioRecordUtils != null) {
                audioRecordUtils.stopRecording();
            }

            if (onRecordListener != null) {
                onRecordListener.onStop();
            }

            if (!ObjectUtils.isEmpty(videoFilePath)) {
                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
            }
            videoFilePath = null;
        }

    }

    /**
     * Path of the raw recording, set by each start and read by the matching stop. Every recording
     * method shares this one field, so only one recording's file can be tracked at a time.
     */
    private static String videoFilePath;
    /**
     * Target path for the file with music mixed in. It is set about 1010 ms after a start and
     * consumed by the mix after stop.
     */
    private static String videoBgmPath;

    /**
     * GL recording with the audio flag and no music.
     */
    public static void recordByGL(boolean record, boolean enable_audio, MediaPixel savePixel, final OnRecordListener listener) {
        recordByGL(record, enable_audio, null, savePixel, listener);
    }

    /**
     * GL recording with music mixed in afterwards and the audio flag off.
     */
    public static void recordByGL(boolean record, String musicPath, MediaPixel savePixel, final OnRecordListener listener) {
        recordByGL(record, false, musicPath, savePixel, listener);
    }

    private static void recordByGL(boolean record, boolean enable_audio, final String musicPath, MediaPixel savePixel, final OnRecordListener onRecordListener) {
        // Type 0, an empty deviceId and type 7 each return silently. None of them calls the
        // listener or changes glRecord.
        if (PlayInfo.udpDevType == 0) {
            return;
        }
        if (ObjectUtils.isEmpty(PlayInfo.deviceId)) {
            return;
        }
        if (7 == PlayInfo.udpDevType) {
            return;
        }
        // The size and audio flag are set on GLRecorder on both start and stop, before the
        // recording flag is flipped at the end.
        GLRecorder.setMediaPixel(savePixel);
        GLRecorder.RECORD_AUDIO = enable_audio;
        // Saved so that sendRecorderError can reach this listener later. The listener must not be
        // null, because onStart and onStop are called without a check.
        FunctionUtils.onRecordListener = onRecordListener;
        if (record) {

            // GL recordings get their file name from createVideoFileByGL, and that path is handed
            // to GLRecorder as its output.
            videoFilePath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);

            GLRecorder.setRecordOutputFile(videoFilePath);

            if (PlayInfo.transMode == 0) {
                BaseApplication.getInstance().udpStartRecord();
            } else {
                BaseApplication.getInstance().tcpStartRecord();
            }

            // onStart is called as soon as the device was told; this path has no success value to
            // check.
            onRecordListener.onStart();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                }
            }, 1010);
        } else {
            if (PlayInfo.transMode == 0) {
                BaseApplication.getInstance().udpStopRecord();
            } else {
                BaseApplication.getInstance().tcpStopRecord();
            }

            // onStop is called after the device stop command and before any mixing.
            onRecordListener.onStop();

            if (musicPath != null) {
                // Same mixing steps as in recordMusic. The shared paths are read when the thread
                // runs and cleared only at its end.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LogUtils.print("开始添加音乐");
                        int result = FFmpegJni.addBgMusic(videoFilePath, musicPath, videoBgmPath);
                        LogUtils.print("添加音乐完毕");
                        if (result == 0) {
                            if (!ObjectUtils.isEmpty(videoBgmPath)) {
                                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoBgmPath));
                            }
                            new File(videoFilePath).delete();
                        } else {
                            if (!ObjectUtils.isEmpty(videoFilePath)) {
                                FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                            }
                        }
                        videoFilePath = null;
                        videoBgmPath = null;
                    }
                }.start();
            } else {
                if (!ObjectUtils.isEmpty(videoFilePath)) {
                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                }
            }

        }
        // Set last, on both start and stop, so frame capture is switched only after the device
        // command and the listener call.
        GLFrameRenderer.glRecord = record;
    }

    /**
     * Records the raw H.264 stream to a file through FHSDK.startLocalRecord. If the start fails,
     * the method returns before audio, device command or listener. The stop branch uses the given
     * context for the media scan.
     */
    public static void recordByH264(Context context, boolean enable_audio, boolean record, final OnRecordListener listener) {
        if (PlayInfo.udpDevType == 7) {
            return;
        }
        if (PlayInfo.udpDevType == 0) {
            return;
        }
        if (record) {
            videoFilePath = null;

            videoFilePath = FileUtils.createH264VideoFile(BaseApplication.SAVE_PATH);

            // On false, videoFilePath still holds the new path, and no onStart is sent.
            if (!FHSDK.startLocalRecord(FHSDK.handle, videoFilePath)) {
                return;
            }

            if (enable_audio) {
                if (audioRecordUtils == null) {
                    audioRecordUtils = new AudioRecordUtils();
                }
                audioRecordUtils.startRecording();
            }

            // Only these types get the UDP or TCP start and only 4 and 5 get the text begin. Any
            // other type, such as 3, records locally without telling the device.
            if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                    || PlayInfo.udpDevType == 6 || PlayInfo.udpDevType == 8
                    || PlayInfo.udpDevType == 9 || PlayInfo.udpDevType == 10) {
                if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStartRecord();
                } else {
                    BaseApplication.getInstance().tcpStartRecord();
                }
            } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                String timesString0 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                BaseApplication.getInstance().writeTCPCmd("begin " + timesString0 + "\r\n");
            }
            if (listener != null) {
                listener.onStart();
            }

        } else {
            if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                    || PlayInfo.udpDevType == 6 || PlayInfo.udpDevType == 8
                    || PlayInfo.udpDevType == 9 || PlayInfo.udpDevType == 10) {
                if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStopRecord();
                } else {
                    BaseApplication.getInstance().tcpStopRecord();
                }
            } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                BaseApplication.getInstance().writeTCPCmd("end\r\n");
            }

            // Closed after the device is told to stop, mirroring the start order in reverse.
            FHSDK.stopLocalRecord(FHSDK.handle);

            if (audioRecordUtils != null) {
                audioRecordUtils.stopRecording();
            }

            if (listener != null) {
                listener.onStop();
            }

            // Scanned with the caller's context; the path is then cleared so a repeated stop scans
            // nothing.
            if (!ObjectUtils.isEmpty(videoFilePath)) {
                FileUtils.refreshMediaFile(context, new File(videoFilePath));
            }
            videoFilePath = null;
        }
    }

    /**
     * Current fisheye display step for type-6 devices. It starts at 1 and is raised before use, so
     * the first switch lands on step 2.
     */
    private static int fisheyeMode = 1;

    /**
     * 旋转180度
     */
    @Deprecated
    public static void switchRev() {
        // Toggles the stored mirror state and sends the matching byte. It has the same effect as
        // setRev(!PlayInfo.mirror).
        boolean newOpen = !PlayInfo.mirror;
        if (newOpen) {//关闭
            byte[] bys = {0x02};
            BaseApplication.getInstance().writeUDPCmd(bys);
        } else {//开启
            byte[] bys = {0x01};
            BaseApplication.getInstance().writeUDPCmd(bys);
        }
        // The flag is updated after the command is written, so it holds the state just requested.
        PlayInfo.mirror = newOpen;
    }

    /**
     * 旋转180度
     */
    public static void switchRev(final OnRevListener listener, int delayShowMillis) {
        // Both renderers stop taking new YUV frames while the device switches orientation. They
        // resume after delayShowMillis, for example 1500 ms through the one-argument form.
        GLFrameRenderer.updateYuv = false;
        CameraSurfaceView.updateYuv = false;

        // The listener must not be null; onStart runs before the command and onEnd after the
        // delay.
        listener.onStart();

        switchRev();

        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GLFrameRenderer.updateYuv = true;
                CameraSurfaceView.updateYuv = true;

                listener.onEnd();
            }
        }, delayShowMillis);
    }

    /**
     * 旋转180度
     */
    public static void switchRev(OnRevListener listener) {
        // Uses a default delay of 1500 ms before frame updates resume and onEnd fires.
        switchRev(listener, 1500);
    }

    /**
     * 旋转180度
     *
     * @param activity
     */
    @Deprecated
    public static void switchRev(BaseOpenGlActivity activity) {
        int mVideoWidth = GLFrameRenderer.mVideoWidth;
        int mVideoHeight = GLFrameRenderer.mVideoHeight;

    }

    /**
     * 设置成像模式
     *
     * @param revOn
     */
    public static void setRev(boolean revOn) {
        // Sets an absolute state instead of toggling: true sends 0x02 and false sends 0x01, the
        // same mapping that switchRev uses.
        if (revOn) {
            byte[] bys = {0x02};//关闭
            BaseApplication.getInstance().writeUDPCmd(bys);
        } else {
            byte[] bys = {0x01};//正向打开
            BaseApplication.getInstance().writeUDPCmd(bys);
        }
        // PlayInfo.mirror records the requested state, and the toggling switchRev reads it.
        PlayInfo.mirror = revOn;
    }

    /**
     * Callback for the VR and 3D switches: onOpen when the mode is entered and onClose when it is
     * left.
     */
    public interface OnSwitchRvModeListener {

        void onOpen();

        void onClose();
    }

    /**
     * 切换vr模式
     *
     * @param activity
     */
    public static void switchRvMode(BaseOpenGlShowActivity activity, OnSwitchRvModeListener listener) {
        // Type 7 toggles the mjVideoView VR flag. Every other type toggles the MyMediaCodec show
        // mode. The listener is optional.
        if (7 == PlayInfo.udpDevType) {
            if (!activity.mjVideoView.isVrMode()) {
                activity.mjVideoView.setVrMode(true);
                if (listener != null) {
                    listener.onOpen();
                }
            } else {
                activity.mjVideoView.setVrMode(false);
                if (listener != null) {
                    listener.onClose();
                }
            }
            return;
        }
        // Any show mode other than SHOW_MODE_3D counts as off, so from a third mode the next call
        // enters 3D, not fullscreen.
        boolean is3DModel = (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D);
        LogUtils.d("is3D", is3DModel);
        if (!is3DModel) {
            MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_3D);
            if (listener != null) {
                listener.onOpen();
            }
        } else {
            MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_FULLSCREEN);
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * 切换vr模式
     *
     * @param activity
     */
    public static void switchRvMode(BaseOpenGlActivity activity, OnSwitchRvModeListener listener) {
        // Type 6 steps through four fisheye display setups and does not call the listener. Type 7
        // toggles VR on mjVideoView. Other types toggle the MyMediaCodec show mode.
        if (PlayInfo.udpDevType == 6) {

            // Wraps after 3, so the steps run 2, 3, 0, 1, 2 and so on from the initial value of 1.
            fisheyeMode++;
            if (fisheyeMode > 3) {
                fisheyeMode = 0;
            }
            //设置镜头类型
            GLFrameRenderer.ctrlIndex = 0;
            GLFrameRenderer.bMixMode = false;

            // The imaging type and standard circle are reset with zeros on the renderer's window
            // handle before each new step.
            FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
            FHSDK.setStandardCircle(GLFrameRenderer.hWin, 0, 0, 0);

            // Eye mode and both angles are reset so that each case below only sets what it needs.
            GLFrameRenderer.eyeMode = 0;
            GLFrameRenderer.vDegrees = 0;
            GLFrameRenderer.hDegrees = 0;

            // For example, step 1 keeps displayMode 0, sets eyeMode 3 and takes vDegrees from
            // FHSDK.getMaxVDegress. Step 0 instead takes the depth from FHSDK.getMaxZDepth.
            switch (fisheyeMode) {
                case 0:
                    // Steps 0 and 1 share displayMode 0 and differ in the depth or eye settings.
                    // Steps 2 and 3 set only displayMode.
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                    break;
                case 1:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 3;
                    GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hWin);
                    break;
                case 2:
                    GLFrameRenderer.displayMode = 3;
                    break;
                case 3:
                    GLFrameRenderer.displayMode = 5;
                    break;
            }
        } else if (7 == PlayInfo.udpDevType) {
            if (!activity.mjVideoView.isVrMode()) {
                activity.mjVideoView.setVrMode(true);
                if (listener != null) {
                    listener.onOpen();
                }
            } else {
                activity.mjVideoView.setVrMode(false);
                if (listener != null) {
                    listener.onClose();
                }
            }
        } else {
            // Same toggle as the show-activity form: any mode other than 3D switches to 3D.
            boolean is3DModel = (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D);
            LogUtils.d("is3D", is3DModel);
            if (!is3DModel) {
                MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_3D);
                if (listener != null) {
                    listener.onOpen();
                }
            } else {
                MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_FULLSCREEN);
                if (listener != null) {
                    listener.onClose();
                }
            }
        }
    }

    /**
     * 切换vr模式
     */
    public static void switchRvMode(OnSwitchRvModeListener listener) {
        // Toggles only MyMediaCodec, whatever the device type, with an optional listener.
        boolean is3DModel = (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D);
        if (!is3DModel) {
            MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_3D);
            if (listener != null) {
                listener.onOpen();
            }
        } else {
            MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_FULLSCREEN);
            if (listener != null) {
                listener.onClose();
            }
        }
    }


    /**
     * Caller's recording callback. onStart and onStop must be implemented. onError is optional and
     * is only reached through sendRecorderError.
     */
    public abstract static class OnRecordListener {

        public abstract void onStart();

        public abstract void onStop();

        /**
         * Empty by default, so subclasses that don't override it ignore recorder errors.
         */
        public void onError(Throwable throwable) {

        }
    }

    /**
     * Shared microphone recorder. It is created on first use by the FHSDK and H.264 record paths
     * and reused afterwards.
     */
    private static AudioRecordUtils audioRecordUtils;

    /**
     * Records through the RecordManager encoder pipeline. Start sets the thread, audio,
     * high-definition flag, output path and size, then builds the recorder with callbacks. Stop
     * clears the surface's recording flag before stopping the manager. onStart and onStop come
     * from the encoder callbacks, not from this method.
     */
    public static void recordVGA2(final BaseOpenGlActivity activity, boolean record, boolean enable_audio, final OnRecordListener onRecordListener) {
        if (record) {
            // Each setting is applied before initRecorder, so the recorder is built with this
            // call's audio flag and path.
            RecordManager.getInstance().initThread();
            RecordManager.getInstance().setEnableAudioRecording(enable_audio);
            RecordManager.getInstance().enableHighDefinition(true);
            videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
            RecordManager.getInstance().setOutputPath(videoFilePath);
            // RECORD_WIDTH and RECORD_HEIGHT are static. For any other device type, the values
            // left by an earlier call or RecordManager's own defaults are used.
            if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
                RecordManager.RECORD_WIDTH = 1280;
                RecordManager.RECORD_HEIGHT = 720;
            } else if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320) {
                RecordManager.RECORD_WIDTH = 640;
                RecordManager.RECORD_HEIGHT = 480;
            }
            // The size passed in is read from the static fields just set.
            RecordManager.getInstance().initRecorder(RecordManager.RECORD_WIDTH,
                    RecordManager.RECORD_HEIGHT, new MediaEncoder.MediaEncoderListener() {
                        @Override
                        public void onPrepared(MediaEncoder encoder) {
                            Log.d("EGLActivity", "录制器准备完成");
                            // The surface starts feeding frames only once the encoder reports it
                            // is prepared. Only the listener calls are moved to the UI thread;
                            // onRecordListener must not be null.
                            activity.glSurfaceView.setRecording(true);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onRecordListener.onStart();
                                }
                            });

                        }

                        @Override
                        public void onStarted(MediaEncoder encoder) {
                            Log.d("EGLActivity", "录制器正在录制");

                        }

                        @Override
                        public void onStopped(MediaEncoder encoder) {
                            Log.d("EGLActivity", "录制器停止录制");
                        }

                        @Override
                        public void onReleased(MediaEncoder encoder) {
                            Log.d("EGLActivity", "录制器释放");
                            // onStop is posted when the encoder is released, not when
                            // stopRecording is called.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onRecordListener.onStop();
                                }
                            });
                        }
                    });

        } else {
            // The surface stops marking frames for recording before the manager is told to stop.
            activity.glSurfaceView.setRecording(false);
            RecordManager.getInstance().stopRecording();
        }
    }

    /**
     * Asks the GL surface to take a picture, then posts onSuccess to the UI thread without waiting
     * for it to be saved. The listener must not be null.
     */
    public static void photographVGA2(final BaseOpenGlActivity activity, final OnPhotographListener listener) {
        activity.glSurfaceView.setTakePicture();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /**
     * May be called from any thread. The error is posted to the main Looper and delivered to the
     * listener saved by the last recordByGL call.
     */
    public static void sendRecorderError(final Throwable throwable) {
        if (onRecordListener != null) {
            // The field is read again when the Runnable runs, so a listener replaced in between
            // receives the error.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onRecordListener.onError(throwable);
                }
            });
        }
    }
}
