// Stand-in for the Google Maps engine, which cannot render here: a Robolectric shadow of MapView
// whose GoogleMap runs over FakeMapEngine; the app's own map code runs unchanged.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** MapView without Google Play services: lifecycle calls do nothing, getMapAsync hands a GoogleMap over FakeMapEngine. */
@Implements(MapView.class)
public class ShadowMapView extends org.robolectric.shadows.ShadowViewGroup {
    public final FakeMapEngine engine = new FakeMapEngine();
    private GoogleMap map;

    public static FakeMapEngine engineOf(MapView view) {
        return ((ShadowMapView) Shadow.extract(view)).engine;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        FakeMapEngine.installFactories();
        if (map == null) map = new GoogleMap(engine.delegate());
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map)); // asynchronous, like the real one
    }

    @Implementation protected void onCreate(Bundle b) { FakeMapEngine.installFactories(); }
    @Implementation protected void onStart() {}
    @Implementation protected void onResume() {}
    @Implementation protected void onPause() {}
    @Implementation protected void onStop() {}
    @Implementation protected void onDestroy() {}
    @Implementation protected void onLowMemory() {}
    @Implementation protected void onSaveInstanceState(Bundle b) {}
}
