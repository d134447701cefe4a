/*
 * Converts a Location to and from "latitude,longitude" text.
 */
package teldevel.com.booklet.helpers;

import android.location.Location;

public class LocationHelper {
    public static String getStringLocation(Location location) {
        // %s formats each double with Double.toString, so the text always uses '.' and parses back
        // in getObjectLocation.
        return String.format("%s,%s",location.getLatitude(),location.getLongitude());

    }

    public static Location getObjectLocation(String location) {
        // Expects at least two numeric parts; only latitude and longitude are set on the result.
        String[] locationArray = location.split(",");
        Location calcLocation = new Location("");
        calcLocation.setLatitude(Double.valueOf(locationArray[0]));
        calcLocation.setLongitude(Double.valueOf(locationArray[1]));

        return  calcLocation;

    }
}
