/*
 * Shows one store's detail screen. It reads a serialized StoreModel and a title from the fragment
 * arguments, loads the store's photos from the local database, and fills in the name, address,
 * description, star rating, open or closed state and an image slider. Each action button opens an
 * ActionDialog tagged with the button's content description, and onDialogConfirm dispatches on
 * that tag to dial, open a browser, show StoreMapFragment or start a Facebook login. Sharing uses
 * either the native Facebook share dialog or a feed web dialog, and a pending flag lets a share
 * survive a login through the session callback. Up to three comment previews are fetched from the
 * server, and the comment container is resized to fit them.
 */
package com.velnolix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velnolix.adapters.CommentAdapter;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.config.Config;
import com.velnolix.db.DbHelper;
import com.velnolix.db.Queries;
import com.velnolix.dialog.ActionDialog;
import com.velnolix.helpers.MyFragmentBroadcaster;
import com.velnolix.http.RestServer;
import com.velnolix.models.CommentModel;
import com.velnolix.models.StoreModel;
import com.velnolix.models.StorePhotoModel;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends ListFragment implements View.OnClickListener, ActionDialog.OnDialogConfirmListener, View.OnTouchListener {

  /**
   * Host activity cast in onAttach; it receives the footer menu layout ids and is told when this
   * fragment becomes the current one.
   */
  private MyFragmentBroadcaster mFragmentChange;

  public static final String TAG_DETAIL_FRAGMENT = "detailFragment";

  /**
   * Static holders shared by every instance: each onViewCreated overwrites them, so they point at
   * the views of the most recently created detail screen.
   */
  static class UiItem {
    public static ImageView image;
    public static TextView  name;
    public static TextView  address;
    public static TextView  description;
    public static TextView  buttonTelpText;
    public static TextView  buttonMapText;
    public static TextView  buttonWebsiteText;
    public static TextView  buttonOperationTimeText;
    public static ImageButton telp;
    public static ImageButton map;
    public static ImageButton website;
    public static ImageButton operationTime;
    public static LinearLayout layoutTelp;
    public static LinearLayout layoutMap;
    public static LinearLayout layoutWebsite;
    public static LinearLayout layoutOperationTime;

    public static Button      rate;
    public static Button      favorite;
  }

  /**
   * These tags serve both as button content descriptions and as ActionDialog fragment tags, which
   * is how onDialogConfirm knows which action was confirmed; TAG_LOGIN is used only by the share
   * menu's login dialog.
   */
  private static final String       TAG_WEBSITE              = "website"; 
  private static final String       TAG_LOGIN                = "login"; 
  private static final String       TAG_MAP                  = "map";
  private static final String       TAG_TELP                 = "telp";
  private static final String       TAG_OPERATION_TIME       = "operation";

  private SliderLayout              imageSlider;
  /**
   * Root view inflated in onCreateView; onViewCreated and the comment response handler find their
   * child views through it.
   */
  private View                      mContent;

  /**
   * Facebook lifecycle helper created in onAttach with sessionCallback; every lifecycle method of
   * this fragment forwards to it.
   */
  private UiLifecycleHelper         uiHelper;

  /**
   * Arguments bundle kept so onListItemClick can add the store to it and hand it to
   * CommentFragment.
   */
  private Bundle                    bundle;

  /**
   * Store being shown; onCreate, onResume, onViewCreated and every click handler dereference it,
   * so the "data" argument must be present.
   */
  private StoreModel                data;
  /**
   * Loaded in onCreate by store id; an empty list shows a placeholder image and leaves the picture
   * out of shares.
   */
  private ArrayList<StorePhotoModel> photos;
  private String                    mTitle;

  private DbHelper                  dbHelper;
  private Queries                   q;

  /**
   * Both trackers receive the same social hit when a native share completes.
   */
  private Tracker                   devTracker;
  private Tracker                   companyTracker;

  /**
   * Filled by the success callback of retrieveComments with at most three shortened comments.
   */
  private CommentAdapter            mAdapter;

  /**
   * Share menu item; it is hidden while a share runs and shown again when any share callback
   * finishes. It is null until onCreateOptionsMenu runs, hence the null checks.
   */
  private MenuItem                  mShare;

  // share to fb
  private static final List<String> PERMISSIONS              = Arrays.asList("publish_actions");
  /**
   * Set when share is tapped while logged out; sessionCallback clears it and shares once the
   * session opens.
   */
  private boolean                   pendingPublishAuthorization = false;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host must implement MyFragmentBroadcaster, otherwise attaching fails with a
      // ClassCastException.
      mFragmentChange = (MyFragmentBroadcaster) activity;
    } catch (Exception e) {
      throw new ClassCastException(activity + "must implement Fragment change Listener");
    }
    // Created here because onAttach runs before onCreate, so the helper exists when onCreate
    // forwards to it.
    uiHelper = new UiLifecycleHelper(activity, sessionCallback);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is not called and the share item never appears.
    this.setHasOptionsMenu(true);
    uiHelper.onCreate(savedInstanceState);
    
    devTracker = new Config.MyTracker(getActivity(), "UA-XXXXXXXX-1").getTracker();
    companyTracker = new Config.MyTracker(getActivity(), "UA-XXXXXXXX-2").getTracker();
    
    // get serializable data and title
    bundle = getArguments();

    // Without arguments or a "data" key, data stays null and the photo lookup at the end of this
    // method fails.
    if (bundle != null) {
      if (bundle.containsKey("data")) {
        // Besides keeping the store, it is handed to MainActivity through setStore.
        data = (StoreModel) bundle.getSerializable("data");
        ((MainActivity) getActivity()).setStore(data);
      }

      if (bundle.containsKey("mTitle")) {
        mTitle = bundle.getString("mTitle");
      }
    }

    dbHelper = new DbHelper(getActivity());
    q = new Queries(dbHelper);
    photos = q.getPhoto(data.getId());
  }

  @Override
  public void onResume() {
    super.onResume();
    uiHelper.onResume();
    int menus[];
    int fav;
    // A favorite record with a non-null id means the store is already a favorite, so the footer
    // offers removal instead of adding; comment and rate are always shown.
    if (q.getFavorite(data.getId()).getId() != null) {
      fav = R.id.footer_remove_favorite_layout;
    } else {
      fav = R.id.footer_add_favorite_layout;
    }
    menus = new int[] { fav, R.id.footer_comment_layout, R.id.footer_rate_layout };
    mFragmentChange.setMenuVisibility(menus);
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    uiHelper.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    uiHelper.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Title comes from the "mTitle" argument and is null if none was given.
    getActivity().setTitle(mTitle);
    try {
      getActivity().setProgressBarIndeterminateVisibility(false);
    } catch (Exception e) {}
    ((MainActivity) getActivity()).slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    // With the sliding menu's touch disabled just above, the home icon becomes a back arrow;
    // pressing home pops the back stack in onOptionsItemSelected.
    getActivity().getActionBar().setIcon(R.drawable.abs__ic_ab_back_holo_dark);
    // Lets the host know this fragment is now the current one, on every start and not only the
    // first.
    mFragmentChange.onFragmentChange(this);
  }

  @Override
  public void onStop() {
    try {
      getActivity().setProgressBarIndeterminateVisibility(false);
    } catch (Exception e) {}
    super.onStop();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Native share dialog results arrive here because shareStore registers this fragment on the
    // builder and uiHelper tracks the pending call. Every outcome stops the spinner and shows the
    // share item again.
    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {

      @Override
      public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        Toast.makeText(getActivity(),
            getString(R.string.facebook_share_error),
            Toast.LENGTH_SHORT).show();
        getActivity().setProgressBarIndeterminateVisibility(false);
        if(mShare != null) mShare.setVisible(true);
      }

      @Override
      public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
        String postId = FacebookDialog.getNativeDialogPostId(data);
        String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
        // A post id or a "post" gesture counts as success; "cancel" shows the canceled toast; any
        // other gesture shows no toast but still restores the UI below.
        if (postId != null || "post".equals(completionGesture)) {
          Toast.makeText(getActivity(),
              getString(R.string.facebook_share_success),
              Toast.LENGTH_SHORT).show();
          // One social hit naming the store is built once and sent to both trackers.
          HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder()
          .setAction("User Share " + DetailFragment.this.data.getName() + " to their timeline")
          .setNetwork("Facebook");
          Map<String, String> trackerItem = builder.build();
          devTracker.send(trackerItem);
          companyTracker.send(trackerItem);
        } else if ("cancel".equals(completionGesture)) {
          Toast.makeText(getActivity(),
              getString(R.string.facebook_share_canceled),
              Toast.LENGTH_SHORT).show();
        }
        getActivity().setProgressBarIndeterminateVisibility(false);
        if(mShare != null) mShare.setVisible(true);
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    uiHelper.onSaveInstanceState(bundle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContent = inflater.inflate(R.layout.fragment_detail, container, false);
    return mContent;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // layout button
    UiItem.layoutMap           = (LinearLayout) mContent.findViewById(R.id.layout_map_button); 
    UiItem.layoutOperationTime = (LinearLayout) mContent.findViewById(R.id.layout_operation_time_button); 
    UiItem.layoutTelp          = (LinearLayout) mContent.findViewById(R.id.layout_phone_button); 
    UiItem.layoutWebsite       = (LinearLayout) mContent.findViewById(R.id.layout_website_button); 

    // description view
    UiItem.image       = (ImageView) mContent.findViewById(R.id.d_image);
    UiItem.name        = (TextView) mContent.findViewById(R.id.d_name);
    UiItem.address     = (TextView) mContent.findViewById(R.id.d_address);
    UiItem.description = (TextView) mContent.findViewById(R.id.d_description);

    // action button
    UiItem.buttonTelpText          = (TextView) mContent.findViewById(R.id.button_detail_telp_text);
    UiItem.buttonMapText           = (TextView) mContent.findViewById(R.id.button_detail_map_text);
    UiItem.buttonWebsiteText       = (TextView) mContent.findViewById(R.id.button_detail_website_text);
    UiItem.buttonOperationTimeText = (TextView) mContent.findViewById(R.id.button_detail_operation_time_text);
    UiItem.telp                    = (ImageButton) mContent.findViewById(R.id.phone_button);
    UiItem.map                     = (ImageButton) mContent.findViewById(R.id.map_button);
    UiItem.website                 = (ImageButton) mContent.findViewById(R.id.website_button);
    UiItem.operationTime           = (ImageButton) mContent.findViewById(R.id.operation_time_button);

    // image slider
    imageSlider = (SliderLayout) mContent.findViewById(R.id.store_image_slider);
    // A 10000 ms slide duration is set, but auto-cycling is stopped, so slides change only when
    // the user swipes.
    imageSlider.setDuration(10000);
    imageSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
    imageSlider.stopAutoCycle();

    // The content descriptions become the dialog tags in onClick, tying each button to its branch
    // in onDialogConfirm.
    UiItem.telp.setContentDescription(TAG_TELP);
    UiItem.map.setContentDescription(TAG_MAP);
    UiItem.website.setContentDescription(TAG_WEBSITE);
    UiItem.operationTime.setContentDescription(TAG_OPERATION_TIME);

    UiItem.name.setText(data.getName());
    UiItem.address.setText(data.getAddress());
    // The description is stored as HTML and rendered as styled text here; shareStore strips it to
    // plain text.
    UiItem.description.setText(Html.fromHtml(data.getDescription()));

    // The open label is shown in green and the closed label keeps the layout's default color.
    if(isStoreOpen()) {
      UiItem.buttonOperationTimeText.setText("Buka");
      UiItem.buttonOperationTimeText.setTextColor(Color.rgb(3,128,7));
    } else {
      UiItem.buttonOperationTimeText.setText("Tutup");
    }

    // Website and phone labels turn green only when the value exists, while the map label is
    // always green.
    if(data.getWebsite() != null) {
      UiItem.buttonWebsiteText.setTextColor(Color.rgb(3,128,7));
    }

    if(data.getTelp() != null) {
      UiItem.buttonTelpText.setTextColor(Color.rgb(3,128,7));
    }
    
    UiItem.buttonMapText.setTextColor(Color.rgb(3,128,7));

    // With one photo the pager indicator is hidden. Each slide loads SERVER_URL plus the photo's
    // stored path. With no photos the static image shows a placeholder.
    if(photos.size() > 0) {

      if(photos.size() == 1) { 
        imageSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
      }

      for (int i = 0; i < photos.size(); i++) { 
        DefaultSliderView sliderView = new DefaultSliderView(getActivity());
        sliderView.image(Config.SERVER_URL + photos.get(i).getPhoto());
        imageSlider.addSlider(sliderView); 
      } 
    } else { 
      UiItem.image.setImageResource(R.drawable.no_photo);
    }

    // set click listener
    UiItem.telp.setOnClickListener(this);
    UiItem.map.setOnClickListener(this);
    UiItem.website.setOnClickListener(this);
    UiItem.operationTime.setOnClickListener(this);

    // set on touch listener
    UiItem.telp.setOnTouchListener(this);
    // The touch listener only swaps the parent's background; it returns false, so the click
    // listeners above still fire.
    UiItem.map.setOnTouchListener(this);
    UiItem.website.setOnTouchListener(this);
    UiItem.operationTime.setOnTouchListener(this);

    LinearLayout dRating = (LinearLayout) mContent.findViewById(R.id.d_rating);

    // The first num of five stars are filled: a rating of 3 gives three star and two star_none
    // images, above 5 gives five filled, and 0 or less gives none.
    int num = data.getRating();
    for (int i = 0; i < 5; i++) {
      ImageView rating = new ImageView(getActivity());
      if (i < num)
        rating.setImageResource(R.drawable.star);
      else
        rating.setImageResource(R.drawable.star_none);
      dRating.addView(rating);
    }

    // The success handler adds rows to mAdapter, so the adapter has to exist when the response is
    // delivered; it is created right after the request starts.
    retrieveComments();
    mAdapter = new CommentAdapter(getActivity(), true);
    setListAdapter(mAdapter);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu, menu);
    mShare = menu.findItem(R.id.fb_share);
    // The share item is always made visible when the menu is built; shareStore hides it while a
    // share runs.
    mShare.setVisible(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    // Home pops the back stack at once; the method continues and always reports the item as
    // handled.
    if (item.getItemId() == android.R.id.home) {
      getFragmentManager().popBackStackImmediate();
    }
    if (item.getItemId() == R.id.fb_share) {
      ActionDialog dialog = new ActionDialog();
      // set terget request
      dialog.setTargetFragment(this, 0);
      Session session = Session.getActiveSession();

      // CREATED or CLOSED asks the user to log in and sets the pending flag so sessionCallback
      // shares after login; OPENING shows a toast; OPENED shares right away; other states do
      // nothing.
      switch (session.getState()) {
        case CREATED:
        case CLOSED:
          dialog.setTitle(getString(R.string.dialog_login_title));
          dialog.setMessage(getString(R.string.dialog_login_message));
          dialog.show(getFragmentManager(), TAG_LOGIN);
          pendingPublishAuthorization = true;
          break;
        case OPENING:
          Toast.makeText(getActivity(), getString(R.string.opening_fb_connection), Toast.LENGTH_SHORT).show();
          break;
        case OPENED:
          shareStore();
          break;
        default:
          break;
      }
    }
    return true;
  }

  /**
   * Registered both with uiHelper and with the LoginButton created in onDialogConfirm, so it sees
   * login results from either path.
   */
  private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
    public void call(Session session, SessionState state, Exception exception) {
      // This runs for every session change, so pendingPublishAuthorization keeps a login made
      // elsewhere from posting.
      if ((state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENED) && pendingPublishAuthorization) {
        pendingPublishAuthorization = false;
        shareStore();
      }
    }
  };

  /**
   * Shows the spinner, hides the share item, then uses the native share dialog when it can be
   * presented and otherwise a feed web dialog. Both send the same name, link, plain-text
   * description and, when one exists, the first photo.
   */
  private void shareStore() {
    try {
      getActivity().setProgressBarIndeterminateVisibility(true);
      if(mShare != null) mShare.setVisible(false);
    } catch (Exception e) {}
    Session session = Session.getActiveSession();
    String description = Html.fromHtml(data.getDescription()).toString();
    String name = data.getName();

    // On the native path, the result comes back through onActivityResult rather than through a
    // listener here.
    if (FacebookDialog.canPresentShareDialog(getActivity().getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
      FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(getActivity());
      builder.setFragment(this);
      if (photos.size() > 0) {
        builder.setPicture(Config.SERVER_URL + photos.get(0).getPhoto());
      }
      builder.setLink("http://www.food-guide.example");
      builder.setDescription(description);
      builder.setName(name);
      FacebookDialog shareDialog = builder.build();
      uiHelper.trackPendingDialogCall(shareDialog.present());
    } else {
      Bundle postPayload = new Bundle();
      if (photos.size() > 0) {
        postPayload.putString("picture", Config.SERVER_URL + photos.get(0).getPhoto());

      }
      postPayload.putString("name", name);
      postPayload.putString("link", "http://www.food-guide.example");
      postPayload.putString("description", description);

      // The feed dialog posts with the active session and reports its result only through the
      // listener below.
      WebDialog.FeedDialogBuilder feedBuilder = new WebDialog.FeedDialogBuilder(getActivity(), session, postPayload);
      WebDialog feedDialog = feedBuilder.build();
      feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
        @Override
        public void onComplete(Bundle values, FacebookException error) {
          // No error with a post id is success; no error without one counts as canceled, as does a
          // cancel exception; any other error shows the error toast.
          if (error == null) {
            final String postId = values.getString("post_id");
            if (postId != null) {
              Toast.makeText(getActivity(), getString(R.string.facebook_share_success), Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(getActivity(), getString(R.string.facebook_share_canceled), Toast.LENGTH_SHORT).show();
            }
          } else if (error instanceof FacebookOperationCanceledException) {
            Toast.makeText(getActivity(), getString(R.string.facebook_share_canceled), Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(getActivity(), getString(R.string.facebook_share_error), Toast.LENGTH_SHORT).show();
          }
          getActivity().setProgressBarIndeterminateVisibility(false);
          if(mShare != null) mShare.setVisible(true);
        }
      });
      feedDialog.show();
    }
  }

  /**
   * Store hours are decimal strings such as "22.00", where the part after the point is minutes.
   * The current time is built the same way, so 9:05 becomes 9.05. A missing start or end always
   * gives false.
   */
  private boolean isStoreOpen() {
    Boolean flag;

    if(data.getOperationTimeStart() != null && data.getOperationTimeEnd() != null) {
      Date d = new Date();

      // "H" has no leading zero and "mm" always has two digits, so 9:05 reads as 9.05, not 9.5,
      // keeping minutes comparable with the stored values.
      SimpleDateFormat sdh = new SimpleDateFormat("H");
      SimpleDateFormat sdm = new SimpleDateFormat("mm");

      String currentHourText = sdh.format(d);
      String currentMinutes = sdm.format(d);
      double openHour = Double.parseDouble(data.getOperationTimeStart());
      double closeHour = Double.parseDouble(data.getOperationTimeEnd()); 
      // A start or end that is not numeric makes parseDouble throw NumberFormatException here. For
      // a day store, open 7.0 and close 21.0 at 21.00 gives false, because the close comparison is
      // strict.
      double currentHour = Double.parseDouble(currentHourText + "." + currentMinutes);

      // closeHour up to 6 means the store closes after midnight, so it is open if the current time
      // is past opening or before closing. Example: open 22.0, close 1.0, now 23.30 gives true,
      // and now 0.45 gives true.
      if (closeHour >= 0 && closeHour <= 6.0) {
        // ex: open = 22.00 - close = 01.00
        flag = (openHour <= currentHour || closeHour > currentHour) ? true : false;
      } else if (closeHour > 6.0 && closeHour <= 24) {
        // ex: open = 07.00 - close = 21.00
        flag = (openHour <= currentHour && closeHour > currentHour) ? true : false;
      } else {
        // open = 00.00 - close = 24.00
        flag = (openHour == 0 && closeHour == 24) ? true : false;
      }
    } else {
      flag = false;
    }
    return flag;
  }

  @Override
  public void onClick(View v) {
    String message = null;
    String title = null;
    // A fresh dialog is built per tap; its tag, taken from the button's content description,
    // decides what onDialogConfirm does.
    ActionDialog dialog = new ActionDialog();

    // set terget request
    dialog.setTargetFragment(this, 0);

    switch(v.getId()) {
      case R.id.phone_button:
        title    = getString(R.string.dialog_phone_title);
        // check the device is support the telephony service or not
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if(data.getTelp() != null && tm != null) {
          message = getString(R.string.dialog_phone_message) + " " + data.getName()+ " - " + data.getTelp();
        } else if(data.getTelp() != null && tm == null){
          message = getString(R.string.dialog_no_phone_service_message);
          dialog.buttonMode("negativeButton");
        } else {
          dialog.buttonMode("negativeButton"); 
        }
        break;

      case R.id.map_button:
        title = getString(R.string.dialog_locaton_map_title);
        message = getString(R.string.dialog_location_map_message) + " " + data.getName();
        break;

      case R.id.website_button:
        // Without a website, the dialog gets no title or message and only a negative button.
        if(data.getWebsite() != null) {
          title = getString(R.string.dialog_open_website_title);
          message = getString(R.string.dialog_open_website_message) + " " + data.getName() + " website\n" + data.getWebsite();
        } else {
          dialog.buttonMode("negativeButton");
        }
        break;

      case R.id.operation_time_button:
        title = getString(R.string.dialog_operation_time_title);
        // Only the exact strings "00.00" and "24.00" give the 24-hour message; otherwise the range
        // is shown with a WIB suffix. With no start time, no message is set. The end is read only
        // when the start exists.
        if(data.getOperationTimeStart() != null) {
          if((data.getOperationTimeStart().equals("00.00") && data.getOperationTimeEnd().equals("24.00"))) {
            message = data.getName()+ " open 24 hours";
          } else {
            message = data.getName() + " open from " + data.getOperationTimeStart() + " until " + data.getOperationTimeEnd() + " WIB";
          } 
        }
        dialog.buttonMode("positiveButton");
        break;
    }
    // only set what the selected button provides
    if (title != null) dialog.setTitle(title);
    if (message != null) dialog.setMessage(message);
    dialog.show(getFragmentManager(), v.getContentDescription().toString());
  }

  // handle action after confirmation from dialog
  public void onDialogConfirm(ActionDialog dialog) {
    // Dispatch on the dialog's tag; the operation-time tag has no case, so confirming that dialog
    // does nothing here.
    switch(dialog.getTag()) {
      case TAG_MAP:
        try {
          // The map screen gets the same store and replaces the content area with a back-stack
          // entry; any exception during the transaction is ignored.
          Bundle mapData = new Bundle();
          mapData.putSerializable("data", data);

          FragmentTransaction ft = getFragmentManager().beginTransaction();
          StoreMapFragment map = new StoreMapFragment();
          map.setArguments(mapData);
          ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.content, map, "storeMapFragment").addToBackStack(null).commit();
        } catch(Exception e) {}
        break;
      case TAG_TELP:
        // ACTION_CALL places the call straight away instead of only opening the dialer with the
        // number.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.getTelp()));
        startActivity(intent);
        break;
      case TAG_WEBSITE:
        String siteAddress = (data.getWebsite().contains("http://") || data.getWebsite().contains("https://")) ? data.getWebsite() : "http://" + data.getWebsite();
        Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteAddress));
        startActivity(internetIntent);
        break;
      case TAG_LOGIN:
        // A LoginButton that is never shown is clicked in code to start a login asking for publish
        // permission. The result reaches sessionCallback, which shares because the share menu set
        // the pending flag first.
        LoginButton lb = new LoginButton(getActivity());
        lb.setSessionStatusCallback(sessionCallback);
        lb.setPublishPermissions(PERMISSIONS);
        lb.setFragment(DetailFragment.this);
        lb.performClick();
        break;
    }
  }

  /**
   * Fetches this store's comments from the REST server asynchronously; the empty start and finish
   * overrides only call through to the base handler.
   */
  private void retrieveComments() {
    RestServer.get("/api/v2/comments/" + data.getId(), null, new JsonHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Any exception while showing the failure toast is ignored.
        try {
          Toast.makeText(getActivity(),
              getString(R.string.comment_retrieve_failed),
              Toast.LENGTH_SHORT).show();
        } catch (Exception e) {}
      }

      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onFinish() {
        super.onFinish();
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
          // Only the first three comments are kept. A message over 75 characters is cut to 75 plus
          // "...", so a 100-character message becomes 78 characters.
          JSONArray comments = response.getJSONArray("comment");
          if(comments.length() > 0) {
            int length;
            if(comments.length() > 3) {
              length = 3;
            } else {
              length = comments.length();
            }
            for (int i = 0; i < length; i++) {
              CommentModel comment = new CommentModel(comments.getJSONObject(i));
              if(comment.getMessage().length() > 75) {
                String shortMessage = comment.getMessage().substring(0, 75) + "..."; 
                comment.setMessage(shortMessage);
              }
              mAdapter.add(comment);
            }
            // The container gets an explicit height: the sum of each row's measured height plus a
            // padding chosen by density. For example, three 90 px rows on an xhdpi screen give 270
            // + 130 = 400 px.
            FrameLayout commentContainer = (FrameLayout) mContent.findViewById(R.id.comment_summry);
            ViewGroup.LayoutParams params = commentContainer.getLayoutParams();
            int totalHeight = 0;

            for (int i = 0; i < mAdapter.getCount(); i++) {
              View mView = mAdapter.getView(i, null, commentContainer);
              mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
              totalHeight += mView.getMeasuredHeight();
            }
            // extra height added to the measured comments, by screen density
            int padding; 
            // get screen density
            // read through the view, which still has it when the user has left the screen
            int density = mContent.getResources().getDisplayMetrics().densityDpi;
            // Any density not listed, including mdpi and ldpi, falls back to 110.
            switch (density) {
              case DisplayMetrics.DENSITY_HIGH:
                padding = 120;
                break;
              case DisplayMetrics.DENSITY_XHIGH:
                padding = 130;
                break;
              case DisplayMetrics.DENSITY_XXHIGH:
                padding = 150;
                break;
              case DisplayMetrics.DENSITY_XXXHIGH:
                padding = 180;
                break;
              default:
                padding = 110;
                break;
            }
            params.height = totalHeight + padding;
            commentContainer.setLayoutParams(params);
            commentContainer.requestLayout();
            commentContainer.setVisibility(View.VISIBLE);
          } else {
            // With no comments the container is left as the layout set it, and the description
            // gets extra bottom padding instead.
            UiItem.description.setPadding(15, 20, 15, 75);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }


  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // get layout view
    View container = (View) v.getParent();
    // Pressing shows the hover background on the button's parent layout, and releasing restores
    // the normal one.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      container.setBackgroundResource(R.drawable.detail_button_hover);
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      container.setBackgroundResource(R.drawable.detail_button);
    }
    return false;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // Any row opens CommentFragment. The same arguments bundle is passed on with the store added
    // under "store", alongside the original "data" and "mTitle" keys.
    bundle.putSerializable("store", data);
    CommentFragment commentFragment = new CommentFragment();
    commentFragment.setArguments(bundle);
    FragmentManager m = getFragmentManager();
    m.beginTransaction()
    .replace(R.id.content,
        commentFragment,
        "commentFragment")
    .addToBackStack(null)
    .commit();
  }
}
