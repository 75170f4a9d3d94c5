/*
 * Holds one stored address with its area, coordinates and a home flag, and builds the display
 * label from the address and area. Only address and area decide equals and hashCode, so the same
 * place with other coordinates or another home flag counts as a duplicate in sets and maps.
 */
package net.telveno.model;

import android.text.TextUtils;

/**
 * An address with its area and coordinates, as stored in the pickup and drop-off tables. Two
 * addresses are equal when their address and area are.
 */
public class FullAddress
{
    String address = "";
    String area = "";
    double latitude;
    double longitude;
    boolean home;

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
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

    public boolean isHome()
    {
        return home;
    }

    public void setHome(boolean home)
    {
        this.home = home;
    }

    /**
     * "address, area", or the address alone when the area is empty: the label the screens show.
     */
    public String getFullAddressString()
    {
        // TextUtils.isEmpty is also true for null, so a null area gives the address alone as well.
        if (TextUtils.isEmpty(area))
        {
            return address;
        }
        return address + ", " + area;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FullAddress))
        {
            return false;
        }
        FullAddress other = (FullAddress) o;
        // TextUtils.equals treats two nulls as equal, but null and an empty string as different.
        return TextUtils.equals(address, other.address) && TextUtils.equals(area, other.area);
    }

    @Override
    public int hashCode()
    {
        // A null part hashes as 0, so hashCode stays in step with the null-tolerant equals.
        return (address == null ? 0 : address.hashCode()) * 31 + (area == null ? 0 : area.hashCode());
    }
}
