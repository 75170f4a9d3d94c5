/*
 * Holds one taxi's appearance, registration, position, status and black-cab flag as plain fields
 * with getters and setters. Nothing is validated: strings stay null, numbers stay 0 and the flag
 * stays false until a setter runs.
 */
package net.telveno.model;

/**
 * The taxi of the current ride, filled by Utils.jsonToTaxi. therein is the time to the pickup in
 * seconds.
 */
public class Taxi
{
    String color;
    String make;
    String regNumber;
    /**
     * Both coordinates start at 0, so a taxi whose position was never set sits at latitude 0,
     * longitude 0.
     */
    double latitude;
    double longitude;
    int therein;
    /**
     * Free text as received; this class does not restrict its values.
     */
    String status;
    boolean blackCab;

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getMake()
    {
        return make;
    }

    public void setMake(String make)
    {
        this.make = make;
    }

    public String getRegNumber()
    {
        return regNumber;
    }

    public void setRegNumber(String regNumber)
    {
        this.regNumber = regNumber;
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

    public int getTherein()
    {
        return therein;
    }

    public void setTherein(int therein)
    {
        this.therein = therein;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public boolean isBlackCab()
    {
        return blackCab;
    }

    public void setBlackCab(boolean blackCab)
    {
        this.blackCab = blackCab;
    }
}
