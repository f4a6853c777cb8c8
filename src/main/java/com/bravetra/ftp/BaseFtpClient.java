/*
 * Wraps an Apache Commons Net FTPClient set up for the device's FTP server. The constructor picks
 * the port, credentials and remote directory from PlayInfo flags. connect() opens the control
 * connection, logs in, sets the transfer mode and changes into that directory, and disconnect()
 * logs out and closes. Subclasses call getFtpClient() or getListFiles() only after connect()
 * returns true. The nested listener interfaces carry the results of asynchronous operations back
 * to callers.
 */
package com.bravetra.ftp;

import com.bravetra.entity.AlbumBean;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class BaseFtpClient {
    private String hostName = ConfigureInfo.FTP_HOST;
    /**
     * Port 8021 and these credentials are defaults; the isNewMr100 branch in the constructor
     * replaces them with port 21 and other credentials.
     */
    private int port = 8021;
    private  String  DIRECTORY_NAME ;
    private String username = "ftp";
    private String password = "";
    public final FTPClient ftpClient;

    /**
     * The chipMaker check runs first, and the isNewMr100 branch may then override it. For example,
     * "picture" becomes "photo" in that branch, while "video" stays "video" unless chipMaker is 5.
     */
    public BaseFtpClient(String directoryName) {
        if (PlayInfo.chipMaker == 5){
            DIRECTORY_NAME = "photo";
        }else {
            DIRECTORY_NAME = directoryName;
        }
        if (PlayInfo.isNewMr100()){
            port = 21;
            username = "AW819";
            password = "FTP_PASSWORD_PLACEHOLDER";
            if (directoryName.equals("picture"))
                DIRECTORY_NAME = "photo";
        }

        ftpClient = new FTPClient();
    }

    /**
     * Returns the login() result, so it is true only after a positive connect reply and a
     * successful login. Every IOException, including the two thrown here for a non-positive reply,
     * is caught and printed, so callers see false instead of an exception. The result of
     * changeWorkingDirectory is not used, so true means logged in, not that the directory was
     * entered.
     */
    public boolean connect() {
        boolean login = false;
        try {
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.setSocketFactory(NetworkManager.getInstance().getSocketFactory());
            ftpClient.connect(hostName, port);
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                // Closes the socket before throwing; the catch below then returns login, which is
                // still false.
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            } else {
                LogUtils.d("远程相册登录信息", port, username, DIRECTORY_NAME);
                login = ftpClient.login(username, password);
                reply = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(reply)) {
                    ftpClient.disconnect();
                    throw new IOException("connect fail: " + reply);
                } else {
                    // Passive mode and binary type are set only after login; binary type keeps
                    // media bytes unchanged in transfer.
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                    LogUtils.print("login");
                    ftpClient.changeWorkingDirectory(DIRECTORY_NAME);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return login;
    }

    /**
     * Does nothing when not connected; the finally block closes the socket even if logout throws.
     */
    public void disconnect() {
        if (this.ftpClient.isConnected()) {
            try {
                this.ftpClient.logout();
                LogUtils.print("logout");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    this.ftpClient.disconnect();
                    LogUtils.print("disconnect");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public boolean isConnected() {
        return this.ftpClient.isConnected();
    }

    public FTPClient getFtpClient() {
        return this.ftpClient;
    }


    /**
     * Lists the working directory chosen in connect(). Returns null on IOException, so callers
     * must check for null as well as for an empty array.
     */
    public FTPFile[] getListFiles() {
        try {
            return this.ftpClient.listFiles() ;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * VideoFtpClient posts these callbacks through a Handler on the calling thread's looper.
     */
    public static interface OnDownloadThmListener {
        void onSuccess(List<AlbumBean> successList);

        void onFail();
    }

    public static interface OnDeleteListener {
        void onSuccess();

        void onFail();
    }


    public static interface OnDownloadListener {
        void onSuccess(File file);

        void onProgress(int percent);

        void onFail();
    }

    public static interface OnQuantityListener {
        void onSuccess(int quantity);

        void onFail();
    }


}
