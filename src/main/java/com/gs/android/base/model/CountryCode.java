/*
 * Holds one country-code entry as parsed by Gson, with the JSON field country_id mapped onto
 * countryId, while cname and id use their own names as keys.
 */
package com.gs.android.base.model;

import com.google.gson.annotations.SerializedName;

public class CountryCode {
    private String cname;
    @SerializedName("country_id")
    private String countryId;
    private int id;

    public String getCname() {
        return cname;
    }

    public String getCountryId() {
        return countryId;
    }

    public int getId() {
        return id;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
