/*
 * Each tick sends a five-byte UDP command whose last byte is the function code given to the
 * constructor; the tick value itself is ignored.
 */
package com.valdelix.macrochip.rx.tf;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

public class TFConsumer implements Consumer<Long> {

    /**
     * The value is not checked, and the byte cast keeps only its low 8 bits.
     */
    private int function;

    public static final int REQUEST_STATE = 1;
    public static final int REQUEST_FORMAT = 2;


    /**
     *
     * @param function 1 查询TF卡状态  2 格式化
     */
    public TFConsumer(int function) {
        this.function = function;
    }

    @Override
    public void accept (Long aLong) throws Exception {
        byte[] buffer =
                {(byte) 0xFF, 'S', 'T', (byte) 0x00, (byte) function};
        MyApplication.getInstance().writeUDPCmd(buffer);
    }
}
