/*
 * Runs the app's main screen, which holds a sliding side menu, a content fragment, a footer
 * fragment, a Facebook login panel, fused location updates and interstitial ads. Fragments report
 * back through callbacks such as onFragmentChange, which retunes the shared LocationRequest and
 * either requests updates at once or marks them pending until onConnected. Each fix goes from the
 * fused provider to onLocationChanged, which passes it to the current fragment if that fragment
 * listens, then stores it for getMyLocation. onStart connects the client and starts the ad cycle,
 * and onStop removes updates, marks them pending, disconnects and blocks ads. Login and logout go
 * through a confirmation dialog, then login(), and sessionCallback updates the button, name and
 * picture.
 */
package com.velnolix.app;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velnolix.dialog.ActionDialog;
import com.velnolix.fragments.AboutUsFragment;
import com.velnolix.fragments.FooterFragment;
import com.velnolix.fragments.FrontpageFragment;
import com.velnolix.fragments.TopMenuFragment;
import com.velnolix.helpers.MyFragmentBroadcaster;
import com.velnolix.models.StoreModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * Implements the Play Services connection and location callbacks itself, so mApiClient and the
 * location requests pass this activity as the listener.
 */
public class MainActivity extends BaseActivity implements MyFragmentBroadcaster, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener, ActionDialog.OnDialogConfirmListener {

    /**
     * Fragments read and write the current store and the store list through the getters and
     * setters below; stores starts from the intent's "stores" extra and stays null without it.
     */
    private StoreModel store;
    private ArrayList<StoreModel> stores;
    /**
     * isRefreshed is false unless the intent carries the "isRefreshed" extra, and it is handed to
     * the front page fragment in its arguments.
     */
    private boolean isFrontpage, isRefreshed;
    private FooterFragment footerFragment;
    private ListFragment sideMenuTop;

    /**
     * Checked just before an ad is shown: onStart sets it true, onStop false, and
     * onAdPermissionChange can change it in between.
     */
    private boolean adShowIsAllowed = true;
    private InterstitialAd interstitialAd;

    public SlidingMenu slidingMenu;

    //Facebook make login
    private TextView aboutUs;
    private ProfilePictureView profilePicture;
    private TextView name;
    private Button login;
    private UiLifecycleHelper uiHelper;
    /**
     * True from a confirmed login or logout dialog until the next OPENED or CLOSED session state,
     * so the success toasts appear only for actions started here.
     */
    private boolean isTryToLogin = false;

    /**
     * Last fragment reported by onFragmentChange, or the content fragment found in onCreate;
     * onBackPressed reads its class and tag.
     */
    public Fragment mFrag;
    private Location myLocation;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mApiClient;

    private int actionBarSize;

    /**
     * When true, onConnected requests updates with mLocationRequest; it starts false, so a
     * connection from onStart alone requests none until a fragment change or an onStop has set it.
     */
    private boolean requestLocationUpdateIsPending;
    /**
     * Current fragment if it implements LocationListener; it is handed each fix by
     * onLocationChanged.
     */
    private LocationListener fragmentLocationListener;

    //Dialogcodes
    private static final String DIALOG_TAG_LOGIN = "login";
    private static final String DIALOG_TAG_LOGOUT = "logout";

    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Fastest rate on every request, so the slower intervals set in onFragmentChange never deliver
     * fixes more often than this.
     */
    private static final long DEFAULT_FASTEST_UPDATE_INTERVAL = 1000; //millisekunder (1000ms=1s)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSlidingActionBarEnabled(true); //Sets BaseActivity to handle slidingcontent

        setupImageLoader(); //Initializes ImageLoader configuration

        setBehindContentView(R.layout.layout_side_menu);

        //Facebook LOGIN
        uiHelper = new UiLifecycleHelper(this, sessionCallback);
        // This must be called in onCreate. The other uiHelper calls must mirror the activity
        // lifecycle methods below.
        uiHelper.onCreate(savedInstanceState);
        // Clicks go to onClick, which opens a confirmation dialog rather than logging in directly.
        login = (Button)findViewById(R.id.login_button);
        profilePicture = (ProfilePictureView) findViewById(R.id.profile_picture);
        name = (TextView) findViewById(R.id.profile_name);
        profilePicture.setCropped(true);
        login.setOnClickListener(this);
        //SET About us link
        aboutUs = (TextView) findViewById(R.id.about_us);
        aboutUs.setOnClickListener(this);

        //Declare mainactivity isFrontpage set to true
        setFrontpage(true);

        //Initialize googleplayapi
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Priority and interval keep their defaults here; onFragmentChange sets them per screen
        // before updates are requested.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setFastestInterval(DEFAULT_FASTEST_UPDATE_INTERVAL);

        //Sets action bar size
        TypedValue tv = new TypedValue();
        // If the theme lacks the attribute, actionBarSize stays 0 for getActionBarSize callers.
        if(getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
        }

        Intent intent = getIntent();
        if (intent.hasExtra("stores")) {
            stores = (ArrayList<StoreModel>) intent.getSerializableExtra("stores");
        }

        if (intent.hasExtra("isRefreshed")) {
            isRefreshed = intent.getBooleanExtra("isRefreshed", true);
        }

        FragmentManager fm;
        // Fragments are created only on a fresh start; after recreation the FragmentManager
        // restores them and they are looked up by container id instead.
        if (savedInstanceState == null) {
            try {
                sideMenuTop = new TopMenuFragment();
                fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.side_menu_top, sideMenuTop, "menuFragment").commit();
            } catch (Exception e) {
                //App failure
            }

        } else {
            //get top side menu
            sideMenuTop = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu_top);
        }

        //Manage mainactivity content fragments
        fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();

                // stores may be null here when the intent had no "stores" extra.
                Bundle args = new Bundle();
                args.putSerializable("data", stores);
                args.putString("url", "/api/v2/stores");
                args.putBoolean("persistData", true);
                args.putBoolean("isRefreshed", isRefreshed);

                setFrontpage(true);

                mFrag = new FrontpageFragment();
                footerFragment = new FooterFragment();
                mFrag.setArguments(args);

                // Both adds share one transaction committed once; the "frontpageFragment" tag is
                // what onFragmentChange and onBackPressed match on.
                ft.add(R.id.content, mFrag, "frontpageFragment");
                ft.add(R.id.footer, footerFragment, "footerFragment").commit();
            } catch (Exception e) {
                //App failure
            }
        } else {
            //Get content fragment
            mFrag = getSupportFragmentManager().findFragmentById(R.id.content);
            //Get footer fragment
            footerFragment = (FooterFragment) getSupportFragmentManager().findFragmentById(R.id.footer);
        }

        //Sets sliding menu properties
        slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBackgroundColor(getResources().getColor(R.color.list_menu_background));
        slidingMenu.setFitsSystemWindows(true);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);

        //Admob
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||, so the activity finishes when the current fragment is a
        // FrontpageFragment not tagged "favoriteFragment", or when the back stack is empty.
        // Example: a FrontpageFragment tagged "favoriteFragment" with one back stack entry pops
        // that entry instead.
        if (mFrag.getClass() == FrontpageFragment.class && !"favoriteFragment".equals(mFrag.getTag()) || getSupportFragmentManager().getBackStackEntryCount()==0) {
            finish();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the Facebook helper sees every result, including ones meant for Play
        // Services.
        uiHelper.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Result of the resolution started in onConnectionFailed; only RESULT_OK retries the
            // connection, any other result leaves the client disconnected.
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                switch(resultCode) {
                    case RESULT_OK:
                        mApiClient.connect();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Connect googleplayapi
        mApiClient.connect();

        // The ad cycle restarts on every start: showing is allowed again, the per-start count is
        // reset, and the first ad shows 60 seconds after it loads.
        adShowIsAllowed = true;
        numOfAdShows = 0;
        loadAd(60);
    }

    @Override
    protected void onStop() {
        //Onstop testing if api is connected then removes locationclient updatelisteners
        if (mApiClient.isConnected()) {
            //Removes location updates, to be requested again on the next connect
            LocationServices.FusedLocationApi.removeLocationUpdates(mApiClient, this);
            requestLocationUpdateIsPending = true;
        }
        mApiClient.disconnect();

        // The delayed show posted by onAdLoaded checks this flag when it runs, so an ad due while
        // stopped is not shown.
        adShowIsAllowed = false;

        // Facebook helper calls mirror the lifecycle as the onCreate comment requires; onPause,
        // onResume, onSaveInstanceState and onDestroy do the same.
        uiHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void setMenuVisibility(int[] menus) {
        // footerFragment is created or restored in onCreate, so these forwards depend on onCreate
        // having found it.
        footerFragment.setFooterVisibility(menus);
    }

    @Override
    public void showFooterMenu(boolean animate) {
        footerFragment.showFooter(animate);
    }

    @Override
    public void hideFooterMenu(boolean animate) {
        footerFragment.hideFooter(animate);
    }

    public void setStore(StoreModel store) {
        this.store = store;
    }

    public void setStores(ArrayList<StoreModel> stores) {
        this.stores = stores;
    }

    public StoreModel getStore() {
        return store;
    }

    public ArrayList<StoreModel> getStores() {
        return stores;
    }

    /**
     * In pixels, resolved once in onCreate.
     */
    public int getActionBarSize() {
        return actionBarSize;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // With a resolution, Play Services shows its own UI and the outcome returns through
        // onActivityResult; without one the user only gets a toast.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Toast.makeText(this, "Failed to connect to Google Play Services", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                //App faliure
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The last known location can be null when no fix exists yet, so getMyLocation may return
        // null until onLocationChanged runs.
        myLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);

        // This only runs when onFragmentChange found the client disconnected, or onStop removed the
        // updates. Otherwise the updates were already requested there.
        if (requestLocationUpdateIsPending) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fragment gets the fix before myLocation is updated. During this call getMyLocation
        // still returns the previous location.
        if (fragmentLocationListener != null) {
            fragmentLocationListener.onLocationChanged(location);
        }
        myLocation = location;
    }

    public boolean isFrontpage() {
        return isFrontpage;
    }

    public void setFrontpage(boolean isFrontpage) {
        this.isFrontpage = isFrontpage;
    }

    @Override
    public void onFrontpage(boolean frontpage) {
        setFrontpage(frontpage);
    }

    /**
     * Returns the last fix from onConnected or onLocationChanged, or null before any.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    @Override
    public void onFragmentChange(Fragment fragment) {
        // The fragment must have a tag, since a switch on a null String throws
        // NullPointerException. Tags not listed keep the previous priority and interval but still
        // re-request updates below.
        mFrag = fragment;
        switch (fragment.getTag()) {
            case "frontpageFragment":
                // Front page and comments use low power every 300000 ms; detail and discover use
                // high accuracy at the same interval, and only the first two change isFrontpage.
                mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                mLocationRequest.setInterval(300000); //5 minutter
                setFrontpage(true);
                break;
            case "commentFragment":
                mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                mLocationRequest.setInterval(300000); //5 minutter
                setFrontpage(false);
                break;
            case "detailFragment":
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(300000);
                break;
            case "discoverFragment":
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(300000);
                break;
            case "storeMapFragment":
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The interval equals the 1000 ms fastest interval, so the map gets high accuracy
                // fixes about once a second.
                mLocationRequest.setInterval(DEFAULT_FASTEST_UPDATE_INTERVAL);
                break;
        }


        // Requesting again with the same listener replaces the earlier request's settings; when
        // disconnected, the request is deferred to onConnected through the pending flag.
        if (mApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, mLocationRequest, this);
            requestLocationUpdateIsPending = false;
        } else {
            mApiClient.connect();
            requestLocationUpdateIsPending = true;
        }

        try {
            // A fragment that doesn't implement LocationListener throws ClassCastException here,
            // which the catch absorbs.
            fragmentLocationListener = (LocationListener) fragment;
        } catch (Exception e) {
            //Listener does not exist
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    /**
     * Counts ads closed since the last onStart; the show check stops at three.
     */
    private int numOfAdShows = 0;
    /**
     * Method which loads an ad after a given delay
     * @param delay delay in seconds before the loaded ad is shown
     */
    private void loadAd(final long delay)
    {
        // Create the adRequest
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        // The listener is set again on each call, and its callbacks capture this call's delay, so
        // each new load carries its own delay forward.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                //The ad is loaded, display after (n)seconds
                Handler handler = new Handler();
                // The delay is converted from seconds to milliseconds, and both conditions are
                // checked when the runnable runs, not when the ad loaded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adShowIsAllowed && numOfAdShows<3) {
                            //Show the ad
                            interstitialAd.show();
                        }
                    }
                }, delay * 1000);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //Load a new ad after the previous one is closed
                numOfAdShows++;
                // floor(random*3) gives 0, 1 or 2, so each closed ad adds 0, 300 or 600 seconds.
                // Example: from 60, a roll of 2 gives 660 seconds before the next show, and within
                // one start the delay only grows.
                long randomSteps=(Math.round(Math.floor(Math.random()*3)));
                long newDelayTime = delay + 300*randomSteps;
                loadAd(newDelayTime);

            }
        });
    }

    @Override
    public void onAdPermissionChange(boolean isAllowed) {
        // Read only when a delayed show runs, so this controls later shows.
        adShowIsAllowed = isAllowed;
    }

    @Override
    public void onClick(View view) {
        // Every click, whichever view it came from, ends by closing the side menu to reveal the
        // content.
        switch (view.getId()) {
            case R.id.about_us:
                // Added to the back stack, so onBackPressed can pop it.
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new AboutUsFragment()).addToBackStack(null).commit();
                break;

            case R.id.login_button:
                ActionDialog dialog = new ActionDialog();
                // The dialog tag records which action was offered, and onDialogConfirm switches on
                // it.
                if (Session.getActiveSession().isOpened()) {
                    dialog.setTitle(getString(R.string.dialog_logout_title));
                    dialog.setMessage(getString(R.string.dialog_logout_message));
                    dialog.show(getSupportFragmentManager(), DIALOG_TAG_LOGOUT);
                } else {
                    dialog.setTitle(getString(R.string.dialog_login_title));
                    dialog.setMessage(getString(R.string.dialog_login_message));
                    dialog.show(getSupportFragmentManager(), DIALOG_TAG_LOGIN);
                }
                break;
        }
        slidingMenu.showContent();
    }

    //Facebook make user session
    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // OPENED shows the logout label and fetches the profile; every other state resets the
            // button, name and picture.
            if (state == SessionState.OPENED) {
                login.setText("Logout");
                requestMe(session);
            }
            else {
                login.setText("Login");
                name.setText(R.string.user_profile);
                profilePicture.setProfileId(null);
            }

            // Success toasts appear only when isTryToLogin was set by a confirmed dialog, and the
            // flag is then cleared; a failed login toasts in any case.
            if (state == SessionState.OPENED && isTryToLogin) {
                try {
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.facebook_login_success), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    //App failure
                }
                isTryToLogin = false;
            }

            if (state == SessionState.CLOSED && isTryToLogin) {
                try {
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.facebook_logout_success), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    //App failure
                }
                isTryToLogin = false;
            }

            if (state == SessionState.CLOSED_LOGIN_FAILED) {
                try {
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.facebook_login_failed), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    //App failure
                }
            }
        }
    };

    @Override
    public void onDialogConfirm(ActionDialog dialog) {
        // Both tags run login(), and the session's own state decides what the library does, with
        // sessionCallback reporting the result.
        switch(dialog.getTag()) {
            case DIALOG_TAG_LOGIN:
                login();
                isTryToLogin = true;
                break;
            case DIALOG_TAG_LOGOUT:
                login();
                isTryToLogin = true;
                break;
        }
        dialog.dismiss();
    }

    private void login() {
        // A new LoginButton is built off-screen on each call, given sessionCallback, and clicked
        // so the library's login handling runs.
        LoginButton lb = new LoginButton(this);
        lb.setSessionStatusCallback(sessionCallback);
        lb.performClick();
    }

    private void requestMe(Session session) {
        // Hidden while the profile request is in flight and shown again when it completes,
        // whatever the outcome.
        login.setVisibility(View.GONE);
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // A response for a session that is no longer active is ignored, so a late reply
                // can't show an earlier user; a null user leaves name and picture unchanged.
                if (session == Session.getActiveSession()) {
                    if (user != null) {
                        profilePicture.setProfileId(user.getId());
                        name.setText(user.getName());
                    }
                }
                login.setVisibility(View.VISIBLE);
            }
        });
        request.executeAsync();
    }

    @Override
    public void onFacebookLoginRequest() {
        // Lets fragments start the same login flow without the confirmation dialog.
        login();
    }

    private void setupImageLoader() {
        // Runs in onCreate before any fragment is added, since ImageLoader must be initialized
        // before it loads images.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.image_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565) //Dårlig kvalitet men hurtig load
                .displayer(new FadeInBitmapDisplayer(400, true, false, false))
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        //Initialize ImageLoader config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheSize(60 * 1024 * 1024) //60mb
                .memoryCacheSize(5 * 1024 * 1024) //5mb
                .defaultDisplayImageOptions(imageOptions)
                .build();
        // ImageLoader is a process-wide singleton, so this config applies to every image it loads
        // in the app.
        ImageLoader.getInstance().init(config);
    }
}
