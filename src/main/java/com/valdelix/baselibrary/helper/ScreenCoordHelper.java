package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenOrientation;
import com.valdelix.baselibrary.model.ScreenScaleType;

/**
 * How the picture fills the screen: its orientation and its aspect.
 */
public class ScreenCoordHelper {
    public static void switchScreenOrientation(ScreenOrientation orientation) {
        PlayInfo.screenOrientation = orientation;
    }

    public static void setScreenScale(ScreenScaleType scaleType) {
        PlayInfo.screenScaleType = scaleType;
    }
}
