/*
 * Estimates plastering materials for a wall from its length and width. calculatePlaster reads the
 * two text fields and their unit spinners, turns feet into meters, derives mortar volume, cement
 * and sand from fixed factors, and writes an HTML-styled summary into the output TextView.
 * onCreate must run first, since it picks the number Formatter from the "format" preference and
 * fills both spinners with the labels whose positions calculatePlaster checks. The options menu
 * toggles this class's simple name in a newline-separated favorites list, and onResume hides the
 * banner ad while a stored no-ad deadline lies in the future.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import java.util.Locale;

import static java.lang.Math.ceil;

public class Plaster extends AppCompatActivity {

    /**
     * Input and output views are looked up again on every calculation rather than cached in
     * onCreate.
     */
    EditText wl, ww;
    Spinner opt_wl, opt_ww;
    TextView outView;
    NumberFormatter Formatter;

    /**
     * v is not read. An empty result area stays empty until this runs, and each run replaces the
     * whole text.
     */
    public void calculatePlaster(View v){

        UiUtils.hideKeyboard(Plaster.this);

        double wlVal, wwVal;
        boolean isError = false;
        wl = findViewById(R.id.txt_wl);
        ww = findViewById(R.id.txt_ww);
        opt_wl = findViewById(R.id.opt_wl);
        opt_ww = findViewById(R.id.opt_ww);
        outView = findViewById(R.id.tv_out);
        double volume, cementKg, cement50Kg, sand;
        String output="";


        // An empty or non-numeric field makes parseDouble throw, so the method skips all math and
        // shows only the red invalid-input message.
        try {
            wlVal = Double.parseDouble(wl.getText().toString());
            wwVal = Double.parseDouble(ww.getText().toString());
        }catch (NumberFormatException ex){
            isError = true;
            wlVal = 0.0;
            wwVal = 0.0;
        }
        if(!isError){
            // Position 1 scales the value by 0.3048, feet to meters, and position 0 leaves it
            // unchanged. All later math is therefore in meters whatever was entered.
            switch (opt_wl.getSelectedItemPosition()){
                case 0: wlVal = wlVal * 1; break;
                case 1: wlVal = wlVal*0.3048; break;
            }
            switch (opt_ww.getSelectedItemPosition()){
                case 0: wwVal = wwVal * 1; break;
                case 1: wwVal = wwVal*0.3048; break;
            }

            // Every quantity follows from volume = 0.027 × area. A 10 m by 3 m wall gives area 30
            // and volume 0.81, then sand 0.9315, cement 0.2025 × 1506 = 304.965 kg (shown as 305),
            // and 202.5 / 33.2 ≈ 6.1 bags (shown as 7).
            volume =0.027 *(wlVal*wwVal);
            sand=1.15*volume;
            cementKg=(volume/4)*1506;
            cement50Kg=(1000*(volume/4))/33.2;

            // If either dimension was entered in feet, the area is reported in square feet (m² ×
            // 10.76391), even when the other dimension was in meters.
            if(opt_wl.getSelectedItemPosition() == 1 || opt_ww.getSelectedItemPosition() == 1){
                output += "<font color=#00897b>" + getString(R.string.txt_out_wall_area) + ": </font>"+ Formatter.format((wlVal*wwVal)*10.76391, 2) + " " +getString(R.string.input_area_ft2).toLowerCase() +"<br>";
            }else{
                output += "<font color=#00897b>"+getString(R.string.txt_out_wall_area) + ": </font>"+ Formatter.format((wlVal*wwVal), 2) + " " +getString(R.string.input_area_m2).toLowerCase() +"<br>";
            }

            // Both cement figures are rounded up with ceil, so a partial kilogram or bag counts as
            // a whole one.
            output += "<font color=#00897b>"+getString(R.string.txt_out_cement_kg)+": </font>" + Formatter.format(ceil(cementKg)) + "<br>";
            output += "<font color=#00897b>"+getString(R.string.txt_out_cement_50kg)+": </font>" + Formatter.format(ceil(cement50Kg)) + "<br>";

            // Sand follows the same unit rule as the area: cubic feet (m³ × 35.3147) when either
            // input was in feet.
            if(opt_wl.getSelectedItemPosition() == 1 || opt_ww.getSelectedItemPosition() == 1){
                output += "<font color=#00897b>"+getString(R.string.txt_out_sand_quantity)+": </font>"+ Formatter.format(sand*35.3147, 2) + " " + getString(R.string.input_volume_ft3).toLowerCase() +"<br>";
            }else{
                output += "<font color=#00897b>"+getString(R.string.txt_out_sand_quantity)+": </font>" + Formatter.format(sand, 2) + " " + getString(R.string.input_volume_m3).toLowerCase() +"<br>";
            }

        }else{
            output = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }


        // UiUtils.toSpanned turns the font tags into colored text, so every piece added to output
        // uses that markup.
        outView.setText(UiUtils.toSpanned(output));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String fr = sp.getString("format","0");
        switch (fr){
            case "0":
                Formatter = new NumberFormatter();
                break;
            case "1":
                Formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                Formatter = new NumberFormatter(Locale.US);
                break;

        }

        setContentView(R.layout.activity_plaster);
        AdView mAdView = findViewById(R.id.adView);
        // The ad request carries a content URL describing this screen.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://tools.example/plaster.php").build();
        mAdView.loadAd(adRequest);
        Fabric.with(this, new Crashlytics());


        //INIT SPINNER
        Spinner s1 = findViewById(R.id.opt_wl);
        // Both spinners share this two-entry array, so its order fixes the positions
        // calculatePlaster tests: 0 for the meter label and 1 for the feet label.
        String[] items=new String[2];
        items[0] = getString(R.string.input_length_m);
        items[1] = getString(R.string.input_length_ft);

        ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s1.setAdapter(adapter1);


        Spinner s2 = findViewById(R.id.opt_ww);

        ArrayAdapter<String> adapter2=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s2.setAdapter(adapter2);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Favorites are one string of class simple names joined by "\n" under "fav_list_debug".
        SharedPreferences sp = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String fav = sp.getString("fav_list_debug",null);
        String name = Plaster.class.getSimpleName();
        // With no saved list, the icon stays as the menu resource defines it.
        if (fav != null) {
            if(Arrays.asList(fav.split("\n")).contains(name)){
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            }else{
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle this screen in the favorites list
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences sp = getSharedPreferences("favorites",Context.MODE_PRIVATE);
            String fav = sp.getString("fav_list_debug",null);
            String name = Plaster.class.getSimpleName();
            // Toggles membership. If the name is listed, the rest are kept, and otherwise it is
            // appended. A missing list starts as just this name.
            if (fav != null) {
                String[] favArray = fav.split("\n");
                if(Arrays.asList(favArray).contains(name)){
                    // Rebuilding leaves a trailing "\n", which the trim below removes. If this was
                    // the only entry the result is "".
                    fav="";
                    for (int i = 0;i < favArray.length;i++){
                        if(!favArray[i].equals(name)){
                            fav += favArray[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(),getString(R.string.remove_fav),Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Appending after an existing list with a leading "\n" keeps entries separated
                    // without a trailing newline.
                    fav += "\n" +name;
                    Toast.makeText(getApplicationContext(),getString(R.string.add_fav),Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                fav = name;
                Toast.makeText(getApplicationContext(),getString(R.string.add_fav),Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An emptied list is stored as null, so later reads fall back to the null default and
            // treat it as "no favorites".
            if (!fav.equals("")){
                fav = fav.trim();
            }else{
                fav = null;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fav_list_debug",fav);
            // commit writes synchronously, so the list is saved before the menu handler returns.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences sp = getSharedPreferences("saved_data", MODE_PRIVATE);
        // "noad_until" is an epoch time in milliseconds. 0 means no ad-free period was ever
        // stored, and the ad is shown.
        long t = sp.getLong("noad_until", 0);
        if(t!= 0) {
            double dt;
            // Only the sign matters. For example, a deadline one hour ahead gives dt = 1.0 and
            // hides the ad, while a past deadline gives a negative dt and shows it.
            dt = (double) (t - System.currentTimeMillis()) / (1000 * 60 * 60);
            if (dt < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();

        // Each resume records a content view named "plastering".
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("plastering"));
    }

}
