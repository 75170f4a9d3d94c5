/*
 * Holds one advance booking that travels between screens as a Parcel. writeToParcel flattens the
 * twelve fields in a fixed order, and CREATOR rebuilds them through the private Parcel
 * constructor, which reads them back in the same order. The rest is getters and setters with no
 * checks, so any String may be null and any number 0.
 */
package net.telveno.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An advance booking. It is Parcelable because the bookings list hands it to the edit screen in
 * an Intent.
 */
public class Booking implements Parcelable
{
    String app;
    String uuid;
    String pickupAddress;
    double latitude;
    double longitude;
    /**
     * Stored and parcelled as a long exactly as given; nothing here fixes its unit.
     */
    long requestTime;
    boolean executive;
    String passengers;
    String comment;
    String pickupAirport;
    String dropoffAdress;
    String dropoffAirport;

    /**
     * Empty booking for callers to fill through the setters; every String starts null and every
     * number 0.
     */
    public Booking()
    {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel carries no field
     * names, so reordering only one side shifts every later value into the wrong field.
     */
    private Booking(Parcel in)
    {
        app = in.readString();
        uuid = in.readString();
        pickupAddress = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        requestTime = in.readLong();
        // Any value other than 1 reads as false, matching the 1 or 0 that writeToParcel writes.
        executive = in.readInt() == 1;
        passengers = in.readString();
        comment = in.readString();
        pickupAirport = in.readString();
        dropoffAdress = in.readString();
        dropoffAirport = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(app);
        out.writeString(uuid);
        // A null String is written as null and read back as null, so unset fields survive the
        // round trip.
        out.writeString(pickupAddress);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeLong(requestTime);
        out.writeInt(executive ? 1 : 0);
        out.writeString(passengers);
        out.writeString(comment);
        out.writeString(pickupAirport);
        out.writeString(dropoffAdress);
        out.writeString(dropoffAirport);
    }

    @Override
    public int describeContents()
    {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks this static field up by the name CREATOR when it unparcels a Booking, so the
     * name must stay.
     */
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>()
    {
        public Booking createFromParcel(Parcel in)
        {
            return new Booking(in);
        }

        // Returns an array of nulls of the given size for the framework to fill.
        public Booking[] newArray(int size)
        {
            return new Booking[size];
        }
    };

    public String getApp()
    {
        return app;
    }

    public void setApp(String app)
    {
        this.app = app;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getPickupAddress()
    {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress)
    {
        this.pickupAddress = pickupAddress;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public long getRequestTime()
    {
        return requestTime;
    }

    public void setRequestTime(long requestTime)
    {
        this.requestTime = requestTime;
    }

    public boolean isExecutive()
    {
        return executive;
    }

    public void setExecutive(boolean executive)
    {
        this.executive = executive;
    }

    public String getPassengers()
    {
        return passengers;
    }

    public void setPassengers(String passengers)
    {
        this.passengers = passengers;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getPickupAirport()
    {
        return pickupAirport;
    }

    public void setPickupAirport(String pickupAirport)
    {
        this.pickupAirport = pickupAirport;
    }

    public String getDropoffAdress()
    {
        return dropoffAdress;
    }

    public void setDropoffAdress(String dropoffAdress)
    {
        this.dropoffAdress = dropoffAdress;
    }

    public String getDropoffAirport()
    {
        return dropoffAirport;
    }

    public void setDropoffAirport(String dropoffAirport)
    {
        this.dropoffAirport = dropoffAirport;
    }
}
