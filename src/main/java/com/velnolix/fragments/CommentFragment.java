/*
 * Shows the comments for one store, loaded from a REST server, and lets a user signed in with
 * Facebook post new ones. The store comes from the fragment arguments. When the view is created,
 * the fragment wires the buttons, attaches the adapter and checks the active Facebook session,
 * which decides whether the login button or the comment box is shown. It then fetches the
 * comments. Every session change goes through one callback, which asks Facebook for the user's
 * profile; once a profile arrives, the comment controls appear and the user field that postComment
 * reads is set.
 */
package com.velnolix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.velnolix.adapters.CommentAdapter;
import com.velnolix.app.R;
import com.velnolix.dialog.ActionDialog;
import com.velnolix.helpers.MyFragmentBroadcaster;
import com.velnolix.http.RestServer;
import com.velnolix.models.CommentModel;
import com.velnolix.models.StoreModel;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the comment and login buttons, and the dialog confirm
 * listener, so the login confirmation dialog can report back here.
 */
public class CommentFragment extends ListFragment implements
		View.OnClickListener, ActionDialog.OnDialogConfirmListener {
	public static final String TAG_COMMENT_FRAGMENT = "commentFragment";

	// model
	private GraphUser user;
	private EditText commentBox;
	private ImageButton commentButton;
	private Button loginButton;
	/**
	 * Read from the "store" argument in onCreate; retrieveComments and postComment both use its
	 * id, so callers are expected to pass that entry.
	 */
	private StoreModel store;

	// facebook session
	private boolean isTryToLogin = false;

	// adapter
	private CommentAdapter mAdapter;

	// layout
	private View mLayout;
	private TextView emptyComment;

	// menu
	private MenuItem mRefresh;

	// notifies the activity of fragment changes
	private MyFragmentBroadcaster mFragmentChange;

	// facebook session lifecycle helper
	private UiLifecycleHelper uiHelper;

	/**
	 * Shared by the UiLifecycleHelper and by the LoginButton built in onDialogConfirm. The success
	 * toast appears only after the user has gone through the login dialog, because isTryToLogin is
	 * set only there. The empty catch blocks stop any exception raised while showing a toast from
	 * leaving the callback.
	 */
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, final SessionState state,
				final Exception exception) {
			// Runs before the toasts and touches the views found in onViewCreated.
			onSessionChange(session, state, exception);
			if (state == SessionState.OPENED && isTryToLogin) {
				try {
					Toast.makeText(getActivity(),
							getString(R.string.facebook_login_success),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}

			if (state == SessionState.CLOSED_LOGIN_FAILED) {
				try {
					Toast.makeText(getActivity(),
							getString(R.string.facebook_login_failed),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		try {
			mFragmentChange = (MyFragmentBroadcaster) activity;
		} catch (Exception e) {
			// A cast failure is rethrown as ClassCastException naming the activity, so a host that
			// lacks MyFragmentBroadcaster fails as soon as the fragment attaches.
			throw new ClassCastException(activity
					+ "must implement Fragment change Listener");
		}

		// Created here rather than in onCreate, because onCreate already forwards the saved state
		// to this helper.
		uiHelper = new UiLifecycleHelper(activity, sessionCallback);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activate menu
		setHasOptionsMenu(true);

		// get arguments
		final Bundle bundle = getArguments();
		// getArguments() must not be null here; without a bundle this call throws.
		if (bundle.containsKey("store")) {
			store = (StoreModel) bundle.getSerializable("store");
			getActivity().setTitle(store.getName());
		}
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// set no loading
		try {
			// Clears any progress indicator left by an earlier screen; the try block covers the
			// case where no activity is available.
			getActivity().setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
		}

		// set this fragment focused fragment
		mFragmentChange.onFragmentChange(this);
	}

	@Override
	public void onStop() {
		// stop loading
		try {
			getActivity().setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mLayout = inflater.inflate(R.layout.fragment_comments, container, false);
		return mLayout;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mLayout is the same view that onCreateView returned, so the lookups match the passed-in
		// view.
		commentBox = (EditText) mLayout.findViewById(R.id.comment_box);
		commentButton = (ImageButton) mLayout.findViewById(R.id.comment_button);

		loginButton = (Button) mLayout.findViewById(R.id.login_button);

		emptyComment = (TextView) mLayout
				.findViewById(R.id.empty_comment_message);

		commentButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// init adapter
		mAdapter = new CommentAdapter(getActivity());
		// set adapter to the list
		setListAdapter(mAdapter);

		// check if there is an live session
		final Session session = Session.getActiveSession();
		// make the update in our gui
		onSessionChange(session, session.getState(), null);

		// Runs after setListAdapter because the success handler clears and refills mAdapter. The
		// session check just above sets the initial state of the login and comment controls.
		retrieveComments();
	}

	@Override
	public void onResume() {
		super.onResume();
		// keep the footer menu shown
		mFragmentChange.hideFooterMenu(false);
		uiHelper.onResume();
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
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Facebook login started from this fragment complete and
		// reach sessionCallback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	// user interface change
	private void onSessionChange(final Session session,
			final SessionState state, final Exception exception) {
		// An open session does not reveal the comment controls at once; they appear only when
		// requestMe gets a non-null user. Any other state hides the box and the comment button and
		// shows the login button.
		if (session.isOpened()) {
			// Request user data and show the results
			requestMe(session);
		} else {
			commentButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			commentBox.setEnabled(false);
			commentBox.setVisibility(View.GONE);
		}
	}

	// Request user data
	private void requestMe(final Session session) {
		final Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					// Handle response
					@Override
					public void onCompleted(final GraphUser user,
							final Response response) {
						// With a null user (for example a failed request), the controls and the
						// user field stay as they were.
						if (user != null) {
							CommentFragment.this.user = user;
							commentButton.setVisibility(View.VISIBLE);
							commentBox.setVisibility(View.VISIBLE);
							loginButton.setVisibility(View.GONE);
							commentBox.setEnabled(true);
						}
					}
				});
		request.executeAsync();
	}

	// menu creator
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);

		// Kept so the network handlers can hide the item while a request runs and show it again
		// afterwards; they check it for null because the menu may not exist yet.
		mRefresh = menu.findItem(R.id.refresh);

		// show refresh menu item
		mRefresh.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		super.onOptionsItemSelected(item);

		// if back arrow is pressed close this fragment
		if (item.getItemId() == android.R.id.home) {
			getFragmentManager().popBackStackImmediate();
		}

		// if refresh is pressed reload the comments
		if (item.getItemId() == R.id.refresh) {
			// Hiding the item here keeps it from being pressed twice; onFinish of the request
			// shows it again.
			retrieveComments();

			// hide refresh menu item when pressed
			if (mRefresh != null) {
				mRefresh.setVisible(false);
			}
		}
		// Returns true for every item, so the selection is treated as handled even for ids not
		// matched above.
		return true;
	}

	// button clicked event
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// facebook login button
		case R.id.login_button:
			final ActionDialog dialog = new ActionDialog();
			dialog.setTitle(getString(R.string.dialog_login_title));
			dialog.setMessage(getString(R.string.dialog_login_message));
			// Lets the dialog reach this fragment as its target; the "login" tag is what
			// onDialogConfirm switches on.
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "login");
			break;
		// comment button clicked
		case R.id.comment_button:
			// Needs at least six characters, whitespace included: "Great!" (6) is posted, while
			// "Good!" (5) only shows the toast.
			if (commentBox.getText().length() > 5) {
				postComment();
			} else {
				try {
					Toast.makeText(getActivity(), "Your review is too short!",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
			// hide virtual keyboard
			final InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Runs in both branches, so the keyboard closes whether or not the comment was sent.
			imm.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	// facebook dialog confirm overriding
	@Override
	public void onDialogConfirm(final ActionDialog dialog) {
		// A switch on a String throws NullPointerException if the tag is null.
		switch (dialog.getTag()) {
		case "login":
			// An off-screen LoginButton is used only to start the login flow. setFragment sends
			// the activity result to this fragment, and the shared callback receives the new
			// session state.
			final LoginButton lb = new LoginButton(getActivity());

			lb.setSessionStatusCallback(sessionCallback);
			lb.setFragment(this);
			lb.performClick();
			// Set after performClick; sessionCallback reads it to decide whether to show the
			// success toast when the session opens.
			isTryToLogin = true;
			break;
		}
		// Runs for any tag, so every confirmed dialog is closed.
		dialog.dismiss();
	}

	// retrieve comments
	private void retrieveComments() {
		// request comment for this store
		RestServer.get("/api/v2/comments/" + store.getId(), null,
				new JsonHttpResponseHandler() {

					// if fail
					@Override
					public void onFailure(final int statusCode,
							final Header[] headers, final Throwable throwable,
							final JSONObject errorResponse) {
						// On failure the refresh item comes back so the user can retry, and a
						// generic toast is shown.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						try {
							getActivity().setProgressBarIndeterminateVisibility(
									false);
							// show refresh
							if (mRefresh != null) {
								mRefresh.setVisible(true);
							}
							Toast.makeText(getActivity(),
									"Server connection failed!",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}

					// loading bar
					@Override
					public void onStart() {
						// Shows the progress indicator and hides refresh for the whole request;
						// onFinish undoes both.
						super.onStart();
						try {

							getActivity().setProgressBarIndeterminateVisibility(
									true);
							// hide refresh
							if (mRefresh != null) {
								mRefresh.setVisible(false);
							}
						}

						catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						try {
							// stop loading bar
							getActivity().setProgressBarIndeterminateVisibility(
									false);
							// show refresh
							if (mRefresh != null) {
								mRefresh.setVisible(true);
							}
						} catch (final Exception e) {
						}
					}

					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final JSONObject response) {
						// Clearing first makes each load replace the list rather than append to
						// it. A response without a "comment" array throws JSONException, which
						// leaves the list empty and the empty message unchanged.
						super.onSuccess(statusCode, headers, response);

						// clear adapter
						mAdapter.clear();
						JSONArray comments;
						try {
							comments = response.getJSONArray("comment");
							// The empty message is shown only when the server returns zero
							// comments.
							if (comments.length() > 0) {
								emptyComment.setVisibility(View.GONE);
							} else {
								emptyComment.setVisibility(View.VISIBLE);
							}
							// loop all comments
							for (int i = 0; i < comments.length(); i++) {
								// Items are added in the order the server returns them.
								final CommentModel comment = new CommentModel(
										comments.getJSONObject(i));
								mAdapter.add(comment);
							}
						} catch (final JSONException e) {
							e.printStackTrace();
						}

						// stop loading bar
						try {

							getActivity().setProgressBarIndeterminateVisibility(
									false);
							// show refresh

							if (mRefresh != null) {
								mRefresh.setVisible(true);
							}
						} catch (final Exception e) {
						}

					}

				});
	}

	// post comment
	private boolean postComment() {
		// comment request parameters
		final RequestParams params = new RequestParams();
		// user is set only in requestMe, which also reveals the comment button, so this path runs
		// after a profile has been fetched.
		params.put("author", user.getName());
		params.put("authorId", user.getId());
		params.put("store", store.getId());
		// Date.toString() gives a text date in the device's default time zone, not an epoch value.
		params.put("date", new Date().toString());
		// Passes the box's current text.
		params.put("message", commentBox.getText());

		// send to server
		RestServer.post("/api/v2/comments", params,
				new JsonHttpResponseHandler() {

					// if success
					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final JSONObject response) {
						// The response body is parsed as the newly stored comment.
						super.onSuccess(statusCode, headers, response);

						// Inserting at index 0 puts the new comment at the top without reloading
						// the list.
						CommentModel comment;
						try {
							// comment object
							comment = new CommentModel(response);
							// insert new comment
							mAdapter.insert(comment, 0);
						} catch (final JSONException e) {
							e.printStackTrace();
						}

						// clear comment box
						commentBox.setText(null);

						// stop loading bar
						try {
							Toast.makeText(getActivity(), "Review sent!",
									Toast.LENGTH_SHORT).show();

							getActivity().setProgressBarIndeterminateVisibility(
									false);
							// show refresh

							if (mRefresh != null) {
								mRefresh.setVisible(true);
							}
							// hide empty message
							emptyComment.setVisibility(View.GONE);
						} catch (final Exception e) {
						}
					}

					// if fail
					@Override
					public void onFailure(final int statusCode,
							final Header[] headers, final String responseString,
							final Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						try {
							getActivity().setProgressBarIndeterminateVisibility(
									false);
							// show refresh
							if (mRefresh != null) {
								mRefresh.setVisible(true);
							}
							// Shows the exception message from the request failure as the toast
							// text.
							Toast.makeText(getActivity(), throwable.getMessage(),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}

					// loading bar
					@Override
					public void onStart() {
						// Mirrors the load request: refresh is hidden and the indicator shown
						// until onFinish.
						super.onStart();
						try {
							// hide refresh
							if (mRefresh != null) {
								mRefresh.setVisible(false);
							}
							getActivity().setProgressBarIndeterminateVisibility(
									true);
						}

						catch (final Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						try {
							// stop loading bar
							getActivity().setProgressBarIndeterminateVisibility(
									false);
							// show refresh
							if (mRefresh != null) {
								mRefresh.setVisible(true);
							}
						} catch (final Exception e) {
						}
					}

				});
		// Always returns true; onClick does not use the value.
		return true;
	}
}
