/*
 * Transport kinds a SocketConnection subclass reports with each received data block.
 */
package com.valdelix.baselibrary.connect;

/**
 * 连接类型
 */
public enum ConnectionType {
    UDP,
    TCP,
    USB
}
