/*
 * Serializable holder for four string lists, villName, villCode, loanName and loanCode, that
 * OnlineDataReader reads from a file and writes back; each getter returns the stored list itself.
 */
package com.user.grower_enquiry;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineData implements Serializable {

    /**
     * Kept fixed so files written by this class stay readable while its fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private ArrayList<String> villName;
    private ArrayList<String> villCode;
    private ArrayList<String> loanName;
    private ArrayList<String> loanCode;

    public ArrayList<String> getVillName() {
        return villName;
    }

    public void setVillName(ArrayList<String> villName) {
        this.villName = villName;
    }

    public ArrayList<String> getVillCode() {
        return villCode;
    }

    public void setVillCode(ArrayList<String> villCode) {
        this.villCode = villCode;
    }

    public ArrayList<String> getLoanName() {
        return loanName;
    }

    public void setLoanName(ArrayList<String> loanName) {
        this.loanName = loanName;
    }

    public ArrayList<String> getLoanCode() {
        return loanCode;
    }

    public void setLoanCode(ArrayList<String> loanCode) {
        this.loanCode = loanCode;
    }
}
