/*
 * Solves a right triangle from any two known values among sides a, b, c and angles A, B in
 * degrees, then shows all five values. On a button tap, calculateRT reads the five fields and uses
 * the first usable pair in a fixed order to derive the rest. It writes either the results or an
 * error message as markup into one text view. Number formatting follows the saved "format"
 * preference. The favorites star and ad hiding work as in the other calculator screens.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SquareCheck extends AppCompatActivity {

  @Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
			// The "format" preference maps "0", "1" and "2" to the default formatter, one for
			// Locale en-IN, and one for Locale.US.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String formatString = sp.getString("format", "0");
			int formatType = -1;
			switch (formatString) {
				case "0": formatType = 0; break;
				case "1": formatType = 1; break;
				case "2": formatType = 2; break;
			}
			
			switch (formatType) {
				case 0: 
				    formatter = new NumberFormatter();
				    break;
				case 1: 
				    formatter = new NumberFormatter(new Locale("en", "in")); 
				    break;
				case 2: 
				    formatter = new NumberFormatter(Locale.US); 
				    break;
			}
	        
	        setContentView(R.layout.activity_square_check);
		
      // AdMob Setting
      AdView mAdView = this.findViewById(R.id.adView);
      AdRequest.Builder builder = new AdRequest.Builder();
      builder.setContentUrl("http://calc-site.example/right-triangle-calculator.php"); 
      AdRequest adRequest = builder.build();

      mAdView.loadAd(adRequest);
      
      Fabric.with(this, new Crashlytics());
  }  
  
  TextView resultView;
  EditText sideAInput;
  EditText sideBInput;
  EditText sideCInput;
  EditText angleAInput;
  EditText angleBInput;
  NumberFormatter formatter;
  
  /**
   * Takes a View so it can serve as a click handler, and hides the keyboard first. Each field is
   * parsed separately, with empty or unparsable text becoming 0; a value of 0 or below counts as
   * not given.
   */
  public void calculateRT(View view) {

    UiUtils.hideKeyboard(this);

    String resultString = "";
	  resultView = findViewById(R.id.tv_out);    
	  sideAInput = findViewById(R.id.txt_a);
    sideBInput = findViewById(R.id.txt_b);
    sideCInput = findViewById(R.id.txt_c);
    angleAInput = findViewById(R.id.txt_aa);
    angleBInput = findViewById(R.id.txt_ab);

    // Indices: 0 = a, 1 = b, 2 = c, 3 = angle A, 4 = angle B, with the right angle between a and
    // b, since c is computed as the hypotenuse.
    double[] vals = new double[5];
    
    try {
      if (sideAInput.getText().toString().length() > 0) {
        vals[0] = Double.parseDouble(sideAInput.getText().toString());
      } else vals[0] = 0;
    } catch(NumberFormatException nfe1) {
      vals[0] = 0;
    }
    try {
      if (sideBInput.getText().toString().length() > 0) {
        vals[1] = Double.parseDouble(sideBInput.getText().toString());
      } else vals[1] = 0;
    } catch(NumberFormatException nfe2) {
      vals[1] = 0;
    }
    try {
      if (sideCInput.getText().toString().length() > 0) {
        vals[2] = Double.parseDouble(sideCInput.getText().toString());
      } else vals[2] = 0;
    } catch(NumberFormatException nfe3) {
      vals[2] = 0;
    }
    try {
      if (angleAInput.getText().toString().length() > 0) {
        vals[3] = Double.parseDouble(angleAInput.getText().toString());
      } else vals[3] = 0;
    } catch(NumberFormatException nfe4) {
      vals[3] = 0;
    }
    try {
      if (angleBInput.getText().toString().length() > 0) {
        vals[4] = Double.parseDouble(angleBInput.getText().toString());
      } else vals[4] = 0;
    } catch(NumberFormatException nfe5) {
      vals[4] = 0;
    }

    // Only the first pair found with both values positive, in this branch order, is used, and any
    // other entered values are overwritten. Example: a = 3, b = 4 gives c = 5, A = atan(0.75) ≈
    // 36.87° and B ≈ 53.13°.
    if (vals[0] > 0 && vals[1] > 0) { // a,b
      vals[2] = Math.sqrt(vals[0] * vals[0] + vals[1] * vals[1]);
      vals[3] = Math.toDegrees(Math.atan(vals[0] / vals[1]));
      vals[4] = 90 - vals[3];
      
    } else if (vals[0] > 0 && vals[2] > 0) { // a,c
      // When a is not less than c, asin gets a ratio of at least 1 and sqrt gets zero or less, so
      // A becomes 90° or NaN and b becomes 0 or NaN, and those values are formatted as they are.
      vals[3] = Math.toDegrees(Math.asin(vals[0] / vals[2]));
      vals[4] = 90 - vals[3];
      vals[1] = Math.sqrt(vals[2] * vals[2] - vals[0] * vals[0]);
      
    } else if (vals[0] > 0 && vals[3] > 0) { // a,A
      // A is opposite a, so b = a / tan A and c = a / sin A. Example: a = 1, A = 45 gives b = 1
      // and c ≈ 1.414.
      vals[1] = vals[0] / Math.tan(Math.toRadians(vals[3]));
      vals[2] = vals[0] / Math.sin(Math.toRadians(vals[3]));
      vals[4] = 90 - vals[3];
      
    } else if (vals[0] > 0 && vals[4] > 0) { // a,B
      vals[3] = 90 - vals[4];
      vals[1] = vals[0] / Math.tan(Math.toRadians(vals[3]));
      vals[2] = vals[0] / Math.sin(Math.toRadians(vals[3]));
      
    } else if (vals[1] > 0 && vals[2] > 0) { // b,c
      vals[3] = Math.toDegrees(Math.acos(vals[1] / vals[2]));
      vals[4] = 90 - vals[3];
      vals[0] = Math.sqrt(vals[2] * vals[2] - vals[1] * vals[1]);
      
    } else if (vals[1] > 0 && vals[3] > 0) { // b,A
      // Here b is adjacent to A, so a = b · tan A and c = b / cos A.
      vals[0] = vals[1] * Math.tan(Math.toRadians(vals[3]));
      vals[2] = vals[1] / Math.cos(Math.toRadians(vals[3]));
      vals[4] = 90 - vals[3];
      
    } else if (vals[1] > 0 && vals[4] > 0) { // b,B
      vals[3] = 90 - vals[4];
      vals[0] = vals[1] * Math.tan(Math.toRadians(vals[3]));
      vals[2] = vals[1] / Math.cos(Math.toRadians(vals[3]));
      
    } else if (vals[2] > 0 && vals[3] > 0) { // c,A
      // With hypotenuse c, a = c · sin A and b = c · cos A. Example: c = 2, A = 30 gives a = 1 and
      // b ≈ 1.732.
      vals[0] = vals[2] * Math.sin(Math.toRadians(vals[3]));
      vals[1] = vals[2] * Math.cos(Math.toRadians(vals[3]));
      vals[4] = 90 - vals[3];
      
    } else if (vals[2] > 0 && vals[4] > 0) { // c,B
      vals[3] = 90 - vals[4];
      vals[0] = vals[2] * Math.sin(Math.toRadians(vals[3]));
      vals[1] = vals[2] * Math.cos(Math.toRadians(vals[3]));
      
    } else if (vals[3] > 0 && vals[4] > 0) {
      
      if (vals[3] + vals[4] == 90)
        resultString = "No unique solution!";
      else resultString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) 
                         + "</font>";

    } else {
      resultString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) 
                       + "</font>";   
    }
    
    // An empty string here means one of the solving branches ran. Each value goes to the formatter
    // with argument 2, and "&ang;" and "&deg;" are markup entities that are rendered by the
    // spanned conversion below.
    if (resultString.equals("")) {
      resultString = "a = " + formatter.format(vals[0], 2) 
                     + ", b = " + formatter.format(vals[1], 2)
                     + ", c = " + formatter.format(vals[2], 2)
                     + ", &ang;A = " + formatter.format(vals[3], 2) + "&deg;" 
                     + ", &ang;B = " + formatter.format(vals[4], 2) + "&deg;";      
    }

    resultView.setText(UiUtils.toSpanned(resultString));
  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_favorite, menu);
		
		// The star is filled when this class's simple name is an entry in the newline-separated
		// "fav_list_debug" string.
		SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
	        String fav = sp.getString("fav_list_debug", null);
	        String calName = SquareCheck.class.getSimpleName();
	        
	        if (fav != null) {
	        	List<String> favlist = Arrays.asList(fav.split("\n"));
	        	if (favlist.contains(calName))
	        		menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
	        	else
	        		menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
	        }    		
		
		return true;
	}
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_fav) {
			SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
    	            String fav = sp.getString("fav_list_debug", null);
    	            String calName = SquareCheck.class.getSimpleName();
    	            
    	            // Toggles this screen in the favorites list: removing keeps every other entry
    	            // followed by "\n", and adding appends "\n" plus the name.
    	            if (fav != null) {
    	            	String[] favlist = fav.split("\n");
    	            	if (Arrays.asList(favlist).contains(calName)) {
    	            		fav = "";
    	            		for (int i=0; i<favlist.length; ++i) {
    	            			if (!favlist[i].equals(calName))
    	            				fav += favlist[i] + "\n";
    	            		}
    	            		Toast.makeText(getApplicationContext(), 
						getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
						item.setIcon(R.drawable.baseline_star_border_white_24);
    	            	}
    	            	else {
			          fav += "\n" + calName;
			          Toast.makeText(getApplicationContext(), 
								getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
					  item.setIcon(R.drawable.baseline_star_white_24);
    	            	}					
    	            } else {
			      fav = calName;
                                  Toast.makeText(getApplicationContext(), 
						getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
			          item.setIcon(R.drawable.baseline_star_white_24);					
    	            }
    	            // An empty list is saved as null, which removes the key; otherwise trim drops
    	            // the newlines at either end, so "A\nSquareCheck\n" minus this name becomes
    	            // "A".
    	            if (fav.equals("")) fav = null;
    	            else fav = fav.trim();
    	            SharedPreferences.Editor editor = sp.edit();
    	            editor.putString("fav_list_debug", fav); 
    	            editor.commit();
    	            
			return true;
		}
		else return super.onOptionsItemSelected(item);
	}
	
  @Override
	public void onResume() {
		// The stored deadline is in milliseconds and remainingTime is in hours. The ad is shown
		// when no deadline is saved (0) or the deadline has passed, and hidden otherwise.
		long getAdUntil = getSharedPreferences("saved_data", MODE_PRIVATE)
		                       .getLong("noad_until", 0l);
		if (getAdUntil != 0l) {
			double remainingTime = (double)(getAdUntil - System.currentTimeMillis()) 
				 		/ (3600.0 * 1000.0);
			if (remainingTime < 0) findViewById(R.id.adView).setVisibility(View.VISIBLE);
			else findViewById(R.id.adView).setVisibility(View.GONE);
		} else findViewById(R.id.adView).setVisibility(View.VISIBLE);
     super.onResume();
     Answers.getInstance().logContentView(new ContentViewEvent().putContentName("right triangle"));
	}
  
}
