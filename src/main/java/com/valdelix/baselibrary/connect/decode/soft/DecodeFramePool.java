/*
 * Reuses byte arrays for decoded frames through a concurrent queue: acquire takes an array out or
 * makes a new one, and reset puts it back.
 */
package com.valdelix.baselibrary.connect.decode.soft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @Description: 解码缓冲帧的对象池
 */

public class DecodeFramePool {

    private final Queue<byte[]> mPool = new ConcurrentLinkedQueue<>();

    //获取一个数组，池中数组长度不符时重新分配
    public byte[] acquire(int needSize) {
        byte[] result = mPool.poll();
        // A queued array of the wrong length is dropped, so after a size change the old arrays
        // drain out one per call.
        if(result == null || result.length != needSize) {
            result = new byte[needSize];
        }
        return result;
    }

    //把数组塞回去
    public void reset(byte[] buffer) {
        mPool.offer(buffer);
    }

    //当前池大小
    public int size() {
        return mPool.size();
    }

    //清空池子
    public void clear(){
        mPool.clear();
    }
}
