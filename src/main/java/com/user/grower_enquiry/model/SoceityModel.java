package com.user.grower_enquiry.model;

/**
 * Society entry with a code and a display name, as the society spinner shows it.
 */
public class SoceityModel {
    public String socCode ;
    public String socName ;

    public SoceityModel(String socCode, String socName) {
        this.socCode = socCode;
        this.socName = socName;
    }

    public String getSocCode() {
        return socCode;
    }

    public String getSocName() {
        return socName;
    }
}
