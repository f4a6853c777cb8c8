/*
 * Keeps the recording resolution last reported by the device and derives the playback frame rate
 * from it. onRecordResolution maps an index from 0 to 14 onto a RecordResolution constant. It then
 * sets PlayInfo.frameRate to the number that ends that constant's name and logs the value. A
 * single shared instance is reached through getInstance.
 */
package com.valdelix.baselibrary.hisi;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HisiReceiveDataHandle {

    /**
     * volatile is needed for the double-checked locking in getInstance. Without it, another thread
     * could see a reference to an object that is not fully built.
     */
    private static volatile HisiReceiveDataHandle mInstance;

    public static HisiReceiveDataHandle getInstance() {
        if (mInstance == null) {
            synchronized (HisiReceiveDataHandle.class) {
                if (mInstance == null) {
                    mInstance = new HisiReceiveDataHandle();
                }
            }
        }
        return mInstance;
    }

    /**
     * This is the starting value until the device reports one. PlayInfo.frameRate is only updated
     * when onRecordResolution runs.
     */
    private RecordResolution resolution = RecordResolution.RESOLUTION_ALT_4K_20;

    public RecordResolution getResolution() {
        return resolution;
    }

    /**
     * An index outside 0–14 matches no case. The previous resolution is kept, and its frame rate
     * is written to PlayInfo again.
     */
    public void onRecordResolution(int index) {

        switch (index) {
            case 0: // 16K_10
                resolution = RecordResolution.RESOLUTION_16K_10;
                break;
            case 1: // 8K_10
                resolution = RecordResolution.RESOLUTION_8K_10;
                break;
            case 2: // 6K_30
                resolution = RecordResolution.RESOLUTION_6K_30;
                break;
            case 3: // 4K_60
                resolution = RecordResolution.RESOLUTION_4K_60;
                break;
            case 4: // 4K_30
                resolution = RecordResolution.RESOLUTION_4K_30;
                break;
            case 5: // 4K_20
                resolution = RecordResolution.RESOLUTION_4K_20;
                break;
            case 6: // 5376_3024P_30
                resolution = RecordResolution.RESOLUTION_5376_3024P_30;
                break;
            case 7: // 4096_3072P_30
                resolution = RecordResolution.RESOLUTION_4096_3072P_30;
                break;
            case 8: // 1080P_240
                resolution = RecordResolution.RESOLUTION_1080P_240;
                break;
            case 9: // 1080P_120
                resolution = RecordResolution.RESOLUTION_1080P_120;
                break;
            case 10: // 1080P_30
                resolution = RecordResolution.RESOLUTION_1080P_30;
                break;
            case 11: // 720P_30
                resolution = RecordResolution.RESOLUTION_720P_30;
                break;
            case 12: // 480P_30
                resolution = RecordResolution.RESOLUTION_480P_30;
                break;
            case 13: // 4K_20ALT
                resolution = RecordResolution.RESOLUTION_ALT_4K_20;
                break;
            case 14:  // 2976*1680
                resolution = RecordResolution.RESOLUTION_2976_1680_30;
                break;
        }
        if (resolution != null) {
            PlayInfo.frameRate = extractLastNumber(resolution);
            LogManager.getInstance().addDisplayLog("海思板-重设分辨率 : " + PlayInfo.frameRate);
        }
    }


    /**
     * The name comes from toString, which RecordResolution does not override, so it is the
     * constant's name. The lookbehind takes the digits after the last underscore at the end:
     * RESOLUTION_1080P_240 gives 240, and RESOLUTION_2976_1680_30 gives 30.
     */
    private int extractLastNumber(RecordResolution resolution) {
        // 获取 RESOLUTION 的名称，例如 "RESOLUTION_4096_3072P_30"
        String name = resolution.toString();

        // 使用正则表达式匹配最后一个下划线后的数字
        Pattern pattern = Pattern.compile("(?<=_)\\d+$");
        // The pattern is compiled again on every call.
        Matcher matcher = pattern.matcher(name);

        // 如果匹配成功，返回提取的数字
        if (matcher.find()) {
            int frame = Integer.parseInt(matcher.group());
            LogManager.getInstance().addDisplayLog("海思板-帧率: " + name);
            return frame;
        } else {
            // 如果没有找到数字，返回当前帧率
            LogManager.getInstance().addDisplayLog("在解析名称的末尾找不到数值: " + name);
            // The fallback keeps whatever frame rate is already set, so a name without trailing
            // digits leaves playback unchanged.
            return PlayInfo.frameRate;
        }
    }

}
