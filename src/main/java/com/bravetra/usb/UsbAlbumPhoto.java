/*
 * Supplies the photo steps of a USB album. It requests the remote picture names and turns the
 * hex-encoded name list into Names entries. It then requests thumbnail or original downloads using
 * the name bytes stored in those entries. The byte arrays that onFilenameSortOut stores are the
 * ones later sent back in the download requests.
 */
package com.bravetra.usb;

import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.AlbumTag;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 操作USB实际的类.
 */
public class UsbAlbumPhoto extends UsbAlbum {

    @Override
    public void onRequestRemoteFilename() {
        LogUtils.d("发送请求图片文件名称");
        UsbWriteCommands.readRemotePictures();
    }

    @Override
    protected String getDirectoryName() {
        return "picture";
    }

    @Override
    protected AlbumTag getTag() {
        return AlbumTag.PHOTO;
    }

    @Override
    public List<Names> onFilenameSortOut(String data) {
        List<Names> list = new ArrayList<>();

        // data is hex text. Splitting it at each "0d0a" pair gives one hex-encoded name per
        // element, and an empty data string still yields one empty element.
        List<String> split = new ArrayList<>(Arrays.asList(data.split("0d0a")));
        List<String> pictureList = new ArrayList<>();

        //没有给每条数据加上picture/的，加上
        for (int i = 0; i < split.size(); i++) {
            String name = ObjectUtils.hexToString(split.get(i));
            // A name whose decoded text lacks "picture" gets the hex of "picture/" put in front,
            // so the entry stays hex; for example, the hex of "a.jpg" becomes the hex of
            // "picture/a.jpg".
            pictureList.add(name.contains("picture") ? (split.get(i)) : (ObjectUtils.bytesToHexString("picture/".getBytes()) + split.get(i)));
        }

        // Any entry naming .thm sets thumbnail mode (0); otherwise an entry naming .jpg sets
        // originals (1). A list with neither stays 0.
        int type = 0;//0缩略图 1原图

        for (int i = 0; i < pictureList.size(); i++) {
            String name = ObjectUtils.hexToString(pictureList.get(i));
            LogUtils.i("照片缩略图", name);
            if (name.contains(".jpg") || name.contains(".JPG")) {
                type = 1;
            }
            if (name.contains(".thm")) {
                type = 0;
                break;
            }
        }
        LogManager.getInstance().addLog("远程相册照片类型 = " + type);
        // In thumbnail mode, a .thm entry is paired with a source name made by replacing .thm with
        // .jpg, so "picture/x.thm" gives "picture/x.jpg", whose bytes come from getBytes on that
        // text. In originals mode, a .jpg entry serves as both thumbnail and source with the same
        // bytes.
        for (int i = 0; i < pictureList.size(); i++) {
            String name = ObjectUtils.hexToString(pictureList.get(i));
            if (name.contains(".thm") && type == 0) {
                byte[] bytes = ObjectUtils.hexStringToByte(pictureList.get(i));
                String j = name.replace(".thm", ".jpg");
                byte[] j_b = (j).getBytes();
                list.add(new Names(j, name, j_b, bytes));
            } else if ((name.contains(".jpg") || name.contains(".JPG")) && type != 0) {
                byte[] bytes = ObjectUtils.hexStringToByte(pictureList.get(i));
                list.add(new Names(name, name, bytes, bytes));
            }

        }

        return list;
    }

    @Override
    protected void onRequestDownloadThm(Names names) {
        // Thumbnail and original requests use the same command and differ only in which stored
        // name bytes they send.
        UsbWriteCommands.downloadRemotePictures(names.getThm_b());
    }

    @Override
    protected void onRequestDownloadSourceFile(Names names) {
        UsbWriteCommands.downloadRemotePictures(names.getSrc_b());
    }

}
