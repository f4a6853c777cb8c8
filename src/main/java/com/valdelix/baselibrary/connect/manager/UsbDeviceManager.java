/*
 * Finds a USB accessory from one expected manufacturer, gets permission for it and reports
 * connection or disconnection to a single listener. requestUsbAccessory registers a receiver. A
 * USB state broadcast then starts a short polling scan on a background thread. On its first
 * sighting, the scan either asks for permission or reports a connection, and a vanished accessory
 * reports a disconnection. The permission reply comes back as a broadcast that re-reads the
 * accessory and reports the outcome. The cached accessory and an atomic state flag are shared
 * between the main-thread receiver and the scan thread.
 */
package com.valdelix.baselibrary.connect.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.listeners.OnDeviceConnectionListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UsbDeviceManager {
    //action
    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    /**
     * The same action is used for the permission PendingIntent and the receiver filter, so the
     * system's permission reply is routed into onUsbAccessoryPermission.
     */
    private static final String ACTION_USB_PERMISSION = "com.valdelix.usb.permission";
    //Usb state
    public static final int USB_DEVICE_NOT = 0;
    public static final int USB_DEVICE_HAS = 1;

    /**
     * Holds USB_DEVICE_NOT or USB_DEVICE_HAS. The scan flips it with compareAndSet, so each
     * connect or disconnect callback fires once per change rather than on every poll.
     */
    private final AtomicInteger mUsbDeviceStatus = new AtomicInteger(0);//record USB device state

    private final String MANUFACTURER = "vison";
    /**
     * Only ever keyed by MANUFACTURER, so it holds at most one accessory, read from both threads.
     */
    private final ConcurrentHashMap<String, UsbAccessory> mUsbAccessoriesMap = new ConcurrentHashMap<>();//key: manufacturer name

    private final UsbManager mUsbManager;
    private UsbReceiver mUsbReceiver;
    private OnDeviceConnectionListener onDeviceConnectionListener;
    private ScheduledExecutorService mUsbAccessoryService;
    /**
     * Together with mFindTaskCounter, this caps one scan at 20 polls: 10 ms plus 19 periods of 300
     * ms, about 5.7 seconds.
     */
    private int mMaxFindTask = 20;
    private int mFindTaskCounter = 0;

    private static volatile UsbDeviceManager mInstance;

    public static UsbDeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (UsbDeviceManager.class) {
                if (mInstance == null) {
                    mInstance = new UsbDeviceManager();
                }
            }
        }
        return mInstance;
    }

    private UsbDeviceManager() {
        mUsbManager = (UsbManager) BaseApplication.getInstance().getSystemService(Context.USB_SERVICE);
    }



    public void requestUsbAccessory(OnDeviceConnectionListener onDeviceConnectionListener) {

        this.onDeviceConnectionListener = onDeviceConnectionListener;

        mUsbReceiver = new UsbReceiver(onUsbAccessoryListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USB_STATE);
        intentFilter.addAction(ACTION_USB_PERMISSION);

        // From API 26, the flags overload is used, and RECEIVER_EXPORTED lets system broadcasts
        // such as USB state reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseApplication.getInstance().registerReceiver(mUsbReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            BaseApplication.getInstance().registerReceiver(mUsbReceiver, intentFilter);
        }
    }


    public void unregisterUsbAccessory() {
        if (mUsbReceiver != null) {
            BaseApplication.getInstance().unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
        stopScanUsbAccessory();
        mUsbAccessoriesMap.clear();
        // Resetting to USB_DEVICE_NOT lets the next scan that sees the accessory report a
        // connection again.
        mUsbDeviceStatus.set(USB_DEVICE_NOT);
    }


    private void startScanUsbAccessory() {
        // Skips when a scan is already running, so repeated USB state broadcasts do not stack
        // scans. A new scan restarts the poll count.
        if (mUsbAccessoryService == null || mUsbAccessoryService.isShutdown()) {
            LogUtils.d("开始扫描USB设备");
            mFindTaskCounter = 0;
            mUsbAccessoryService = Executors.newSingleThreadScheduledExecutor();
            mUsbAccessoryService.scheduleAtFixedRate(mFindUsbAccessoryTask, 10, 300,TimeUnit.MILLISECONDS);
        }
    }

    private void stopScanUsbAccessory() {
        if (mUsbAccessoryService == null || mUsbAccessoryService.isShutdown()) {
            return;
        }
        LogUtils.d("停止扫描USB设备");
        mUsbAccessoryService.shutdown();
        mUsbAccessoryService = null;
    }

    private final OnUsbAccessoryListener onUsbAccessoryListener = new OnUsbAccessoryListener() {

        @Override
        public void onUpdateUsbAccessory() {
            startScanUsbAccessory();
        }


        @Override
        public void onUsbAccessoryPermission() {
            // Re-reads the accessory list rather than the reply intent. A missing accessory is
            // reported as a disconnection even if no connection was reported earlier.
            UsbAccessory usbAccessory = findDevices();
            LogUtils.d("onUsbAccessoryPermission ", usbAccessory);

            if (usbAccessory != null) {
                if (hasPermission(usbAccessory)) {
                    LogUtils.d("用户授权成功,开始通信");
                    LogManager.getInstance().addLog("用户授权USB外设权限成功");
                    if (onDeviceConnectionListener != null) {
                        onDeviceConnectionListener.onDeviceConnection(ExternalDevType.USB);
                    }
                } else {
                    LogUtils.d("用户授权失败！请授权USB外设权限");
                    LogManager.getInstance().addLog("用户授权失败！请授权USB外设权限");
                }
            } else {
                if (onDeviceConnectionListener != null) {
                    onDeviceConnectionListener.onDeviceDisconnection(ExternalDevType.USB);
                }
            }

        }
    };


    private static class UsbReceiver extends BroadcastReceiver {
        private final OnUsbAccessoryListener usbAccessoryListener;

        public UsbReceiver(OnUsbAccessoryListener usbAccessoryListener) {
            this.usbAccessoryListener = usbAccessoryListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                LogUtils.d("onReceive ", action);
                if (ACTION_USB_STATE.equals(action)) {
                    usbAccessoryListener.onUpdateUsbAccessory();
                } else if (ACTION_USB_PERMISSION.equals(action)) {
                    LogUtils.d("ACTION_USB_PERMISSION ");
                    usbAccessoryListener.onUsbAccessoryPermission();
                }
            } catch (Exception e) {
                LogUtils.e("UsbReceiver", "Error receiving USB broadcast", e);
            }
        }
    }


    private final Runnable mFindUsbAccessoryTask = new Runnable() {
        @Override
        public void run() {

            UsbAccessory usbAccessory = findDevices();
            if (usbAccessory != null) {
                LogUtils.d("有USB设备 状态：",mUsbDeviceStatus.get());
                // Only the NOT-to-HAS transition acts. The scan stops first, and a later
                // permission result is handled by the permission broadcast, not by further
                // polling.
                if (mUsbDeviceStatus.compareAndSet(USB_DEVICE_NOT, USB_DEVICE_HAS)) {
                    stopScanUsbAccessory();

                    if (!hasPermission(usbAccessory)) {
                        requestPermission(usbAccessory);
                    } else {
                      if(onDeviceConnectionListener!=null){
                          onDeviceConnectionListener.onDeviceConnection(ExternalDevType.USB);
                      }
                    }
                }
            } else {
                LogUtils.d("无USB设备",mUsbDeviceStatus.get());
                // A disconnection is reported only if a connection had been recorded, so repeated
                // empty polls stay silent.
                if (mUsbDeviceStatus.compareAndSet(USB_DEVICE_HAS, USB_DEVICE_NOT)) {
                    if (onDeviceConnectionListener != null) {
                        onDeviceConnectionListener.onDeviceDisconnection(ExternalDevType.USB);
                    }
                }
            }

            // Counted on every run, found or not, so an accessory that never appears ends the scan
            // after mMaxFindTask polls.
            mFindTaskCounter++;
            if (mFindTaskCounter >= mMaxFindTask) {
                stopScanUsbAccessory();
            }
        }
    };

    /**
     * @return usb accessory of the expected manufacturer, or null
     */
    private UsbAccessory findDevices() {
        UsbAccessory[] usbAccessories = mUsbManager.getAccessoryList();
        // A null or empty list clears the cache, which is how the scan and getUsbAccessory come to
        // see the accessory as gone.
        if (usbAccessories == null || usbAccessories.length == 0) {
            mUsbAccessoriesMap.clear();
            return null;
        }

        for (UsbAccessory usbAccessory : usbAccessories) {
            String manufacturerName = usbAccessory.getManufacturer();
            // The first accessory with a matching manufacturer is stored. A non-empty list with no
            // match leaves any earlier stored accessory in place and returns it.
            if (MANUFACTURER.equals(manufacturerName)) {
                mUsbAccessoriesMap.put(MANUFACTURER, usbAccessory);
                LogUtils.d("获取到USB设备", usbAccessory.toString());
                break;
            }
        }

        return mUsbAccessoriesMap.get(MANUFACTURER);
    }

    /**
     * Whether the usb accessory has permission.
     * @param usbAccessory usb accessory
     * @return has permission
     */
    private boolean hasPermission(UsbAccessory usbAccessory) {
        return mUsbManager.hasPermission(usbAccessory);
    }

    /**
     * The usb request permission.
     * @param usbAccessory usb accessory
     */
    private void requestPermission(UsbAccessory usbAccessory) {
        LogUtils.d("请求USB配件的权限");
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        // Uses request code 200 and an action-only intent. The receiver never reads extras from
        // the reply; it checks hasPermission instead.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), 200, intent, PendingIntent.FLAG_IMMUTABLE);
        mUsbManager.requestPermission(usbAccessory, pendingIntent);
    }

    /**
     * Whether the usb accessory has device
     * @return has usb accessory
     */
    private boolean hasDevice() {
        return mUsbAccessoriesMap.get(MANUFACTURER) != null;
    }


    public UsbAccessory getUsbAccessory() {
        return mUsbAccessoriesMap.get(MANUFACTURER);
    }

    /**
     * Retrieves the parcel file descriptor for the currently attached USB accessory.
     *
     * @return A valid ParcelFileDescriptor object if opened successfully, otherwise null.
     */
    public ParcelFileDescriptor getParcelFileDescriptor() {
        UsbAccessory accessory = getUsbAccessory();
        // Returns null when nothing is cached, permission is missing or opening throws, so callers
        // must check for null.
        if (accessory == null || !hasPermission(accessory)) {
            return null;
        }
        try {
            return mUsbManager.openAccessory(accessory);
        } catch (Exception e) {
            LogUtils.e("Failed to open USB accessory", e.getMessage());
        }

        return null;
    }




     public interface OnUsbAccessoryListener {
        void onUpdateUsbAccessory();
        void onUsbAccessoryPermission();
    }


}
