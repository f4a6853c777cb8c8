/*
 * Static entry points that turn app actions into calls on the capture, recording, rendering and
 * streaming singletons. Photos and recordings pick a default pixel size from the PlayInfo device
 * fields when none is given, configure TakePictureManager or VideoManager, create the output file
 * under BaseApplication.SAVE_PATH and then start the work. Recording calls also send a start or
 * stop command to the device over UDP or TCP, chosen by PlayInfo.transportMode. Mirror and camera
 * switches stop the preview, change PlayInfo and device state, and post a delayed Runnable on a
 * Handler that restarts the preview and reports the end to the listener. Display, zoom, filter,
 * translation, orientation and scale calls hand their values straight to ParamsManager or
 * ScreenCoordHelper.
 */
package com.valdelix.baselibrary.helper;

import android.os.Handler;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenOrientation;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;

/**
 * Every member is static, so callers never create an instance; shared state lives in PlayInfo,
 * ParamsManager, VideoManager, TakePictureManager and the single isReversal flag below.
 */
public class FunctionHelper {

    /**
     * Set while a mirror switch waits for its delayed restart. switchRev returns early while it is
     * true, so a second call cannot stop the preview or toggle the mirror again before the first
     * restart runs. It is cleared only inside that posted Runnable.
     */
    private static boolean isReversal;


    /**
     * Uses the device-based default pixel size and no watermark.
     */
    public static void photograph(final OnPhotographListener listener) {
        photograph(null, listener);
    }

    public static void photograph(final MediaPixel pixel, final OnPhotographListener listener) {
        photograph(pixel, null, listener);
    }

    /**
     * Resize is switched on first and turned off only when no pixel is given and no device case
     * matches, so a caller-supplied pixel always keeps remote image resize on. Example: pixel null
     * on a UDP_4K device gives P_4K with resize on; pixel null on a device matching no branch
     * leaves useValue null and resize off.
     */
    public static void photograph(final MediaPixel pixel, Watermark watermark, final OnPhotographListener listener) {
        TakePictureManager.getInstance().setRemoteImageResize(true);
        MediaPixel useValue = pixel;
        if (useValue == null) {
            // The branches are tried in order and the first match wins. Type checks and deviceId
            // checks are mixed, so a device that matches an earlier type branch never reaches a
            // later id branch.
            if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
                useValue = MediaPixel.P_4K;
            } else if (PlayInfo.DeviceType.HZ_5G_1080_1 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.UDP_1080 == PlayInfo.deviceType) {
                useValue = MediaPixel.P_1080;
            } else if (PlayInfo.DeviceType.I_1080 == PlayInfo.deviceType) {
                useValue = MediaPixel.P_1080;
            } else if (PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048 || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_2048_2048) {
                useValue = MediaPixel.P_4K;
            } else if (PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()) {
                useValue = MediaPixel.P_1080;
            } else if (PlayInfo.deviceId == 1 || PlayInfo.deviceId == 2) {
                useValue = MediaPixel.P_720;
            } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
                useValue = MediaPixel.P_720;
            } else {
                TakePictureManager.getInstance().setRemoteImageResize(false);
            }
        }

        // useValue can still be null here when no branch matched, and it is passed on as is.
        PicturePixelHelper.setMediaPixel(useValue);

        // The watermark, the listener and the picture path are all stored on the singletons before
        // takePicture, which is the only call here that starts the capture.
        TakePictureManager.getInstance().setWatermark(watermark);

        TakePictureManager.getInstance().setOnPhotographListener(listener);

        // A new image file is created for each photo, and only its path is handed to
        // ParamsManager.
        File file = FileUtils.createImageFile(BaseApplication.SAVE_PATH);
        ParamsManager.getInstance().setPicturePath(file.getPath());

        DrawerManager.getInstance().takePicture();
    }

    //录像(从GLView获取画面)

    public static void recordByGL(final boolean startOrStop, boolean withAudio, final OnRecordListener listener) {
        // The overloads chain down to the seven-argument form with these defaults: no pixel,
        // PlayInfo.frameRate, no inserted frames and no aspect-ratio option.
        recordByGL(startOrStop, withAudio, null, listener);
    }

    public static void recordByGL(final boolean startOrStop, boolean withAudio, final MediaPixel pixel, final OnRecordListener listener) {
        recordByGL(startOrStop, withAudio, pixel, PlayInfo.frameRate, false, listener);
    }

    public static void recordByGL(final boolean startOrStop, boolean withAudio, final MediaPixel pixel, int frameRate, boolean isInsertFrame, final OnRecordListener listener) {
        recordByGL(startOrStop, withAudio, pixel, frameRate, isInsertFrame, false, listener);
    }

    public static void recordByGL(final boolean startOrStop, boolean withAudio, final MediaPixel pixel, boolean isOptAspectRatio, final OnRecordListener listener) {
        recordByGL(startOrStop, withAudio, pixel, PlayInfo.frameRate, false, isOptAspectRatio, listener);
    }

    public static void recordByGL(final boolean startOrStop, boolean withAudio, final MediaPixel pixel, int frameRate, boolean isInsertFrame, boolean isOptAspectRatio, final OnRecordListener listener) {
        // Adapts the VideoManager callbacks to the caller's OnRecordListener, and each callback
        // does nothing when listener is null. The other recording methods build the same adapter.
        VideoManager.OnMediaListener l = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onStopped() {
                if (listener != null) {
                    listener.onStop();
                }
            }

            @Override
            public void onThrowable(Throwable th) {
                if (listener != null) {
                    listener.onError(th);
                }
            }
        };

        // true starts a recording and false stops it. Stopping ignores the pixel, the frame rate
        // and the other start options.
        if (startOrStop) {
            MediaPixel useValue = pixel;
            // Only a null pixel is defaulted. An 872 device also overrides the caller's frameRate
            // and isInsertFrame, so recordByGL(true, true, null, 30, false, l) on such a device
            // records at 25 with inserted frames. A device matching no branch passes null on.
            if (useValue == null) {
                if (PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()) {
                    useValue = MediaPixel.P_1080;
                } else if (PlayInfo.is872()) {
                    useValue = MediaPixel.P_720;
                    frameRate = 25;
                    isInsertFrame = true;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
                    useValue = MediaPixel.P_720;
                }
            }

            VideoPixelHelper.setMediaPixel(useValue);

            String path = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
            // Both special modes are reset on the shared VideoManager so that a setting left by an
            // earlier time-lapse or slow recording does not carry into a normal one. Every setting
            // has to be in place before onStartVideo.
            VideoManager.getInstance().setTimeLapseRecord(false);
            VideoManager.getInstance().setSlowRecord(false);
            VideoManager.getInstance().setFrameRate(frameRate);
            VideoManager.getInstance().setInsertFrame(isInsertFrame);
            VideoManager.getInstance().onStartVideo(path, withAudio, l);

            // The device start command is sent only when ConfigureInfo.RECORD_CMD_START is on and
            // the device is neither 872 nor Hisi. The transport mode then picks UDP or TCP.
            if (ConfigureInfo.RECORD_CMD_START && !PlayInfo.is872() && !PlayInfo.isHisi()) {
                if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                    WifiCommandHelper.udpStartRecord();
                } else {
                    WifiCommandHelper.tcpStartRecord();
                }
            }
        } else {
            VideoManager.getInstance().onStopVideo();
            // Stopping checks its own flag, RECORD_CMD_STOP, so start and stop commands are
            // enabled separately.
            if (ConfigureInfo.RECORD_CMD_STOP && !PlayInfo.is872() && !PlayInfo.isHisi()) {
                if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                    WifiCommandHelper.udpStopRecord();
                } else {
                    WifiCommandHelper.tcpStopRecord();
                }
            }
        }
    }

    public static void recordMusic(final boolean startOrStop, final String path, final OnRecordListener listener) {
        recordMusic(startOrStop, path, null, listener);
    }

    /**
     * A null path returns before anything else, including the merge path and the listener. Unlike
     * recordByGL, this method does not default the pixel, always records without audio and sends
     * the device commands without checking the ConfigureInfo flags.
     */
    public static void recordMusic(final boolean startOrStop, final String path, MediaPixel pixel, final OnRecordListener listener) {
        if (path == null) {
            return;
        }

        VideoManager.OnMediaListener l = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onStopped() {
                if (listener != null) {
                    listener.onStop();
                }
            }

            @Override
            public void onThrowable(Throwable th) {
                if (listener != null) {
                    listener.onError(th);
                }
            }
        };

        // The merge path is stored even when no device is present; the next recording that
        // starts takes it.
        VideoManager.getInstance().setMergeMusicPath(path);

        // Without a device nothing is started or stopped and the listener is never called.
        if (BaseApplication.getInstance().hasDevice()) {
            if (startOrStop) {
                VideoPixelHelper.setMediaPixel(pixel);

                String videoPath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
                VideoManager.getInstance().setTimeLapseRecord(false);
                VideoManager.getInstance().setSlowRecord(false);
                VideoManager.getInstance().setFrameRate(PlayInfo.frameRate);
                VideoManager.getInstance().setInsertFrame(false);
                VideoManager.getInstance().onStartVideo(videoPath, false, l);

                if (!PlayInfo.is872() && !PlayInfo.isHisi()) {
                    if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                        WifiCommandHelper.udpStartRecord();
                    } else {
                        WifiCommandHelper.tcpStartRecord();
                    }
                }
            } else {
                VideoManager.getInstance().onStopVideo();
                if (!PlayInfo.is872() && !PlayInfo.isHisi()) {
                    if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                        WifiCommandHelper.udpStopRecord();
                    } else {
                        WifiCommandHelper.tcpStopRecord();
                    }
                }
            }
        }
    }

    /**
     * Uses the same listener adapter and hasDevice gate as recordMusic. The file comes from
     * createTimeLapseVideoFile, and frameStep is stored with the time-lapse flag on and the slow
     * flag off.
     */
    public static void recordTimeLapse(final boolean startOrStop, final MediaPixel pixel, final int frameStep, final OnRecordListener listener) {
        VideoManager.OnMediaListener l = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onStopped() {
                if (listener != null) {
                    listener.onStop();
                }
            }

            @Override
            public void onThrowable(Throwable th) {
                if (listener != null) {
                    listener.onError(th);
                }
            }
        };

        if (BaseApplication.getInstance().hasDevice()) {
            if (startOrStop) {
                VideoPixelHelper.setMediaPixel(pixel);

                String path = FileUtils.createTimeLapseVideoFile(BaseApplication.SAVE_PATH);
                VideoManager.getInstance().setFrameRate(PlayInfo.frameRate);
                // The flags and the step go in before onStartVideo so that the recorder starts in
                // time-lapse mode.
                VideoManager.getInstance().setTimeLapseRecord(true);
                VideoManager.getInstance().setSlowRecord(false);
                VideoManager.getInstance().setTimeLapseFrameStep(frameStep);
                VideoManager.getInstance().onStartVideo(path, false, l);
                if (!PlayInfo.is872() && !PlayInfo.isHisi()) {
                    if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                        WifiCommandHelper.udpStartRecord();
                    } else {
                        WifiCommandHelper.tcpStartRecord();
                    }
                }
            } else {
                VideoManager.getInstance().onStopVideo();
                if (!PlayInfo.is872() && !PlayInfo.isHisi()) {
                    if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                        WifiCommandHelper.udpStopRecord();
                    } else {
                        WifiCommandHelper.tcpStopRecord();
                    }
                }
            }
        }
    }

    /**
     * Works like recordTimeLapse but turns the slow flag on and stores slowTimes. The time-lapse
     * flag is cleared, so these two methods never leave both modes on together.
     */
    public static void recordSlow(final boolean startOrStop, final MediaPixel pixel, final int slowTimes, final OnRecordListener listener) {
        VideoManager.OnMediaListener l = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onStopped() {
                if (listener != null) {
                    listener.onStop();
                }
            }

            @Override
            public void onThrowable(Throwable th) {
                if (listener != null) {
                    listener.onError(th);
                }
            }
        };

        if (BaseApplication.getInstance().hasDevice()) {
            if (startOrStop) {
                VideoPixelHelper.setMediaPixel(pixel);

                String path = FileUtils.createSlowVideoFile(BaseApplication.SAVE_PATH);
                VideoManager.getInstance().setFrameRate(PlayInfo.frameRate);
                VideoManager.getInstance().setTimeLapseRecord(false);
                // slowTimes is stored before the slow flag is set, and both are set before
                // onStartVideo.
                VideoManager.getInstance().setSlowTimes(slowTimes);
                VideoManager.getInstance().setSlowRecord(true);
                VideoManager.getInstance().onStartVideo(path, false, l);

                if (!PlayInfo.is872() && !PlayInfo.isHisi()) {
                    if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                        WifiCommandHelper.udpStartRecord();
                    } else {
                        WifiCommandHelper.tcpStartRecord();
                    }
                }
            } else {
                VideoManager.getInstance().onStopVideo();
                if (!PlayInfo.is872() && !PlayInfo.isHisi()) {
                    if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                        WifiCommandHelper.udpStopRecord();
                    } else {
                        WifiCommandHelper.tcpStopRecord();
                    }
                }
            }
        }
    }

    /**
     * Restarts the preview after the default 1500 ms.
     */
    public static void switchRev(final OnRevListener listener) {
        switchRev(listener, 1500);
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the calling
     * thread's Looper and the restart Runnable runs there. The preview stays stopped for
     * delayMillis: with 1500, the listener gets onStart at once and onEnd about 1.5 s later. A
     * call made while isReversal is set is dropped with no listener callback.
     */
    public static void switchRev(final OnRevListener listener, int delayMillis) {
        if (isReversal) {
            return;
        }

        if (listener != null) {
            listener.onStart();
        }
        DrawerManager.getInstance().stopPreview();
        isReversal = true;

        // Flips PlayInfo.mirror and sends the matching one-byte UDP command while the preview is
        // stopped.
        switchRev();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isReversal = false;
                DrawerManager.getInstance().startPreview();
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }, delayMillis);
    }

    /**
     * Sets the mirror to a given state instead of toggling it. true and false each send their own
     * one-byte UDP command, and PlayInfo.mirror then records the value so that a later switchRev
     * toggles from it. The preview and isReversal are left untouched.
     */
    public static void setRev(boolean value) {
        if (value) {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{0x2});
        } else {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{0x1});
        }
        PlayInfo.mirror = value;
    }

    private static void switchRev() {
        // Toggles from the current PlayInfo.mirror and sends the same bytes that setRev uses for
        // that state.
        boolean mirror = !PlayInfo.mirror;
        if (mirror) {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{0x2});
        } else {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{0x1});
        }
        PlayInfo.mirror = mirror;
    }


    /**
     * Toggles between SINGLE and DUAL. Any display other than SINGLE becomes SINGLE and reports
     * onClose. The listener may be null.
     */
    public static void switchVRMode(OnSwitchVRModeListener listener) {
        if (ParamsManager.getInstance().getDisplay() == Display.SINGLE) {
            ParamsManager.getInstance().setDisplay(Display.DUAL);
            if (listener != null) {
                listener.onOpen();
            }
        } else {
            ParamsManager.getInstance().setDisplay(Display.SINGLE);
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Sets the display directly and calls no listener.
     */
    public static void setVRMode(Display display) {
        ParamsManager.getInstance().setDisplay(display);
    }


    /**
     * The zoom, filter and translation setters pass their values straight to ParamsManager without
     * checks.
     */
    public static void setZoomScale(Zoom zoom, float coef) {
        ParamsManager.getInstance().setZoomScale(zoom, coef);
    }

    public static void setFilterType(FilterType filterType) {
        ParamsManager.getInstance().setFilterType(filterType);
    }

    public static void setTranslation(float x, float y) {
        ParamsManager.getInstance().setTranslation(x, y);
    }

    /**
     * Device id 53 waits 500 ms before reconnecting. Every other device uses delay 0, which still
     * defers the reconnect to a later Handler pass.
     */
    public static void switchCamera() {
        if (PlayInfo.deviceId == 53) {
            switchCamera(500);
        } else {
            switchCamera(0);
        }
    }

    public static void switchCamera(long delay) {
        switchCamera(null, delay);
    }


    /**
     * A null or NO subCameraType only logs and returns before the stream or preview is touched, so
     * the listener gets no callback. Like switchRev, this needs a Looper on the calling thread for
     * the delayed restart.
     */
    public static void switchCamera(final OnSwitchCameraListener listener, final long delay) {
        if (PlayInfo.subCameraType == null || PlayInfo.subCameraType == PlayInfo.SubCameraType.NO) {
            LogUtils.i("不支持副镜头切换");
            LogManager.getInstance().addLog("不支持副镜头切换");
            return;
        }

        // Cached frames are dropped, and the stream and preview are stopped before the camera
        // changes. listener.onStart runs only after all three have stopped.
        FrameCacheManager.getInstance().clear();
        StreamVideoManager.getInstance().disconnect();
        DrawerManager.getInstance().stopPreview();
        if (listener != null) {
            listener.onStart();
        }

        LogUtils.d(PlayInfo.subCameraType, PlayInfo.subCameraType, PlayInfo.subCameraType, PlayInfo.chipType == 2, PlayInfo.chipMaker == 3);

        // For UDP_SINGLE and TCP_MULTIPLE, an Mr100 device flips cameraIndex locally and calls
        // changeHeart on both the stream and the USB side. Other devices send a two-byte UDP
        // command whose second byte is 1 when cameraIndex is 0 and 0 otherwise, and cameraIndex is
        // not changed here.
        if (PlayInfo.subCameraType == PlayInfo.SubCameraType.UDP_SINGLE || PlayInfo.subCameraType == PlayInfo.SubCameraType.TCP_MULTIPLE) {
            if (PlayInfo.isMr100()) {
                PlayInfo.cameraIndex = PlayInfo.cameraIndex == 0 ? 1 : 0;
                StreamVideoManager.getInstance().changeHeart();
                UsbWriteCommands.changeHeart();
            } else {
                byte[] values = new byte[2];
                values[0] = 0x0b;
                if (PlayInfo.cameraIndex == 0) {
                    values[1] = 1;
                }
                BaseApplication.getInstance().writeUDPCmd(values);
            }
        } else {
            // Other sub-camera types only flip cameraIndex: 0 becomes 1, and any other value, such
            // as 1 or 2, becomes 0.
            PlayInfo.cameraIndex = PlayInfo.cameraIndex == 0 ? 1 : 0;
        }

        // Even with delay 0, the reconnect, the preview restart and onEnd run in a later Looper
        // pass, after this method has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StreamVideoManager.getInstance().connect();
                DrawerManager.getInstance().startPreview();
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }, delay);
    }


    /**
     * Orientation and scale changes are handed unchanged to ScreenCoordHelper.
     */
    public static void switchScreenOrientation(ScreenOrientation orientation) {
        ScreenCoordHelper.switchScreenOrientation(orientation);
    }

    public static void setScreenScale(ScreenScaleType scaleType) {
        ScreenCoordHelper.setScreenScale(scaleType);
    }

}
