/*
 * Converts a height between centimetres and feet plus inches, recomputing the result on every
 * keystroke and on every switch of the unit radio button. Each text field's watcher parses its
 * text into one of three Double fields, falling back to 0, and then calls updateResult, which
 * reads the values for the checked unit. The radio listener swaps the metric and imperial input
 * panels and recomputes too. onCreate must set the formatter and zero the fields before any
 * watcher fires. The star menu and ad hiding use the same "favorites" and "saved_data" preference
 * keys as GrowingSip.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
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

public class HeightConverter extends AppCompatActivity {

    RadioGroup unitRadioGroup;
    EditText heightCmInput; EditText heightFeetInput; EditText heightInchInput;
    TextView resultView;
    /**
     * Holds the last parsed value of each input, 0 when empty or unparseable. updateResult unboxes
     * them, so they must not be null.
     */
    Double cmValue; Double feetValue; Double inchValue;
    /**
     * Picked in onCreate from the "format" preference; updateResult uses it for every number
     * shown.
     */
    NumberFormatter numberFormatter;

    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String values[] = {"0","1","2"};
        // A missing preference counts as "0" (default constructor); "1" is Indian English and "2"
        // is US formatting.
        String value = sharedPrefs.getString("format", values[0]);
        switch (value) {
            case "0":
                numberFormatter = new NumberFormatter();
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        // The layout must be inflated before the findViewById calls below.
        setContentView(R.layout.activity_height_converter);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://app.example/height-converter.php");
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        // The watchers and updateResult unbox these Doubles, so they are set to 0 before any
        // listener is attached; a null here would throw on the first update.
        cmValue = (double) 0;
        feetValue = (double) 0;
        inchValue = (double) 0;

        unitRadioGroup = findViewById(R.id.opt_u);
        // Shows only the input panel for the chosen unit and recomputes, so the result switches
        // unit at once. Values typed in the hidden panel stay in their fields and return when the
        // user switches back.
        unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rb_m) {
                    findViewById(R.id.v_metric).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_imperial).setVisibility(View.GONE);
                }
                else if (checkedId == R.id.rb_i) {
                    findViewById(R.id.v_imperial).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_metric).setVisibility(View.GONE);
                }

                updateResult();
            }
        });

        heightCmInput=findViewById(R.id.txt_h);
        heightCmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, or text that is not a number such as "." or "-", resets the
                // value to 0.
                if (s.toString().length() > 0) {
                    try {
                        cmValue = Double.parseDouble(heightCmInput.getText().toString());
                    } catch (NumberFormatException e) {
                        cmValue = (double) 0;
                    }
                }
                else {
                    cmValue = (double) 0;
                }
                updateResult();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Uses the same parsing as the centimetre field, stored in feetValue; fractional feet such
        // as 5.5 are accepted.
        heightFeetInput=findViewById(R.id.txt_hft);
        heightFeetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    try {
                        feetValue = Double.parseDouble(heightFeetInput.getText().toString());
                    } catch (NumberFormatException e) {
                        feetValue = (double) 0;
                    }
                }
                else {
                    feetValue = (double) 0;
                }
                updateResult();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Inches may exceed 12: 0 ft 70 in converts the same as 5 ft 10 in.
        heightInchInput=findViewById(R.id.txt_hin);
        heightInchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    try {
                        inchValue = Double.parseDouble(heightInchInput.getText().toString());
                    } catch (NumberFormatException e) {
                        inchValue = (double) 0;
                    }
                }
                else {
                    inchValue = (double) 0;
                }
                updateResult();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Same star logic as GrowingSip: filled when this class's simple name is in the
     * newline-separated list, and the default icon when no list is stored.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String string = sharedPref.getString("fav_list_debug", null);
        final String curr_class = this.getClass().getSimpleName();

        if (string != null) {
            List<String> favList = Arrays.asList(string.split("\n"));
            if(favList.contains(curr_class)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Adds or removes this class's simple name, updates the icon and shows a toast before
        // saving.
        if (id == R.id.action_fav) {

            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String string = sharedPref.getString("fav_list_debug", null);
            final String curr_class = this.getClass().getSimpleName();

            if (string != null) {
                final String delims = "\n";
                final String[] favArray = string.split(delims);
                final List<String> favList = Arrays.asList(favArray);
                if (favList.contains(curr_class)) {
                    String updatedFavList = "";
                    for (int i = 0; i < favArray.length; i++) {
                        if (!favArray[i].equals(curr_class)) {
                            updatedFavList += favArray[i]+"\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav) , Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    string = updatedFavList;
                } else {
                    string += "\n"+curr_class;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav) , Toast.LENGTH_SHORT).show();
                string = curr_class;
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // The list left after removing the last entry is stored as null, which removes the
            // key; otherwise it is trimmed of the edge newlines.
            if (!string.equals("")) {
                string = string.trim();
            } else {
                string = null;
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", string);
            // commit saves synchronously before the handler returns.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){

        SharedPreferences settings = getSharedPreferences("saved_data", 0);
        long nextNoAd= settings.getLong("noad_until", 0);

        if (nextNoAd!=0) {
            // The banner is hidden while the stored time is still ahead: two hours ahead gives 2
            // and hides it, one hour past gives -1 and shows it.
            double diffInHours = ((double) nextNoAd - (double) System.currentTimeMillis()) / (1000.0 * 60.0 * 60.0);
            if (!(diffInHours < 0)) {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
        }
        else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();
        // Logs a view of this screen under the name "height" on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("height"));
    }

    /**
     * Rebuilds the result line from the stored values for the checked unit and looks up the output
     * view on each call. With no button checked the id is -1, which matches neither case, so the
     * result is cleared to an empty string.
     */
    public void updateResult() {

        int checkedRadioButtonId = unitRadioGroup.getCheckedRadioButtonId();
        resultView = findViewById(R.id.tv_out);
        double totalFeet;
        String result = "";

        switch (checkedRadioButtonId) {
            case R.id.rb_m:
                // Divides metres by 0.3048 to get feet. For example, 150 cm is 1.5 / 0.3048, about
                // 4.92 ft, shown as 4 ft 11 in.
                totalFeet = cmValue / 100 / 0.3048;
                // Inches are rounded to 0 decimals; a remainder of 11.5 in or more rounds to 12
                // and is carried into feet, so 182.6 cm shows as 6 ft 0 in, not 5 ft 12 in.
                double feet = Math.floor(totalFeet), inches = (totalFeet-feet)*12;
                if (Math.round(inches) >= 12) { feet += 1; inches = 0; }
                result = "<font color=#00897b>"+numberFormatter.format(feet)+"</font> <i>ft</i>  <font color=#00897b>"+
                numberFormatter.format(inches,0)+"</font> <i>in</i>";
                break;

            case R.id.rb_i:
                // Combines feet and inches into feet, then multiplies by 0.3048 and 100. For
                // example, 5 ft 10 in is 5.8333 * 30.48, about 177.8, printed with 0 decimals.
                result =  "<font color=#00897b>"+numberFormatter.format(((feetValue+inchValue/12)*0.3048)*100,0)+"</font> <i>cm</i>";
                break;
        }

        resultView.setText(UiUtils.toSpanned(result));
    }
}
