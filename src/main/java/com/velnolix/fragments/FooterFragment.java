/*
 * Drives the app's bottom menu bar. It shows a chosen subset of menu entries, switches the content
 * area between the home, favorite and discover screens, and runs the favorite, comment and rate
 * actions for the store that the hosting MainActivity currently holds. Taps reach onClick, which
 * either replaces the fragment in R.id.content or shows the shared ActionDialog. The user's
 * confirmation comes back through onDialogConfirm, keyed on the tag the dialog was shown with.
 * Rating needs an open Facebook session, so the session callback and two flags carry a rate
 * request across the login step.
 */
package com.velnolix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.config.Config;
import com.velnolix.db.DbHelper;
import com.velnolix.db.Queries;
import com.velnolix.dialog.ActionDialog;
import com.velnolix.dialog.RateDialog;
import com.velnolix.helpers.MyFragmentBroadcaster;
import com.velnolix.models.StoreModel;
import com.velnolix.models.StorePhotoModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * One instance serves as click, touch and dialog-confirm listener for every footer button, and it
 * branches on the view id or the dialog tag.
 */
public class FooterFragment extends Fragment implements View.OnClickListener, ActionDialog.OnDialogConfirmListener,
		View.OnTouchListener {

	public static final String TAG_FOOTER_FRAGMENT = "footerFragment";
	/**
	 * The single ActionDialog is shown under these tags, and onDialogConfirm picks its action by
	 * tag. onDialogConfirm has no case for TAG_DIALOG_RATE, so confirming a dialog shown with that
	 * tag only dismisses it.
	 */
	private static final String TAG_DIALOG_ADD_FAVORITE = "add_favorite";
	private static final String TAG_DIALOG_REMOVE_FAVORITE = "remove_favorite";
	private static final String TAG_DIALOG_LOGIN = "login";
	private static final String TAG_DIALOG_RATE = "rate";

	private View mFooter;
	private LinearLayout mainLayout;
	/**
	 * Holds the seven menu containers collected in onViewCreated; setFooterVisibility hides all of
	 * them before it shows the requested ones.
	 */
	private ArrayList<LinearLayout> menuLayout = new ArrayList<LinearLayout>();
	private ImageButton home, favorite, discover, addFavorite, removeFavorite, comment, rate;
	private ImageButton showFooterTextButton;
	/**
	 * Reused for every confirmation prompt; the button mode, title and message are set again
	 * before each show.
	 */
	private ActionDialog actionDialog;
	/**
	 * Refreshed from MainActivity on every tap and confirmation; postRating reads the value from
	 * the latest one.
	 */
	private StoreModel store;
	private Queries q;
	private MyFragmentBroadcaster mFragmentChange;
	private UiLifecycleHelper uiHelper;
	private Tracker companyTracker, devTracker;
	/**
	 * Only sessionCallback writes this, so it stays false until the session reports its first
	 * state.
	 */
	private boolean sessionIsOpen = false;
	/**
	 * Set when the login dialog is confirmed after a rate tap; sessionCallback consumes it once
	 * the session opens.
	 */
	private boolean triggerRateDialog = false;
	private boolean footerIsExpanded = false;
	private boolean rateButtonIsClicked = false;
	/**
	 * Set in onCreate from the screen density: an xhdpi screen gets -26, and any density not
	 * listed there gets -20.
	 */
	private int mainLayoutPadding;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement MyFragmentBroadcaster, the cast exception is
			// swallowed and mFragmentChange stays null.
			mFragmentChange = (MyFragmentBroadcaster) activity;
		} catch (Exception e) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		q = new Queries(new DbHelper(getActivity()));
		actionDialog = new ActionDialog();
		actionDialog.setTargetFragment(this, 0);

		// sessionCallback is a field initializer, so it already exists here. Forwarding onCreate
		// to the helper starts its session tracking before the other lifecycle calls reach it.
		uiHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
		uiHelper.onCreate(savedInstanceState);
		// The favorite events in onDialogConfirm are sent to both of these trackers.
		devTracker = new Config.MyTracker(getActivity(), "UA-00000000-1").getTracker();
		companyTracker = new Config.MyTracker(getActivity(), "UA-00000000-2").getTracker();
		
		// negative bottom padding hides the footer labels; the amount depends on screen density
		switch(getActivity().getResources().getDisplayMetrics().densityDpi) {
    	case DisplayMetrics.DENSITY_HIGH:
    		mainLayoutPadding = -23;
            break;
        case DisplayMetrics.DENSITY_XHIGH:
        	mainLayoutPadding = -26;
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
        	mainLayoutPadding = -30;
            break;
        case DisplayMetrics.DENSITY_XXXHIGH:
        	mainLayoutPadding = -32;
            break;
        // Only exact density constants match, so a screen between two buckets takes this default.
        default:
        	mainLayoutPadding = -20;
    	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mFooter = inflater.inflate(R.layout.fragment_footer, container, false);
		return mFooter;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mainLayout = ((LinearLayout) mFooter.findViewById(R.id.footer_main_layout));
		menuLayout.add((LinearLayout) mFooter.findViewById(R.id.footer_home_layout));
		menuLayout.add((LinearLayout) mFooter.findViewById(R.id.footer_favorite_layout));
		menuLayout.add((LinearLayout) mFooter.findViewById(R.id.footer_discover_layout));
		menuLayout.add((LinearLayout) mFooter.findViewById(R.id.footer_add_favorite_layout));
		menuLayout.add((LinearLayout) mFooter.findViewById(R.id.footer_remove_favorite_layout));
		menuLayout.add((LinearLayout) mFooter.findViewById(R.id.footer_comment_layout));
		menuLayout.add((LinearLayout) mFooter.findViewById(R.id.footer_rate_layout));

		home = (ImageButton) mFooter.findViewById(R.id.home);
		favorite = (ImageButton) mFooter.findViewById(R.id.favorite);
		discover = (ImageButton) mFooter.findViewById(R.id.discover);
		addFavorite = (ImageButton) mFooter.findViewById(R.id.add_favorite);
		removeFavorite = (ImageButton) mFooter.findViewById(R.id.remove_favorite);
		comment = (ImageButton) mFooter.findViewById(R.id.comment);
		rate = (ImageButton) mFooter.findViewById(R.id.rate);
		showFooterTextButton = (ImageButton) mFooter.findViewById(R.id.show_footer_text_button);
		home.setOnClickListener(this);
		favorite.setOnClickListener(this);
		discover.setOnClickListener(this);
		addFavorite.setOnClickListener(this);
		removeFavorite.setOnClickListener(this);
		comment.setOnClickListener(this);
		rate.setOnClickListener(this);
		// showFooterTextButton gets no touch listener, so it is the one button without the press
		// highlight.
		showFooterTextButton.setOnClickListener(this);

		home.setOnTouchListener(this);
		favorite.setOnTouchListener(this);
		discover.setOnTouchListener(this);
		addFavorite.setOnTouchListener(this);
		removeFavorite.setOnTouchListener(this);
		comment.setOnTouchListener(this);
		rate.setOnTouchListener(this);
		
		// The bar starts collapsed, in step with footerIsExpanded being false.
		mainLayout.setPadding(0, 0, 0, mainLayoutPadding);
	}

	/**
	 * Expects ids of menu container layouts inside the footer, not button ids. For example,
	 * {R.id.footer_home_layout, R.id.footer_rate_layout} leaves exactly those two entries shown.
	 * The whole bar is also made visible.
	 */
	public void setFooterVisibility(int[] menus) {
		for (LinearLayout layout : menuLayout) {
			layout.setVisibility(View.GONE);
		}

		for (int id : menus) {
			LinearLayout menuToShow = (LinearLayout) mFooter.findViewById(id);
			menuToShow.setVisibility(View.VISIBLE);
		}
		mainLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The whole bar is hidden, but each entry keeps its visibility, so showFooter brings back the
	 * same entries.
	 */
	public void hideFooter(boolean animate) {
		mainLayout.setVisibility(View.GONE);
	}

	public void showFooter(boolean animate) {
		if (animate) {
			// Slides the bar up from 100 pixels below its place over 600 ms; an attached animation
			// with no start time runs from the next drawn frame.
			Animation b = new TranslateAnimation(0, 0, 100, 0);
			b.setDuration(600);
			mainLayout.setAnimation(b);

		}
		mainLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		store = ((MainActivity) getActivity()).getStore();
		Bundle bundle = new Bundle();
		Queries q = new Queries(new DbHelper(getActivity()));
		ArrayList<StoreModel> stores;
		// Compared by tag below, so tapping the button of the screen already shown does nothing.
		Fragment frag = getFragmentManager().findFragmentById(R.id.content);
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		switch (v.getId()) {
		case R.id.home:
		case R.id.favorite:
		case R.id.discover:
			String theTag;
			if (v.getId() == R.id.home)
				theTag = "frontpageFragment";
			else if (v.getId() == R.id.favorite)
				theTag = "favoriteFragment";
			else
				theTag = "discoverFragment";
			if (!theTag.equals(frag.getTag())) {
				// An instance already kept by the fragment manager is reused instead of building a
				// new one.
				Fragment newFragment = getFragmentManager().findFragmentByTag(theTag);
				if (newFragment == null) {
					switch (theTag) {
					case "frontpageFragment":
						break;

					case "favoriteFragment":
						stores = q.getFavorites();
						// Runs one photo query per favorite store and hands every photo to
						// setPhotos before the list is passed on.
						for (StoreModel storeModel : stores) {
							ArrayList<StorePhotoModel> photos = q.getPhoto(storeModel.getId());
							for (StorePhotoModel photo : photos) {
								storeModel.setPhotos(photo.getPhoto());
							}
						}
						bundle.putSerializable("data", stores);
						bundle.putBoolean("showRefreshMenu", false);
						bundle.putBoolean("isFavorite", true);
						bundle.putString("title", getString(R.string.page_title_bookmark));
						// The favorites screen is a FrontpageFragment that these arguments
						// configure to show the stored favorites.
						frag = new FrontpageFragment();
						frag.setArguments(bundle);
						mFragmentChange.onFrontpage(false);
						break;

					case "discoverFragment":
						bundle.putSerializable("data", q.getStores());
						frag = new DiscoverFragment();
						frag.setArguments(bundle);
						break;
					}
				} else {
					frag = newFragment;
					// Pops the back-stack entry named theTag and every entry above it. With home,
					// favorite, discover on the stack, tapping favorite pops favorite and
					// discover, and the replace below pushes favorite back as the top entry.
					getFragmentManager().popBackStackImmediate(theTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				// The back-stack entry is named after the tag, which is what the inclusive pop
				// above finds.
				ft.replace(R.id.content, frag, theTag).addToBackStack(theTag).commit();
			}
			break;

		case R.id.add_favorite:
			actionDialog.buttonMode("defaultButton");
			actionDialog.setTitle(getString(R.string.dialog_add_to_favorite_title));
			actionDialog.setMessage(getString(R.string.dialog_add_to_favorite_message));
			actionDialog.show(getFragmentManager(), TAG_DIALOG_ADD_FAVORITE);
			break;

		case R.id.remove_favorite:
			store = ((MainActivity) getActivity()).getStore();
			actionDialog.buttonMode("defaultButton");
			actionDialog.setTitle(getString(R.string.dialog_remove_from_favorite_title));
			actionDialog.setMessage(getString(R.string.dialog_remove_from_favorite_message));
			actionDialog.show(getFragmentManager(), TAG_DIALOG_REMOVE_FAVORITE);
			break;

		case R.id.comment:
			bundle.putSerializable("store", store);
			CommentFragment commentFragment = new CommentFragment();
			commentFragment.setArguments(bundle);
			// Added unnamed, so no tab pops it by name, although an inclusive pop of an entry
			// below it removes it too.
			ft.replace(R.id.content, commentFragment, "commentFragment").addToBackStack(null)
					.commit();
			break;

		case R.id.rate:
			// Remembered so that confirming the login dialog can carry the rate request forward.
			rateButtonIsClicked = true;
			if (q.isRated(store.getId())) {
				// A store already rated locally only gets a notice, with no login and no rating
				// dialog.
				actionDialog.buttonMode("negativeButton");
				actionDialog.setTitle(getString(R.string.dialog_already_rate_title));
				actionDialog.setMessage(getString(R.string.dialog_already_rate_message));
				actionDialog.show(getFragmentManager(), TAG_DIALOG_RATE);
			} else {
				// Without an open session, the user is asked to log in first; otherwise the rating
				// dialog opens at once.
				if (!sessionIsOpen) {
					actionDialog.buttonMode("defaultButton");
					actionDialog.setTitle(getString(R.string.dialog_login_title));
					actionDialog.setMessage(getString(R.string.dialog_login_message));
					actionDialog.show(getFragmentManager(), TAG_DIALOG_LOGIN);
				} else
					postRating();
			}
			break;
		case R.id.show_footer_text_button:
			// Toggles between the hidden-label padding and zero padding, which shows the labels.
			if(footerIsExpanded) {
				mainLayout.setPadding(0, 0, 0, mainLayoutPadding);
				footerIsExpanded = false;
			} else {
				mainLayout.setPadding(0, 0, 0, 0);
				footerIsExpanded = true;
			}
			break;
		}
	}

	@Override
	public void onDialogConfirm(ActionDialog dialog) {
		Map<String, String> trackerItem;
		// Read again because the current store may have changed between showing the dialog and
		// confirming it.
		store = ((MainActivity) getActivity()).getStore();
		switch (dialog.getTag()) {
		case TAG_DIALOG_ADD_FAVORITE:
			try {
				// On SQLiteException an error toast is shown and the add and remove entries stay
				// as they were. The tracking event below is sent in both cases.
				q.insertFavorite(store);
				Toast.makeText(getActivity(), getString(R.string.add_to_favorite_success), Toast.LENGTH_SHORT).show();
				// Swaps the entries so the footer now offers the opposite action.
				mFooter.findViewById(R.id.footer_add_favorite_layout).setVisibility(View.GONE);
				mFooter.findViewById(R.id.footer_remove_favorite_layout).setVisibility(View.VISIBLE);
			} catch (SQLiteException e) {
				Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			// track event add to favorite
			trackerItem = new HitBuilders.EventBuilder().setCategory("Footer Menu").setAction("User click menu")
					.setLabel("user add " + store.getName() + " to their favorite list").build();
			devTracker.send(trackerItem);
			companyTracker.send(trackerItem);
			break;

		case TAG_DIALOG_REMOVE_FAVORITE:
			try {
				q.deleteFavorite(store.getId());
				Toast.makeText(getActivity(), getString(R.string.remove_from_favorite_success), Toast.LENGTH_SHORT).show();
				mFooter.findViewById(R.id.footer_add_favorite_layout).setVisibility(View.VISIBLE);
				mFooter.findViewById(R.id.footer_remove_favorite_layout).setVisibility(View.GONE);
			} catch (SQLiteException e) {
				Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			// track event remove from favorite
			trackerItem = new HitBuilders.EventBuilder().setCategory("Footer Menu").setAction("User click menu")
					.setLabel("user remove " + store.getName() + " from their favorite list").build();
			devTracker.send(trackerItem);
			companyTracker.send(trackerItem);
			break;

		case TAG_DIALOG_LOGIN:
			// A LoginButton that is never placed on screen is clicked in code to start the
			// Facebook login. setFragment routes the login result to this fragment's
			// onActivityResult, which passes it to uiHelper.
			final LoginButton lb = new LoginButton(getActivity());
			lb.setSessionStatusCallback(sessionCallback);
			lb.setFragment(this);
			lb.performClick();
			// Hands the pending rate request to triggerRateDialog, so sessionCallback opens the
			// rating dialog once the login opens the session.
			if (rateButtonIsClicked) {
				triggerRateDialog = true;
				rateButtonIsClicked = false;
			}
			break;
		}
		// Runs for every tag, including ones with no case above.
		dialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the login result would never reach the session, and
		// sessionCallback would not learn that it opened.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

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
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	/**
	 * Reached through uiHelper and through the LoginButton in onDialogConfirm. It records whether
	 * the session is open and, if a rate request is pending, shows the rating dialog. The flag is
	 * cleared before postRating, so a later callback cannot show the dialog a second time.
	 */
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			sessionIsOpen = session.isOpened();
			if (sessionIsOpen) {
				if (triggerRateDialog) {
					triggerRateDialog = false;
					postRating();
				}
			}
		}
	};

	private void postRating() {
		// Rates the store held in the store field, as last set by onClick or onDialogConfirm.
		DialogFragment rateDialog = new RateDialog(getActivity(), store.getId());
		rateDialog.setTargetFragment(this, 0);
		rateDialog.show(getFragmentManager(), TAG_DIALOG_RATE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Highlights the parent menu container while the finger is down and clears it on release.
		// Returning false leaves the touch unconsumed, so onClick still receives the tap.
		View container = (View) v.getParent();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			container.setBackgroundColor(Color.rgb(250, 137, 137));
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
			container.setBackgroundColor(Color.TRANSPARENT);
		return false;
	}
}
