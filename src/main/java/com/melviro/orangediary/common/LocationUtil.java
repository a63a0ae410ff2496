/*
 * Turns the device's most recent cached position into a readable place name. It picks the newest
 * fix across every provider and asks the Geocoder for one address in the Chinese locale. It
 * prefers that address's first formatted line and otherwise builds a name from its administrative
 * parts. A missing permission or a geocoder I/O error ends in an empty string.
 */
package com.melviro.orangediary.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Place name of the current position. Runs on a background thread, so it only reads the last
 * known fix and may block on the Geocoder.
 */
public class LocationUtil {

    /**
     * The Chinese place name of the newest last known location, or "" when there is no
     * permission, no fix or no address.
     */
    public static String getCNBylocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return "";
            }
            Location best = null;
            // Every provider is asked, not only enabled ones. The fix with the latest getTime
            // wins, so an older fix from one provider loses to a fresher one from another.
            for (String provider : lm.getAllProviders()) {
                Location loc = lm.getLastKnownLocation(provider);
                if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                    best = loc;
                }
            }
            if (best == null) {
                return "";
            }
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
                return address.getAddressLine(0);
            }
            // Province, city, district and place, e.g. "北京市朝阳区..."
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{address.getAdminArea(), address.getLocality(),
                    address.getSubLocality(), address.getFeatureName()}) {
                // A part already contained in the text is skipped, so a city whose name equals its
                // province appears only once.
                if (part != null && sb.indexOf(part) < 0) {
                    sb.append(part);
                }
            }
            return sb.toString();
        } catch (SecurityException | IOException e) {
            return "";
        }
    }
}
