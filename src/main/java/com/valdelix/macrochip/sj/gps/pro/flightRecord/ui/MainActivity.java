/*
 * Shows stored flight records in a list and lets the user delete one by tapping it. onCreate opens
 * the FlightDao first, then initView loads every record into a list that the activity and its
 * adapter share, and initListener wires the back icon and the row taps. A delete removes the row
 * from the database and from that shared list, then refreshes the adapter. Leaving the screen, by
 * back key or icon, opens the control activity that matches the current protocol and finishes this
 * one.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.VisonControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.mode.ProtocolEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {
    private ImageView backIv;


    private ListView contentLv;

    /**
     * Same list instance the adapter holds, so removing an item here changes what the adapter
     * shows.
     */
    private List<FlightBean> data;

    private FlightDao flightDao;
    private MyAdapter myAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flight_main);

        // Must exist before initView, which queries it for the rows.
        flightDao = new FlightDao(this);
        initView();
        initListener();
    }


    private void initView() {
        backIv = (ImageView) findViewById(R.id.back_tv);
        contentLv = (ListView) findViewById(R.id.content_lv);


        // Read once, at creation; nothing in this activity reloads it, so records saved later
        // appear only when the activity is created again.
        data = flightDao.getAll();

        myAdapter = new MyAdapter(MainActivity.this, data);

        contentLv.setAdapter(myAdapter);

    }

    private void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden onBackPressed, so the icon and the back key lead to
                // the same control screen.
                onBackPressed();
            }
        });


        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                String[] strs = {
                        getString(R.string.text_delete)};
                builder.setItems(strs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the position tapped when the dialog was opened.
                        FlightBean flightBean = data.get(position);
                        if (null != flightBean) {
                            // Deletes from the database first, then from the shared list, then
                            // calls notifyDataSetChanged so the ListView redraws without the row.
                            flightDao.delete(flightBean);
                            data.remove(flightBean);
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }




    /**
     * Does not call super. It starts a control activity chosen by MyApplication.protocol: VISON
     * and HY each have their own, and every other value (NONE, BiTe, SHIJI) falls to
     * ControlActivity. It then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (MyApplication.protocol == ProtocolEnum.VISON){
            startActivity(new Intent(MainActivity.this, VisonControlActivity.class));
            finish();
        }else if (MyApplication.protocol == ProtocolEnum.HY){
            startActivity(new Intent(MainActivity.this, HyControlActivity.class));
            finish();
        } else {
            startActivity(new Intent(MainActivity.this, ControlActivity.class));
            finish();
        }

    }

    /**
     * ListView显示的item
     */
    private final class ViewHolder {
        private TextView dateTv;
        private TextView distanceTv;
        private TextView speedTv;
        private TextView altitudeTv;
    }

    /**
     * 适配器
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<FlightBean> data;

        /**
         * Keeps the given list by reference rather than copying it, which is what lets the
         * activity's deletions show after notifyDataSetChanged.
         */
        public MyAdapter(Context context, List<FlightBean> data1) {
            data = data1;
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return data.size();
        }


        @Override
        public Object getItem(int arg0) {
            return data.get(arg0);
        }


        /**
         * Every row reports id 0; the click handling works from the position instead.
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressWarnings("SimpleDateFormat")
        private String dateTransition(long dateStr){
            // The pattern splits the output over two lines, the date above a 24-hour time; a new
            // formatter is built on each call with the default locale and time zone.
            SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd\nHH:mm");
            return format.format(new Date(dateStr));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses the recycled row's ViewHolder from its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_flight, null);

                holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
                holder.distanceTv = (TextView) convertView.findViewById(R.id.distance_tv);
                holder.speedTv = (TextView) convertView.findViewById(R.id.speed_tv);
                holder.altitudeTv = (TextView) convertView.findViewById(R.id.altitude_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FlightBean flightBean = data.get(position);

            holder.dateTv.setText(dateTransition(flightBean.getDate()));
            // Units are appended as plain text to the raw values, e.g. distance 120 shows as
            // "120m" and speed 5 as "5m/s".
            holder.distanceTv.setText(flightBean.getDistance() + "m");
            holder.speedTv.setText(flightBean.getSpeed() + "m/s");
            holder.altitudeTv.setText(flightBean.getAltitude() + "m");

            return convertView;
        }

    }
}
