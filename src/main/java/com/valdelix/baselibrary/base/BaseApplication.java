/*
 * Acts as the process-wide singleton that owns the links to an external device over USB or Wi-Fi
 * and routes commands and received data. NetworkManager and UsbDeviceManager report attach and
 * detach events to onDeviceConnectionListener. On attach it opens the matching connections,
 * creates a DeviceInfoManager and starts a 500 ms poll that asks for the device type until one is
 * recognised. Received TCP and UDP packets go through onHandleDataListener, which beats the
 * heartbeat and posts them to mNoticeHandler, so parsing and DataNoticeManager dispatch happen on
 * the main looper; a device-type reply reaches onNewDevice, which finishes the Wi-Fi or USB setup
 * and stops the poll. The write methods prefer USB, then Wi-Fi UDP or TCP, and drop data when no
 * link is connected; exit tears everything down and kills the process through the same handler.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.manager.DataNoticeManager;
import com.valdelix.baselibrary.connect.manager.DeviceInfoManager;
import com.valdelix.baselibrary.connect.manager.HeartbeatManager;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.connect.manager.UsbDeviceManager;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.connect.usb.MsgUsbConnection;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.connect.wifi.MsgTcpConnection;
import com.valdelix.baselibrary.connect.wifi.MsgUdpConnection;
import com.valdelix.baselibrary.connect.wifi.MsgUdpReceiveConnection;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.listeners.ActivityLifecycleListener;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnDeviceConnectionListener;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.listeners.OnNewDeviceListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.log.LogSaveType;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.NotifyEvent;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.sdk.VNDK;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BaseApplication extends Application
{
    /**
     * IPv4 address from WifiInfo.getIpAddress as a packed int. It is set in onWifiConnection,
     * reset to 0 by closeWifiConnection, and passed to the UDP connection and the stream
     * connection.
     */
    public int localIpAddress; // Hold Host Local IP
    /**
     * Resolved gateway address of the Wi-Fi network and the default target of writeUDPCmd(int,
     * byte[]). It is null until Wi-Fi comes up and again after Wi-Fi closes.
     */
    public InetAddress hostAddress; // Hold Host address
    /**
     * Gateway IP as text: null at start and the empty string after closeWifiConnection. It is used
     * to build the TCP message connection and the stream connection.
     */
    public static String hostIp = null;

    public static final int DEV_TCP_PORT = 8888;
    /**
     * Commands go to DEV_UDP_PORT unless WifiCommandHelper.checkFF3519 matches, in which case they
     * go to DEV_UDP_PORT_8088.
     */
    public static final int DEV_UDP_PORT = 8080;
    public static final int DEV_UDP_PORT_8081 = 8081;
    public static final int DEV_UDP_PORT_8088 = 8088;
    /**
     * Shares 8888 with DEV_TCP_PORT, because both the TCP message connection and the stream
     * connection use STREAM_PORT.
     */
    public static final int STREAM_PORT = 8888;

    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static BaseApplication mInstance;
    private MsgTcpConnection mMsgTcpConnection;
    private MsgUdpConnection mMsgUdpConnection;
    private MsgUdpReceiveConnection mMsgUdpReceiveConnection;
    private MsgUsbConnection mMsgUsbConnection;
    private DeviceInfoManager mDeviceInfoManager;
    private ActivityLifecycleListener mActivityLifecycleListener;
    public AnalysisListener analysisListener;

    /**
     * Single-thread scheduler for the device-type poll; a null or shut-down executor means no poll
     * is running.
     */
    private ScheduledExecutorService mDeviceTypeService;

    /**
     * Filled by initMainSaveFilePath with a trailing slash and left empty until that method is
     * called.
     */
    public static String SAVE_PATH = "";

    /**
     * TF卡总内存空间大小
     */
    @Deprecated
    public static long TF_CARD_TOTAL_SPACE = 0L;
    /**
     * TF卡剩余内存空间大小
     */
    @Deprecated
    public static long TF_CARD_REMAIN_SPACE = 0L;

    public static int fixedFrequencyStatus = -1;
    public static int relayConnectStatus = -1;


    /**
     * Timestamp-based file name handed to LogManager in initLogcatFile; subclasses can read it.
     */
    protected String mLogFileName;



    /**
     * Message codes handled by mNoticeHandler, which is also handed to ActivityLifecycleListener
     * and MsgUsbConnection. The RECEIVE_DATA codes carry the payload bytes in obj.
     */
    public static final int EXIT_APP = 110;
    public static final int KILL_PROCESS = 111;
    public static final int ENTER_BACKSTAGE = 112;
    public static final int ENTER_FOREGROUND = 113;
    public static final int RECEIVE_DATA_TCP = 101;
    public static final int RECEIVE_DATA_UDP = 102;
    /**
     * The RECEIVE_DATA_USB case also reads the valid byte count from arg1.
     */
    public static final int RECEIVE_DATA_USB = 103;

    public static BaseApplication getInstance()
    {
        return mInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned first so that code run by the init steps below can already reach getInstance.
        mInstance = this;

        // Must come before initLogcatFile, whose getSdkInfo reads the app name and version through
        // AppUtils.
        AppUtils.init(this);

        // Logging starts before lifecycle and connection setup, so their log lines reach the file.
        initLogcatFile();
        initActivityLifecycle();
        initConnection();
    }

    private void initActivityLifecycle()
    {
        // When the flag is enabled, uncaught exceptions on any thread go to the library's handler
        // class instead of the platform default.
        if (ConfigureInfo.CAUGHT_EXCEPTION)
        {
            Thread.setDefaultUncaughtExceptionHandler(new com.valdelix.baselibrary.utils.ThreadGroup());
        }

        // The listener gets the handler, so lifecycle events come back as messages processed by
        // mNoticeHandler.
        mActivityLifecycleListener = new ActivityLifecycleListener(mNoticeHandler);
        registerActivityLifecycleCallbacks(mActivityLifecycleListener);

        if (Build.VERSION.SDK_INT >= 24)
        {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    private void initLogcatFile()
    {
        SimpleDateFormat format;
        // SECOND gives each launch its own log file name. Any other type names the file by day, so
        // launches on the same day share one name.
        if (ConfigureInfo.LOG_SAVE_TYPE == LogSaveType.SECOND)
        {
            format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        }
        else
        {
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
        final String curTime = format.format(new Date(System.currentTimeMillis()));

        mLogFileName = curTime;
        LogManager.getInstance().init(mLogFileName);

        String date = DateFormat.getDateInstance(DateFormat.FULL).format(new Date());
        String line = "\n\n----------------------open app------" + date + "-----";
        LogManager.getInstance().addLog(false, line);
        // The same summary string is also logged through LogUtils inside getSdkInfo.
        String info = getSdkInfo();

        LogManager.getInstance().addLog(info);
    }

    /**
     * Builds a one-line summary of app, SDK, native library and device. Subclasses may override
     * it, and the caller receives the same string that was logged.
     */
    protected String getSdkInfo()
    {
        String info = String.format("APP:%s AppVer:%s SdkVer:%s SdkDate:%s NDK:%s deviceInfo:%s %s %s",
                getAppName(),
                AppUtils.getVersionName(),
                ConfigureInfo.VERSION_NAME,
                ConfigureInfo.BUILD_DATE,
                VNDK.getVersion(),
                Build.MANUFACTURER.toUpperCase(Locale.ROOT),
                Build.MODEL,
                Build.VERSION.SDK_INT);
        LogUtils.d(info);
        return info;
    }

    /**
     * 初始化(创建)通用照片和录像文件夹
     */
    public void initMainSaveFilePath()
    {
        // On API 30 and above the DCIM subfolder is created through MediaStore, which creates a
        // missing RELATIVE_PATH folder when it inserts an entry, instead of through File.mkdir.
        if (Build.VERSION.SDK_INT >= 30)
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + getAppName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
            Uri placeholder = BaseApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (placeholder != null)
            {
                // The entry only serves to create the folder; the empty image is removed again.
                BaseApplication.getInstance().getContentResolver().delete(placeholder, null, null);
            }
            // The path is still built from the public DCIM directory, so SAVE_PATH has the same
            // form on both branches.
            String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            File imageFileFolder = new File(rootPath, getAppName());
            SAVE_PATH = imageFileFolder.getAbsolutePath() + "/";
        }
        else
        {
            String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            File imageFileFolder = new File(rootPath, getAppName());
            // mkdir creates only the app folder, not missing parents, and its result is not used.
            if (!imageFileFolder.exists())
            {
                imageFileFolder.mkdir();
            }
            // The trailing slash lets callers append a file name directly.
            SAVE_PATH = imageFileFolder.getAbsolutePath() + "/";
        }
        LogManager.getInstance().addLog("根目录：" + SAVE_PATH);
    }

    private void initConnection()
    {
        // Both managers report to the same listener, so USB and Wi-Fi attach and detach events
        // share one path.
        NetworkManager.getInstance().requestNetwork(onDeviceConnectionListener);
        UsbDeviceManager.getInstance().requestUsbAccessory(onDeviceConnectionListener);
        HeartbeatManager.getInstance().setOnHeartbeatListener(onHeartbeatListener);
    }

    private void onUsbConnection()
    {
        try
        {
            // A second USB attach while a connection object exists does nothing;
            // closeUsbConnection resets the field to null so a later attach builds a new one.
            if (mMsgUsbConnection == null)
            {
                mMsgUsbConnection = new MsgUsbConnection(onHandleDataListener, mNoticeHandler);
                mMsgUsbConnection.connect();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void closeUsbConnection()
    {
        try
        {
            if (mMsgUsbConnection != null)
            {
                mMsgUsbConnection.disconnect();
                mMsgUsbConnection = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onWifiConnection()
    {
        try
        {
            // The DHCP gateway, not a discovered peer, is taken as the device address for every
            // Wi-Fi command and stream.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpIpInfo = wifiManager.getDhcpInfo();
            // The local hostIp shadows the static field, which is why the next line assigns it
            // with the class name.
            String hostIp = ObjectUtils.intToIp(dhcpIpInfo.gateway);
            BaseApplication.hostIp = hostIp;
            // getByName on a literal IP string does not perform a DNS lookup.
            hostAddress = InetAddress.getByName(hostIp);
            localIpAddress = wifiInfo.getIpAddress();

            // The UDP sender and receiver are reused when they already exist. A new TCP connection
            // object is built on every call, but it is only connected later, in onNewDevice for
            // WIFI.
            if (mMsgUdpConnection == null)
            {
                mMsgUdpConnection = new MsgUdpConnection(onHandleDataListener);
                mMsgUdpConnection.setLocalIpAddress(localIpAddress);
                mMsgUdpConnection.connect();
            }

            if (mMsgUdpReceiveConnection == null)
            {
                mMsgUdpReceiveConnection = new MsgUdpReceiveConnection(onHandleDataListener);
                mMsgUdpReceiveConnection.connect();
            }

            mMsgTcpConnection = new MsgTcpConnection(onHandleDataListener, hostIp, STREAM_PORT);


            // Reports code 2015 once the Wi-Fi links have been set up.
            if (analysisListener != null)
                analysisListener.data(2015, null);
            LogUtils.i("wifi info:", localIpAddress, hostIp, wifiInfo.toString());
            LogManager.getInstance().addLog("wifi info:" + wifiInfo + "\nDhcpInfo:" + dhcpIpInfo);
        }
        catch (Exception e)
        {
            // Any failure above, for example from getDhcpInfo or the address lookup, skips the
            // rest of the setup and is only printed.
            e.printStackTrace();
        }
    }

    private void closeWifiConnection()
    {
        try
        {
            // Address state is cleared first. Each connection is nulled after disconnect, so the
            // next onWifiConnection builds fresh ones and the write methods find nothing
            // connected.
            hostIp = "";
            hostAddress = null;
            localIpAddress = 0;

            if (mMsgUdpConnection != null)
            {
                mMsgUdpConnection.disconnect();
                mMsgUdpConnection = null;
            }

            if (mMsgUdpReceiveConnection != null)
            {
                mMsgUdpReceiveConnection.disconnect();
                mMsgUdpReceiveConnection = null;
            }

            if (mMsgTcpConnection != null)
            {
                mMsgTcpConnection.disconnect();
                mMsgTcpConnection = null;
            }

            // Code 2016 follows the Wi-Fi teardown, paired with 2015 in onWifiConnection.
            if (analysisListener != null)
                analysisListener.data(2016, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void startDeviceTypeTask()
    {
        // Keeps at most one poll: a live executor is kept, and a missing or shut-down one is
        // replaced.
        if (mDeviceTypeService == null || mDeviceTypeService.isShutdown())
        {
            LogManager.getInstance().addDisplayLog("开启获取板信息线程");
            mDeviceTypeService = Executors.newSingleThreadScheduledExecutor();
            // The first run comes after 10 ms and then every 500 ms. Each run sends the
            // device-type request only while hasDevice is false.
            mDeviceTypeService.scheduleAtFixedRate(deviceTypeTask, 10, 500, TimeUnit.MILLISECONDS);
        }
    }

    private void stopDeviceTypeTask()
    {
        if (mDeviceTypeService != null)
        {
            LogManager.getInstance().addDisplayLog("关闭获取板信息线程");
            // shutdown lets a running task finish but starts no further runs; nulling the field
            // lets startDeviceTypeTask create a new executor.
            mDeviceTypeService.shutdown();
            mDeviceTypeService = null;
        }
    }

    public void onUdpReceiveData(byte[] data)
    {
        // Without a DeviceInfoManager (before the first attach, or after a matching disconnect),
        // type and info parsing is skipped, but notifications are still dispatched below.
        if (mDeviceInfoManager != null)
        {
            // Type detection runs before info parsing and may call
            // onDeviceTypeListener.onNewDevice, which stops the poll and completes link setup.
            mDeviceInfoManager.processDeviceType(data, onDeviceTypeListener);
            mDeviceInfoManager.processDeviceInfo(data);
        }


        DataNoticeManager.getInstance().processUdpNotification(data, analysisListener);
    }

    public void onTcpReceiveData(byte[] data)
    {
        DataNoticeManager.getInstance().processTcpNotification(data, analysisListener);
    }

    public void onUsbReceiveData(byte[] data, int len)
    {
        try
        {
            DataNoticeManager.getInstance().processUsbNotification(data, len, analysisListener);
        }
        catch (Exception e)
        {
            LogUtils.e("onUsbReceiveData Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }

    }

    public void sendUsbMessage(byte[] data)
    {
        try
        {
            // Data is dropped silently when there is no USB connection or it is not connected.
            if (mMsgUsbConnection != null && mMsgUsbConnection.isConnected())
            {
                mMsgUsbConnection.sendMessageQueue(data);
            }
        }
        catch (Exception e)
        {
            LogUtils.e("sendUsbMessage Exception: " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    public void writeUDPCmd(byte[] data)
    {
        try
        {
            // A connected USB link always wins; the port choice below applies only to Wi-Fi.
            if (mMsgUsbConnection != null && mMsgUsbConnection.isConnected())
            {
                UsbWriteCommands.writeUDPCmd(data);
            }
            else
            {
                // Packets that checkFF3519 accepts go to hostAddress:8088, and all others go to
                // hostAddress:8080.
                if (WifiCommandHelper.checkFF3519(data))
                {
                    writeUDPCmd(DEV_UDP_PORT_8088, data);
                }
                else
                {
                    writeUDPCmd(DEV_UDP_PORT, data);
                }

            }
        }
        catch (Exception e)
        {
            LogUtils.e("writeUDPCmd Exception: " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    public void writeUDPCmd(int port, byte[] data)
    {
        // Uses the stored gateway address. After closeWifiConnection both it and mMsgUdpConnection
        // are null, so nothing is sent.
        writeUDPCmd(hostAddress, port, data);
    }

    public void writeUDPCmd(String hostIp, int port, byte[] data)
    {
        try
        {
            // A hostname that fails to resolve is logged and nothing is sent.
            writeUDPCmd(InetAddress.getByName(hostIp), port, data);
        }
        catch (UnknownHostException e)
        {
            LogUtils.e("writeUDPCmd hostAddress Exception: " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    private void writeUDPCmd(InetAddress iaddress, int port, byte[] data)
    {
        try
        {
            // This is the final step shared by the public UDP overloads; a missing or unconnected
            // UDP link drops the data.
            if (mMsgUdpConnection != null && mMsgUdpConnection.isConnected())
            {
                mMsgUdpConnection.sendMessage(data, iaddress, port);
            }
        }
        catch (Exception e)
        {
            LogUtils.e("writeUDPCmd 3 Exception: " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    public void writeTCPCmd(byte[] data)
    {
        try
        {
            // For devices where PlayInfo.isHisi is true, TCP commands take the writeUDPCmd route
            // (USB first, then UDP). Otherwise the order is USB, then the TCP queue; with neither
            // connected the command is dropped.
            if (PlayInfo.isHisi())
            {
                writeUDPCmd(data);
            }
            else if (mMsgUsbConnection != null && mMsgUsbConnection.isConnected())
            {
                UsbWriteCommands.writeTCPCmd(data);
            }
            else if (mMsgTcpConnection != null && mMsgTcpConnection.isConnected())
            {
                mMsgTcpConnection.sendMessageQueue(data);
            }

        }
        catch (Exception e)
        {
            LogUtils.e("writeTCPCmd Exception: " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    public void setAnalysisListener(AnalysisListener listener)
    {
        // May be set to null; every use in this class checks for null before calling it.
        analysisListener = listener;
    }

    /**
     * Runs from mNoticeHandler on ENTER_FOREGROUND. The default only logs, and subclasses can
     * extend it.
     */
    protected void onEnterForeground()
    {
        LogUtils.d("进入前台");
        LogManager.getInstance().addLog("----------------------进入前台----------------------");
    }

    protected void onEnterBackstage()
    {
        LogUtils.d("进入后台");
        LogManager.getInstance().addLog("----------------------进入后台----------------------");
    }

    /**
     * Teardown order: links and polling stop, system callbacks are unregistered, activities
     * finish, and the log is closed before the kill message is queued.
     */
    protected void onExitApp()
    {
        try
        {
            closeWifiConnection();
            closeUsbConnection();
            stopDeviceTypeTask();
            if (mDeviceInfoManager != null)
            {
                mDeviceInfoManager.closeTask();
                mDeviceInfoManager = null;
            }
            NetworkManager.getInstance().unregisterNetwork();
            UsbDeviceManager.getInstance().unregisterUsbAccessory();

            if (mActivityLifecycleListener != null)
            {
                mActivityLifecycleListener.finishActivities();
            }

            LogManager.getInstance().addLog("----------------------exit app----------------------");
            LogManager.getInstance().close();
            LogUtils.d("退出APP");

            // The kill runs as a later handler message, after this one returns. It is queued now
            // and again 200 ms later.
            mNoticeHandler.sendEmptyMessage(KILL_PROCESS);
            mNoticeHandler.sendEmptyMessageDelayed(KILL_PROCESS, 200);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onKillProcess()
    {
        LogUtils.d("杀死应用进程");
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Falls back to the overridable onGetAppName when AppUtils returns null or an empty name; the
     * default fallback is the empty string.
     */
    public String getAppName()
    {
        String name = AppUtils.getAppName();
        if (TextUtils.isEmpty(name))
        {
            return onGetAppName();
        }
        return name;
    }

    protected String onGetAppName()
    {
        return "";
    }

    /**
     * Created while the Application object is constructed on the main thread, so the handler runs
     * on the main looper and handles packets and lifecycle events one at a time in queue order.
     * Returning false also lets Handler.handleMessage run, which does nothing by default.
     */
    private final Handler mNoticeHandler = new Handler(msg ->
    {
        switch (msg.what)
        {
            case EXIT_APP:
                onExitApp();
                break;
            case KILL_PROCESS:
                onKillProcess();
                break;
            case ENTER_BACKSTAGE:
                onEnterBackstage();
                break;
            case ENTER_FOREGROUND:
                onEnterForeground();
                break;
            case RECEIVE_DATA_TCP:
                onTcpReceiveData((byte[]) msg.obj);
                break;
            case RECEIVE_DATA_UDP:
                onUdpReceiveData((byte[]) msg.obj);
                break;
            case RECEIVE_DATA_USB:
                onUsbReceiveData((byte[]) msg.obj, msg.arg1);
                break;
        }
        return false;
    });

    /**
     * Requests the device type on each tick until a DeviceInfoManager reports a device. The poll
     * is stopped by onNewDevice or a matching disconnect.
     */
    private final Runnable deviceTypeTask = () ->
    {
        if (!hasDevice())
        {
            LogManager.getInstance().addDisplayLog("发送获取设备信息命令");
            WifiCommandHelper.getDevType();
        }
    };


    /**
     * Returns false while no DeviceInfoManager exists, which is the case from start until the
     * first attach and again after a matching disconnect.
     */
    public boolean hasDevice()
    {
        return mDeviceInfoManager == null ? false : mDeviceInfoManager.hasDevice();
    }

    public boolean isUsbConnection()
    {
        return mDeviceInfoManager == null ? false : mDeviceInfoManager.isUsbConnection();
    }


    public boolean isWifiConnection()
    {
        return mDeviceInfoManager == null ? false : mDeviceInfoManager.isWifiConnection();
    }

    private final OnDeviceConnectionListener onDeviceConnectionListener = new OnDeviceConnectionListener()
    {
        @Override
        public void onDeviceConnection(ExternalDevType type)
        {
            // Further attaches are ignored once a device is known. Before that, both USB and Wi-Fi
            // links can be opened, and onNewDevice for USB later closes the Wi-Fi links.
            if (hasDevice())
            {
                LogManager.getInstance().addDisplayLog("device connection 已有设备正通信中：" + type);
                return;
            }
            LogManager.getInstance().addDisplayLog("device connection：" + type);
            if (type == ExternalDevType.USB)
            {
                onUsbConnection();
            }
            else if (type == ExternalDevType.WIFI)
            {
                onWifiConnection();
            }
            // An existing manager is kept across repeated attaches that happen before a type is
            // known.
            if (mDeviceInfoManager == null) mDeviceInfoManager = new DeviceInfoManager();
            // Heartbeat tracking and polling start for either transport, and code 2014 marks the
            // attach.
            HeartbeatManager.getInstance().connecting();
            startDeviceTypeTask();

            EventBus.getDefault().post(NotifyEvent.DEVICE_CONNECTED);
            if (analysisListener != null)
                analysisListener.data(2014, null);
        }

        @Override
        public void onDeviceDisconnection(ExternalDevType type)
        {
            try
            {
                LogManager.getInstance().addDisplayLog("device disconnection：" + type + " " + (mDeviceInfoManager == null ? null : mDeviceInfoManager.getExternalDevType()));

                // The transport named in the event is closed whether or not the device was
                // identified on it.
                if (type == ExternalDevType.USB)
                {
                    closeUsbConnection();
                }
                else if (type == ExternalDevType.WIFI)
                {
                    closeWifiConnection();
                }

                // Shared state is reset only when the detached transport is the one the device was
                // identified on. For example, Wi-Fi dropping while the device runs over USB closes
                // the Wi-Fi links but keeps the manager, the poll and PlayInfo.
                if (mDeviceInfoManager != null && type == mDeviceInfoManager.getExternalDevType())
                {
                    PlayInfo.initConfigure();

                    stopDeviceTypeTask();
                    if (mDeviceInfoManager != null)
                    {
                        mDeviceInfoManager = null;
                    }
                    EventBus.getDefault().post(NotifyEvent.DEVICE_DISCONNECTED);
                    if (analysisListener != null)
                        analysisListener.data(2013, null);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public boolean setDecodeType()
    {
        return false;
    }

    protected void initDeviceConfig(ExternalDevType type)
    {

    }

    /**
     * FRAME_INTERVAL_TIME is 1,000,000 divided by the frame rate, the microseconds per frame: 30
     * fps gives 33333 and 25 fps gives 40000, the same values the fixed branches use.
     */
    public void setCacheFrameInfo()
    {
        LogManager.getInstance().addDisplayLog("设置缓存参数: " + PlayInfo.frameRate);

        // Order matters: the band and the specific device types are checked before the broader
        // isHisi and isGK families, so they win. If nothing matches, both static values keep what
        // they held before.
        if (PlayInfo.bandId == PlayInfo.Band._8822CS_58G_202.getId())
        {
            // A frameRate of 0 makes this integer division throw ArithmeticException, which this
            // method does not catch.
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        }
        else if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280)
        {
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        }
        else if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2_7K || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2K)
        {
            // Fixed at 40000 (25 fps) whatever PlayInfo.frameRate holds.
            FrameCacheManager.FRAME_INTERVAL_TIME = 40000;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        }
        else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI2K)
        {
            FrameCacheManager.FRAME_INTERVAL_TIME = 33333;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        }
        else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K)
        {
            // Same interval as HI2K, but caches 5 frames instead of 2.
            FrameCacheManager.FRAME_INTERVAL_TIME = 33333;
            FrameCacheManager.CACHE_FRAME_SIZE = 5;
        }
        else if (PlayInfo.isHisi())
        {
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
            FrameCacheManager.CACHE_FRAME_SIZE = 5;
        }
        else if (PlayInfo.isGK())
        {
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
            FrameCacheManager.CACHE_FRAME_SIZE = 5;
        }
    }

    private final OnHandleDataListener onHandleDataListener = new OnHandleDataListener()
    {
        @Override
        public void onHandleData(ConnectionType connectionType, ExternalDevType externalDevType, byte[] data)
        {
            try
            {
                // The field is read once, so the null check and the call use the same reference
                // even if a disconnect clears the field in between.
                DeviceInfoManager manager = mDeviceInfoManager;
                if (manager != null)
                {
                    manager.setExternalDevType(externalDevType);
                }

                // Every received packet, of any type, counts as a heartbeat.
                HeartbeatManager.getInstance().heartbeat();
                // Only TCP and UDP data is forwarded here; other connection types only feed the
                // heartbeat. The message carries the array reference, not a copy.
                if (connectionType == ConnectionType.TCP)
                {
                    mNoticeHandler.sendMessage(mNoticeHandler.obtainMessage(RECEIVE_DATA_TCP, data));
                }
                else if (connectionType == ConnectionType.UDP)
                {
                    mNoticeHandler.sendMessage(mNoticeHandler.obtainMessage(RECEIVE_DATA_UDP, data));
                }
            }
            catch (Exception e)
            {
                LogUtils.e("onHandleData : " + e.getMessage());
                LogManager.getInstance().addExceptionLog(e);
            }
        }
    };

    private final OnNewDeviceListener onDeviceTypeListener = new OnNewDeviceListener()
    {
        @Override
        public void onNewDevice(ExternalDevType externalDevType)
        {
            LogManager.getInstance().addDisplayLog("有新设备，设备类型= " + externalDevType);

            // For Wi-Fi, the TCP message connection built in onWifiConnection is connected only
            // now that the type is known, and the video stream is opened to the gateway on
            // STREAM_PORT.
            if (externalDevType == ExternalDevType.WIFI)
            {
                if (mMsgTcpConnection != null)
                {
                    mMsgTcpConnection.connect();
                }
                StreamVideoManager.getInstance().generateConnection(hostIp, STREAM_PORT, localIpAddress);

                EventBus.getDefault().post(NotifyEvent.NEW_DEVICE_TYPE_WIFI);
            }
            else if (externalDevType == ExternalDevType.USB)
            {
                // USB takes priority: open Wi-Fi links are closed, which also clears hostIp and
                // hostAddress before the stream is bound to the USB connection.
                if (mMsgUdpConnection != null && mMsgUdpConnection.isConnected())
                {
                    LogManager.getInstance().addDisplayLog("关闭Wi-Fi的通信，优先USB");
                    closeWifiConnection();
                }
                StreamVideoManager.getInstance().setMsgUsbConnection(mMsgUsbConnection);
                EventBus.getDefault().post(NotifyEvent.NEW_DEVICE_TYPE_USB);
            }

            // Common to both types: polling stops and the initDeviceConfig hook runs with the
            // detected type. Any other type reaches only these steps.
            EventBus.getDefault().post(NotifyEvent.HAS_NEW_DEVICE_CONNECT);
            stopDeviceTypeTask();
            initDeviceConfig(externalDevType);
        }

        @Override
        public void onStartHeartbeat()
        {
            // The UDP heartbeat starts only when a UDP connection exists, so with USB alone
            // nothing is started here.
            if (mMsgUdpConnection != null)
                mMsgUdpConnection.startHeartbeat();
        }
    };


    private final OnHeartbeatListener onHeartbeatListener = new OnHeartbeatListener()
    {
        @Override
        public void onCommunicationSuccess()
        {
            if (analysisListener != null)
            {
                // Codes 2029, 2030 and 2031 are reported for success, loss and restore
                // respectively.
                analysisListener.data(2029, null);
            }
        }

        @Override
        public void onCommunicationLost()
        {
            // On loss the playback configuration is reset and polling restarts, so the device type
            // is requested again; startDeviceTypeTask keeps a poll that is already running.
            PlayInfo.initConfigure();
            startDeviceTypeTask();
            if (analysisListener != null)
            {
                analysisListener.data(2030, null);
            }
        }

        @Override
        public void onCommunicationRestore()
        {
            if (analysisListener != null)
            {
                analysisListener.data(2031, null);
            }
        }
    };
}
