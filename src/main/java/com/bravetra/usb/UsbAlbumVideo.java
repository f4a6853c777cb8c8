/*
 * Supplies the video steps of a USB album. It requests the remote video names and builds Names
 * entries from the hex-encoded name list. It then requests thumbnail or video downloads using the
 * name bytes stored in those entries. Entries come only from .thm names, and a second pass fills
 * in each entry's source from a matching .mp4 name.
 */
package com.bravetra.usb;

import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.model.AlbumTag;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 操作USB实际的类.
 */
public class UsbAlbumVideo extends UsbAlbum {

    @Override
    protected void onRequestRemoteFilename() {
        LogUtils.d("发送请求视频文件名称");
        UsbWriteCommands.readRemoteVideo();
    }

    @Override
    protected String getDirectoryName() {
        return "video";
    }

    @Override
    protected AlbumTag getTag() {
        return AlbumTag.VIDEO;
    }


    @Override
    protected List<Names> onFilenameSortOut(String data) {
        List<Names> list = new ArrayList<>();
        //没有给每条数据添加 video/ 的，加上
        List<String> split = new ArrayList<>(Arrays.asList(data.split("0d0a")));
        // The list is split at each "0d0a" pair, and any name whose decoded text lacks "video"
        // gets the hex of "video/" in front. So "c1.thm" and "c1.mp4" both become "video/..."
        // names and still match by prefix below.
        List<String> newData = new ArrayList<>();
        for (int i = 0; i < split.size(); i++) {
            String name = ObjectUtils.hexToString(split.get(i));
            newData.add(name.contains("video") ? (split.get(i)) : (ObjectUtils.bytesToHexString("video/".getBytes()) + split.get(i)));
            LogUtils.i("视频缩略图 1", ObjectUtils.hexToString(newData.get(i)));
        }
        for (int i = 0; i < newData.size(); i++) {
            String name = ObjectUtils.hexToString(newData.get(i));
            // Each .thm entry starts with an empty source name and null source bytes. They stay
            // that way unless a matching video name appears in the next loop.
            if (name.contains(".thm")) {
                byte[] bytes = ObjectUtils.hexStringToByte(newData.get(i));
                list.add(new Names("", name, null, bytes));
                LogUtils.i("视频缩略图", name, ObjectUtils.bytesToHexString(bytes));
            }
        }

        // A .mp4 or .MP4 name is cut at its first dot, and every thumbnail whose name cut the same
        // way equals that prefix takes it as source. For example, "video/c1.mp4" matches
        // "video/c1.thm" but not "video/c10.thm". Videos without a thumbnail are not listed.
        for (int i = 0; i < newData.size(); i++) {
            String name = ObjectUtils.hexToString(newData.get(i));
            byte[] bytes = ObjectUtils.hexStringToByte(newData.get(i));
            if (name.contains(".mp4") || name.contains(".MP4")) {
                String s1 = name.split("\\.")[0];

                // When several thumbnails share the prefix, every one of them gets the same source
                // name and bytes.
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getThm().split("\\.")[0].equals(s1)) {
                        list.get(j).setSrc(name);
                        list.get(j).setSrc_b(bytes);
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected void onRequestDownloadThm(Names names) {
        UsbWriteCommands.downloadRemoteVideo(names.getThm_b());
    }

    @Override
    protected void onRequestDownloadSourceFile(Names names) {
        // Sends the bytes copied from the matching .mp4 name, or null for a thumbnail that found
        // no video.
        UsbWriteCommands.downloadRemoteVideo(names.getSrc_b());
        LogUtils.d("发送下载名称",names.getSrc());
    }

}
