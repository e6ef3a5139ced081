/*
 * Serializable holder for a plot's four corner points, northwest, northeast, southeast and
 * southwest, each stored as latitude and longitude strings with a getter and setter.
 */
package com.user.grower_enquiry;

import java.io.Serializable;

public class PlotLatLng implements Serializable {

	/**
	 * Fixed at 1 so that instances serialized earlier still deserialize after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Coordinates are kept as plain strings; nothing here parses or range-checks them, so any
	 * value, null included, is stored as given.
	 */
	private String nw_lat;

	public String getNw_lat() {
		return nw_lat;
	}

	public void setNw_lat(String nw_lat) {
		this.nw_lat = nw_lat;
	}

	public String getNw_lng() {
		return nw_lng;
	}

	public void setNw_lng(String nw_lng) {
		this.nw_lng = nw_lng;
	}

	private String nw_lng;
	private String ne_lat;

	public String getNe_lat() {
		return ne_lat;
	}

	public void setNe_lat(String ne_lat) {
		this.ne_lat = ne_lat;
	}

	public String getNe_lng() {
		return ne_lng;
	}

	public void setNe_lng(String ne_lng) {
		this.ne_lng = ne_lng;
	}

	private String ne_lng;
	private String se_lat;

	public String getSe_lat() {
		return se_lat;
	}

	public void setSe_lat(String se_lat) {
		this.se_lat = se_lat;
	}

	public String getSe_lng() {
		return se_lng;
	}

	public void setSe_lng(String se_lng) {
		this.se_lng = se_lng;
	}

	private String se_lng;
	private String sw_lat;

	public String getSw_lat() {
		return sw_lat;
	}

	public void setSw_lat(String sw_lat) {
		this.sw_lat = sw_lat;
	}

	public String getSw_lng() {
		return sw_lng;
	}

	public void setSw_lng(String sw_lng) {
		this.sw_lng = sw_lng;
	}

	private String sw_lng;
}
