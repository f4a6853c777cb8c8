// Stand-in for the phone's GL thread, which Robolectric has not (it never makes a surface for a
// GLSurfaceView): a Robolectric shadow that runs the app's Renderer on a thread of its own once the
// view is laid out. GL calls draw nothing here; the renderer's own code runs unchanged.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

/** GLSurfaceView whose renderer is called on a host thread: created, resized, then a frame per request. */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private volatile boolean paused;
    private boolean requested = true;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();

    /** How many frames the renderer has drawn. */
    public volatile int framesDrawn;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        Thread thread = new Thread(this::loop, "GLThread (host)");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        requestRender();
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected synchronized void requestRender() {
        requested = true;
        notifyAll();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        events.add(r);
        requestRender();
    }

    @Implementation
    protected void onPause() {
        paused = true;
    }

    @Implementation
    protected void onResume() {
        paused = false;
        requestRender();
    }

    private synchronized boolean awaitRequest() throws InterruptedException {
        if (!requested) {
            wait(renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY ? 16 : 100);
        }
        boolean draw = requested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        requested = false;
        return draw;
    }

    /** Until the view leaves its window: surface created once laid out, resized with it, a frame per request. */
    private void loop() {
        boolean attached = false;
        boolean created = false;
        int width = 0;
        int height = 0;
        try {
            while (true) {
                boolean draw = awaitRequest();
                if (view.isAttachedToWindow()) {
                    attached = true;
                } else if (attached) {
                    return;
                }
                for (Runnable event; (event = events.poll()) != null; ) {
                    event.run();
                }
                if (!draw || paused || view.getWidth() == 0 || view.getHeight() == 0) {
                    continue;
                }
                try {
                    if (!created) {
                        renderer.onSurfaceCreated(null, null);
                        created = true;
                    }
                    if (width != view.getWidth() || height != view.getHeight()) {
                        width = view.getWidth();
                        height = view.getHeight();
                        renderer.onSurfaceChanged(null, width, height);
                    }
                    renderer.onDrawFrame(null);
                    framesDrawn++;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
