// Part of the Google Maps stand-in (ShadowMapView): the map engine in memory behind the library's
// own delegate interfaces, so that markers, circles, polylines and the camera can be read.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.location.Location;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.ILocationSourceDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Host stand-in for the Google Maps engine (play-services-maps 18.0.2): GoogleMap, Marker, Circle, Polyline and
 * UiSettings are the library's real classes; only their AIDL delegates are java.lang.reflect.Proxy objects backed
 * by this in-memory state. Obfuscated delegate method names (zzX) are those of 18.0.2 (checked with javap).
 */
public class FakeMapEngine {
    /** One shape on the map: its current properties by name (position, title, icon, center, radius, points, ...). */
    public static class Shape {
        public final String kind, id;
        public final Map<String, Object> props = new HashMap<>();
        public boolean removed;
        Shape(String kind, String id) { this.kind = kind; this.id = id; }
        public LatLng position() { return (LatLng) props.get("position"); }
        public Object get(String p) { return props.get(p); }
        @Override public String toString() { return kind + id + props; }
    }

    public final List<Shape> markers = new ArrayList<>(), circles = new ArrayList<>(), polylines = new ArrayList<>();
    public final Map<String, Object> ui = new HashMap<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    public int mapType = 1;
    public boolean myLocationEnabled;
    public Location myLocation;
    public Object mapClickListener, markerClickListener, locationSource; // the library's internal binder objects
    private int nextId;

    // marker (internal.maps.zzx), circle (zzl), polyline (zzad) delegate methods -> property operations
    static final Map<String, String> MARKER = table(
            "zzi", "get:position", "zzu", "set:position", "zzl", "get:title", "zzy", "set:title", "zzk", "get:snippet",
            "zzw", "set:snippet", "zzs", "set:icon", "zzv", "set:rotation", "zze", "get:rotation", "zzz", "set:visible",
            "zzG", "get:visible", "zzo", "set:alpha", "zzd", "get:alpha", "zzp", "set:anchor", "zzq", "set:draggable",
            "zzD", "get:draggable", "zzr", "set:flat", "zzE", "get:flat", "zzA", "set:zIndex", "zzf", "get:zIndex",
            "zzt", "set:infoWindowAnchor", "zzx", "set:tag", "zzh", "get:tag", "zzB", "set:infoWindowShown",
            "zzm", "clear:infoWindowShown", "zzF", "get:infoWindowShown", "zzj", "id", "zzg", "hash", "zzC", "equals", "zzn", "remove");
    static final Map<String, String> CIRCLE = table(
            "zzk", "get:center", "zzo", "set:center", "zzd", "get:radius", "zzr", "set:radius", "zzg", "get:fillColor",
            "zzq", "set:fillColor", "zzh", "get:strokeColor", "zzs", "set:strokeColor", "zze", "get:strokeWidth",
            "zzu", "set:strokeWidth", "zzw", "set:visible", "zzA", "get:visible", "zzx", "set:zIndex", "zzf", "get:zIndex",
            "zzv", "set:tag", "zzj", "get:tag", "zzp", "set:clickable", "zzz", "get:clickable",
            "zzl", "id", "zzi", "hash", "zzy", "equals", "zzn", "remove");
    static final Map<String, String> POLYLINE = table(
            "zzn", "get:points", "zzv", "set:points", "zzf", "get:color", "zzq", "set:color", "zzd", "get:width",
            "zzz", "set:width", "zzy", "set:visible", "zzE", "get:visible", "zzA", "set:zIndex", "zze", "get:zIndex",
            "zzx", "set:tag", "zzi", "get:tag", "zzp", "set:clickable", "zzC", "get:clickable", "zzs", "set:geodesic",
            "zzD", "get:geodesic", "zzl", "id", "zzh", "hash", "zzB", "equals", "zzo", "remove");

    static Map<String, String> table(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** CameraUpdateFactory / BitmapDescriptorFactory are static singletons that MapsInitializer normally fills. */
    public static void installFactories() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (m, a) -> {
            UnaryOperator<CameraPosition> op;
            switch (m.getName()) {
                case "newLatLngZoom": op = c -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing); break;
                case "newLatLng": op = c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing); break;
                case "newCameraPosition": op = c -> (CameraPosition) a[0]; break;
                case "zoomTo": op = c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing); break;
                // Zoom changes are not clamped here: zoomIn at 21 gives 22 and zoomOut at 2 gives
                // 1. The library instead keeps the camera zoom between the map's minimum and
                // maximum zoom levels.
                case "zoomIn": op = c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing); break;
                case "zoomOut": op = c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing); break;
                // zoomByWithFocus ignores its focus point here and only changes the zoom. In the
                // library the camera also moves so that the focus point stays fixed on screen.
                case "zoomBy": case "zoomByWithFocus": op = c -> new CameraPosition(c.target, c.zoom + (Float) a[0], c.tilt, c.bearing); break;
                case "newLatLngBounds": case "newLatLngBoundsWithSize":
                    // This takes only the centre of the bounds, keeps the zoom, and ignores any
                    // padding or size argument. The library also picks the greatest zoom at which
                    // the whole bounds fit in the view.
                    op = c -> new CameraPosition(((LatLngBounds) a[0]).getCenter(), c.zoom, c.tilt, c.bearing); break;
                default: op = c -> c; // scrollBy: no projection here
            }
            return ObjectWrapper.wrap(op);
        }));
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class, (m, a) -> {
            switch (m.getName()) {
                case "zzj": return ObjectWrapper.wrap("resource:" + a[0]);
                case "zzd": return ObjectWrapper.wrap("default");
                case "zze": return ObjectWrapper.wrap("defaultHue:" + a[0]);
                case "zzf": return ObjectWrapper.wrap("asset:" + a[0]);
                case "zzg": return ObjectWrapper.wrap(a[0]); // the Bitmap itself
                case "zzh": return ObjectWrapper.wrap("file:" + a[0]);
                default: return ObjectWrapper.wrap("path:" + a[0]);
            }
        }));
    }

    /** What a BitmapDescriptor stands for: "resource:<id>", "default", a Bitmap, ... */
    public static Object describe(Object iconWrapperOrDescriptor) {
        if (iconWrapperOrDescriptor instanceof BitmapDescriptor) return ObjectWrapper.unwrap(((BitmapDescriptor) iconWrapperOrDescriptor).zza());
        if (iconWrapperOrDescriptor instanceof IObjectWrapper) return ObjectWrapper.unwrap((IObjectWrapper) iconWrapperOrDescriptor);
        return iconWrapperOrDescriptor;
    }

    public IGoogleMapDelegate delegate() {
        IUiSettingsDelegate uiDelegate = proxy(IUiSettingsDelegate.class, (m, a) -> {
            String n = m.getName();
            if (n.startsWith("set")) { ui.put(n.substring(3), a[0]); return null; }
            return Boolean.TRUE.equals(ui.getOrDefault(n.substring(2), Boolean.TRUE));
        });
        return proxy(IGoogleMapDelegate.class, (m, a) -> {
            switch (m.getName()) {
                case "addMarker": {
                    MarkerOptions o = (MarkerOptions) a[0];
                    Shape s = add(markers, "m");
                    s.props.put("position", o.getPosition());
                    s.props.put("title", o.getTitle());
                    s.props.put("snippet", o.getSnippet());
                    s.props.put("icon", o.getIcon() == null ? "default" : describe(o.getIcon()));
                    s.props.put("rotation", o.getRotation());
                    s.props.put("visible", o.isVisible());
                    s.props.put("anchor", new float[] {o.getAnchorU(), o.getAnchorV()});
                    return shapeProxy(com.google.android.gms.internal.maps.zzx.class, s, MARKER, markers);
                }
                case "addCircle": {
                    CircleOptions o = (CircleOptions) a[0];
                    Shape s = add(circles, "c");
                    s.props.put("center", o.getCenter());
                    s.props.put("radius", o.getRadius());
                    s.props.put("strokeColor", o.getStrokeColor());
                    s.props.put("fillColor", o.getFillColor());
                    s.props.put("strokeWidth", o.getStrokeWidth());
                    s.props.put("visible", o.isVisible());
                    return shapeProxy(com.google.android.gms.internal.maps.zzl.class, s, CIRCLE, circles);
                }
                case "addPolyline": {
                    PolylineOptions o = (PolylineOptions) a[0];
                    Shape s = add(polylines, "p");
                    s.props.put("points", new ArrayList<>(o.getPoints()));
                    s.props.put("color", o.getColor());
                    s.props.put("width", o.getWidth());
                    s.props.put("visible", o.isVisible());
                    return shapeProxy(com.google.android.gms.internal.maps.zzad.class, s, POLYLINE, polylines);
                }
                case "moveCamera": case "animateCamera": case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback": {
                    @SuppressWarnings("unchecked")
                    UnaryOperator<CameraPosition> op = (UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    camera = op.apply(camera);
                    return null; // (animate callbacks are not called)
                }
                case "getCameraPosition": return camera;
                case "setMapType": mapType = (Integer) a[0]; return null;
                case "getMapType": return mapType;
                case "getUiSettings": return uiDelegate;
                case "clear": markers.clear(); circles.clear(); polylines.clear(); return null;
                case "setOnMapClickListener": mapClickListener = a[0]; return null;
                case "setOnMarkerClickListener": markerClickListener = a[0]; return null;
                case "setLocationSource": locationSource = a[0]; activateLocation(); return null;
                case "setMyLocationEnabled": myLocationEnabled = (Boolean) a[0]; activateLocation(); return null;
                case "isMyLocationEnabled": return myLocationEnabled;
                case "getMyLocation": return myLocation;
                // This maximum is fixed, whereas the library's value depends on the map type and
                // the camera's location.
                case "getMaxZoomLevel": return 21f;
                case "getMinZoomLevel": return 2f;
                // Any other map call does nothing and returns false, zero or null, where the
                // library would carry the call out.
                default: return defaultValue(m.getReturnType());
            }
        });
    }

    private void activateLocation() {
        if (locationSource == null || !myLocationEnabled) return;
        try {
            ((ILocationSourceDelegate) locationSource).activate(proxy(com.google.android.gms.maps.internal.zzaj.class, (m, a) -> {
                myLocation = (Location) a[0]; // zzd(Location): the app pushed a location
                return null;
            }));
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Simulates a tap on the map: calls the listener that the app set with setOnMapClickListener. */
    public void click(LatLng at) throws Exception {
        if (mapClickListener != null) ((com.google.android.gms.maps.internal.zzal) mapClickListener).zzb(at);
    }

    private Shape add(List<Shape> list, String kind) {
        Shape s = new Shape(kind, String.valueOf(nextId++));
        list.add(s);
        return s;
    }

    private static <T> T shapeProxy(Class<T> iface, Shape s, Map<String, String> table, List<Shape> owner) {
        Object[] self = new Object[1];
        T p = proxy(iface, (m, a) -> {
            String op = table.get(m.getName());
            if (op == null) return defaultValue(m.getReturnType());
            switch (op) {
                case "id": return s.kind + s.id;
                case "hash": return s.hashCode();
                case "equals": return a[0] == self[0];
                case "remove": s.removed = true; owner.remove(s); return null;
            }
            String prop = op.substring(op.indexOf(':') + 1);
            if (op.startsWith("set:")) {
                Object v = a.length == 1 ? a[0] : a.clone();
                if (v instanceof IObjectWrapper && !"tag".equals(prop)) v = describe(v);
                s.props.put(prop, v);
                return null;
            }
            if (op.startsWith("clear:")) { s.props.put(prop, false); return null; }
            Object v = s.props.get(prop);
            if ("tag".equals(prop)) return ObjectWrapper.wrap(v instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) v) : v);
            return v != null ? v : defaultValue(m.getReturnType());
        });
        self[0] = p;
        return p;
    }

    interface Handler { Object call(Method m, Object[] a) throws Exception; }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> iface, Handler h) {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return iface.getSimpleName() + "@fake";
                }
            }
            if (m.getName().equals("asBinder")) return null;
            return h.call(m, a == null ? new Object[0] : a);
        });
    }

    static Object defaultValue(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == long.class) return 0L;
        return null;
    }
}
