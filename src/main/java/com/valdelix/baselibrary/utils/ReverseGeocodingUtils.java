package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import java.util.List;
import java.util.Locale;

/**
 * The country a position lies in, from the phone's geocoder.
 */
public class ReverseGeocodingUtils {
    /** Null when the geocoder is missing or knows no country there. */
    public static Country getCountry(Context context, Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context, Locale.ENGLISH).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty() || list.get(0).getCountryCode() == null) {
                return null;
            }
            return new Country(list.get(0).getCountryCode(), list.get(0).getCountryName());
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }
}
