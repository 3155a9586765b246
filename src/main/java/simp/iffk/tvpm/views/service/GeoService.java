package simp.iffk.tvpm.views.service;

import android.location.Location;

public class GeoService {

    /**
     * Straight-line distance between the two points, in metres.
     */
    public double findDistance(Location from, Location to) {
        return from.distanceTo(to);
    }
}
