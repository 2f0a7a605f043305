/*
 * Computes the volume of a piece of wood in cubic feet from a length, width and thickness, each
 * entered in feet, inches, metres or centimetres. onCreate picks a number formatter from the saved
 * "format" preference, loads the banner ad, starts crash reporting and fills the three unit
 * spinners. calculateCft reads the inputs, converts them to metres and shows the result as HTML in
 * the output view. The options menu toggles this screen's name in a newline-separated favorites
 * list kept in shared preferences, and onResume hides the ad while a stored no-ad deadline is
 * still ahead.
 */
package com.bribevan.androidapp_free;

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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class WoodCft extends AppCompatActivity {

    /**
     * The input, spinner and result view fields are looked up again on every calculateCft call
     * rather than once in onCreate.
     */
    EditText lengthInput;
    EditText widthInput;
    EditText thicknessInput;
    Spinner lengthUnitSpinner;
    Spinner thicknessUnitSpinner;
    Spinner widthUnitSpinner;
    /**
     * Chosen once in onCreate from the preference and used to print the result.
     */
    NumberFormatter formatter;

    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String unitFormat = PreferenceManager.getDefaultSharedPreferences(this).getString("format", "0");
        // The preference holds a string code with "0" as the default: "0" uses the formatter's
        // no-argument constructor, "1" English-India locale rules and "2" US rules.
        switch (unitFormat) {
            case "0":
                this.formatter = new NumberFormatter();
                break;
            case "1":
                this.formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                this.formatter = new NumberFormatter(Locale.US);
                break;
        }

        setContentView(R.layout.activity_wood_cft);

        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The request carries a content URL for this page.
        adRequestBuilder.setContentUrl("http://app.example/wood-cft.php");
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);

        // Spinner L
        final Spinner spinnerL = this.findViewById(R.id.opt_l);
        // The four options must keep this order, since calculateCft maps positions 0 to 3 to feet,
        // inches, metres and centimetres.
        String[] optionL = new String[]{
                this.getString(R.string.input_length_ft),
                this.getString(R.string.input_length_in),
                this.getString(R.string.input_length_m),
                this.getString(R.string.input_length_cm)
        };
        ArrayAdapter<String> adapterL = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, optionL);
        adapterL.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerL.setAdapter(adapterL);

        // Width offers the same four units in the same order as length.
        final Spinner spinnerW = this.findViewById(R.id.opt_w);
        String[] optionW = new String[]{
                this.getString(R.string.input_length_ft),
                this.getString(R.string.input_length_in),
                this.getString(R.string.input_length_m),
                this.getString(R.string.input_length_cm)
        };
        ArrayAdapter<String> adapterW = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, optionW);
        adapterW.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerW.setAdapter(adapterW);

        // Spinner T
        final Spinner spinnerT = this.findViewById(R.id.opt_t);
        // Thickness matches the other two lists, so one position means the same unit in all three
        // spinners.
        String[] optionT = new String[]{
                this.getString(R.string.input_length_ft),
                this.getString(R.string.input_length_in),
                this.getString(R.string.input_length_m),
                this.getString(R.string.input_length_cm)
        };
        ArrayAdapter<String> adapterT = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, optionT);
        adapterT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerT.setAdapter(adapterT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // The favorites list is a single string of simple class names separated by newlines, or
        // absent; this screen looks for its own name, "WoodCft".
        String fav = this.getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);
        String CN = WoodCft.class.getSimpleName();

        // When nothing is saved, the icon stays as the menu resource defines it.
        if (fav!=null) {
            List<String> favList = Arrays.asList(fav.split("\n"));

            if (favList.contains(CN)) {
                // getItem(0) relies on the favorite action being the first item in menu_favorite.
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
        // Toggles this screen in the favorites list: it removes the name if present and appends it
        // otherwise, then shows a matching toast and icon.
        if (id == R.id.action_fav) {
            SharedPreferences f = this.getSharedPreferences("favorites", MODE_PRIVATE);
            String fav = f.getString("fav_list_debug", null);
            String CN = WoodCft.class.getSimpleName();

            if (fav!=null) {
                String[] favList = fav.split("\n");

                if (Arrays.asList(favList).contains(CN)) {
                    // Rebuilds the list without this screen, each kept entry followed by a
                    // newline; for example "A\nWoodCft\nB" becomes "A\nB\n", which is trimmed
                    // below to "A\nB".
                    fav = "";
                    for (int i = 0; i<favList.length; i++) {
                        if (!favList[i].equals(CN)) {
                            fav += favList[i] + "\n";
                        }
                    }

                    Toast.makeText(this.getApplicationContext(),
                            this.getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);

                } else {
                    // Appending after a newline keeps entries separated, so "A" becomes
                    // "A\nWoodCft".
                    fav += "\n" + CN;

                    Toast.makeText(this.getApplicationContext(),
                            this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                fav = CN;

                Toast.makeText(this.getApplicationContext(),
                        this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);

            }

            // Trimming drops the trailing newline left by removal. A list that became empty is
            // stored as null, which removes the key, so later reads see null rather than an empty
            // string.
            if (!fav.equals("")){
                fav = fav.trim();
            } else {
                fav = null;
            }

            SharedPreferences.Editor fe = f.edit();

            fe.putString("fav_list_debug", fav);
            // commit writes the change to storage before returning.
            fe.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onResume() {

        SharedPreferences s = this.getSharedPreferences("saved_data", MODE_PRIVATE);
        // noad_until is compared with System.currentTimeMillis, so it is epoch milliseconds; 0
        // means no ad-free period was ever stored.
        long noad_until = s.getLong("noad_until", 0);

        if (noad_until!= 0) {
            // The difference is turned into hours, but only its sign matters: a deadline one hour
            // ahead gives 1.0 and hides the ad, while a past deadline gives a negative value and
            // shows it again.
            if (((noad_until - System.currentTimeMillis()) / (3600.0 * 1000)) < 0) {
                this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();
        // Logs a content-view event named "wood cft" each time the screen resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("wood cft"));

    }


    /**
     * Takes a View so it can serve as a click handler; the view itself is not used.
     */
    public void calculateCft(View view) {

        UiUtils.hideKeyboard(this);

        this.thicknessUnitSpinner = findViewById(R.id.opt_t);
        this.lengthUnitSpinner = findViewById(R.id.opt_l);
        this.widthUnitSpinner = findViewById(R.id.opt_w);
        this.lengthInput = findViewById(R.id.txt_l);
        this.widthInput = findViewById(R.id.txt_w);
        this.thicknessInput = findViewById(R.id.txt_t);

        this.resultView = findViewById(R.id.tv_out);

        double l, w, t;
        boolean invalidInput;

        // All three values are parsed in one try block, so a single empty or non-numeric field
        // marks the whole input invalid and zeroes all three.
        try {
            l = Double.parseDouble(lengthInput.getText().toString());
            w = Double.parseDouble(widthInput.getText().toString());
            t = Double.parseDouble(thicknessInput.getText().toString());
            invalidInput = false;
        } catch (NumberFormatException e) {
            l = 0; w = 0; t = 0;
            invalidInput = true;
        }

        String resText;

        if (!invalidInput) {
            // Each factor converts the chosen unit to metres, with positions matching the spinner
            // order: 1 ft = 0.3048 m, 1 in = 0.0254 m, 1 m = 1 m, 1 cm = 0.01 m.
            switch (lengthUnitSpinner.getSelectedItemPosition()) {
                case 0: l *= 0.3048; break;
                case 1: l *= 0.0254; break;
                case 2: l *= 1; break;
                case 3: l *= 0.01; break;
            }
            switch (widthUnitSpinner.getSelectedItemPosition()) {
                case 0: w *= 0.3048; break;
                case 1: w *= 0.0254; break;
                case 2: w *= 1; break;
                case 3: w *= 0.01; break;
            }
            switch (thicknessUnitSpinner.getSelectedItemPosition()) {
                case 0: t *= 0.3048; break;
                case 1: t *= 0.0254; break;
                case 2: t *= 1; break;
                case 3: t *= 0.01; break;
            }

            // cubic metres divided by the volume of one cubic foot in cubic metres
            double woodcft = (l * w * t) / 0.028316846592;

            // For 10 ft by 1 ft by 1 ft: 3.048 × 0.3048 × 0.3048 ≈ 0.28317 m³, divided by
            // 0.028316846592 gives 10 cubic feet. The font tag colors the label teal once the HTML
            // is parsed.
            resText =  "<font color=#00897b>" + this.getString(R.string.txt_out_wood_cft) + ": </font>"
                    + this.formatter.format(woodcft, 2) + " " + this.getString(R.string.input_volume_ft3).toLowerCase();

        } else {
            // Invalid input replaces the result with a red message instead.
            resText = "<font color=#e53935>" + this.getString(R.string.txt_r_invalid_input) + "</font>";
        }

        this.resultView.setText(UiUtils.toSpanned(resText));

    }

}
