/*
 * Describes one step of a directions route: its distance and duration as both display text and an
 * integer value, an instruction string, start and end coordinates, and an encoded polyline. The
 * JSONObject constructor reads these from the nested objects of a step. RouteDataParser.getSteps
 * builds one instance per step, and getStepsPolylines decodes each stored polyline string.
 */
package com.velnolix.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationStepModel implements Serializable {

    private static final long serialVersionUID = 1L;

	@JsonProperty("text_distance")
	private String textDistance;

	@JsonProperty("text_duration")
	private String textDuration;

	/**
	 * realDistance and realDuration take the integer value field of the nested object, while
	 * textDistance and textDuration take its paired text field.
	 */
	@JsonProperty("real_distance")
	private int realDistance;

	@JsonProperty("real_duration")
	private int realDuration;

	@JsonProperty("instruction")
	private String instruction;

	@JsonProperty("start_location")
    private LatLng startLocation;

	@JsonProperty("end_location")
    private LatLng endLocation;

	@JsonProperty("polyline")
	private String polyline;

	public NavigationStepModel() { }

	/**
	 * Each block runs only when its key exists, but inside it the nested keys value, text, lat,
	 * lng and points are required. For example, a distance object without value throws
	 * JSONException, and the whole step fails to build.
	 */
	public NavigationStepModel(JSONObject data) throws JSONException {

		if ( data.has("distance") ) {
			JSONObject distance = data.getJSONObject("distance");
			this.setRealDistance(distance.getInt("value"));
			this.setTextDistance(distance.getString("text"));
		}

		if ( data.has("duration") ) {
			JSONObject duration = data.getJSONObject("duration");
			this.setRealDuration(duration.getInt("value"));
			this.setTextDuration(duration.getString("text"));
		}

		// The instruction is stored as given under html_instructions, markup included, with
		// nothing stripped.
		if ( data.has("html_instructions") ) {
			this.setInstruction(data.getString("html_instructions"));
		}

		if ( data.has("start_location") ) {
			JSONObject start_location = data.getJSONObject("start_location");
			// The two doubles are wrapped in a new LatLng, so a start_location of lat 1.5 and lng
			// 2.0 becomes LatLng(1.5, 2.0).
			this.setStartLocation(start_location.getDouble("lat"), start_location.getDouble("lng"));
		}

		if ( data.has("end_location") ) {
			JSONObject end_location = data.getJSONObject("end_location");
			this.setEndLocation(end_location.getDouble("lat"), end_location.getDouble("lng"));
		}

		// Only the encoded points string is kept. Decoding it into coordinates is left to callers
		// such as RouteDataParser.getStepsPolylines.
		if ( data.has("polyline") ) {
			this.setPolyline(data.getJSONObject("polyline"));
		}

	}

	public void setRealDistance(int realDistance) {
		this.realDistance = realDistance;
	}

	public void setTextDistance(String textDistance) {
		this.textDistance = textDistance;
	}

	public void setRealDuration(int realDuration) {
		this.realDuration = realDuration;
	}

	public void setTextDuration(String textDuration) {
		this.textDuration= textDuration;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public void setStartLocation(double latitude, double longitude) {
		this.startLocation = new LatLng(latitude, longitude);
	}

	public void setEndLocation(double latitude, double longitude) {
		this.endLocation = new LatLng(latitude, longitude);
	}

	/**
	 * Takes the whole polyline object and pulls out its points key. If the step had no polyline
	 * key, this is never called and getPolyline returns null.
	 */
	public void setPolyline(JSONObject data) throws JSONException {
		this.polyline = data.getString("points");
	}

	public String getTextDistance() {
		return this.textDistance;
	}

	public String getTextDuration() {
		return this.textDuration;
	}

	public int getRealDistance() {
		return this.realDistance;
	}

	public int getRealDuration() {
		return this.realDuration;
	}

	public String getInstruction() {
		return this.instruction;
	}

	public LatLng getStartLocation() {
		return this.startLocation;
	}

	public LatLng getEndLocation() {
		return this.endLocation;
	}

	public String getPolyline() {
		return this.polyline;
	}
}
