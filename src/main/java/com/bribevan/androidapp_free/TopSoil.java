/*
 * Computes a topsoil volume on request. calculateTopsoil reads the field length, width and depth
 * with their unit spinners, converts them to metres, multiplies them and prints the volume in
 * cubic metres, or in cubic feet when any imperial unit is selected. onCreate picks the number
 * formatter from the "format" preference, loads the ad and fills the three spinners. The order of
 * the spinner items defines the unit indices that the calculation switches on. The options menu
 * keeps this class's name in a newline-separated "favorites" list, and onResume hides the ad until
 * a stored "noad_until" time has passed.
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class TopSoil extends AppCompatActivity {

    /**
     * These views are looked up again on every calculateTopsoil call. onCreate sets up the
     * spinners through local variables of the same names, so these fields stay null until the
     * first calculation.
     */
    EditText fieldLengthInput;
    EditText fieldWidthInput;
    EditText topsoilDepthInput;

    Spinner fieldLengthUnit;
    Spinner fieldWidthUnit;
    Spinner topsoilDepthUnit;

    TextView resultView;

    NumberFormatter formatter;

    /**
     * Hides the soft keyboard, then parses all three numbers. An empty or non-numeric value in any
     * field makes the whole result the red invalid-input message.
     */
    public void calculateTopsoil(View v) {

        UiUtils.hideKeyboard(this);

        fieldLengthInput = findViewById(R.id.txt_fl);
        fieldWidthInput = findViewById(R.id.txt_fw);
        fieldLengthUnit = findViewById(R.id.opt_fl);
        fieldWidthUnit = findViewById(R.id.opt_fw);
        topsoilDepthInput = findViewById(R.id.txt_tw);
        topsoilDepthUnit = findViewById(R.id.opt_tw);
        resultView = findViewById(R.id.tv_out);

        boolean hasErrors = false;

        double fl = 0;
        double fw = 0;
        double tw = 0;

        // One try block covers all three parses, so the first failure skips the rest and hasErrors
        // alone decides the outcome.
        try {
            fl = Double.parseDouble(fieldLengthInput.getText().toString());
            fw = Double.parseDouble(fieldWidthInput.getText().toString());
            tw = Double.parseDouble(topsoilDepthInput.getText().toString());
        } catch (NumberFormatException nfe) {
            hasErrors = true;
        }

        String htmlResult;

        if (!hasErrors) {
            // Convert to meter
            switch (fieldLengthUnit.getSelectedItemPosition()) {
                case 0:
                    fl = fl * 1;
                    break;
                case 1:
                    fl = fl * (0.3048);
                    break;
            }

            switch (fieldWidthUnit.getSelectedItemPosition()) {
                case 0:
                    fw = fw * 1;
                    break;
                case 1:
                    fw = fw * (0.3048);
                    break;
            }

            // Calculate area
            double field = fl * fw;

            // Depth position 0 is centimetres (0.01 m each) and 1 is inches (0.0254 m each),
            // matching the order of tw_items.
            switch (topsoilDepthUnit.getSelectedItemPosition()) {
                case 0:
                    tw = tw * 0.01;
                    break;
                case 1:
                    tw = tw * 0.0254;
                    break;
            }

            // Volume in cubic metres; for example, 10 m by 5 m at 10 cm deep gives 50 m² × 0.1 m =
            // 5 m³.
            double topsoil = field * tw;

            htmlResult = "<font color=#00897b>" + getString(R.string.txt_out_topsoil) + ": </font>";

            // Choosing any one imperial unit switches the output to cubic feet, at 35.3147 per
            // cubic metre. For example, 20 ft by 10 ft at 4 in gives 6.096 m × 3.048 m × 0.1016 m
            // ≈ 1.888 m³ ≈ 66.67 ft³. Mixed units still add up because every input was converted
            // to metres first.
            if (fieldLengthUnit.getSelectedItemPosition() == 1 || fieldWidthUnit.getSelectedItemPosition() == 1 || topsoilDepthUnit.getSelectedItemPosition() == 1) {
                htmlResult += formatter.format(topsoil * (35.3147), 2) + " " + getString(R.string.input_volume_ft3).toLowerCase();
            } else {
                htmlResult += formatter.format(topsoil, 2) + " " + getString(R.string.input_volume_m3).toLowerCase();
            }

        } else { //If has errors, print error message.
            // The error is shown in red instead of the accent colour used for results.
            htmlResult = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }

        resultView.setText(UiUtils.toSpanned(htmlResult));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String formatPref = sharedPref.getString("format", "0");

        // The "format" preference picks the locale: "0" uses the no-argument constructor, "1" an
        // English locale for India and "2" the US locale.
        switch (formatPref) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // Must come before the ad and spinner lookups below, which need the inflated layout.
        setContentView(R.layout.activity_top_soil);

        com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .setContentUrl("http://www.tools.example/topsoil.php")
                .build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        // Spinner setup
        Spinner fieldLengthUnit = findViewById(R.id.opt_fl);
        // Both length spinners share this array, so position 0 means metres and 1 means feet in
        // each of them.
        String[] fl_items = new String[]{getString(R.string.input_length_m), getString(R.string.input_length_ft)};
        ArrayAdapter<String> fl_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, fl_items);
        fl_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldLengthUnit.setAdapter(fl_adapter);

        Spinner fieldWidthUnit = findViewById(R.id.opt_fw);
        ArrayAdapter<String> fw_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, fl_items);
        fw_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldWidthUnit.setAdapter(fw_adapter);

        // The depth spinner lists centimetres, then inches; calculateTopsoil relies on this order.
        String[] tw_items = new String[]{getString(R.string.input_length_cm), getString(R.string.input_length_in)};

        Spinner topsoilDepthUnit = findViewById(R.id.opt_tw);
        ArrayAdapter<String> tw_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tw_items);
        tw_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        topsoilDepthUnit.setAdapter(tw_adapter);

    }

    /**
     * The star is filled when "TopSoil" is one of the newline-separated favorites and outlined
     * otherwise; with no list stored, the menu's own icon stays.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        String current_fav_list = getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);

        String keyname = TopSoil.class.getSimpleName();

        if (current_fav_list != null) {

            List items = Arrays.asList(current_fav_list.split("\n"));
            if (items.contains(keyname)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    /**
     * Adds or removes this screen in the favorites list; other item ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String current_fav_list;
        String new_fav_list = null;
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);

            current_fav_list = sp.getString("fav_list_debug", null);

            String keyname = TopSoil.class.getSimpleName();

            if (current_fav_list != null) {

                String[] favs_array = current_fav_list.split("\n");
                List items = Arrays.asList(favs_array);
                if (items.contains(keyname)) {

                    // Rebuilds the list without this entry; for example, "TopSoil\nVAT" becomes
                    // "VAT\n" and is trimmed to "VAT" below.
                    new_fav_list = "";
                    for (int i = 0; i < favs_array.length; i++) {

                        if (!favs_array[i].equals(keyname)) {
                            new_fav_list += favs_array[i];
                            new_fav_list += "\n";
                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {

                    // Appends to an existing list; for example, "VAT" becomes "VAT\nTopSoil".
                    new_fav_list = current_fav_list + '\n' + keyname;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                new_fav_list = keyname;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An empty list becomes null, and putString with null removes the key, so later reads
            // see no list.
            if (new_fav_list != null && !new_fav_list.equals("")) {
                new_fav_list = new_fav_list.trim();
            } else {
                new_fav_list = null;
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fav_list_debug", new_fav_list);
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noad_until = sharedPref.getLong("noad_until", 0);
        // "noad_until" holds epoch milliseconds, and 0 or absent shows the ad. A time still ahead
        // gives a positive number of hours and hides the ad; once the time has passed the value
        // turns negative and the ad shows.
        if (noad_until != 0) {

            double diff_until_now = (double) (noad_until - System.currentTimeMillis());
            diff_until_now = diff_until_now / 1000 / 60 / 60;

            if (diff_until_now < 0.0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }


        } else {

            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        }
        super.onResume();

        // Logs a content view named "topsoil" on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("topsoil"));
    }

}
