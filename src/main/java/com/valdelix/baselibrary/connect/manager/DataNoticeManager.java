/*
 * Decodes notifications the device pushes over UDP, TCP and USB. It turns them into numeric codes
 * for an AnalysisListener, EventBus NotifyEvent posts, and updates to the shared SD card fields in
 * BaseApplication and PlayInfo. The UDP path tries its matches in a fixed order: ASCII prefixes,
 * then frames passing checkFF5354, then isTargetData, then checkFF3519, and the last kind is also
 * forwarded to RemoteAlbumManager. The TCP path keeps two pieces of state across calls, the last
 * shot name and a recording flag, so repeated messages are not reported twice. The USB path routes
 * by command type to RemoteImageManager, the registered album listeners or BaseApplication fields.
 */
package com.valdelix.baselibrary.connect.manager;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.hisi.RemoteAlbumManager;
import com.valdelix.baselibrary.connect.image.RemoteImageManager;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnUsbAlbumListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.AlbumTag;
import com.valdelix.baselibrary.model.NotifyEvent;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 通知处理器
 * 记录和处理所有的设备异步主动通知
 *
 */
public class DataNoticeManager {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile DataNoticeManager mInstance;

    /**
     * Lazy singleton: the second null check inside the lock means only one instance is created
     * when threads race on the first call.
     */
    public static DataNoticeManager getInstance() {
        if (mInstance == null) {
            synchronized (DataNoticeManager.class) {
                if (mInstance == null) {
                    mInstance = new DataNoticeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Set by the first 'rec' TCP message and cleared by a later 'sto' one, so each start and each
     * stop is reported once even if the device repeats the message.
     */
    private boolean mRemoteRecord = false;  //是否正在远程录制视频
    /**
     * Last shot name seen on TCP; it starts as a placeholder, so the first named shot compares
     * unequal and is reported.
     */
    private String strShotName = "XXXX";

    /**
     * A null or too-short array raises an exception that the catch block logs instead of
     * propagating. The listener may be null, in which case only the EventBus posts and field
     * updates happen.
     */
    public void processUdpNotification(byte[] data, AnalysisListener analysisListener) {
        try {

            // Only the first four ASCII bytes are compared, though at least five bytes are
            // required; code 2008 is reported with no payload.
            if (data.length >= 5 && (data[0] == 'p' && data[1] == 'h' && data[2] == 'o' && data[3] == 't')) {
                if (analysisListener != null)
                    analysisListener.data(2008, null);
            } else if (data.length >= 5 && (data[0] == 'r' && data[1] == 'e' && data[2] == 'c' && data[3] == 'o')) {
                if (analysisListener != null)
                    analysisListener.data(2009, null);
            }
            //----兼容旧协议，sd状态主动通知----
            else if (WifiCommandHelper.checkFF5354(data)) {
                // Bytes 3 to 5 select the SD state; a frame shorter than six bytes throws on the
                // index and is only logged by the catch block.
                if (data[3] == 0x00 && data[4] == 0x01 && data[5] == 0x00) {//NO_CARD
                    // Both capacities are zeroed before notifying, so any reader of
                    // BaseApplication after the event sees an empty card.
                    BaseApplication.TF_CARD_TOTAL_SPACE = 0;
                    BaseApplication.TF_CARD_REMAIN_SPACE = 0;
                    if (analysisListener != null)
                        analysisListener.data(2019, null);
                    EventBus.getDefault().post(NotifyEvent.SD_NO_CARD);
                } else if (data[3] == 0x00 && data[4] == 0x01 && (data[5] == 0x01 || data[5] == 0x02)) {//NOT_SUPPORT,FORMAT_ERROR NEED_FORMAT
                    if (analysisListener != null)
                        analysisListener.data(2024, null);
                    EventBus.getDefault().post(NotifyEvent.SD_NEED_FORMAT);
                } else if (data[3] == 0x00 && data[4] == 0x01 && data[5] == 0x03) {//HAVE  CARD
                    // Remaining and total each come from three bytes widened to an int with a
                    // leading zero byte; a frame too short for a field leaves that field at the
                    // value from an earlier notification.
                    if (data.length >= 9)
                        BaseApplication.TF_CARD_REMAIN_SPACE = ObjectUtils.byteArrayToInt(new byte[]{0x00, data[6], data[7], data[8]});
                    if (data.length >= 12)
                        BaseApplication.TF_CARD_TOTAL_SPACE = ObjectUtils.byteArrayToInt(new byte[]{0x00, data[9], data[10], data[11]});
                    if (!(BaseApplication.TF_CARD_REMAIN_SPACE == 0 && BaseApplication.TF_CARD_TOTAL_SPACE == 0)) {//如果获取的SD卡容量都是0，那么就是无卡，不赋值
                        // Dividing by 1024 turns a raw 2048 into 2.0 before it is stored in
                        // PlayInfo.
                        double remain = (BaseApplication.TF_CARD_REMAIN_SPACE / 1024d);
                        double total = (BaseApplication.TF_CARD_TOTAL_SPACE / 1024d);
                        PlayInfo.sdRemainSpace = remain;
                        PlayInfo.sdTotalSpace = total;
                    }
                    if (analysisListener != null)
                        analysisListener.data(2018, null);
                    // Code 2018 and SD_HAS_CARD_INFO are sent even when both sizes were zero and
                    // PlayInfo was left unchanged.
                    EventBus.getDefault().post(NotifyEvent.SD_HAS_CARD_INFO);
                } else if (data[3] == 0x00 && data[4] == 0x01 && data[5] == 0x04) {//NO_PLUG_CARD
                    BaseApplication.TF_CARD_REMAIN_SPACE = 0;
                    BaseApplication.TF_CARD_TOTAL_SPACE = 0;
                    if (analysisListener != null)
                        analysisListener.data(2023, null);
                    EventBus.getDefault().post(NotifyEvent.SD_NEED_PLUG);
                } else if (data[3] == 0x00 && data[4] == 0x02 && data[5] == 0x00) {//START_FORMAT
                    if (analysisListener != null)
                        analysisListener.data(2020, null);
                    EventBus.getDefault().post(NotifyEvent.SD_FORMAT_BEGIN);
                } else if (data[3] == 0x00 && data[4] == 0x02 && data[5] == 0x01) {//FORMAT_FAILED
                    if (analysisListener != null)
                        analysisListener.data(2022, null);
                    EventBus.getDefault().post(NotifyEvent.SD_FORMAT_FAIL);
                } else if (data[3] == 0x00 && data[4] == 0x02 && data[5] == 0x02) {//FORMAT_DONE
                    if (analysisListener != null)
                        analysisListener.data(2021, null);
                    EventBus.getDefault().post(NotifyEvent.SD_FORMAT_SUCCESS);
                }
            }
            //----云台主动通知----
            else if (WifiCommandHelper.isTargetData(data)) {
                // Byte 4 selects one of three codes and the whole frame is passed as payload so
                // the listener can read the rest; any other value of byte 4 is ignored.
                if (data[4] == -96) {
                    if (analysisListener != null)
                        analysisListener.data(2301, data);
                } else if (data[4] == -95) {
                    if (analysisListener != null)
                        analysisListener.data(2302, data);
                } else if (data[4] == -94) {
                    if (analysisListener != null)
                        analysisListener.data(2303, data);
                }
            }
            //----SD卡状态及格式化通知----
            else if (WifiCommandHelper.checkFF3519(data)) {
                // Every frame that passes checkFF3519 goes to RemoteAlbumManager first, whatever
                // its type, before the SD handling below.
                int type = ObjectUtils.toInt(data[4]);
                RemoteAlbumManager.getInstance().receiveData(type, data);
                if (type == 0x2E) {
                    int subType = ObjectUtils.toInt(data[5]);
                    if (subType == 0x00) {//SD卡信息
                        //total
                        if (data.length >= 14) {//有总空间
                            // Bytes 6 to 13 hold the total and bytes 14 to 21 the remaining space,
                            // each decoded as an 8-byte long; a shorter frame leaves that field at
                            // the value from an earlier notification.
                            BaseApplication.TF_CARD_TOTAL_SPACE = ObjectUtils.bytesToLongBigEndian(new byte[]{data[6], data[7], data[8], data[9], data[10], data[11], data[12], data[13]});
                        }
                        //remain
                        if (data.length >= 22) {//有剩余空间
                            BaseApplication.TF_CARD_REMAIN_SPACE = ObjectUtils.bytesToLongBigEndian(new byte[]{data[14], data[15], data[16], data[17], data[18], data[19], data[20], data[21]});
                        }
                        if (!(BaseApplication.TF_CARD_REMAIN_SPACE == 0 && BaseApplication.TF_CARD_TOTAL_SPACE == 0)) {//如果获取的SD卡容量都是0，那么就是无卡，不赋值
                            // Dividing by 1024 cubed turns a raw 34359738368 into 32.0.
                            double remain = BaseApplication.TF_CARD_REMAIN_SPACE / (1024d * 1024d * 1024d);    //换算单位GB
                            double total = BaseApplication.TF_CARD_TOTAL_SPACE / (1024d * 1024d * 1024d);    //换算单位GB
                            PlayInfo.sdRemainSpace = remain;
                            PlayInfo.sdTotalSpace = total;
                        }
                        if (analysisListener != null)
                            analysisListener.data(2018, null);
                        EventBus.getDefault().post(NotifyEvent.SD_HAS_CARD_INFO);
                    } else if (subType == 0x01) {//SD卡错误（没内存卡）
                        // Both the no-card and need-format cases zero the capacities here, unlike
                        // the need-format branch of the older frame format, which leaves them.
                        BaseApplication.TF_CARD_REMAIN_SPACE = 0;
                        BaseApplication.TF_CARD_TOTAL_SPACE = 0;
                        if (analysisListener != null)
                            analysisListener.data(2019, null);
                        EventBus.getDefault().post(NotifyEvent.SD_NO_CARD);
                    } else if (subType == 0x02) {//需要格式化
                        BaseApplication.TF_CARD_REMAIN_SPACE = 0;
                        BaseApplication.TF_CARD_TOTAL_SPACE = 0;
                        if (analysisListener != null)
                            analysisListener.data(2024, null);
                        EventBus.getDefault().post(NotifyEvent.SD_NEED_FORMAT);
                    }
                } else if (type == 0x11) {//格式化完成
                    if (analysisListener != null)
                        analysisListener.data(2021, null);
                    EventBus.getDefault().post(NotifyEvent.SD_FORMAT_SUCCESS);
                }
            }
        } catch (Exception e) {
            LogUtils.e("processUdpNotification Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Null and short arrays end in the catch block, as in the UDP method. Repeated device messages
     * are filtered through strShotName and mRemoteRecord, so the order in which messages arrive
     * decides what gets reported.
     */
    public void processTcpNotification(byte[] data, AnalysisListener analysisListener) {
        try {
            //如果期间有需要给APP做异步通知的，都放在这里处理
            if (data.length >= 5 && (data[0] == 'p' && data[1] == 'h' && data[2] == 'o' && data[3] == 't')) {
                // A fifth byte 'o' reports 2008 on every call and does not touch strShotName.
                if (data[4] == 'o') {//default name
                    if (analysisListener != null)
                        analysisListener.data(2008, null);
                } else if (data[4] == '1' || data[4] == '2') {//new name
                    // The whole payload becomes the name. 2008 is reported only when the name
                    // differs from the previous one, so a resent identical message is ignored, and
                    // the name is stored in either case.
                    String shotname = ObjectUtils.bytesToString(data);
                    if (!shotname.equals(strShotName)) {
                        //拍照成功
                        if (analysisListener != null)
                            analysisListener.data(2008, null);
                    }
                    strShotName = shotname;
                }
            } else if (data.length >= 3 && (data[0] == 'r' && data[1] == 'e' && data[2] == 'c')) {
                if (!mRemoteRecord) {
                    if (analysisListener != null)
                        analysisListener.data(2010, null);
                    mRemoteRecord = true;
                }
            } else if (data.length >= 3 && (data[0] == 's' && data[1] == 't' && data[2] == 'o') && mRemoteRecord) {
                if (analysisListener != null)
                    analysisListener.data(2011, null);
                mRemoteRecord = false;
            }
        } catch (Exception e) {
            LogUtils.e("processUdpNotification Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * type is the USB command number and any value not listed is ignored. This method has no
     * catch, so cases 7 and 9 throw to the caller on an empty array.
     */
    public void processUsbNotification(byte[] data, int type, AnalysisListener analysisListener) {
        switch (type) {
            case 4:
                RemoteImageManager.getInstance().readUsbRemoteImage(data);
                break;
            case 11:
            case 12:
                // 11 and 12 go to the album listeners tagged as photo, and 14 and 15 as video,
                // with the original type passed through as the command.
                queue(AlbumTag.PHOTO, data, type);
                break;
            case 14:
            case 15:
                queue(AlbumTag.VIDEO, data, type);
                break;
            case 17:
                if (analysisListener != null)
                    analysisListener.data(2028, data);
                break;
            case 7:
                // Cases 7 and 9 store only the first byte, converted to int, as a shared status in
                // BaseApplication.
                BaseApplication.relayConnectStatus = ObjectUtils.toInt(data[0]);
                break;
            case 9:
                BaseApplication.fixedFrequencyStatus = ObjectUtils.toInt(data[0]);
                break;
        }
    }

    /**
     * Keyed by tag, so there is at most one listener per tag. ConcurrentHashMap lets USB data be
     * dispatched while listeners are added or removed on other threads.
     */
    private final ConcurrentHashMap<AlbumTag, OnUsbAlbumListener> mUsbAlbumListenerHashMap = new ConcurrentHashMap<>();

    /**
     * Every registered listener receives the data regardless of its own key, and the tag argument
     * tells it which album kind the data is for. With no listeners the data is dropped.
     */
    private void queue(AlbumTag tag, byte[] data, int cmd) {
        for (OnUsbAlbumListener listener : mUsbAlbumListenerHashMap.values()) {
            listener.onReceiveAlbumData(tag, data, cmd);
        }
    }

    public void addOnUsbAlbumListener(AlbumTag tag, OnUsbAlbumListener listener) {
        // Registering a second listener under the same tag replaces the first.
        mUsbAlbumListenerHashMap.put(tag, listener);
    }

    public int getOnUsbAlbumListenerCount() {
        return mUsbAlbumListenerHashMap.size();
    }

    public boolean hasOnUsbAlbumListener(AlbumTag tag) {
        return mUsbAlbumListenerHashMap.containsKey(tag);
    }

    public void removeOnUsbAlbumListener(AlbumTag tag) {//每次只移除对应的
        mUsbAlbumListenerHashMap.remove(tag);
    }

    public void clearOnUsbAlbumListener() {//全部移除，不建议
        mUsbAlbumListenerHashMap.clear();
    }

}
