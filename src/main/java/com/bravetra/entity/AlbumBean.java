/*
 * Carries one row's data between the FTP client, the list adapters and the viewer screens;
 * Serializable so whole lists travel as intent extras. It keeps Object's equals, so selection
 * lists match the exact instances.
 */
package com.bravetra.entity;

import com.bravetra.adapter.PhotoAdapter;

import java.io.File;
import java.io.Serializable;

/**
 * One row of an album list: a date title, or a photo or video (on the phone, or on the device's
 * card with its thumbnail and FTP name).
 */
public class AlbumBean implements Serializable {
    /**
     * Content by default; title rows must set VIEW_TYPE_TITLE.
     */
    private int viewType = PhotoAdapter.VIEW_TYPE_CONTENT;
    /**
     * The text shown on a title row.
     */
    private String createData;
    private String titleTime;
    private String videoDuration;
    private File file;
    /**
     * Local cached copy of the device's thumbnail, or of the photo itself when the card has no
     * thumbnail.
     */
    private File thumbnail;
    /**
     * True when a file of the same name is in the save folder.
     */
    private boolean download;
    /**
     * Name on the card, e.g. "DSC01.JPG"; its suffix ".JPG" is used to build the thumbnail name.
     */
    private String ftpName;
    private String ftpNameSuffix;
    /**
     * True by default; false makes the remote grid ignore taps.
     */
    private boolean click = true;

    public AlbumBean() {
    }

    public AlbumBean(File file) {
        this.file = file;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getCreateData() {
        return createData;
    }

    public void setCreateData(String createData) {
        this.createData = createData;
    }

    public void setTitleTime(String titleTime) {
        this.titleTime = titleTime;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getFtpName() {
        return ftpName;
    }

    public void setFtpName(String ftpName) {
        this.ftpName = ftpName;
    }

    public String getFtpNameSuffix() {
        return ftpNameSuffix;
    }

    public void setFtpNameSuffix(String ftpNameSuffix) {
        this.ftpNameSuffix = ftpNameSuffix;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
