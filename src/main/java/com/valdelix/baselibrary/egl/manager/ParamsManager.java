package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.Zoom;

/**
 * What the display layer draws: single or dual picture, zoom, shift, filter, and where the next
 * photo goes. Zoom, shift and filter also apply to photos taken from the device.
 */
public class ParamsManager {
    private static final ParamsManager INSTANCE = new ParamsManager();
    private Display display = Display.SINGLE;
    private Zoom zoom = Zoom.CENTER_VARIABLE;
    private float zoomScale = 1f;
    private float translationX;
    private float translationY;
    private FilterType filterType = FilterType.SOURCE;
    private String picturePath;

    public static ParamsManager getInstance() {
        return INSTANCE;
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public void setZoomScale(Zoom zoom, float zoomScale) {
        this.zoom = zoom;
        this.zoomScale = zoomScale;
        TakePictureManager.getInstance().setZoomScale(zoom, zoomScale);
    }

    public void setTranslation(float translationX, float translationY) {
        this.translationX = translationX;
        this.translationY = translationY;
        TakePictureManager.getInstance().setTranslation(translationX, translationY);
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
        TakePictureManager.getInstance().setFilterType(filterType);
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
}
