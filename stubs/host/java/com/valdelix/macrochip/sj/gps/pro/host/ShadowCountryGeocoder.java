// Stand-in for the phone's geocoding service (a server that cannot be had here): a Robolectric
// shadow of Geocoder that names the country a position lies in, from a small table of countries'
// bounding boxes.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Reverse geocoding to the country only: code and name, or nothing outside the table. */
@Implements(Geocoder.class)
public class ShadowCountryGeocoder {
    /** Code, name, south, west, north, east. */
    private static final Object[][] COUNTRIES = {
            {"CN", "China", 18.0, 73.5, 53.6, 135.1},
            {"US", "United States", 24.5, -125.0, 49.4, -66.9},
            {"JP", "Japan", 24.0, 122.9, 45.6, 145.8},
            {"DE", "Germany", 47.3, 5.9, 55.1, 15.0},
            {"GB", "United Kingdom", 49.9, -8.2, 60.9, 1.8},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] c : COUNTRIES) {
            if (found.size() < maxResults && latitude >= (double) c[2] && longitude >= (double) c[3]
                    && latitude <= (double) c[4] && longitude <= (double) c[5]) {
                Address address = new Address(Locale.ENGLISH);
                address.setCountryCode((String) c[0]);
                address.setCountryName((String) c[1]);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                found.add(address);
            }
        }
        return found;
    }
}
