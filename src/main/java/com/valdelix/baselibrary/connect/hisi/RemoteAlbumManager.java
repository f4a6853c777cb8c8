/*
 * Asks the device through HisiCommandHelper for photo or video counts and paged file-name lists,
 * and parses the replies that arrive later through receiveData. Each request stores its listener
 * and sets isStart; the reply for command 38 or 39 clears isStart and calls the stored listener
 * with the result or onFail. One listener per reply kind is kept, so a second request sent before
 * the reply replaces the first listener.
 */
package com.valdelix.baselibrary.connect.hisi;

import android.text.TextUtils;

import com.valdelix.baselibrary.hisi.HisiCommandHelper;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: 远程图库管理
 */

public class RemoteAlbumManager {

    private static RemoteAlbumManager mInstance;

    /**
     * True from a request until its reply is parsed; nothing here clears it if no reply arrives.
     */
    private boolean isStart = false;
    private OnQuantityListener mOnQuantityListener;
    private OnFileNameListListener mOnFileNameListListener;

    private RemoteAlbumManager(){

    }

    public static RemoteAlbumManager getInstance(){
        if(mInstance == null){
            mInstance = new RemoteAlbumManager();
        }
        return mInstance;
    }

    public boolean isStart() {
        return isStart;
    }

    /**
     * 获取照片数量
     */
    public void getPhotoNumber(OnQuantityListener mOnQuantityListener) {
        isStart = true;
        this.mOnQuantityListener = mOnQuantityListener;
        // Argument 1 selects photos; the video methods pass 0.
        HisiCommandHelper.getFileNumbers(1);
    }

    /**
     * 获取视频数量
     */
    public void getVideoNumber(OnQuantityListener mOnQuantityListener) {
        isStart = true;
        this.mOnQuantityListener = mOnQuantityListener;
        HisiCommandHelper.getFileNumbers(0);
    }

    /**
     * 获取SD卡内某分区下的照片文件名
     * @param nowPage         需要哪一页
     * @param itemNumEachPage 每页多少个数据
     */
    public void getPhotoFileList(int nowPage,int itemNumEachPage, OnFileNameListListener mOnFileNameListListener) {
        isStart = true;
        this.mOnFileNameListListener = mOnFileNameListListener;
        // Pages start at 1: nowPage 3 with 20 per page asks for 20 names from offset 40.
        HisiCommandHelper.getFileList(1, (nowPage - 1) * itemNumEachPage, itemNumEachPage);
    }

    /**
     * 获取SD卡内某分区下的视频文件名
     * @param nowPage         需要哪一页
     * @param itemNumEachPage 每页多少个数据
     */
    public void getVideoFileList(int nowPage,int itemNumEachPage, OnFileNameListListener mOnFileNameListListener) {
        isStart = true;
        this.mOnFileNameListListener = mOnFileNameListListener;
        HisiCommandHelper.getFileList(0, (nowPage - 1) * itemNumEachPage, itemNumEachPage);
    }

    /**
     * 接收数据
     */
    public void receiveData(int cmdId,byte[] data){
        // Other command ids are ignored.
        switch (cmdId){
            case 38://照片和视频数量

                isStart = false;

                // A reply shorter than 10 bytes, or with 0xff at index 5, is a failure.
                if(data.length < 10 || data[5] == (byte)0xff){
                    if(mOnQuantityListener != null){
                        mOnQuantityListener.onFail();
                    }
                    return;
                }

                // Bytes 6 to 9 carry the count.
                byte[] b = new byte[]{data[6],data[7],data[8],data[9]};
                int number = ObjectUtils.bytesToInt2(b);

                if(mOnQuantityListener != null){
                    mOnQuantityListener.onSuccess(number);
                }

                break;
            case 39://照片和视频文件名

                isStart = false;

                if(data.length < 6 || data[5] == (byte)0xff){
                    if(mOnFileNameListListener != null){
                        mOnFileNameListListener.onFail();
                    }
                }else{
                    // Names start at index 6; a reply of exactly 6 bytes gives an empty payload.
                    byte[] p = new byte[data.length - 6];
                    System.arraycopy(data, 6, p, 0, data.length - 6);
                    String s = ObjectUtils.bytesToHexString(p);

                    // The payload is split as hex text, and the separator removed here is put back
                    // below as the "/a" prefix of each name.
                    List<String> imageNameHexList = new ArrayList<>(Arrays.asList(s.split("2f61")));
                    List<String> imageNameStringList = new ArrayList<>();
                    String imageNameString;
                    for (int index = 0; index < imageNameHexList.size(); index++) {

                        //获得文件名
                        imageNameString = ObjectUtils.hexToString(imageNameHexList.get(index));

                        // Empty pieces, such as the one before a leading separator, are skipped.
                        if(!TextUtils.isEmpty(imageNameString)){
                            imageNameString = "/a"+imageNameString;
                            imageNameStringList.add(imageNameString);
                        }
                    }

                    if(mOnFileNameListListener != null){
                        mOnFileNameListListener.onSuccess(imageNameStringList);
                    }
                }

                break;
        }
    }



    /**
     * receiveData calls this for command 38 with the parsed count, or calls onFail on a short or
     * 0xff-flagged reply.
     */
    public interface OnQuantityListener{
        void onSuccess(int number);
        void onFail();
    }

    public interface OnFileNameListListener{
        void onSuccess(List<String> fileNameList);
        void onFail();
    }
}
