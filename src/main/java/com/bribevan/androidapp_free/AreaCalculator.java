/*
 * Lets the user pick one of ten plane shapes from a spinner, shows only that shape's group of
 * inputs, and on demand parses the fields and prints the area rounded to four decimals in a chosen
 * number format. The spinner position is the shared index: it picks the key in shapeKeys that
 * selects a layout group, and the case in calculateArea's switch. So the key array, the label
 * array built in onCreate and the switch cases must stay in the same order. A star menu item
 * toggles this screen's class name in a newline-separated favorites list kept in shared
 * preferences. onResume hides the ad banner while a stored no-ad deadline lies in the future.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class AreaCalculator extends AppCompatActivity {

    /**
     * Suffixes of the layout group ids ("v_" + key) in spinner order; entry i must describe the
     * same shape as label i in onCreate and case i in calculateArea.
     */
    String[] shapeKeys = {"triangle", "triangle_h", "square", "rectangle", "parallelogram", "trapezium", "rhombus", "circle", "sector", "segment"};
    /**
     * Scratch holder for ids looked up by the spinner listener; after a selection it holds the id
     * of the last group hidden, not the one made visible.
     */
    int visibleInputId = 0;
    Spinner shapeSpinner;
    TextView resultView;
    /**
     * Formats the rounded area for display; built once per activity creation from the "format"
     * preference.
     */
    NumberFormatter areaFormatter;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);

        // "0" uses the no-argument constructor, "1" an English-India locale and "2" the US locale.
        switch (preferenceManager.getString("format", "0")) {
            case "0":
                areaFormatter = new NumberFormatter();
                break;
            case "1":
                areaFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                areaFormatter = new NumberFormatter(Locale.US);
                break;
        }

        setContentView(R.layout.activity_area_calculator);

        // Requests a banner ad with a content URL as context for targeting; onResume decides
        // whether the banner is actually shown.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://mathtools.example/area-calculator/");
        mAdView.loadAd(adRequest.build());

        Fabric.with(this, new Crashlytics());

        shapeSpinner = findViewById(R.id.opt_s);

        // Display labels in the same order as shapeKeys, because the listener maps a selected
        // position straight into that array.
        String[] shapes = {
                getString(R.string.shape_triangle),
                getString(R.string.shape_triangle_heron),
                getString(R.string.shape_square),
                getString(R.string.shape_rectangle),
                getString(R.string.shape_parallelogram),
                getString(R.string.shape_trapezium),
                getString(R.string.shape_rhombus),
                getString(R.string.shape_circle),
                getString(R.string.shape_sector),
                getString(R.string.shape_segment)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, shapes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shapeSpinner.setAdapter(adapter);
        shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // Resolves the group id by name at run time, e.g. position 7 gives "v_circle"; a
                // key with no matching id resolves to 0.
                visibleInputId = getResources().getIdentifier("v_" + shapeKeys[position], "id", getPackageName());
                findViewById(visibleInputId).setVisibility(View.VISIBLE);

                // Hides every other group so only the selected shape's inputs are on screen.
                for (int i = 0; i < shapeKeys.length; i++) {
                    if (i != position) {
                        visibleInputId = getResources().getIdentifier("v_" + shapeKeys[i], "id", getPackageName());
                        findViewById(visibleInputId).setVisibility(View.GONE);
                    }
                }

                // Clears any earlier result so a number from the previous shape is not left
                // showing.
                resultView = findViewById(R.id.tv_out);
                resultView.setText("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }

        });

    }

    /**
     * Reads the inputs of the shape selected in the spinner, computes its area and writes a
     * formatted line into tv_out. It takes a View to fit the click-handler signature; the view
     * itself is not used.
     */
    public void calculateArea (View view) {

        // Closes the soft keyboard first so the result line is not covered.
        UiUtils.hideKeyboard(this);

        // resultView is otherwise assigned only in the spinner listener, so both views are fetched
        // here before use.
        shapeSpinner = findViewById(R.id.opt_s);
        resultView = findViewById(R.id.tv_out);

        EditText _ta, _tb, _tha, _thb, _thc, _sa, _ra, _rb, _pa, _pb, _tra, _trb,
                _trc, _rha, _rhb, _ca, _seca, _secr, _sega, _segr;

        // Set when any field fails to parse, including an empty field; the area then stays 0.0 and
        // that zero is what gets displayed.
        boolean exception = false;

        double area = 0.0;
        double a, b, c, ta, tb, tc, sa, ra, rb, pa, pb, tra, trb, trc, rha, rhb,
                ca, seca, secr, sega, segr;

        // The case number is the spinner position, so it follows the order of shapeKeys.
        switch (shapeSpinner.getSelectedItemPosition()) {

            case 0:

                _ta = findViewById(R.id.txt_ta);
                _tb = findViewById(R.id.txt_tb);

                try {

                    ta = Double.parseDouble(_ta.getText().toString());
                    tb = Double.parseDouble(_tb.getText().toString());

                } catch (NumberFormatException nfe) {

                    // The zeros only satisfy the compiler's definite-assignment rule; the flag
                    // keeps them out of the formula.
                    ta = 0.0;
                    tb = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    // Half of base times height, e.g. 3 and 4 give 6.
                    area = ( (ta * tb) / 2.0 );
                }

                break;

            case 1:

                _tha = findViewById(R.id.txt_tha);
                _thb = findViewById(R.id.txt_thb);
                _thc = findViewById(R.id.txt_thc);

                try {

                    a = Double.parseDouble(_tha.getText().toString());
                    b = Double.parseDouble(_thb.getText().toString());
                    c = Double.parseDouble(_thc.getText().toString());

                } catch (NumberFormatException nfe) {

                    a = 0.0;
                    b = 0.0;
                    c = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    // Heron's formula from the semi-perimeter: sides 3, 4, 5 give s = 6 and
                    // sqrt(6·3·2·1) = 6. Sides that cannot form a triangle make the product
                    // negative, and Math.sqrt then returns NaN.
                    double s = ( (a + b + c) / 2.0 );
                    area = Math.sqrt( s * (s - a) * (s - b) * (s - c) );
                }

                break;

            case 2:

                _sa = findViewById(R.id.txt_sa);

                try {

                    sa = Double.parseDouble(_sa.getText().toString());

                } catch (NumberFormatException nfe) {

                    sa = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    area = sa * sa;
                }

                break;

            case 3:

                _ra = findViewById(R.id.txt_ra);
                _rb = findViewById(R.id.txt_rb);

                try {

                    ra = Double.parseDouble(_ra.getText().toString());
                    rb = Double.parseDouble(_rb.getText().toString());

                } catch (NumberFormatException nfe) {

                    ra = 0.0;
                    rb = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    area = ra * rb;
                }

                break;

            case 4:

                _pa = findViewById(R.id.txt_pa);
                _pb = findViewById(R.id.txt_pb);

                try {

                    pa = Double.parseDouble(_pa.getText().toString());
                    pb = Double.parseDouble(_pb.getText().toString());

                } catch (NumberFormatException nfe) {

                    pa = 0.0;
                    pb = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    area = pa * pb;
                }

                break;

            case 5:

                _tra = findViewById(R.id.txt_tra);
                _trb = findViewById(R.id.txt_trb);
                _trc = findViewById(R.id.txt_trc);

                try {

                    a = Double.parseDouble(_tra.getText().toString());
                    b = Double.parseDouble(_trb.getText().toString());
                    c = Double.parseDouble(_trc.getText().toString());

                } catch (NumberFormatException nfe) {

                    a = 0.0;
                    b = 0.0;
                    c = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    // Half the sum of the first two values times the third, e.g. 4, 6 and 3 give
                    // 15.
                    area = ( (a + b) * c / 2.0 );
                }

                break;

            case 6:

                _rha = findViewById(R.id.txt_rha);
                _rhb = findViewById(R.id.txt_rhb);

                try {

                    rha = Double.parseDouble(_rha.getText().toString());
                    rhb = Double.parseDouble(_rhb.getText().toString());

                } catch (NumberFormatException nfe) {

                    rha = 0.0;
                    rhb = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    // Half the product of the two values, e.g. 6 and 8 give 24.
                    area = ( rha * rhb / 2.0 );
                }

                break;

            case 7:

                _ca = findViewById(R.id.txt_ca);

                try {

                    ca = Double.parseDouble(_ca.getText().toString());

                } catch (NumberFormatException nfe) {

                    ca = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    // Pi times radius squared, e.g. radius 2 gives about 12.566.
                    area = Math.PI * ca * ca;
                }

                break;

            case 8:

                _seca = findViewById(R.id.txt_seca);
                _secr = findViewById(R.id.txt_secr);

                try {

                    seca = Double.parseDouble(_seca.getText().toString());
                    secr = Double.parseDouble(_secr.getText().toString());

                } catch (NumberFormatException nfe) {

                    seca = 0.0;
                    secr = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    // Angle in degrees over 360 gives the fraction of the full circle: 90 with
                    // radius 2 gives pi, about 3.1416.
                    area = seca / 360.0 * Math.PI * secr * secr;
                }

                break;

            case 9:

                _sega = findViewById(R.id.txt_sega);
                _segr = findViewById(R.id.txt_segr);

                try {

                    segr = Double.parseDouble(_segr.getText().toString());
                    sega = Double.parseDouble(_sega.getText().toString());

                } catch (NumberFormatException nfe) {

                    sega = 0.0;
                    segr = 0.0;
                    exception = true;

                }

                if ( ! exception) {
                    // Sector area minus the triangle between the two radii, since
                    // sin(a/2)·r·cos(a/2)·r equals r²·sin(a)/2. For 90 degrees and radius 2 this
                    // is pi − 2, about 1.1416. Above 180 degrees the sine turns negative, so the
                    // triangle is added instead.
                    area = ( sega / 360.0 * Math.PI * segr * segr ) -
                            ( Math.sin(Math.toRadians(sega / 2)) * segr *
                                    (Math.cos(Math.toRadians(sega / 2)) * segr) );
                }

                break;

        }

        // Rounds to four decimals before formatting, e.g. 12.345678 → 123456.78 → 123457 →
        // 12.3457; the label part is wrapped in a font tag for colour.
        String areaText = "<font color=#00897b>" + getString(R.string.item_area) + ": </font>" +
                areaFormatter.format( Math.round(area * 10000) / 10000.0 )
                + " " + getString(R.string.txt_out_area_unit);

        // The fromHtml overload that takes a mode flag exists only from API 24, so older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            resultView.setText(Html.fromHtml(areaText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            resultView.setText(Html.fromHtml(areaText));
        }

    }



    /**
     * Shows a filled star when this class's simple name is one of the newline-separated favorites;
     * with no stored list the icon is left as inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences savedFavs = getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = savedFavs.getString("fav_list_debug", null);

        String gotoClass = AreaCalculator.class.getSimpleName();

        if (favList != null) {

            boolean containCurr = Arrays.asList(favList.split("\n")).contains(gotoClass);

            if (containCurr) {

                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);

            } else {

                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);

            }
        }
        return true;
    }

    /**
     * Toggles this screen in the favorites list. If present, the entry is removed by rebuilding
     * the list without it; if absent, it is appended after a newline; with no list, it becomes the
     * only entry. The icon and toast follow which way it went.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == R.id.action_fav) {

            SharedPreferences savedFavs = getSharedPreferences("favorites", MODE_PRIVATE);
            String favList = savedFavs.getString("fav_list_debug", null);

            String addClass, updatedList = null;
            addClass = AreaCalculator.class.getSimpleName();

            boolean removed = false;
            if (favList != null) {
                String[] splitList = favList.split("\n");
                if ( Arrays.asList(splitList).contains(addClass) ) {
                    // Each kept entry gets a trailing newline that is trimmed below, e.g.
                    // "A\nAreaCalculator\nB" becomes "A\nB\n" and then "A\nB".
                    updatedList = "";
                    for (int i = 0; i < splitList.length; i++) {
                        if ( ! splitList[i].equals(addClass) ) {
                            updatedList += splitList[i] + "\n";
                        }
                    }
                    removed = true;
                } else {
                    updatedList = favList + "\n" + addClass;
                }
            } else {
                updatedList = addClass;
            }

            if (removed) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_border_white_24);
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An empty result means the removed entry was the only one, so null is stored; this
            // removes the key, and both menu methods then treat the list as absent.
            if (updatedList.equals("")) {
                updatedList = null;
            } else {
                updatedList = updatedList.trim();
            }
            SharedPreferences.Editor editor = savedFavs.edit();
            editor.putString("fav_list_debug", updatedList);
            // commit writes synchronously, so the change is stored before the handler returns.
            editor.commit();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // noad_until holds a wall-clock deadline in milliseconds, with 0 meaning none. Only the
        // sign of the hour difference matters: a past deadline shows the banner and a future one
        // hides it.
        SharedPreferences adDebugPrefs = getSharedPreferences("saved_data", MODE_PRIVATE);
        long adTimeOffStored = adDebugPrefs.getLong("noad_until", 0);

        if (adTimeOffStored != 0) {
            double adHourDiff = (adTimeOffStored - System.currentTimeMillis()) / ( (double) 1000 * 60 * 60 );
            if (adHourDiff < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        // Logs a content-view event for analytics each time the screen resumes.
        Answers.getInstance().logContentView(
                new ContentViewEvent()
                        .putContentName("area calc")
        );

    }

}
