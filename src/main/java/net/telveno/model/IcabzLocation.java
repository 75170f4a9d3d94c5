/*
 * Holds a mutable pair of coordinates set through plain setters. Because both start at 0, an unset
 * point cannot be told apart from one at latitude 0, longitude 0.
 */
package net.telveno.model;

/**
 * A point as the app stores it: latitude and longitude, both 0 until set.
 */
public class IcabzLocation
{
    double latitude;
    double longitude;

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
}
