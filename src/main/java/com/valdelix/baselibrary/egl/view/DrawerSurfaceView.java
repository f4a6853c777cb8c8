package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.render.SurfaceRenderer;

/**
 * The GL surface the live picture is drawn on, by a SurfaceRenderer, each time DrawerManager
 * hands it a frame.
 */
public class DrawerSurfaceView extends GLSurfaceView {
    public DrawerSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        SurfaceRenderer renderer = new SurfaceRenderer();
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        DrawerManager.getInstance().setSurfaceView(this, renderer);
    }
}
