/*
 * External device link kind, reported to the data listener with each received block.
 */
package com.valdelix.baselibrary.connect;

/**
 * 外部设备连接类型
 */
public enum ExternalDevType {
    WIFI,
    USB
}
