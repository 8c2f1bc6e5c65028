/*
 * Shows a list of stores, either from the "data" argument or fetched from restURL, and opens a
 * DetailFragment when a row is tapped. Lifecycle callbacks read the arguments, build the adapter
 * and may trigger one fetch in onStart. contactServer sends the current location when it is known
 * and in range. On success it rebuilds the stores list, writes photos and, on the front page,
 * stores to the database on background threads, then refills the adapter. Scroll, dialog, menu and
 * location callbacks share the same fields, so the fields must be ready before the first fetch.
 */
package com.velnolix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velnolix.adapters.StoreListAdapter;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.config.Config;
import com.velnolix.db.DbHelper;
import com.velnolix.db.Queries;
import com.velnolix.dialog.ActionDialog;
import com.velnolix.helpers.MyFragmentBroadcaster;
import com.velnolix.helpers.TimeFormatter;
import com.velnolix.http.RestServer;
import com.velnolix.models.StoreModel;
import com.velnolix.models.StorePhotoModel;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class   : FrontpageFragment
 * Package : com.velnolix.fragments
 * Deskripsi : Class ini berfungsi sebagai tampilan awal aplikasi.
 * */
public class FrontpageFragment extends ListFragment implements ActionDialog.OnDialogConfirmListener, AbsListView.OnScrollListener, LocationListener{
	
	public static final String TAG_FAVORITE_FRAGMENT = "favoriteFragment";
	public static final String TAG_FRONTPAGE_FRAGMENT = "frontpageFragment";
	
	/**
	 * isRefreshed stops onStart from fetching again, isFavorite switches the home button to back
	 * navigation, locationIsOutOfRange is set by onLocationChanged, and showRefreshMenu governs
	 * whether the refresh item is shown again.
	 */
	private boolean
	isRefreshed = false, isFavorite = false, locationIsOutOfRange = false, showRefreshMenu = true;
	private ArrayList<StoreModel> stores;
	private MenuItem mRefresh;
	private MyFragmentBroadcaster mFragmentChange;
	private View mLayout;
	private StoreListAdapter listAdapter;
	/**
	 * Last values reported by onScroll, read in onScrollStateChanged to detect when the list sits
	 * at its end.
	 */
	private int firstVisibleItem,visibleItemCount,totalItemCount;
	private RequestParams requestParams;
	private String restURL = null;
	public String mTitle;
	private Tracker devTracker, companyTracker;
	private boolean isOnFrontpage;
	/**
	 * Row cap applied by addStoreToList on the front page, and only when there are more than five
	 * stores.
	 */
	private static final int FRONTPAGE_ITEM_LIMIT = 7;
	private DbHelper dbHelper;
	private Queries queries;
	/**
	 * Starts as the activity's last known location and is replaced by onLocationChanged; it may be
	 * null, in which case no location parameter is sent.
	 */
	private Location myLocation;
	// kept for the worker threads, which may run after the fragment is detached
	private Activity mActivity;
	
	/**
	 * Creates the database helpers used on the main thread and takes the broadcaster and starting
	 * location from the host; a failed cast to MyFragmentBroadcaster is ignored.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		setHasOptionsMenu(true);
        dbHelper = new DbHelper(getActivity());
        queries = new Queries(dbHelper);
        
		try {
			mFragmentChange = (MyFragmentBroadcaster) activity;
		}catch (Exception e) {
			
		}
        myLocation = ((MainActivity)getActivity()).getMyLocation();
	}
	
	
	/**
	 * A saved state restores isOnFrontpage; otherwise it comes from the activity. Title, stores,
	 * request parameters, URL and flags always come from the arguments bundle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getString(R.string.app_name);
		Bundle bundle = getArguments();
		
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey("isOnFrontpage"))
				isOnFrontpage = savedInstanceState.getBoolean("isOnFrontpage");
		}
		else{
			isOnFrontpage = ((MainActivity)getActivity()).isFrontpage();
		}
		
		mTitle = bundle.getString("title", getString(R.string.app_name));
		stores = bundle.getSerializable("data") != null ? (ArrayList<StoreModel>) bundle.getSerializable("data") : new ArrayList<StoreModel>();
		
		if(bundle.containsKey("requestParams"))
			requestParams = (RequestParams) bundle.getSerializable("requestParams");
		
		restURL = bundle.getString("url", null);
		isFavorite = bundle.getBoolean("isFavorite", false);
		showRefreshMenu = bundle.getBoolean("showRefreshMenu", true);
		isRefreshed = bundle.getBoolean("isRefreshed", false);
		
		devTracker = new Config.MyTracker(getActivity(), "UA-00000000-1").getTracker();
        companyTracker = new Config.MyTracker(getActivity(), "UA-00000000-2").getTracker();
    
	}
	
	/**
	 * Fetches only when no fetch has been issued yet and a URL was given, then tells the
	 * broadcaster this fragment is now shown.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getActivity().setTitle(mTitle);
		
		if(!isRefreshed && restURL != null)
			contactServer();
		try {
			getActivity().setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			
		}
		mFragmentChange.onFragmentChange(this);
	}
	
	@Override
	public void onStop() {
		try {
			((MainActivity)getActivity()).hideFooterMenu(false);
			getActivity().setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			
		}
		super.onStop();
	}
	
	/**
	 * In favorites mode the sliding menu cannot be swiped open and the icon becomes a back arrow,
	 * which matches the home handling in onOptionsItemSelected.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(isFavorite){
			((MainActivity)getActivity()).slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			getActivity().getActionBar().setIcon(R.drawable.abs__ic_ab_back_holo_dark);
		}
		else{
			((MainActivity)getActivity()).slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			getActivity().getActionBar().setIcon(R.drawable.ic_navigation_drawer);
		}
		mFragmentChange.setMenuVisibility(new int[] {R.id.footer_home_layout, R.id.footer_discover_layout, R.id.footer_favorite_layout});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isRefreshed", isRefreshed);
		outState.putBoolean("isOnFrontpage", isOnFrontpage);
		super.onSaveInstanceState(outState);
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_home, container, false);
		return mLayout;
	}
	/**
	 * The adapter has to exist before addStoreToList, which clears and fills it. The disclaimer
	 * shows until the user confirms it once.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listAdapter = new StoreListAdapter(getActivity());
		setListAdapter(listAdapter);

		ListView l = (ListView) mLayout.findViewById(android.R.id.list);
		l.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
		addStoreToList(stores);
		
		if (getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean(
				"showDisclaimer", true)) {
			showDisclaimer();
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * Acts only when scrolling stops: with first 3, visible 5 and total 8, 3 + 5 equals 8, so the
	 * footer hides; lists of two rows or fewer always keep it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if( ( (firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount > 2){
				mFragmentChange.hideFooterMenu(true);
			}
			else {
				mFragmentChange.showFooterMenu(true);
			}
		}
		
	}
	
	/**
	 * Confirming the disclaimer stores showDisclaimer as false, so onViewCreated no longer opens
	 * it.
	 */
	@Override
	public void onDialogConfirm(ActionDialog dialog) {
		switch (dialog.getTag()) {
		case "disclaimer":
			SharedPreferences settings = getActivity()
					.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("showDisclaimer", false);
			editor.commit();
			break;
		default:
			dialog.dismiss();
			break;
		}
		dialog.dismiss();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		mRefresh = menu.findItem(R.id.refresh);
		// When showRefreshMenu is false the item keeps whatever visibility the menu resource gives
		// it.
		if (showRefreshMenu) {
			mRefresh.setVisible(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home either pops back to the previous fragment in favorites mode or opens the sliding
		// menu.
		if (item.getItemId() == android.R.id.home) {
			if (isFavorite) 
				getFragmentManager().popBackStackImmediate();
			else 
				((MainActivity) getActivity()).toggle();
		} 
		if (item.getItemId() == R.id.refresh) {
			mRefresh = item;
			contactServer();
		}

		return true;
	}

	private void contactServer() {
		
		// The location is added only when it is known and within range; nothing removes an earlier
		// "location" value from requestParams.
		if(!locationIsOutOfRange && myLocation != null){
			if(requestParams == null){
				requestParams = new RequestParams();
			}
			// Sent as "latitude,longitude", for example "-7.8,110.36".
			requestParams.put("location", myLocation.getLatitude()+","+myLocation.getLongitude());
		}
		RestServer.get(restURL, requestParams, new RestServer.RESTJsonArrayListener() {
			
			@Override
			public void onRESTGetSuccess(JSONArray response) {
				// An empty response leaves stores and the list unchanged and only shows a toast.
				if (response.length() > 0) {
					stores.clear();
					JSONArray photos;
					for (int i = 0; i < response.length(); i++) {
						try {
							JSONObject obj = response.getJSONObject(i);
							
							// The array is read as [longitude, latitude], and both values are put
							// back into the object before StoreModel is built from it.
							JSONArray coordinates = obj.getJSONArray("coordinates");
							double longitude = coordinates.getDouble(0);
							double lattitude = coordinates.getDouble(1);
							obj.put("lattitude", lattitude);
							obj.put("longitude", longitude);
			                
							photos = obj.getJSONArray("photos");
							StoreModel store = new StoreModel(obj);
							// Start and end times pass through TimeFormatter.twoDigitFormat before
							// display.
							store.setOperationTimeStart(TimeFormatter.twoDigitFormat(store.getOperationTimeStart()));
							store.setOperationTimeEnd(TimeFormatter.twoDigitFormat(store.getOperationTimeEnd()));
							
							// A store's old photo rows are deleted on the main thread before its
							// new ones are inserted on a worker thread; a store with no photos
							// keeps its old rows.
							if(photos.length() > 0){
								queries.deletePhoto(obj.get("_id").toString());
								final ArrayList<StorePhotoModel> listPhotos = new ArrayList<>();
								for(int j = 0; j < photos.length(); j++ ){
									StorePhotoModel p =  new StorePhotoModel();
									p.setStoreId(obj.get("_id").toString());
									p.setPhoto(photos.get(j).toString());
									listPhotos.add(p);
									store.setPhotos(p.getPhoto());
								}
								
								new Thread(new Runnable() {	
									@Override
									public void run() {
										Queries qr  = new Queries(new DbHelper(mActivity)); 
										qr.insertPhoto(listPhotos);
									}
								}).start();
							}
							// A store whose JSON fails to parse is logged and left out, so the
							// list can be shorter than the response.
							stores.add(store);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// The database receives a copy of the full list taken before it is trimmed, so
					// the later trim or the next fetch's clear() cannot change the list the worker
					// thread is writing.
					if (isOnFrontpage)
						insertIntoDatabase(new ArrayList<StoreModel>(stores));
					// After a front-page fetch only the first five stores are kept, so the
					// FRONTPAGE_ITEM_LIMIT cap in addStoreToList has no effect on this path.
					if (isOnFrontpage && stores.size() > 5)
						stores = new ArrayList<StoreModel>(stores.subList(0, 5));
					
					listAdapter.setRefresh(true);
					addStoreToList(stores);
 
				} else {
					// An empty response shows a different message on the front page than in a
					// category, and the catch absorbs the error when the fragment has no activity
					// any more.
					try {
						String s = isOnFrontpage ?  getString(R.string.empty_server_response) : getString(R.string.category_empty);
						Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						
					}
				}
				if (mRefresh != null && showRefreshMenu)
					mRefresh.setVisible(true);
			}
			
			// The refresh item is hidden while a request runs; the finish and failure callbacks
			// show it again only if showRefreshMenu allows.
			@Override
			public void onRESTGetStart() {
				try {
					getActivity().setProgressBarIndeterminateVisibility(true);
					if (mRefresh != null)
						mRefresh.setVisible(false);
				} catch (Exception e) {}
			}
			
			@Override
			public void onRESTGetFinish() {
				try {
					getActivity().setProgressBarIndeterminateVisibility(false);
					if (mRefresh != null && showRefreshMenu)
						mRefresh.setVisible(true);
				} catch (Exception e) {}
			}
			
			@Override
			public void onRESTGetFailure(int statusCode, String message) {
				try {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					getActivity().setProgressBarIndeterminateVisibility(false);
					if (mRefresh != null && showRefreshMenu)
						mRefresh.setVisible(true);
				} catch (Exception e) {}
			}
			
			@Override
			public void onRESTGETCancel() {
				
			}
		});
		
		// Set as soon as the request is issued, not on success, so a failed fetch is not retried
		// by onStart.
		isRefreshed = true;
	}
	
	/**
	 * The stored list is emptied and then refilled from the given stores on a background thread.
	 */
	private void insertIntoDatabase(final ArrayList<StoreModel> stores){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Queries qr  = new Queries(new DbHelper(mActivity)); 
				qr.emptyStore();
				qr.insertStore(stores);
			}
		}).start();
	}
	
	private void showDisclaimer() {
		ActionDialog dialog = new ActionDialog("positiveButton");
		dialog.setTitle(getString(R.string.dialog_content_disclaimer_title));
		dialog.setMessage(getString(R.string.dialog_content_disclaimer_message));
		// The target fragment makes ActionDialog report the confirmation back to onDialogConfirm,
		// where the "disclaimer" tag identifies it.
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "disclaimer");
	}
	
	private void addStoreToList(ArrayList<StoreModel> stores) {
		listAdapter.clear();
		int size;
		// With 10 stores on the front page this adds min(7, 10) = 7 rows, and with 6 stores all 6;
		// off the front page every store is added.
		if (isOnFrontpage && stores.size() > 5)
			size = Math.min(FRONTPAGE_ITEM_LIMIT, stores.size());
		else
			size = stores.size();

		for (int i = 0; i < size; i++) {
			listAdapter.add(stores.get(i));
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// position indexes stores directly, which relies on the adapter holding the same stores in
		// the same order, starting at index 0.
		final StoreModel detailData = stores.get(position);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFavorite", isFavorite);
		// The detail screen gets the tapped store, the favorites flag and the title, and the
		// back-stack entry returns the user to this list.
		bundle.putSerializable("data", detailData);
		bundle.putString("mTitle", mTitle);
		DetailFragment detailFragment = new DetailFragment();
		detailFragment.setArguments(bundle);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content, detailFragment, "detailFragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null).commit();
		// The same select event, labelled with the store name, is sent to both trackers.
		Map<String, String> item = new HitBuilders.EventBuilder()
			.setCategory("Store Item")
			.setAction("User select a store")
			.setLabel(detailData.getName())
			.build();
		devTracker.send(item);
		companyTracker.send(item);
	}


	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;
		// computeDistanceBetween returns meters, and dividing by 1000 compares kilometers, so
		// 75,000 m becomes 75 km, which is out of range.
		LatLng userLocation = new LatLng(location.getLatitude(), location.getLongitude());
		LatLng measurePoint = new LatLng(-7.8030039, 110.3667632);
		// more than 60 km from the reference point counts as out of range
		if(SphericalUtil.computeDistanceBetween(userLocation, measurePoint) / 1000.0 > 60.0){
			locationIsOutOfRange = true;
		}
		else {
			locationIsOutOfRange = false;
		}
	}
	
}
