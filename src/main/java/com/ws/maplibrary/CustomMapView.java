/*
 * Hosts a Google MapView inside a RelativeLayout. It feeds device locations into the map's
 * my-location layer and draws a plane marker, a line to a home marker, and a numbered route of up
 * to 16 tapped points. init must run first; the GoogleMap arrives later in an asynchronous
 * callback, and only then do mGoogleMap and isMapReady get set. Locations flow from LocationUtils
 * through onLocationChanged into setMyLocation, which pushes them to the map and moves the radius
 * circle. addMarker then accepts taps only within CIRCLE_RADIUS of that location. The host must
 * forward onResume, onPause, onDestroy and onSaveInstanceState, and onResume also starts a compass
 * that rotates the camera.
 */
package com.ws.maplibrary;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ws.maplibrary.location.LocationUtils;
import com.ws.maplibrary.model.LngLat;
import com.ws.maplibrary.utils.CompassUtils;
import com.ws.maplibrary.utils.RegionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomMapView extends RelativeLayout implements LocationListener {

    /**
     * Tag used by the LocationSource activate and deactivate logs.
     */
    private static String TAG = "CustomMapView";


    private MapView googleMv;


    private Circle googleCircle;

    /**
     * Static, so it is shared by every instance; it must be true when a location arrives for the
     * circle to be drawn, and addMarker rejects every tap while no circle exists.
     */
    public static boolean showCircle = false;
    /**
     * Used both as the circle radius and as the limit compared against LocationUtils.getDistance
     * in addMarker; setMyLocation re-applies it on every update, so a change shows on the next
     * location.
     */
    public static int CIRCLE_RADIUS = 100;

    /**
     * Last known location read in init and applied once before any live update arrives.
     */
    private Location lastLocation;
    /**
     * Listener the map hands over in LocationSource.activate; until it is set, setMyLocation only
     * stores the location.
     */
    private LocationSource.OnLocationChangedListener gLocationChangedListener;

    private Location myLocation;

    private boolean china = true;
    private boolean checkLocationChange = true;
    private boolean locationChange = true;

    private LocationUtils locationUtils;

    private GoogleMap mGoogleMap;

    /**
     * Kept parallel with lngLatList, one entry per accepted route point at the same index; every
     * method that adds or removes points changes both lists.
     */
    private List<Marker> googleMarkerList = new ArrayList<>();
    private List<LngLat> lngLatList = new ArrayList<>();
    /**
     * Shared by the tapped route and the beginFlying line, so drawing either one removes the other
     * from the map.
     */
    private Polyline googlePolyline;

    /**
     * init becomes true as soon as init() returns, while isMapReady waits for the map callback, so
     * isInit can be true while the map is still null.
     */
    private boolean init = false;
    private boolean isMapReady;

    private Marker googleTargetMarker;
    /**
     * Coordinates of the latest tap, which beginFlying uses as its target; both stay 0 until the
     * first tap.
     */
    private double googleClickLat;
    private double googleClickLog;
    private Marker googlePlaneToFlyMarker;
    private Polyline googlePlaneToFlyLine;
    private Marker googlePlaneMarker;

    /**
     * One icon per route position; because addMarker caps the route at 16 points, the index
     * markerIcons[size] stays within 0..15.
     */
    private int[] markerIcons = new int[]{
            R.drawable.icon_gcoding_start, R.drawable.icon_gcoding2, R.drawable.icon_gcoding3, R.drawable.icon_gcoding4,
            R.drawable.icon_gcoding5, R.drawable.icon_gcoding6, R.drawable.icon_gcoding7, R.drawable.icon_gcoding8,
            R.drawable.icon_gcoding9, R.drawable.icon_gcoding10, R.drawable.icon_gcoding11, R.drawable.icon_gcoding12,
            R.drawable.icon_gcoding13, R.drawable.icon_gcoding14, R.drawable.icon_gcoding15, R.drawable.icon_gcoding_end
    };

    private OnMapClickListener onMapClickListener;
    private OnMapReadyListener onMapReadyListener;
    private CompassUtils compassUtils;
    /**
     * Compass heading that last moved the camera; it starts at 0.
     */
    private float lastOrientation;

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Context context) {
        locationUtils = new LocationUtils(context);
        lastLocation = locationUtils.getLastKnownLocation();

        china = RegionUtils.isZh(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        googleMv = new MapView(context);
        // Inserting the view at index 0 draws the map beneath any other children of this layout.
        this.addView(googleMv, 0, layoutParams);

        // MapView needs its lifecycle forwarded, so onCreate runs before getMapAsync; passing null
        // means no saved state is restored.
        googleMv.onCreate(null);
        googleMv.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // Any value other than 1 selects the normal map type.
                setMapType(2);

                UiSettings uiSettings = googleMap.getUiSettings();
                //交互操作都启用
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setCompassEnabled(true);
                uiSettings.setAllGesturesEnabled(true);
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setZoomGesturesEnabled(true);
                uiSettings.setTiltGesturesEnabled(true);
                uiSettings.setRotateGesturesEnabled(true);

                uiSettings.setMapToolbarEnabled(false);

                // The map uses this custom source in place of its own location provider, and
                // setMyLocation pushes positions through the listener captured in activate.
                googleMap.setLocationSource(new LocationSource() {
                    @Override
                    public void activate(OnLocationChangedListener onLocationChangedListener) {
                        Log.i(TAG, "-LocationSource.activate-");
                        gLocationChangedListener = onLocationChangedListener;
                    }

                    @Override
                    public void deactivate() {
                        Log.i(TAG, "-LocationSource.deactivate-");
                    }
                });
                // Enabling the my-location layer makes the map call activate on the source above;
                // the Maps library throws SecurityException here if location permission is
                // missing.
                googleMap.setMyLocationEnabled(true);

                // Re-reads the location because the earlier setMyLocation in init ran before the
                // listener existed, so it could only store the value.
                Location location = locationUtils.getLastKnownLocation();
                if (location != null) {
                    setMyLocation(location);
                }
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Every tap goes to the screen's listener, or else straight to
                        // addMarker, which decides whether to keep the point.
                        googleClickLat = latLng.latitude;
                        googleClickLog = latLng.longitude;
                        if (onMapClickListener != null)
                            onMapClickListener.onMapClick(new LngLat(latLng.longitude, latLng.latitude));
                        else
                            addMarker(new LngLat(latLng.longitude, latLng.latitude));
                    }
                });
                // Set only after the setup above, so movePlane and the compass callback never
                // touch a half-configured map; the ready listener fires last.
                isMapReady = true;
                if (onMapReadyListener != null) {
                    onMapReadyListener.onMapReady();
                }
            }
        });
        locationUtils.setLocationListener(this);
        init = true;
        // Storing this as myLocation gives addMarker a reference point before the first live
        // update.
        if (lastLocation != null)
            setMyLocation(lastLocation);
        locationUtils.setLocationListener(this);
        init = true;
    }

    /**
     * Keeps the current target, zoom and tilt and changes only the bearing, to rotation + 90; for
     * example, a heading of 10 gives a bearing of 100.
     */
    public void moveCamera(float rotation) {
        CameraPosition lastCameraPosition = this.mGoogleMap.getCameraPosition();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(
                        lastCameraPosition.target, lastCameraPosition.zoom, lastCameraPosition.tilt, rotation + 90f
                )
        );
        this.mGoogleMap.moveCamera(cameraUpdate);
    }

    /**
     * Always stores the location, but forwards it and updates the circle only after the map has
     * activated the location source.
     */
    public void setMyLocation(final Location location) {
        myLocation = location;
        if (gLocationChangedListener != null) {
            gLocationChangedListener.onLocationChanged(location);

            if (showCircle) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The circle is created once, then re-centred and resized on later updates so
                // radius changes take effect.
                if (googleCircle == null)
                    googleCircle = mGoogleMap.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(CIRCLE_RADIUS)
                            .fillColor(Color.TRANSPARENT)
                            .strokeColor(Color.parseColor("#ceff0000"))
                            .strokeWidth(6));
                else {
                    googleCircle.setCenter(latLng);
                    googleCircle.setRadius(CIRCLE_RADIUS);
                }
            }
        }
    }

    /**
     * Calls made before the map is ready are ignored, and the plane marker is created lazily on
     * the first call.
     */
    public void movePlane(double longitude, double latitude, float orientation) {
        if (!isMapReady)
            return;

        LatLng latLng = new LatLng(latitude, longitude);

        if (googlePlaneMarker == null) {
            googlePlaneMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_plane_location)));
        } else {
            googlePlaneMarker.setPosition(latLng);
        }
        // Offsets the heading by the camera bearing; with a bearing of 90 and an orientation of
        // 30, the rotation is 360 - 90 - 30 = 240.
        googlePlaneMarker.setRotation(360 - this.mGoogleMap.getCameraPosition().bearing - orientation);

        // While a home marker is shown, a two-point line from it to the plane is rebuilt on every
        // call.
        if (googlePlaneToFlyMarker != null) {
            ArrayList<LatLng> lngLatList = new ArrayList<>();
            lngLatList.add(googlePlaneToFlyMarker.getPosition());
            lngLatList.add(latLng);

            if (googlePlaneToFlyLine == null) {
                googlePlaneToFlyLine = mGoogleMap.addPolyline(new PolylineOptions().addAll(lngLatList).width(10).color(Color.parseColor("#ceff0000")));
            } else {
                googlePlaneToFlyLine.setPoints(lngLatList);
            }
        }
    }

    /**
     * Adds a new, untracked marker on each call, so the clean methods never remove it; planeType 1
     * to 4 picks an icon, and any other value uses the default.
     */
    public void addPlaneMarker(double longitude, double latitude, long lasttime,int planeType) {
        int image = R.drawable.img_plane_location;
        switch (planeType) {
            case 1:
                image = R.drawable.img_plane_location1;
                break;
            case 2:
                image = R.drawable.img_plane_location2;
                break;
            case 3:
                image = R.drawable.img_plane_location3;
                break;
            case 4:
                image = R.drawable.img_plane_location4;
                break;
            default:
                image = R.drawable.img_plane_location;
                break;
        }
        // Formats lasttime as epoch milliseconds in the device's default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String markerTitle = String.format("Latitude:%s\nLongitude:%s\nTime:%s", latitude, longitude, df.format(new Date(lasttime)));
        LatLng latLng = new LatLng(latitude, longitude);
        mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(markerTitle).icon(BitmapDescriptorFactory.fromResource(image)));
    }

    private void updatePlaneMarkerTitle(Location location) {
        if (googlePlaneMarker != null) {
            LatLng latLng = googlePlaneMarker.getPosition();
            double distance = LocationUtils.getDistance(location.getLongitude(), location.getLatitude(), latLng.longitude, latLng.latitude);
            // Casting truncates the distance, so 12.9 shows as "Distance:12/m".
            googlePlaneMarker.setTitle("Distance:" + (int) distance + "/m");
        }
    }

    /**
     * 开始航行之前
     */
    public void beginFlying(double planeLog, double planeLat) {
        //清除上一次航行图标和航线
        LatLng startMarkerLatLng = new LatLng(googleClickLat, googleClickLog);
        if (googleTargetMarker != null) googleTargetMarker.remove();
        // The target comes from the last tap; LatLng takes latitude first, which is why the
        // parameter order is swapped.
        googleTargetMarker = mGoogleMap.addMarker(new MarkerOptions().position(startMarkerLatLng));

        // Replacing googlePolyline with this plane-to-target line removes any route line from the
        // map, although the route markers stay.
        ArrayList<LatLng> lngLatList = new ArrayList<>();
        lngLatList.add(new LatLng(planeLat, planeLog));
        lngLatList.add(startMarkerLatLng);
        if (googlePolyline != null) googlePolyline.remove();
        googlePolyline = mGoogleMap.addPolyline(new PolylineOptions().addAll(lngLatList).width(10).color(Color.BLUE));
    }

    /**
     * 结束航行
     */
    public void finishFlying() {
        if (googlePolyline != null) googlePolyline.remove();
        if (googleTargetMarker != null) googleTargetMarker.remove();
        // Also clears the tapped route markers and both point lists.
        cleanAllMarker();
    }

    /**
     * A point is accepted only if the route has fewer than 16 points, the circle exists,
     * myLocation is known, the point lies within CIRCLE_RADIUS and it is not a duplicate;
     * duplicates are found by comparing toString() values.
     */
    public void addMarker(LngLat lngLat) {
        boolean contentLngLat = false;
        for (LngLat lat : lngLatList)
            if (lat.toString().equals(lngLat.toString())) {
                contentLngLat = true;
                break;
            }

        // The toast is shown when 16 points are already stored, and the tap is still ignored.
        if (lngLatList.size() >= 16) {
            Toast.makeText(getContext(), R.string.marker_mix_alert, Toast.LENGTH_SHORT).show();
        }
        // only points inside the circle around the current location are accepted
        if (lngLatList.size() < 16 && googleCircle != null
                && getMyLocation() != null
                && LocationUtils.getDistance(getMyLocation().getLongitude(), getMyLocation().getLatitude(), lngLat.getLongitude(), lngLat.getLatitude()) < CIRCLE_RADIUS)
            if (!contentLngLat) {
                LatLng startMarkerLatLng = new LatLng(lngLat.getLatitude(), lngLat.getLongitude());
                MarkerOptions options = new MarkerOptions();
                options.position(startMarkerLatLng);
                // The size before adding equals the new point's index, so the third point gets
                // markerIcons[2].
                options.icon(BitmapDescriptorFactory.fromResource(markerIcons[lngLatList.size()]));
                Marker marker = mGoogleMap.addMarker(options);
                googleMarkerList.add(marker);
                lngLatList.add(lngLat);
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.color(Color.BLUE);
                polylineOptions.width(10);


                // Rebuilds the line through every marker and refreshes the icons: with 3 markers,
                // index 0 gets the start icon, index 2 the end icon and index 1 markerIcons[1],
                // while a single marker gets the end icon.
                for (int i = 0; i < googleMarkerList.size(); i++) {
                    Marker m = googleMarkerList.get(i);
                    polylineOptions.add(m.getPosition());
                    if (googleMarkerList.size() > 1 && i == 0)
                        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_start));
                    else if (googleMarkerList.size() - 1 == i)
                        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                    else
                        m.setIcon(BitmapDescriptorFactory.fromResource(markerIcons[i]));
                }

                if (googlePolyline != null) googlePolyline.remove();
                googlePolyline = mGoogleMap.addPolyline(polylineOptions);
            }
    }

    /**
     * The removed polyline reference stays in the field; later draws remove it again before
     * replacing it.
     */
    public void cleanAllMarker() {
        if (googlePolyline != null) googlePolyline.remove();

        for (Marker m : googleMarkerList)
            m.remove();
        googleMarkerList.clear();
        lngLatList.clear();
    }

    /**
     * Does nothing on an empty route; otherwise it removes the last point from both lists and
     * redraws the line, even when no points remain.
     */
    public void cleanLastMarker() {
        if (googleMarkerList.isEmpty()) return;
        Marker lastMarkerList = googleMarkerList.get(googleMarkerList.size() - 1);
        lastMarkerList.remove();
        googleMarkerList.remove(lastMarkerList);

        // Going from 3 points to 2 gives the new last point the end icon; going from 2 to 1 leaves
        // the remaining point with its start icon.
        if (googleMarkerList.size() > 1) {
            googleMarkerList.get(googleMarkerList.size() - 1).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
        }
        lngLatList.remove(lngLatList.size() - 1);

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.BLUE);
        polylineOptions.width(10);
        for (Marker m : googleMarkerList) {
            polylineOptions.add(m.getPosition());
        }

        if (googlePolyline != null) googlePolyline.remove();
        googlePolyline = mGoogleMap.addPolyline(polylineOptions);
    }

    public void showPlaneToFlyMarker(LngLat lngLat) {
        // Clears any previous home marker and line first, even when the map is not ready.
        cleanPlaneToFlyMarker();
        if (mGoogleMap == null) return; // the map is not ready yet
        LatLng startMarkerLatLng = new LatLng(lngLat.getLatitude(), lngLat.getLongitude());
        MarkerOptions options = new MarkerOptions();
        options.position(startMarkerLatLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
        googlePlaneToFlyMarker = mGoogleMap.addMarker(options);
    }

    /**
     * Nulling both fields stops movePlane from drawing the line and makes isShowPlaneToFlyMarker
     * return false.
     */
    public void cleanPlaneToFlyMarker() {
        if (googlePlaneToFlyMarker != null) googlePlaneToFlyMarker.remove();
        googlePlaneToFlyMarker = null;
        if (googlePlaneToFlyLine != null) googlePlaneToFlyLine.remove();
        googlePlaneToFlyLine = null;
    }

    // 1: satellite, anything else: normal
    public void setMapType(int mapType) {
        // The call is ignored while the map is null, so a type set before the map is ready is not
        // applied later.
        if (mapType == 1) {
            if (mGoogleMap != null)
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            if (mGoogleMap != null)
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Returns the live list, so changes made by a caller put it out of step with googleMarkerList.
     */
    public List<LngLat> getAllLngLat() {
        return lngLatList;
    }

    /**
     * A listener set here receives every tap in place of the default addMarker handling.
     */
    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    public interface OnMapClickListener {
        public void onMapClick(LngLat lngLat);
    }

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    public interface OnMapReadyListener {
        public void onMapReady();
    }


    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public Location getMyLocation() {
        return myLocation;
    }

    public boolean isShowPlaneToFlyMarker() {
        return googlePlaneToFlyMarker != null;
    }

    /**
     * 判断地图view是否初始化完成
     *
     * @return true 完成
     */
    public boolean isInit() {
        // True once init() has returned, which can be before the map is ready.
        return this.init;
    }

    public void onDestroy() {
        if (this.googleMv != null)
            this.googleMv.onDestroy();
        // Stops location updates so this view no longer receives them.
        if (this.locationUtils != null)
            locationUtils.removeLocationListener(this);
    }

    public void onResume() {
        if (this.googleMv != null)
            this.googleMv.onResume();
        // A compass listener is created on each resume after a pause, because onPause discards the
        // previous one.
        if (compassUtils == null) {
            compassUtils = new CompassUtils(getContext());
            compassUtils.setCompassLister(new CompassUtils.CompassLister() {
                @Override
                public void onOrientationChange(float event_values_0) {
                    // Small changes are ignored: with a last heading of 10, a new value of 11.5 is
                    // dropped, while 13 sets the bearing to 103 and stores 13.
                    if (Math.abs(event_values_0 - lastOrientation) > 2 && isMapReady) {
                        moveCamera(event_values_0);
                        lastOrientation = event_values_0;
                    }
                }
            });
        }
    }

    public void onPause() {
        if (this.googleMv != null)
            this.googleMv.onPause();
        if (compassUtils != null) {
            // Unbinds and drops the compass so the next onResume creates a fresh one.
            compassUtils.unbind();
            compassUtils = null;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (this.googleMv != null)
            this.googleMv.onSaveInstanceState(outState);
    }

    public void setCheckLocationChange(boolean checkLocationChange) {
        this.checkLocationChange = checkLocationChange;
    }
}
