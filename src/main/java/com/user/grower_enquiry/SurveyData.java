/*
 * Holds a list of survey plots in Serializable form, one ArrayList of strings per column. Index n
 * in every list describes the same plot, so all lists must keep the same length and order. Each
 * getter returns the stored list itself and each setter keeps the caller's list as given, so
 * changes made through either side show in both.
 */
package com.user.grower_enquiry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The survey rows that SurveyNew parsed, kept across a configuration change: one list a column,
 * index n in each holding the n-th plot.
 */
public class SurveyData implements Serializable {

    /**
     * A fixed id keeps an instance stored by the same class readable after recompiling it
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A list that was never set stays null, and it is serialized as null.
     */
    private ArrayList<String> vtype;
    private ArrayList<String> village;
    private ArrayList<String> vr_name;
    private ArrayList<String> vc_name;
    /**
     * The four per-plot text values east, west, north and south are kept as received.
     */
    private ArrayList<String> east;
    private ArrayList<String> west;
    private ArrayList<String> north;
    private ArrayList<String> south;
    private ArrayList<String> srno;
    /**
     * Corner coordinates are kept as text, one list per corner and axis. A nelat entry pairs with
     * the nelong entry at the same index.
     */
    private ArrayList<String> nelat;
    private ArrayList<String> nelong;
    private ArrayList<String> selat;
    private ArrayList<String> selong;
    private ArrayList<String> nwlat;
    private ArrayList<String> nwlong;
    private ArrayList<String> swlat;
    private ArrayList<String> swlong;
    /**
     * These per-plot columns are kept as text; nothing here converts them to numbers.
     */
    private ArrayList<String> pedi;
    private ArrayList<String> plant;
    private ArrayList<String> area;
    private ArrayList<String> plotSerial;
    /**
     * Last column. Like the others, it must be filled for every plot to keep the lists aligned.
     */
    private ArrayList<String> gpsSurvey;

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getVtype() {
        return vtype;
    }

    /**
     * Stores the reference, so the caller's later edits show here.
     */
    public void setVtype(ArrayList<String> vtype) {
        this.vtype = vtype;
    }

    public ArrayList<String> getVillage() {
        return village;
    }

    public void setVillage(ArrayList<String> village) {
        this.village = village;
    }

    public ArrayList<String> getVr_name() {
        return vr_name;
    }

    public void setVr_name(ArrayList<String> vr_name) {
        this.vr_name = vr_name;
    }

    public ArrayList<String> getVc_name() {
        return vc_name;
    }

    public void setVc_name(ArrayList<String> vc_name) {
        this.vc_name = vc_name;
    }

    public ArrayList<String> getEast() {
        return east;
    }

    public void setEast(ArrayList<String> east) {
        this.east = east;
    }

    public ArrayList<String> getWest() {
        return west;
    }

    public void setWest(ArrayList<String> west) {
        this.west = west;
    }

    public ArrayList<String> getNorth() {
        return north;
    }

    public void setNorth(ArrayList<String> north) {
        this.north = north;
    }

    public ArrayList<String> getSouth() {
        return south;
    }

    public void setSouth(ArrayList<String> south) {
        this.south = south;
    }

    public ArrayList<String> getSrno() {
        return srno;
    }

    public void setSrno(ArrayList<String> srno) {
        this.srno = srno;
    }

    public ArrayList<String> getNelat() {
        return nelat;
    }

    public void setNelat(ArrayList<String> nelat) {
        this.nelat = nelat;
    }

    public ArrayList<String> getNelong() {
        return nelong;
    }

    public void setNelong(ArrayList<String> nelong) {
        this.nelong = nelong;
    }

    public ArrayList<String> getSelat() {
        return selat;
    }

    public void setSelat(ArrayList<String> selat) {
        this.selat = selat;
    }

    public ArrayList<String> getSelong() {
        return selong;
    }

    public void setSelong(ArrayList<String> selong) {
        this.selong = selong;
    }

    public ArrayList<String> getNwlat() {
        return nwlat;
    }

    public void setNwlat(ArrayList<String> nwlat) {
        this.nwlat = nwlat;
    }

    public ArrayList<String> getNwlong() {
        return nwlong;
    }

    public void setNwlong(ArrayList<String> nwlong) {
        this.nwlong = nwlong;
    }

    public ArrayList<String> getSwlat() {
        return swlat;
    }

    public void setSwlat(ArrayList<String> swlat) {
        this.swlat = swlat;
    }

    public ArrayList<String> getSwlong() {
        return swlong;
    }

    public void setSwlong(ArrayList<String> swlong) {
        this.swlong = swlong;
    }

    public ArrayList<String> getPedi() {
        return pedi;
    }

    public void setPedi(ArrayList<String> pedi) {
        this.pedi = pedi;
    }

    public ArrayList<String> getPlant() {
        return plant;
    }

    public void setPlant(ArrayList<String> plant) {
        this.plant = plant;
    }

    public ArrayList<String> getArea() {
        return area;
    }

    public void setArea(ArrayList<String> area) {
        this.area = area;
    }

    public ArrayList<String> getPlotSerial() {
        return plotSerial;
    }

    public void setPlotSerial(ArrayList<String> plotSerial) {
        this.plotSerial = plotSerial;
    }

    public ArrayList<String> getGpsSurvey() {
        return gpsSurvey;
    }

    public void setGpsSurvey(ArrayList<String> gpsSurvey) {
        this.gpsSurvey = gpsSurvey;
    }
}
