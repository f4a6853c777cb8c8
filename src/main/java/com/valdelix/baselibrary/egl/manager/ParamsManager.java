/*
 * Holds display settings in one process-wide instance. Each setter records its value and, when
 * DrawerManager has a renderer, forwards it at once; with no renderer, the value is only kept for
 * the getters. The filter type is forwarded but never stored, and picturePath is only held for
 * whoever reads it.
 */
package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.render.SurfaceRenderer;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.Zoom;

/**
 * What the display layer draws: single or dual picture, zoom, shift, filter, and where the next
 * photo goes. Each change goes to the renderer on screen, which also hands zoom, shift and filter
 * to photos taken from the device.
 */
public class ParamsManager {
    private static final ParamsManager INSTANCE = new ParamsManager();
    /**
     * Defaults: a single picture, scale 1 and no shift.
     */
    private Display display = Display.SINGLE;
    private Zoom zoom = Zoom.CENTER_VARIABLE;
    private float zoomScale = 1f;
    private float translationX;
    private float translationY;
    private String picturePath;

    public static ParamsManager getInstance() {
        return INSTANCE;
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
        SurfaceRenderer renderer = DrawerManager.getInstance().getRenderer();
        // The renderer gets true only for DUAL, so any other value turns the split drawing off.
        if (renderer != null) renderer.switchVR(display == Display.DUAL);
    }

    public void setZoomScale(Zoom zoom, float zoomScale) {
        // Both fields change before forwarding, so the getters match what the renderer was last
        // sent.
        this.zoom = zoom;
        this.zoomScale = zoomScale;
        SurfaceRenderer renderer = DrawerManager.getInstance().getRenderer();
        if (renderer != null) renderer.setZoomScale(zoom, zoomScale, false);
    }

    public void setTranslation(float translationX, float translationY) {
        this.translationX = translationX;
        this.translationY = translationY;
        SurfaceRenderer renderer = DrawerManager.getInstance().getRenderer();
        if (renderer != null) renderer.setTranslation(translationX, translationY, false);
    }

    public void setFilterType(FilterType filterType) {
        SurfaceRenderer renderer = DrawerManager.getInstance().getRenderer();
        // Kept nowhere here, so with no renderer the choice is dropped.
        if (renderer != null) renderer.setFilterType(filterType);
    }

    public Zoom getZoom() {
        return zoom;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
}
