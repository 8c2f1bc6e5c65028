/*
 * Sliding-menu fragment activity that sets up an overlaying action bar with an up button, a hidden
 * indeterminate progress indicator, a partly transparent background and the main layout.
 */
package com.velnolix.app;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {

	
	protected Menu mMenu;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView adds content, or Android throws;
        // overlay mode lets content draw under the action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY) ;
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
        
        
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.layout_main);
        
        // The colour string is ARGB, so the leading EE alpha makes the bar slightly see-through.
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EEBF1717")));
        
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Returning false leaves every menu item, including home, unhandled here, so normal menu
    	// processing continues.
    	return false;
    }
	
}
