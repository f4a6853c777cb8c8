/*
 * Sends each route point not yet marked as sent as its own 16-byte TCP frame, then completes.
 * subscribe walks the list in order; for each unsent point it fills an LGFlyLineBean, lets
 * LGDataUtils.convertFlyLine serialize it into bytes 3 onward, appends an XOR checksum and writes
 * the frame through the application's TCP writer. The point's list index is emitted after each
 * write, and points already sent are skipped without emitting their index.
 */
package com.valdelix.macrochip.rx.hy;

import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class LgPointOnSubscribe implements ObservableOnSubscribe<Integer> {

    private List<LngLat> mLngLats;

    private float verticalDistance;

    public LgPointOnSubscribe(List<LngLat> lngLats, float verticalDistance) {
        this.mLngLats = lngLats;
        this.verticalDistance = verticalDistance;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        for (int i = 0; i < mLngLats.size(); i++) {
            if (!mLngLats.get(i).isSendSuccess()) {
                byte[] buf = new byte[16];
                buf[0] = (byte) 0x68;
                buf[1] = (byte) 0x04;
                buf[2] = (byte) 0x0C;
                LGFlyLineBean flyLineBean = new LGFlyLineBean();
                // Degrees are scaled by 10^7 before the float cast, e.g. longitude 113.5 becomes
                // 1135000000.0.
                flyLineBean.PointGpsLon = (float) (mLngLats.get(i).getLongitude() * 10000000);
                flyLineBean.PointGpsLat = (float) (mLngLats.get(i).getLatitude() * 10000000);
                // PointNum is the index in the full list, not a count of sent points, so skipped
                // points leave gaps.
                flyLineBean.PointNum = i;
                // Altitude is sent in tenths, e.g. verticalDistance 12.5 gives 125.
                flyLineBean.PointAltitude = (int) (verticalDistance * 10);
                flyLineBean.PointSpeed = 4;
                flyLineBean.PointTime = (byte) 2;
                byte[] temp = LGDataUtils.convertFlyLine(flyLineBean);
                // The converted bytes must fit in bytes 3 to 14, at most 12 bytes, or arraycopy
                // throws.
                System.arraycopy(temp, 0, buf, 3, temp.length);
                // The checksum XORs bytes 1 to 14 and leaves out byte 0.
                byte crc = (byte) (buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6] ^ buf[7] ^ buf[8] ^ buf[9] ^ buf[10] ^ buf[11] ^ buf[12] ^ buf[13] ^ buf[14]);
                buf[15] = crc;
                MyApplication.getInstance().writeTCPCmd(buf);
                emitter.onNext(i);
            }
        }
        emitter.onComplete();
    }
}
