package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image button: a clickable image whose picture or background the screens swap to show
 * its state.
 */
public class CustomButton extends AppCompatImageView {
    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
