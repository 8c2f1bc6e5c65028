/*
 * Shows a confirm/cancel dialog fragment whose title, message and button set are chosen through
 * setters before it is shown. onCreate finds the listener, onCreateView builds the layout from the
 * stored fields, and a confirm click reports back through OnDialogConfirmListener before the
 * dialog closes. The setters must run before the view is created, since their text is copied into
 * the views only there.
 */
package com.velnolix.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnolix.app.R;

public class ActionDialog extends DialogFragment implements View.OnClickListener {
	
	public static final String SINGLE_NEGATIVE_BUTTON = "negativeButton";
	public static final String SINGLE_POSITIVE_BUTTON = "positiveButton";
	public static final String DEFAULT_BUTTON = "defaultButton";
	
	/**
	 * Compared by reference in onCreateView; null or any other string shows both buttons.
	 */
	private String buttonMode = null;
	private String titleText = null;
	private String message = null;
	private String okButtonText = "Confirm";
	private String dismissButtonText = "Cancel";
	private View mLayout;
	private Button dismiss, confirm;
	private TextView message_view, title_view;
	private OnDialogConfirmListener mListener;
	
	// empty constructor
	public ActionDialog() {
		
	}
	
	// with mode
	public ActionDialog(String mode) {
		buttonMode = mode;
	}
	
	public void setTitle(String title) {
		titleText = title;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void buttonMode(String buttonMode) {
		this.buttonMode = buttonMode;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			// The target fragment is tried first, and the hosting activity only when there is
			// none; a target that does not implement the listener throws ClassCastException, which
			// is caught here, so the activity is not tried and mListener stays null.
			mListener = (OnDialogConfirmListener) this.getTargetFragment();
			if (mListener == null) {
				try {
					mListener = (OnDialogConfirmListener) getActivity();
				} catch (Exception e) {

				}
			}
		} catch (ClassCastException e) {
			
		}
	}
	
	public interface OnDialogConfirmListener {
		public void onDialogConfirm(ActionDialog fragment);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.layout_dialog, container, false);
		message_view = (TextView) mLayout.findViewById(R.id.dialog_message);
		title_view = (TextView) mLayout.findViewById(R.id.dialog_title);
		dismiss = (Button) mLayout.findViewById(R.id.dialog_button_dismiss);
		confirm = (Button) mLayout.findViewById(R.id.dialog_button_confirm);
		
		// A missing message turns the dialog into a notice; this replaces any title set earlier
		// and must run before the title check below, which reads titleText.
		if (this.message == null) {
			titleText = "No Data";
			message_view.setText(getString(R.string.dialog_no_data_found_message));
			dismissButtonText = "Back";
		}
		else {
			message_view.setText(this.message);
		}
		
		if (titleText == null) {
			title_view.setVisibility(View.GONE);
		}
		else {
			title_view.setText(titleText);
		}
		// set button text
		confirm.setText(okButtonText);
		dismiss.setText(dismissButtonText);
		
		// check mode
		if (buttonMode == SINGLE_NEGATIVE_BUTTON) {
			confirm.setVisibility(View.GONE);
		}
		else if (buttonMode == SINGLE_POSITIVE_BUTTON){
			dismiss.setVisibility(View.GONE);
		}
		else {
			confirm.setVisibility(View.VISIBLE);
			dismiss.setVisibility(View.VISIBLE);
		}
		
		
		dismiss.setOnClickListener(this);
		confirm.setOnClickListener(this);
		return mLayout;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Drops the window title bar so only the layout's own title view shows; touches outside do
		// not close the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_button_dismiss) {
			v.setBackgroundColor(getResources().getColor(R.color.button_red_click));
			this.dismiss();
		}
		if (v.getId() == R.id.dialog_button_confirm) {
			v.setBackgroundColor(getResources().getColor(R.color.button_red));
			// The listener runs before dismiss, so it is called while the fragment is still
			// showing.
			mListener.onDialogConfirm(this);
			this.dismiss();
		}
	}
}
