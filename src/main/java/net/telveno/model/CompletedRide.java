/*
 * Holds a finished ride as the strings the server sent: driving distance, fare, request time and
 * taxi id. Utils.jsonToCompletedRide fills it through the setters.
 */
package net.telveno.model;

public class CompletedRide
{
    /**
     * Fields are package-private, so other classes in this package can also read and write them
     * directly.
     */
    String drivingdistance;
    String fare;
    String requestTime;

    public String getDrivingdistance()
    {
        return drivingdistance;
    }

    public void setDrivingdistance(String drivingdistance)
    {
        this.drivingdistance = drivingdistance;
    }

    public String getFare()
    {
        return fare;
    }

    public void setFare(String fare)
    {
        this.fare = fare;
    }

    public String getTaxiUUID()
    {
        return taxiUUID;
    }

    public void setTaxiUUID(String taxiUUID)
    {
        this.taxiUUID = taxiUUID;
    }

    String taxiUUID;

    public String getRequestTime()
    {
        return requestTime;
    }

    public void setRequestTime(String requestTime)
    {
        this.requestTime = requestTime;
    }

}
