/*
 * Protocol kinds; the flight list's back navigation branches on VISON and HY.
 */
package com.valdelix.macrochip.sj.gps.pro.mode;

public enum  ProtocolEnum {
    NONE,
    BiTe,
    SHIJI,
    HY,
    VISON,
}
