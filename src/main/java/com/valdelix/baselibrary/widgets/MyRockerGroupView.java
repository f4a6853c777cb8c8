package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A stick read in screen terms, as LgControlConsumer reads it: X from 0 (left) and Y from 0
 * (top), each up to the maximum, the middle at rest.
 */
public class MyRockerGroupView extends RockerView {
    private int max = 255;

    public MyRockerGroupView(Context context) {
        super(context);
    }

    public MyRockerGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMaxY(int maxY) {
        super.setMaxY(maxY);
        max = maxY;
    }

    public int getValueMax() {
        return max;
    }

    public int getValueX() {
        return getXV();
    }

    public int getValueY() {
        return max - getYV();
    }
}
