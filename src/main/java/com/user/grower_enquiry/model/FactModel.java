/*
 * Holds one factory's code and name as public fields with matching getters and setters; the empty
 * constructor leaves both null for setting later.
 */
package com.user.grower_enquiry.model;

public class FactModel {
    public String factcode ;
    public String factname ;

    public FactModel(String factcode, String factname) {
        this.factcode = factcode;
        this.factname = factname;
    }

    public FactModel() {
    }

    public String getFactcode() {
        return factcode;
    }

    public void setFactcode(String factcode) {
        this.factcode = factcode;
    }

    public String getFactname() {
        return factname;
    }

    public void setFactname(String factname) {
        this.factname = factname;
    }
}
