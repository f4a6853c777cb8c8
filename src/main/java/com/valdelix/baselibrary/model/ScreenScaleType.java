/*
 * Screen aspects that ScreenCoordHelper stores into PlayInfo for the picture.
 */
package com.valdelix.baselibrary.model;

public enum ScreenScaleType {
    FULL,
    FULL_16_TO_9,
    FULL_4_TO_3
}
