package com.mitario.baseapp.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The ip-api record as read from the service, or filled field by field from a scraped page. Its
 * toString() is JSON that Gson reads back as a Country.
 */
public class CountryIpApi extends Country {

    public CountryIpApi() {
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * A record filled from a page has no status of its own: it is written as "success" once a
     * country code was found, and "fail" otherwise.
     */
    @Override
    public String toString() {
        // The tree includes the inherited fields, and null ones are omitted.
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        // A status read from the service is kept as it is. For a page record, a country code of
        // "US" gives "success".
        if (status == null) {
            json.addProperty("status", countryCode != null ? "success" : "fail");
        }
        return json.toString();
    }
}
