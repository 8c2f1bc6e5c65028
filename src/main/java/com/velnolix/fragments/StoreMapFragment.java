/*
 * Shows one store on a map, asks a directions service for a route from the current location to
 * that store, draws the route and then follows the user's location during navigation. onCreate
 * reads the store and a route-wanted flag from the arguments, onViewCreated creates or reuses a
 * child map fragment, and onMapReady places the store marker, wires the buttons and sends any
 * pending route request. The asynchronous route reply replaces the parsed steps, the estimates and
 * the drawn line. Location updates in onLocationChanged then drive re-routing and the navigation
 * camera. Boolean flags shared by these callbacks decide when a route is requested, when
 * navigation may start and when camera following waits.
 */
package com.velnolix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.config.Config;
import com.velnolix.dialog.ActionDialog;
import com.velnolix.helpers.MyFragmentBroadcaster;
import com.velnolix.http.RestServer;
import com.velnolix.models.NavigationStepModel;
import com.velnolix.models.StoreModel;
import com.velnolix.parser.RouteDataParser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives click, marker, dialog, location and map-ready callbacks; button listeners
 * are set only in onMapReady, so no click can reach animateCamera before googleMap exists.
 */
public class StoreMapFragment extends Fragment implements View.OnClickListener, GoogleMap.OnMarkerClickListener,
		ActionDialog.OnDialogConfirmListener, LocationListener, OnMapReadyCallback {

	public static final String TAG_STORE_MAP_FRAGMENT = "storeMapFragment";
	/**
	 * Dialog tags passed to showActionDialog; onDialogConfirm matches TAG_NO_LOCATION_SERVICE and
	 * TAG_ACTIVATE_GPS to open location settings, while the other tags fall to its default branch
	 * and only dismiss.
	 */
	private static final String TAG_NO_CURRENT_LOCATION = "no_current_location";
	private static final String TAG_ACTIVATE_GPS = "activate_gps";
	private static final String TAG_NO_LOCATION_SERVICE = "no_location_service";
	private static final String TAG_LOCATION_UPDATE_PROGRESS = "location_update_progress";

	private View mLayout;
	private Activity mActivity;
	private MyFragmentBroadcaster mFragmentChange;

	/**
	 * Both lists are replaced on every parsed route reply; polylineSteps holds one point list per
	 * step and is indexed by stepIndex.
	 */
	private List<NavigationStepModel> navigationSteps;
	private List<List<LatLng>> polylineSteps;

	private StoreModel store;
	private Button routeButton, myLocationButton, startNavigationButton,
			stopNavigationButton;
	private LocationManager locationManager;
	/**
	 * Seeded from MainActivity in onCreate and replaced by onLocationChanged; it can be null,
	 * which the route request and the my-location button check first.
	 */
	private Location myLocation;
	private GoogleMap googleMap;
	private Polyline routeLine;
	private TextView estimateDistance, estimateDuration;
	private LatLng storePosition;
	/**
	 * routeIsRequested makes onMapReady and the session callback request a route; isRouted stops
	 * onMapReady from asking again; locationIsLocked turns true on the first location update and
	 * gates startNavigation; pendingUpdateNavigation holds camera following back while a re-route
	 * is under way.
	 */
	private boolean navigationIsStarted = false, sessionIsOpen = false,
			routeIsRequested = false, isRouted = false,
			locationIsLocked = false, pendingUpdateNavigation = true;
	/**
	 * Index of the route step the user is on; reset to 0 for each new route and kept in range by
	 * updateNavigationState.
	 */
	private int stepIndex = 0;

	private SupportMapFragment mapFragment;
	private GoogleMapOptions mapOptions;
	
	private final static String TAG_DIALOG_LOGIN = "login";
	private UiLifecycleHelper uiHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement MyFragmentBroadcaster; a failed cast is rethrown as
			// ClassCastException, so attaching to any other activity fails at once.
			mFragmentChange = (MyFragmentBroadcaster) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity
					+ "must implement Fragment change Listener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity = getActivity();
		// The host must also be a MainActivity; its last known location gives the route an origin
		// before any update arrives.
		myLocation = ((MainActivity) getActivity()).getMyLocation();
		locationManager = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);
		// The helper needs this onCreate call and the forwarded resume, pause, stop, destroy, save
		// and activity-result calls further down.
		uiHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
		uiHelper.onCreate(savedInstanceState);
		// get arguments
		Bundle bundle = getArguments();
		// A "data" argument is needed: the title below, the camera in onViewCreated and the marker
		// in onMapReady all read store.
		if (bundle != null) {
			if(bundle.containsKey("data")){
				store = (StoreModel) bundle.getSerializable("data");
				storePosition = new LatLng(store.getLattitude(), store.getLongitude());
			}
			if(bundle.containsKey("routeIsRequested")){
				routeIsRequested = bundle.getBoolean("routeIsRequested");
			}
		}
		getActivity().setTitle(store.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mLayout = inflater.inflate(R.layout.fragment_store_map, container, false);
		return mLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// find views by id
		estimateDistance = (TextView) mLayout.findViewById(R.id.route_distance);
		estimateDuration = (TextView) mLayout.findViewById(R.id.route_duration);
		startNavigationButton = (Button) mLayout
				.findViewById(R.id.start_navigation_button);
		stopNavigationButton = (Button) mLayout
				.findViewById(R.id.stop_navigation_button);
		routeButton = (Button) mLayout.findViewById(R.id.route_button);
		myLocationButton = (Button) mLayout.findViewById(R.id.my_location_button);
		// create map
		FragmentManager fm = getChildFragmentManager();
	    // After recreation the child map fragment is found again and reused, so a second map is
	    // only created and committed when none exists; mapOptions only affect a new instance.
	    mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.store_map_frame);
	    // Starts centered on the store at zoom 17 with no tilt or bearing.
	    CameraPosition camera = new CameraPosition(new LatLng(store.getLattitude(),store.getLongitude()), 17, 0, 0);
	    mapOptions = new GoogleMapOptions();
	    mapOptions.camera(camera);
	    mapOptions.liteMode(false);
	    mapOptions.useViewLifecycleInFragment(true);
	    if (mapFragment == null) {
	      mapFragment = SupportMapFragment.newInstance(mapOptions);
	      fm.beginTransaction().replace(R.id.store_map_frame, mapFragment).commit();
	    }
	    // The map arrives later in onMapReady; until then googleMap is null.
	    mapFragment.getMapAsync(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// show footer and banner menu
		if(isProviderAvailable()){
			// Only reached with a provider on; otherwise isProviderAvailable has already shown the
			// no-provider dialog.
			mFragmentChange.onFragmentChange(this);
		}
	}	

	@Override
	public void onClick(View v) {
		// With both providers off every button click is dropped and the dialog is shown instead.
		if(isProviderAvailable()){
			switch (v.getId()) {
			case R.id.route_button:
				requestRoute();
				// Set after the call so a later login callback also requests the route.
				routeIsRequested = true;
				break;
			case R.id.start_navigation_button:
				startNavigation();
				break;
			case R.id.stop_navigation_button:
				stopNavigation();
				break;
			case R.id.my_location_button:
				if(myLocation==null){
					showActionDialog(R.string.dialog_no_current_location_title, R.string.dialog_no_current_location_message, TAG_NO_CURRENT_LOCATION, "positiveButton");
				} else {
					// Zoom 13 shows the surroundings, wider than the zoom 17 used on the store.
					CameraPosition pos = new CameraPosition(new LatLng(
							myLocation.getLatitude(), myLocation.getLongitude()), 13, 0, 0);
					animateCamera(pos);
				}
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// change camera position
		CameraPosition pos = new CameraPosition(storePosition, 17, 0, 0);
		animateCamera(pos);
		// Returning true consumes the click, so the map's default marker handling does not run;
		// only one marker is added, so any marker click refocuses the store.
		return true;
	}

	/**
	 * Needs googleMap, which onMapReady sets.
	 */
	private void animateCamera(CameraPosition position) {
		// change camera position and tilt
		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(position);
		googleMap.animateCamera(update);
	}

	/**
	 * Needs the GPS provider itself, since network location alone is not enough, and at least one
	 * location update; each failed check shows its dialog and returns false. The camera following
	 * itself is done by onLocationChanged once navigationIsStarted is true.
	 */
	private boolean startNavigation() {
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			showActionDialog(R.string.dialog_route_start_title, R.string.dialog_route_start_message, TAG_ACTIVATE_GPS, null);
			return false;
		}
		if(!locationIsLocked){
			showActionDialog(R.string.dialog_location_update_progress_title, R.string.dialog_location_update_progress_message, 
					TAG_LOCATION_UPDATE_PROGRESS, "positiveButton");
			return false;
		}
		// keep the screen on
		mActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startNavigationButton.setVisibility(View.GONE);
		stopNavigationButton.setVisibility(View.VISIBLE);
		navigationIsStarted = true;
		return true;
	}

	/**
	 * Needs a non-null myLocation for the zoom-14 camera; it always returns true.
	 */
	private boolean stopNavigation() {
		// update navigation status
		navigationIsStarted = false;
		// set flag back to normal
		mActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// return to normal camera
		CameraPosition pos = new CameraPosition(new LatLng(
				myLocation.getLatitude(), myLocation.getLongitude()), 14, 0, 0);
		animateCamera(pos);
		startNavigationButton.setVisibility(View.VISIBLE);
		stopNavigationButton.setVisibility(View.GONE);
		return true;
	}

	/**
	 * The request is asynchronous, so the returned isRouted reflects an earlier reply, not this
	 * one; the first call always returns false.
	 */
	private boolean requestRoute() {
		if (myLocation == null) {
			showActionDialog(R.string.dialog_route_no_location_title, R.string.dialog_route_no_location_message, TAG_NO_CURRENT_LOCATION, null);
			return false;
		}
		// request route asynch and json get
		RequestParams params = new RequestParams();
		params.put("language", "id");
		params.put("key", "YOUR_API_KEY");
		// Points are sent as "latitude,longitude" text, for example 1.5 and 2.25 become
		// "1.5,2.25".
		params.put("origin", myLocation.getLatitude() + "," + myLocation.getLongitude());
		params.put("destination", store.getLattitude() + "," + store.getLongitude());
		RestServer.get(Config.DIRECTIONS_URL,
				params,
				new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The button stays unclickable while a request is in flight; failure and a parse
				// error make it clickable again, success hides it.
				routeButton.setClickable(false);
				try {
					// set progress
					mActivity.setProgressBarIndeterminateVisibility(true);
				} catch (Exception e) {
					// ignore this exception
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable,
						errorResponse);
				try {
					Toast.makeText(mActivity,
							"Server connection failed!",
							Toast.LENGTH_SHORT).show();
					// set progress
					mActivity.setProgressBarIndeterminateVisibility(false);
				} catch (Exception e) {
					// not attached to activity
				}
				routeButton.setClickable(true);
			}

			@Override
			public void onSuccess(int statusCode,
					Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// clear route if already routed
				if(navigationSteps != null){
					navigationSteps.clear();
				}
				if(polylineSteps != null){
					polylineSteps.clear();
				}
				try {
					// set progress
					mActivity.setProgressBarIndeterminateVisibility(false);
				} catch (Exception e) {
					// not attached to activity
				}
				// Set before parsing, so even a reply with no route counts as routed and
				// onMapReady will not ask again.
				isRouted = true;
				// remove route line
				if (routeLine != null) {
					routeLine.remove();
				}
				// Reports a route as shown while the map is open; onStop reports true again.
				if (isAdded())
					mFragmentChange.onAdPermissionChange(false);
				// add parsed route to map
				try {
					// Any JSONException thrown while parsing or reading the parsed data lands in
					// the catch below.
					RouteDataParser data = new RouteDataParser(
							response);
					// get navigation data
					navigationSteps = data.getSteps();
					polylineSteps = data.getStepsPolylines();
					// a new route starts at its first step
					stepIndex = 0;
					// get and update distance and duration
					// estimation
					Map<String, Object> distance = data
							.getDistance();
					Map<String, Object> duration = data
							.getDuration();
					// Each label is followed by the "text" entry of the parsed distance or
					// duration map.
					estimateDistance
					.setText("Estimasi Jarak: "
							+ distance
							.get("text"));
					estimateDuration
					.setText("Estimasi Waktu Tempuh: "
							+ duration
							.get("text"));
					// make a route line
					PolylineOptions routeOptions = new PolylineOptions().addAll(
							data.getPolyline()).geodesic(true);
					// The handle is kept so the next reply can remove this line before drawing its
					// own.
					routeLine = googleMap
							.addPolyline(routeOptions);
					routeLine.setColor(mActivity.getResources()
							.getColor(R.color.theme));
				} catch (JSONException e) {
					e.printStackTrace();
					// No route in the reply: navigation stops and the route button comes back.
					if (navigationIsStarted)
						stopNavigation();
					startNavigationButton.setVisibility(View.GONE);
					routeButton.setVisibility(View.VISIBLE);
					routeButton.setClickable(true);
					return;
				}
				// hide route button and show
				// start navigation button
				routeButton.setVisibility(View.GONE);
				startNavigationButton
				.setVisibility(View.VISIBLE);
				// center camera to origin
				CameraPosition pos = new CameraPosition(
						new LatLng(myLocation
								.getLatitude(),
								myLocation
								.getLongitude()),
								12, 0, 0);
				animateCamera(pos);
				// start or update navigation
				if(navigationIsStarted){
					startNavigationButton.setVisibility(View.GONE);
					pendingUpdateNavigation = false;
				}
			}
		});
		return isRouted;
	}
	
	@Override
	public void onDialogConfirm(ActionDialog dialog) {
		// Switches on the tag the dialog was shown with.
		switch (dialog.getTag()) {
		case TAG_NO_LOCATION_SERVICE:
		case TAG_ACTIVATE_GPS:
            Intent in = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(in);
			dialog.dismiss();
			break;
		case TAG_DIALOG_LOGIN:
			// A LoginButton built in code and clicked starts the login flow, reporting to
			// sessionCallback with this fragment as host.
			LoginButton lb = new LoginButton(getActivity());
	        lb.setSessionStatusCallback(sessionCallback);
	        lb.setFragment(StoreMapFragment.this);
	        lb.performClick();
			dialog.dismiss();
			break;
		default:
			dialog.dismiss();
			dialog.dismiss();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()){
		case android.R.id.home:
			// The home button pops this fragment at once; the method returns true for every item.
			getActivity().getSupportFragmentManager().popBackStackImmediate();
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// set flag back to normal
		mActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			getActivity().setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			// throw exception if not attach to activity and ignore
		}
		uiHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		try {
			getActivity().setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			// throw exception if not attach to activity and ignore
		}
		uiHelper.onStop();
		// set flag back to normal
		mActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Allows ads again, undoing the false sent when a route was shown.
		mFragmentChange.onAdPermissionChange(true);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainActivity) getActivity()).slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		getActivity().getActionBar().setIcon(R.drawable.abs__ic_ab_back_holo_dark);
		try {
			getActivity().setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			// throw exception if not attach to activity and ignore
		}
	}
	
	/**
	 * A null buttonMode uses the dialog's default constructor, otherwise the mode string, such as
	 * "positiveButton", is passed on. The target is this fragment, which implements the confirm
	 * listener, and the tag is what onDialogConfirm switches on.
	 */
	private void showActionDialog(int title, int message, String tag, String buttonMode){
		  	ActionDialog dialog;
		  	if(buttonMode==null){
		  		dialog = new ActionDialog();		  		
		  	} else {
		  		dialog = new ActionDialog(buttonMode);
		  	}
		    dialog.setTargetFragment(this, 0);
		    dialog.setTitle(getString(title));
		    dialog.setMessage(getString(message));
		    dialog.show(getFragmentManager(), tag);
	}

	@Override
	public void onLocationChanged(Location location) {
		locationIsLocked = true;
		// set progress
		try {
			getActivity().setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			// no need to inform user
		}
		// check distance traveled
		double changeDistance = 0;
		// Distance in metres from the previous fix; the first fix, with myLocation null, counts as
		// 0.
		if(myLocation != null){
			changeDistance = SphericalUtil.computeDistanceBetween(
					new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 
					new LatLng(location.getLatitude(), location.getLongitude()));
		}
		// update current location
		myLocation = location;
		// update navigation
		if(navigationIsStarted){
			// A jump over 300 m asks for a new route and holds camera following until the reply;
			// for example 350 m re-routes, while 50 m follows at once.
			if(changeDistance > 300){
				requestRoute();
				pendingUpdateNavigation = true;
			} else {
				pendingUpdateNavigation = false;
			}
			if(!pendingUpdateNavigation){
				updateNavigationState();
			}
		}
	}
	
	/**
	 * Returns true when GPS or network location is enabled; when both are off it also shows the
	 * no-provider dialog, so callers need not.
	 */
	private boolean isProviderAvailable(){
		boolean isAvailable = true;
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
				!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			isAvailable = false;
			showActionDialog(R.string.dialog_no_location_provider_title, R.string.dialog_no_location_provider_message, TAG_NO_LOCATION_SERVICE, null);
		}
		return isAvailable;
	}
	
	private void updateNavigationState(){
		// scenario
		// scenario 1: if marker on path then tilt camera to marker
		// scenario 2: if marker !on path then move to next steps, and set camera heading to current steps
		LatLng position = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
		// Requires a route to have been parsed: polylineSteps is null before the first successful
		// response and empty right after it is cleared, so get(stepIndex) would throw in those states.
		List<LatLng> currentSteps = polylineSteps.get(stepIndex);
		LatLng endSteps = currentSteps.get(currentSteps.size()-1);
		// scenario 2
		if (!PolyUtil.isLocationOnPath(position, currentSteps, false, 14)) {
			// When the position is off the current step, advance to the next step; past the last
			// step the index wraps back to 0, so stepIndex always stays within polylineSteps.
			stepIndex = (stepIndex < polylineSteps.size()-1) ? stepIndex + 1 : 0;
			List<LatLng> currentSteps_ = polylineSteps.get(stepIndex);
			endSteps = currentSteps_.get(currentSteps_.size()-1);
		}
		// The heading is in degrees clockwise from north, for example 90 when the step's end lies
		// due east, so the tilted zoom-18 view faces along the step.
		float bearing = (float) SphericalUtil.computeHeading(position, endSteps);
		// update camera position
		CameraPosition.Builder cpb = new CameraPosition.Builder();
		cpb.target(position);
		cpb.zoom(18);
		cpb.tilt(60);
		cpb.bearing(bearing);
		this.animateCamera(cpb.build());
	}

	/**
	 * The map is kept for animateCamera, then the store marker, padding and controls are set up
	 * before the buttons get listeners.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		mFragmentChange.hideFooterMenu(false);
		// initialize customMarkerCampaign view
		IconGenerator iconFactory = new IconGenerator(mActivity);
		iconFactory.setStyle(IconGenerator.STYLE_RED);
		Bitmap icon = iconFactory.makeIcon(store.getName());
		// put marker on map
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(icon));
		// The icon generator's anchor puts the bubble's tip, not its center, on the store
		// position.
		markerOption.anchor(iconFactory.getAnchorU(),
				iconFactory.getAnchorV());
		markerOption.position(storePosition);
		googleMap.addMarker(markerOption);
		// set google map padding because of actionBar
		googleMap.setPadding(0, 60, 0, 0);
		// define google map view controls
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.setMyLocationEnabled(true);
		googleMap.setOnMarkerClickListener(this);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		// add click listener
		routeButton.setOnClickListener(this);
		myLocationButton.setOnClickListener(this);
		startNavigationButton.setOnClickListener(this);
		stopNavigationButton.setOnClickListener(this);
		// call route request
		if(routeIsRequested && !isRouted){
			requestRoute();
		}
	}
	
	// Session callback for Facebook SDK
				private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// Records whether the session is open; when it is and a route was asked
						// for, the route is requested again.
						sessionIsOpen = session.isOpened();
						if(sessionIsOpen && routeIsRequested){
							requestRoute();
						}
					}
				};

}
