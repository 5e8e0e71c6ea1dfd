package com.mitario.baseapp.api;

import com.google.gson.Gson;

/**
 * Location of the device as one ip-api style record. Only a status of "success" means the
 * record can be trusted.
 */
public class Country {

    /**
     * Protected so CountryIpApi can fill them. The names are the JSON member names Gson maps by
     * default.
     */
    protected String status;
    protected String country;
    protected String countryCode;
    protected String region;
    protected String city;

    public Country() {
    }

    public String getStatus() {
        return status;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegion() {
        return region;
    }

    /**
     * The record as JSON, in the same shape Gson reads it.
     */
    @Override
    public String toString() {
        // Gson leaves null fields out by default.
        return new Gson().toJson(this);
    }
}
