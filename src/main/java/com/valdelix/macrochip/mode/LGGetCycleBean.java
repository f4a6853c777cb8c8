/*
 * Holds a single int, ReceiveOk, for reading circle-flight settings back.
 */
package com.valdelix.macrochip.mode;

/**
 * Lg获取绕点飞行设置
 */

public class LGGetCycleBean {
    public int ReceiveOk;
}
