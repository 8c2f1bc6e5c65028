/*
 * Lets the user pick a one-to-five star rating for a store with a seek bar and send it to the
 * server. onCreateDialog builds the stars and wires the seek bar, whose listener keeps the rate
 * field and the star images in step. A confirm click with a nonzero rate calls rateStore, which
 * posts through RestServer and, on success, records the rating in the local stores_rated table on
 * a new thread. The store id sits in a static field, so the id last passed to the constructor is
 * the one used by every instance.
 */
package com.velnolix.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnolix.app.R;
import com.velnolix.db.DbHelper;
import com.velnolix.db.Queries;
import com.velnolix.http.RestServer;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class RateDialog extends DialogFragment implements View.OnClickListener {
	
	private Context mContext;
	private static String storeId;
	private LinearLayout starsContainer;
	private SeekBar seekbar;
	private TextView rateText;
	private View view;
	private Button confirmButton, cancelButton;
	private int rate;
	private List<String> rateTexts;
	
	/**
	 * The framework recreates the dialog, for example when the device turns, through the empty
	 * constructor; the id is not saved to arguments, so only the static one survives.
	 */
	public RateDialog() {
	}
	
	public RateDialog(Context context, String id) {
		storeId = id;
		mContext = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the constructor's context with the hosting activity, which is also set when the
		// framework recreates the dialog through the empty constructor.
		mContext = getActivity();
		// Index k holds the label for a rate of k+1, so a rate of 3 shows "Nice".
		rateTexts = new ArrayList<String>(Arrays.asList("Poor", "Fair", "Nice", "Very Nice", "Excellent"));
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		//layout
		view = inflater.inflate(R.layout.layout_rate_dialog, null);
		//dom
		starsContainer = (LinearLayout) view.findViewById(R.id.rate_star);
		seekbar = (SeekBar) view.findViewById(R.id.seekbar);
		rateText = (TextView) view.findViewById(R.id.rate_text);
		confirmButton = (Button) view.findViewById(R.id.rate_button_confirm);
		cancelButton = (Button) view.findViewById(R.id.rate_button_cancel);
		this.confirmButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		
		// Star views get ids 0 to 4 so the seek bar listener can find them again with
		// findViewById(i).
		for(int i = 0; i < 5; i++) {
			ImageView star = new ImageView(mContext);
			star.setId(i);
			star.setImageResource(R.drawable.rate_big_off);
			starsContainer.addView(star);
		}
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
		
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
		
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				rate = progress;
				for (int i = 0; i < 5; i++) {
					ImageView star = (ImageView) starsContainer.findViewById(i);
					// Stars below the progress light up: progress 3 turns on stars 0, 1 and 2 and
					// leaves 3 and 4 off.
					int image = i < progress ? R.drawable.rate_big_on : R.drawable.rate_big_off;
					star.setImageResource(image);
				}
				
				// Progress 0 clears the label; a progress above 5 would index past the five
				// labels, so the seek bar's maximum must stay at 5 or below.
				if (progress > 0) {
					rateText.setText(rateTexts.get(progress - 1));
				}
				else {
					rateText.setText(null);
				}
			}
		});		
		
		builder.setView(view);
		return builder.create();
	}
	
	@Override
	public void onClick(View v) {
		// A confirm with rate 0 posts nothing; either button closes the dialog.
		if (v.getId() == R.id.rate_button_confirm && rate > 0) {
			rateStore();		
		}
		this.dismiss();
	}
	
	// RATE STORE
	private void rateStore() {
		RestServer.rate(mContext, rate, storeId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Toast.makeText(mContext, "Rate Success", Toast.LENGTH_SHORT).show();
				// The local insert runs on its own thread so the database work stays off the
				// callback's thread; storeId and rate are read when that thread runs.
				Thread thread = new Thread(new Runnable() {
					// add rate to db
					@Override
					public void run() {
						Queries q = new Queries(new DbHelper(mContext));
						q.insertRate(storeId, rate);	
					}
				});
				thread.start();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// No stores_rated row is written for a failed attempt; the user only sees the
				// toast.
				Toast.makeText(mContext, "Failed to post your rate", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
