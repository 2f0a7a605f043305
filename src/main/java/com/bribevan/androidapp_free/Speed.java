/*
 * Shows one speed value converted into every unit in a spinner list, with each result in its own
 * row. The value comes from a text field and the unit from the spinner, and both feed
 * updateResults. updateResults converts through metres per second using a factor table whose order
 * matches the label array. The chosen unit is saved in preferences and restored at start. A star
 * menu item adds or removes this screen from a newline-separated favorites list. The banner ad is
 * hidden while a stored no-ad deadline is still in the future.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class Speed extends AppCompatActivity {
	
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            
				// The "format" preference is stored as a string: "0", "1" and "2" pick the default
				// formatter, one for Locale en-IN, and one for Locale.US.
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
			  
			  // "convPref" keeps the last chosen unit index under key "speed", so the spinner
			  // reopens on the same unit.
			  prefs = getSharedPreferences("convPref", MODE_PRIVATE);
				setContentView(R.layout.activity_unit_converter);

        // AdMob Setting
        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setContentUrl("http://calc-site.example/speed-converter/"); 
        AdRequest adRequest = builder.build();

        mAdView.loadAd(adRequest);
        
        Fabric.with(this, new Crashlytics());
			  
			  Spinner spinner = findViewById(R.id.opt_u);
				// These labels must stay in the same order as the factor array in updateResults,
				// because the spinner position picks the source factor and each index i picks a
				// result row.
				CONV_OPT_SPEED = new String[]
				{getString(R.string.input_speed_mps),
				 getString(R.string.input_speed_inph),
				 getString(R.string.input_speed_inpmin),
				 getString(R.string.input_speed_inps),
				 getString(R.string.input_speed_ftph),
				 getString(R.string.input_speed_ftpmin),
				 getString(R.string.input_speed_ftps),
         getString(R.string.input_speed_furpfn),
				 getString(R.string.input_speed_kmph),
				 getString(R.string.input_speed_kmpmin),
				 getString(R.string.input_speed_kmps),
				 getString(R.string.input_speed_miph),
			  	 getString(R.string.input_speed_mipmin),
			  	 getString(R.string.input_speed_mips),
				 getString(R.string.input_speed_kn),
				 getString(R.string.input_speed_light),
				 getString(R.string.input_speed_sound)}; 
			  		
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CONV_OPT_SPEED);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(arrayAdapter);	
				// Choosing a unit passes refresh 1 so the field is reread, then commit stores the
				// position synchronously.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						    updateResults(1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("speed", position);
							editor.commit();
					}
					public void onNothingSelected(AdapterView<?> parent) {}					
				});
				
				// prefs and CONV_OPT_SPEED must be set before this, since the selection listener
				// saves through prefs and updateResults loops over CONV_OPT_SPEED.
				spinner.setSelection(prefs.getInt("speed", 0));
				
			   txtV = findViewById(R.id.txt_v);
			   txtV.addTextChangedListener(new TextWatcher() {	
					// Each edit reparses the whole field into v, with empty text or a lone "."
					// counted as 0; updateResults(0) then uses that v without reading the field
					// again.
					public void afterTextChanged(Editable s) {
						v = 0.0;
						if (s.toString().length() > 0) {
							if (!s.toString().equals(".")) {
							       v = Double.parseDouble(txtV.getText().toString());
							}
						}
						updateResults(0);
					}
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			   public void onTextChanged(CharSequence s, int start, int before, int count) {}
			   });
			  
			  // Fills or creates the result rows once at startup, so they show before any edit or
			  // selection.
			  updateResults(1);
	    }
	    
	    NumberFormatter formatter;
	    EditText txtV;
	    String[] CONV_OPT_SPEED;
	    SharedPreferences prefs;
	    TextView txtR;
	    /**
	     * Current input value, written by the text listener and by updateResults when refresh is
	     * 1.
	     */
	    Double v;
	    Spinner spnUnits;
	    
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
    		// Inflate the menu; this adds items to the action bar if it is present.
    		getMenuInflater().inflate(R.menu.menu_favorite, menu);
    		
    		// Favorites are one newline-separated string under "fav_list_debug", and the star is
    		// filled when this class's simple name is one of its entries. With no stored list, the
    		// icon stays as the menu resource defines it.
    		SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
  	        String fav = sp.getString("fav_list_debug", null);
  	        String calName = Speed.class.getSimpleName();
  	        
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
  	            String calName = Speed.class.getSimpleName();
  	            
  	            // Toggles membership: removing rebuilds the list without this name, each kept
  	            // entry followed by "\n"; adding appends "\n" plus the name.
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
  	            }
  	            else {
  	            	fav = calName;
                    Toast.makeText(getApplicationContext(), 
							getString(R.string.add_fav), Toast.LENGTH_SHORT).show();    
                    item.setIcon(R.drawable.baseline_star_white_24);    
  	            }
  	        	// An empty list is stored as null, and putString with null removes the key;
  	        	// otherwise trim drops the edge newlines. Example: "A\nSpeed\nB" becomes "A\nB\n",
  	        	// then "A\nB".
  	        	if (fav.equals("")) fav = null;
  	        	else fav = fav.trim();
  	            SharedPreferences.Editor editor = sp.edit();
  	            editor.putString("fav_list_debug", fav); 
  	            editor.commit();
  	            
  	            return true;
		    } else {
		        return super.onOptionsItemSelected(item);
		    }		    	
	    }
	    
	    /**
	     * Converts v from the selected unit into every listed unit as v × factor[pos] / factor[i].
	     * refresh 1 rereads the field first, mapping empty or unparsable text to 0; refresh 0
	     * trusts v.
	     */
	    public void updateResults(int refresh) {
	    	
	    	// metres per second in one unit of each option, in spinner order
	    	double[] factor = {1.0, 7.055555555555556e-06, 0.00042333333333333334, 0.0254, 8.466666666666667e-05, 0.00508,
	    			           0.3048, 0.00016630952380952381, 0.2777777777777778, 16.666666666666668, 1000.0, 0.44704, 26.8224,
	    			           1609.344, 0.514444444, 2.99792458E08, 340.29};
	    	
	    	if (refresh == 1) {
	    		txtV = findViewById(R.id.txt_v);
	    		if (txtV.getText().toString().length() > 0) {
	    			try {  
	    				v = Double.parseDouble(txtV.getText().toString());
	    			} catch(NumberFormatException nfe) {  
	    				v = 0.0;  
	    			}  			
	    		} else v = 0.0;
	    	}
	    	
	    	spnUnits = findViewById(R.id.opt_u);
	    	int pos = spnUnits.getSelectedItemPosition();
	    	
	    	LinearLayout lLayout = findViewById(R.id.linearLayout);
	    	for (int i=0; i<CONV_OPT_SPEED.length; ++i) {
	    		// Example: with v = 2, pos 8 (factor 0.2777…) and i 10 (factor 1000.0), the result
	    		// is 2 × 0.2777… / 1000 ≈ 0.000556.
	    		double res = v * factor[pos] / factor[i];
	    		
	    		// Rows are looked up by view id i+1. When none is found, a new row with index i,
	    		// its label and the formatted value is appended to the layout, so later calls only
	    		// update text.
	    		txtR = findViewById(i+1);
	    		if (txtR != null)
	    			txtR.setText(formatter.format(res));
	    		else {
	    			lLayout.addView(ResultRowFactory.createRow(getApplicationContext(), 
	    					i, CONV_OPT_SPEED[i], formatter.format(res)));
	    		}
	    	}
	    }   
	    
	    @Override
	    public void onResume() {
	    	// "noad_until" is a millisecond timestamp, and a stored 0 means no ad-free period.
	    	// remainingTime is in hours, and a negative value means the deadline has passed, so
	    	// the ad is shown again; for example, a deadline 2 hours ahead gives 2.0 and hides it.
	    	long getAdUntil = getSharedPreferences("saved_data", MODE_PRIVATE)
					                   .getLong("noad_until", 0l);
			    if (getAdUntil != 0l) {
			    	double remainingTime = (double)(getAdUntil - System.currentTimeMillis()) 
			    			 / (3600.0 * 1000.0);
			    	if (remainingTime < 0) findViewById(R.id.adView).setVisibility(View.VISIBLE);
			    	else findViewById(R.id.adView).setVisibility(View.GONE);
			    } else findViewById(R.id.adView).setVisibility(View.VISIBLE);	
	        super.onResume();
	        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("speed conv"));
	    }
}
