/*
 * Picture orientations that ScreenCoordHelper stores into PlayInfo.
 */
package com.valdelix.baselibrary.model;

public enum ScreenOrientation {
    LANDSCAPE,
    PORTRAIT_CORP,
    PORTRAIT_FULL
}
