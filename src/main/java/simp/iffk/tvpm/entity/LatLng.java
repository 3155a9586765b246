package simp.iffk.tvpm.entity;

/**
 * Plain holder for a coordinate pair, with no range checks.
 */
public class LatLng {
// latitude and longitude
    public double latitude;
    public double longitude;
}
