/*
 * Lists the recording resolutions the device can report, each with a numeric index. The indices
 * 0–14 follow declaration order and match the cases in HisiReceiveDataHandle.onRecordResolution.
 * fromIndex scans all constants for a matching index; when none matches, it logs the index and
 * returns null.
 */
package com.valdelix.baselibrary.hisi;

import com.valdelix.baselibrary.log.LogManager;

// 枚举类，表示不同的分辨率
public enum RecordResolution {
    RESOLUTION_16K_10(0),
    RESOLUTION_8K_10(1),
    RESOLUTION_6K_30(2),
    RESOLUTION_4K_60(3),
    RESOLUTION_4K_30(4),
    RESOLUTION_4K_20(5),
    RESOLUTION_5376_3024P_30(6),
    RESOLUTION_4096_3072P_30(7),
    RESOLUTION_1080P_240(8),
    RESOLUTION_1080P_120(9),
    RESOLUTION_1080P_30(10),
    RESOLUTION_720P_30(11),
    RESOLUTION_480P_30(12),
    RESOLUTION_ALT_4K_20(13),
    RESOLUTION_2976_1680_30(14);

    private int index;

    // 构造函数
    RecordResolution(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    // 根据 index 获取对应的枚举值
    public static RecordResolution fromIndex(int index) {
        for (RecordResolution resolution : RecordResolution.values()) {
            if (resolution.getIndex() == index) {
                return resolution;
            }
        }
        LogManager.getInstance().addDisplayLog("No enum constant for index " + index);
        return null;
    }
}
