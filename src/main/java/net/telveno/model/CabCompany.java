/*
 * Pairs a company's name with its telephone number as two strings that are stored and returned
 * unchanged, with no checks; both are null until set.
 */
package net.telveno.model;

/**
 * A local cab company offered when no taxi of the app is free: its name and telephone number.
 */
public class CabCompany
{
    String name;
    String phoneNumber;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
}
