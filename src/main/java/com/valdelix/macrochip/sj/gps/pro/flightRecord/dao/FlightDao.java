/*
 * Stores flight records in a LiteOrm cascade database named "flight.dp"; the flight list screen
 * loads and deletes rows through it.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.dao;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import java.util.List;

public class FlightDao {
    private LiteOrm liteOrm;

    public FlightDao(Context context) {
        liteOrm = LiteOrm.newCascadeInstance(context, "flight.dp");
    }


    /**
     * Skips records whose altitude, distance and speed are all zero; any one non-zero value, e.g.
     * speed 3 with the others 0, is enough for a save.
     */
    public void save(FlightBean bean) {
        if (0 != bean.getAltitude() || 0 != bean.getDistance() || 0 != bean.getSpeed()){
            liteOrm.save(bean);
        }
    }


    public List<FlightBean> getAll() {
        return liteOrm.query(FlightBean.class);
    }

    public void deleteAll() {
        liteOrm.deleteAll(FlightBean.class);
    }

    public void delete(FlightBean bean) {
        liteOrm.delete(bean);
    }
}
