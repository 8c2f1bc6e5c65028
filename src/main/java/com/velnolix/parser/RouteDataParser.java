/*
 * Reads a directions response and exposes the first route's overview path, that route's first
 * leg's distance and duration, and the leg's steps. The constructor selects the route, leg and
 * step array once, and every getter reads from these stored objects, so any later routes or legs
 * in the response are ignored.
 */
package com.velnolix.parser;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.velnolix.models.NavigationStepModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDataParser {

    private JSONObject route;
    private JSONObject leg;
    private JSONArray rawSteps;

    /**
     * Throws JSONException when routes, legs or steps is missing, and also when routes or legs is
     * an empty array, because get(0) is out of range.
     */
    public RouteDataParser(JSONObject response) throws JSONException {
        route = (JSONObject) response.getJSONArray("routes").get(0);
        leg   = (JSONObject) route.getJSONArray("legs").get(0);
        rawSteps = leg.getJSONArray("steps");
    }

    public List<LatLng> getPolyline() throws JSONException {
        return PolyUtil.decode(route.getJSONObject("overview_polyline").get("points").toString());
    }

    public Map<String, Object> getDistance() throws JSONException {
        Map<String, Object> distance = new HashMap<String, Object>();
        JSONObject distanceObject = leg.getJSONObject("distance");
        distance.put("text", distanceObject.getString("text"));
        // The map holds text as a String and value as an Integer, so callers reading from the
        // Object map must cast.
        distance.put("value", distanceObject.getInt("value"));
        return distance;
    }

    public Map<String, Object> getDuration() throws JSONException {
        Map<String, Object> duration = new HashMap<String, Object>();
        JSONObject durationObject = leg.getJSONObject("duration");
        duration.put("text", durationObject.getString("text"));
        duration.put("value", durationObject.getInt("value"));
        return duration;
    }

    public List<NavigationStepModel> getSteps() throws JSONException {

        List<NavigationStepModel> steps = new ArrayList<NavigationStepModel>();

        for ( int i = 0; i < rawSteps.length(); i++ ) {
            steps.add(new NavigationStepModel(rawSteps.getJSONObject(i)));
        }

        return steps;
    }

    public List<List<LatLng>> getStepsPolylines() throws JSONException {

        List<List<LatLng>> polylines = new ArrayList<List<LatLng>>();
        // Rebuilds the step models on every call and then decodes each step's own polyline, giving
        // one coordinate list per step in the same order as getSteps.
        List<NavigationStepModel> steps = getSteps();

        for ( NavigationStepModel step : steps ) {
            List<LatLng> polyline = PolyUtil.decode(step.getPolyline());
            polylines.add(polyline);
        }
        return polylines;
    }

}
