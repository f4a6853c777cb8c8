/*
 * Turns a USB file descriptor into the stream-based SocketConnection. loadPreferences fetches the
 * descriptor from UsbDeviceManager, openConnection wraps it in one input and one output stream,
 * and the read, send and close methods work on those streams. loadPreferences has to run before
 * openConnection: with a null descriptor, openConnection only logs and opens nothing.
 */
package com.valdelix.baselibrary.connect.usb;

import android.os.ParcelFileDescriptor;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.SocketConnection;
import com.valdelix.baselibrary.connect.manager.UsbDeviceManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class UsbConnection extends SocketConnection {

    private FileInputStream mInputStream;
    private FileOutputStream mOutputStream;
    private ParcelFileDescriptor mFileDescriptor;

    @Override
    protected void openConnection() throws IOException {
        if (mFileDescriptor != null) {
            FileDescriptor fileDescriptor = mFileDescriptor.getFileDescriptor();
            mInputStream = new FileInputStream(fileDescriptor);
            mOutputStream = new FileOutputStream(fileDescriptor);
            // Only reached when a descriptor is present, so a missing descriptor never signals
            // onConnectionOpened.
            onConnectionOpened();
        } else {
            LogUtils.i("ParcelFileDescriptor is null");
        }
    }

    @Override
    protected int readBuffer(byte[] buffer) throws IOException {
        // Returns the stream's read result unchanged; valid only after openConnection has created
        // the stream.
        return mInputStream.read(buffer);
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        // With no open stream, before opening or after closing, sends are dropped without error.
        if (mOutputStream != null) {
            mOutputStream.write(buffer);
            mOutputStream.flush();
        }
    }

    @Override
    protected void closeConnection() throws IOException {
        if (mInputStream != null) {
            mInputStream.close();
            mInputStream = null;
        }
        if (mOutputStream != null) {
            mOutputStream.close();
            mOutputStream = null;
        }
        // The descriptor is nulled as well, so reopening needs loadPreferences to fetch a new one.
        if (mFileDescriptor != null) {
            mFileDescriptor.close();
            mFileDescriptor = null;
        }
    }

    @Override
    protected void loadPreferences() throws IOException {
        mFileDescriptor = UsbDeviceManager.getInstance().getParcelFileDescriptor();
    }

    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.USB;
    }

    @Override
    protected ExternalDevType getExternalDevType() {
        return ExternalDevType.USB;
    }

    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }
}
