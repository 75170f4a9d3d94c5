/*
 * Holds five strings that describe the rider's phone and app setup, each stored and returned
 * unchanged with no validation, and null until set.
 */
package net.telveno.model;

/**
 * The rider's row of the config table: phone number, group name, app name and id, status.
 */
public class PhoneConfig
{
    String number;
    String name;
    String appName;
    String appId;
    /**
     * Kept as free text; this class does not limit which status values are allowed.
     */
    String status;

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
