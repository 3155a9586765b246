/*
 * Describes one theatre and lets lists of theatres travel in Intents as Parcelables, written and
 * read field by field in one fixed order. Identity rests on the id alone: equals and hashCode look
 * only at it, so contains, indexOf and hash-based collections match theatres whatever their other
 * fields hold. distance starts null and goes through writeValue, so that null survives parcelling.
 */
package simp.iffk.tvpm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * A festival theatre; location is "lat,lng". Two theatres are equal when their ids are, so a
 * Theatre built from an id alone finds the full one in a list.
 */
public class Theatre extends IFFKEntity implements Parcelable {
    private String name;
    private String location;
    private String address;
    private String image;
    // kilometres from the device, set on the near-to-you screen
    private Double distance;

    /**
     * Leaves location, address, image and distance null; the id is what equality uses.
     */
    public Theatre(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public Map<String, Object> toMap() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(location);
        dest.writeString(address);
        dest.writeString(image);
        // writeValue keeps a null distance, which readValue below returns as null.
        dest.writeValue(distance);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Theatre> CREATOR = new Parcelable.Creator<Theatre>() {
        @Override
        public Theatre createFromParcel(Parcel in) {
            return new Theatre(in);
        }

        @Override
        public Theatre[] newArray(int size) {
            return new Theatre[size];
        }
    };

    protected Theatre(Parcel in) {
        id = in.readString();
        name = in.readString();
        location = in.readString();
        address = in.readString();
        image = in.readString();
        distance = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Exact class check, so an instance of a subclass never equals a Theatre.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Theatre other = (Theatre) obj;
        // Two theatres with null ids count as equal.
        return id == null ? other.id == null : id.equals(other.id);
    }
}
