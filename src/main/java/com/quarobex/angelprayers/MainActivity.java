/*
 * Start screen that wires five clickable views to onClick, shrinks the title on narrow displays
 * and counts launches under run_count in the activity's private preferences. Start opens
 * ListActivity. The more-apps and rate actions try a market: URI first, fall back to a Play Store
 * web URL, and show a toast if both fail. The exit button and Back both go through onBackPressed,
 * which shows RateDialog or finishes. The dialog's choice comes back through
 * getResultFromRateDialog, and writing 100 to run_count there stops the dialog for good.
 */
package com.quarobex.angelprayers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	ShowAds showAds;
	SharedPreferences sPref;
	final int DIALOG_EXIT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.exit_button).setOnClickListener(this);
		findViewById(R.id.start_button).setOnClickListener(this);
		findViewById(R.id.more_apps_button).setOnClickListener(this);
		findViewById(R.id.more_apps_text).setOnClickListener(this);
		findViewById(R.id.rate_app).setOnClickListener(this);
		
		//Адаптация для маленьких экранов
		try {
			Display display = getWindowManager().getDefaultDisplay();
            // Only displays narrower than 320 pixels get a 100-pixel image and a 22sp title. Any
            // exception here is swallowed and the default layout stays.
            if (display.getWidth()<320) {
            	ImageView imgView = (ImageView) findViewById(R.id.title_image);
            	imgView.getLayoutParams().width = 100;
            	imgView.getLayoutParams().height = 100;
            	TextView tVtitle_text = (TextView) findViewById(R.id.title_text);
            	tVtitle_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            }
		} catch (Exception e1) {
		}		
		

		// Counting only when there is no saved state keeps rotation and other recreation from
		// adding a run. For example, a stored "2" becomes "3".
		if (savedInstanceState==null) {
			sPref = getPreferences(MODE_PRIVATE);
			Integer RunCount = Integer.parseInt(sPref.getString("run_count","0")) + 1;
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString("run_count",  RunCount.toString() );
			ed.commit();
		} 	
		showAds = ShowAds.getInstance();
		showAds.InitAdv(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_button:			
			Intent subActivity = new Intent(this, ListActivity.class);
			startActivity(subActivity);
			break;			
		case R.id.exit_button:
			onBackPressed();
			break;
		case R.id.more_apps_text:
		case R.id.more_apps_button:
			try {
				try {
					// The market: URI needs a store app. Without one, ActivityNotFoundException
					// switches to the web URL, and any other failure reaches the outer catch and
					// its toast.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "market://search?q=pub:Sample+Publisher" )));
    			} catch (ActivityNotFoundException anfe) {
    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/developer?id=Sample+Publisher" )));
    			}
			} catch (Exception e) {
    			Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_more_apps), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rate_app:
				rateApp();
				break;				
		}
	}

	public void rateApp () {
		try {
			try {
		    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.quarobex.angelprayers") ));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=com.quarobex.angelprayers") ));
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_more_apps), Toast.LENGTH_LONG).show();
		} 			
	}
	
	@Override
	public void onBackPressed() {
		sPref = getPreferences(MODE_PRIVATE);
		// This reads the count without incrementing it, so the dialog appears while run_count is 3
		// to 98. Once 100 is stored, the count stays outside that range on later launches.
		Integer RunCount = Integer.parseInt(sPref.getString("run_count","0"));
		if (RunCount>2 && RunCount<99) {
			FragmentManager fm = getSupportFragmentManager();
			RateDialog dialog = new RateDialog();
			dialog.show(fm, "fragment_edit_name");
		}
		else {
			finish();}
	}
	
	/**
	 * RateDialog reports its choice as a code. 0 keeps the screen open, 1 opts out and opens the
	 * rating page, 2 exits, and 3 opts out and exits. Any other value does nothing.
	 */
	public void getResultFromRateDialog (int result){
		switch (result) {
		case 0:
			break;
		case 1:			
			sPref = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString("run_count", "100");
			ed.commit();
			rateApp();
			break;
		case 2:
			finish();
			break;
		case 3:			
			sPref = getPreferences(MODE_PRIVATE);
			ed = sPref.edit();
			ed.putString("run_count", "100");
			ed.commit();
			finish();
			break;
		}
	}

	
}
