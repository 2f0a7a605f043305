/*
 * Computes, from a known price for a known quantity, either how much a given amount of money buys
 * or what a given quantity costs, in weight, volume, length, area or count units. onCreate chooses
 * the number formatter from a stored preference, sets the layout and loads the ad. It also wires
 * the category spinner so that each choice refills the two unit spinners through
 * populateUnitSpinners, and links the two price fields so that typing in one empties the other.
 * calculatePQ reads the spinners and fields, scales the known price to one price unit, and writes
 * an HTML result. The menu adds or removes this activity's name in a newline-separated favorites
 * string, and onResume hides the ad while a stored time is still ahead.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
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

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Shopping extends AppCompatActivity {

    /**
     * View fields are looked up again with findViewById wherever they are used, so they only cache
     * the latest lookup; formatter is set in onCreate and read in calculatePQ.
     */
    TextView outputView;
    EditText sourceAmountInput, sourceQuantityInput, priceAmountInput, priceQuantityInput;
    NumberFormatter formatter;
    Spinner quantityUnitSpinner, sourceUnitSpinner, priceUnitSpinner;

    /**
     * Turns a small HTML snippet, such as a superscript exponent, into styled text for the unit
     * labels, using the flag-taking fromHtml on API 24 and later and the one-argument form on
     * older devices.
     */
    public Spanned toSpanned(String str)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else
        {
            return Html.fromHtml(str);
        }
    }

    /**
     * Works out a unit price from the source fields, then applies it to whichever price field is
     * filled, and shows the formatted result or an error message in the output view.
     */
    public void calculatePQ(View view)
    {
        UiUtils.hideKeyboard(this);
        quantityUnitSpinner =  findViewById(R.id.opt_u);
        sourceUnitSpinner = findViewById(R.id.opt_s);
        priceUnitSpinner = findViewById(R.id.opt_p);

        sourceAmountInput = findViewById(R.id.txt_sp);
        sourceQuantityInput = findViewById(R.id.txt_sq);
        priceAmountInput = findViewById(R.id.txt_pp);
        priceQuantityInput = findViewById(R.id.txt_pq);
        outputView = findViewById(R.id.tv_out);

//        conversion to base units (weight unless another category is selected)
        double[] quantityFactorsArr = new double[]{
                1, 0.001, 1000, 0.028349523125, 0.45359237, 907.18474, 1016.0469088
        };

        // Position 0 (weight) keeps the default array. The others select volume in cubic metres,
        // length in metres, area in square metres, or count in pieces. Each array's order must
        // match the label order that populateUnitSpinners builds for the same category, because
        // both spinners index it by position.
        switch (quantityUnitSpinner.getSelectedItemPosition())
        {
            case 1:
                quantityFactorsArr = new double[]{
                        0.001, 0.000001, 0.000001, 1, 0.0000295735295625, 0.000473176473,
                        0.000946352946, 0.003785411784, 0.0005506104713575,
                        0.001101220942715, 0.00880976754172, 0.03523907016688,
                        0.0000163870640, 0.028316846592, 0.764554857984
                };
                break;
            case 2:
                quantityFactorsArr = new double[]{
                        1, 0.01, 1000, 0.0254, 0.3048, 0.9144, 1609.344
                };
                break;
            case 3:
                quantityFactorsArr = new double[]{
                        1, 0.0001, 10000, 1000000, 0.00064516, 0.09290304, 0.83612736,
                        4046.8564224, 2589988.110336
                };
                break;
            case 4:
                quantityFactorsArr = new double[]{1, 2, 12};
                break;

        }

        double sourceAmount, ppx, unitPrice;
        // A blank source amount counts as 100 and a blank source quantity counts as 1, so a partly
        // filled form still gives a result.
        if (sourceAmountInput.getText().toString().length() > 0)
        {
            sourceAmount = Double.parseDouble(sourceAmountInput.getText().toString());

        } else
        {
            sourceAmount = 100;
        }

        double sourceQuantity;
        if (sourceQuantityInput.getText().toString().length() > 0)
        {
            sourceQuantity = Double.parseDouble(sourceQuantityInput.getText().toString());

        } else
        {
            sourceQuantity = 1;
        }

        // Scales the known price to one price unit: amount × (price-unit factor ÷ source-unit
        // factor) ÷ quantity. For example, 5 for 2 kg with grams as the price unit gives 5 ×
        // (0.001 ÷ 1) ÷ 2 = 0.0025 per gram.
        unitPrice = sourceAmount * (quantityFactorsArr[priceUnitSpinner.getSelectedItemPosition()] / quantityFactorsArr[sourceUnitSpinner.getSelectedItemPosition()]) / sourceQuantity;

        String resultHtml;
        if (priceAmountInput.getText().toString().length() > 0)
        {
            // Money amount ÷ unit price gives the quantity it buys; continuing the example, 1 ÷
            // 0.0025 = 400 g. Results below 1 are rounded to five decimals and others to two, so
            // 0.123456 shows as 0.12346 and 12.3456 as 12.35.
            ppx = Double.parseDouble(priceAmountInput.getText().toString());
            resultHtml =  "<font color=#00897b>" + getString(R.string.txt_quantity) +": </font>" + formatter.format(((ppx / unitPrice) < 1) ? ((double)Math.round((ppx / unitPrice) * 100000) / 100000) : ((double)Math.round((ppx / unitPrice) * 100) / 100)) + " " + priceUnitSpinner.getSelectedItem().toString();

        } else if (priceQuantityInput.getText().toString().length() > 0) {

            // Reached only when the money field is empty, so that field wins if both are filled.
            // Quantity × unit price gives the cost, for example 300 g × 0.0025 = 0.75, rounded by
            // the same rule.
            ppx = Double.parseDouble(priceQuantityInput.getText().toString());
            resultHtml =  "<font color=#00897b>" + getString(R.string.txt_price) +": </font>" + formatter.format((unitPrice * ppx < 1) ? (double)Math.round((unitPrice * ppx) * 100000) / 100000 : (double)Math.round((unitPrice * ppx) * 100) / 100);

        } else
        {
            // Neither price field has text, so there is nothing to solve for.
            resultHtml =  "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";

        }

        // Uses the same API-level split as toSpanned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputView.setText(Html.fromHtml(resultHtml, Html.FROM_HTML_MODE_LEGACY));
        } else
        {
            outputView.setText(Html.fromHtml(resultHtml));
        }

    }


    /**
     * Fills the source and price unit spinners for a category: 0 weight, 1 volume, 2 length, 3
     * area, 4 count. Any other value falls back to the weight labels. Each list must match the
     * order of the factor arrays in calculatePQ.
     */
    public void populateUnitSpinners(int choice)
    {
        String[] qtyLabels = new String[]
                {
                    getString(R.string.input_weight_kg),
                    getString(R.string.input_weight_g),
                    getString(R.string.input_weight_tonne),
                    getString(R.string.input_weight_oz),
                    getString(R.string.input_weight_lb),
                    getString(R.string.input_weight_tonus),
                    getString(R.string.input_weight_tonuk)
                };

        // Typed as CharSequence so that Spanned superscript labels can sit beside plain strings.
        CharSequence[] volLabels = new CharSequence[]
                {
                    getString(R.string.input_volume_l),
                    getString(R.string.input_volume_ml),
                    toSpanned("cm<sup><small>3</small></sup>"),
                    toSpanned("m<sup><small>3</small></sup>"),
                    getString(R.string.input_volume_ozus),
                    getString(R.string.input_volume_ptus),
                    getString(R.string.input_volume_qtus),
                    getString(R.string.input_volume_gus),
                    "pint (US dry)",
                    "quart (US dry)",
                    "peck (US dry)",
                    "bushel (US dry)",
                    toSpanned("in<sup><small>3</small></sup>"),
                    toSpanned("ft<sup><small>3</small></sup>"),
                    toSpanned("yd<sup><small>3</small></sup>")
                };

        String[] lenLabels = new String[]
                {
                    getString(R.string.input_length_m),
                    getString(R.string.input_length_cm),
                    getString(R.string.input_length_km),
                    getString(R.string.input_length_in),
                    getString(R.string.input_length_ft),
                    getString(R.string.input_length_yd),
                    getString(R.string.input_length_mi)
                };

        CharSequence[] areaLabels = new CharSequence[]
                {
                    toSpanned("m<sup><small>2</small></sup>"),
                    toSpanned("cm<sup><small>2</small></sup>"),
                    getString(R.string.input_area_ha),
                    toSpanned("km<sup><small>2</small></sup>"),
                    toSpanned("in<sup><small>2</small></sup>"),
                    toSpanned("ft<sup><small>2</small></sup>"),
                    toSpanned("yd<sup><small>2</small></sup>"),
                    getString(R.string.input_area_acre),
                    toSpanned("mi<sup><small>2</small></sup>")
                };

        // A String array can be assigned to a CharSequence array through Java array covariance, so
        // weight is the default when no case matches.
        CharSequence[] tagArr = qtyLabels;
        switch (choice)
        {
            case 1:
                tagArr = volLabels;
                break;
            case 2:
                tagArr = lenLabels;
                break;
            case 3:
                tagArr = areaLabels;
                break;
            case 4:
                tagArr = new String[]{"piece", "pair", "dozen"};
                break;
        }


        Spinner spinnerSource = findViewById(R.id.opt_s);
        ArrayAdapter<CharSequence> adapterSource = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, tagArr);
        adapterSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSource.setAdapter(adapterSource);

        // both unit spinners share the same adapter
        Spinner spinnerPrice = findViewById(R.id.opt_p);
        // Sharing one adapter makes both spinners list the same units, while each keeps its own
        // selected position.
        spinnerPrice.setAdapter(adapterSource);

    }

    //    ############    END UNIT OPTION POPULATION   ############ //

    @Override
    protected void onCreate(Bundle savedInstanceBundle)
    {
        super.onCreate(savedInstanceBundle);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        // The format preference is stored as a string: "0" gives the default formatter, "1" an
        // English (India) locale, and "2" the US locale.
        String f = SP.getString("format", "0");
        switch (f) {
            case "0":
                formatter = new NumberFormatter();
                break;

            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
        }

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_shopping);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://www.shop-tools.example/price-quantity-calculator.php");
        mAdView.loadAd(adRequestBuilder.build());

        // Starts Crashlytics crash reporting through Fabric for this activity.
        Fabric.with(this, new Crashlytics());

        Spinner spinner = findViewById(R.id.opt_u);
        String[] tagArr = new String[]{
                        getString(R.string.hint_weight),
                        getString(R.string.item_volume),
                        getString(R.string.item_length),
                        getString(R.string.item_area),
                        getString(R.string.txt_count)};
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, tagArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        // Choosing a category rebuilds the unit lists and clears the output, since the old result
        // no longer matches the units shown.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    populateUnitSpinners(position);
                    outputView =  findViewById(R.id.tv_out);
                    outputView.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) { }
            });

        // Fills the unit spinners with weight units right away, so they hold entries before any
        // selection callback runs.
        populateUnitSpinners(0);

        priceAmountInput = findViewById(R.id.txt_pp);

        // Keeps only one of the two price fields filled, because calculatePQ reads only one.
        // Clearing the other field fires its watcher with empty text, which fails the length
        // check, so the two watchers do not loop.
        priceAmountInput.addTextChangedListener(new TextWatcher()
        {
                public void  afterTextChanged(Editable s)
                {
                    if (priceAmountInput.getText().toString().length() > 0) {
                        EditText priceQuantityInput = findViewById(R.id.txt_pq);
                        priceQuantityInput.setText("");
                        outputView =  findViewById(R.id.tv_out);
                        outputView.setText("");
                    }
                }
                public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void  onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        priceQuantityInput = findViewById(R.id.txt_pq);
        priceQuantityInput.addTextChangedListener(new TextWatcher()
        {
                public void  afterTextChanged(Editable s)
                {
                    if (priceQuantityInput.getText().toString().length() > 0) {
                        EditText priceInput = findViewById(R.id.txt_pp);
                        priceInput.setText("");
                        outputView =  findViewById(R.id.tv_out);
                        outputView.setText("");
                    }
                }
                public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void  onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }

    //    ############    OPTION MENU FOR FAV TOGGLES   ############ //

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Favorites are the simple class names of activities, joined by newlines under the
        // "fav_list_debug" key. If the key is absent, the icon from the menu resource is left as
        // it is.
        SharedPreferences sp = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String faveList = sp.getString("fav_list_debug", null);
        String action_name = Shopping.class.getSimpleName();

        if (faveList != null)
        {
            // Matching is exact and whole-line, so a name only counts when it fills a complete
            // line.
            List<String> items = Arrays.asList(faveList.split("\n"));
            if (items.contains(action_name))
            {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else
            {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_fav) {
            SharedPreferences sp = getSharedPreferences("favorites", Context.MODE_PRIVATE);

            String faveList = sp.getString("fav_list_debug", null);

            String action_name = Shopping.class.getSimpleName();

            if (faveList != null)
            {
                // Removal rebuilds the list without this name. Each kept entry gets a trailing
                // newline, which the trim below strips: "A\nShopping\nB" becomes "A\nB\n" and then
                // "A\nB".
                String[] items = faveList.split("\n");
                List<String> s = Arrays.asList(items);
                if (s.contains(action_name))
                {
                    String t = "";
                    for (int i = 0; i < items.length; i++)
                    {
                        if (!items[i].equals(action_name))
                        {
                                t += items[i] + "\n";
                        }
                    }
                    faveList = t;
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else
                {
                        // Adding appends the name on a new line after the existing entries.
                        faveList = faveList + "\n" + action_name;
                        Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.baseline_star_white_24);

                }


            } else {

                faveList = action_name;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);

            }

            // An empty list is stored as null, and putString with null removes the key, so the
            // next read sees null and takes the first-favorite branch.
            if (faveList.equals("")) {
                faveList = null;
            } else {
                faveList = faveList.trim();
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fav_list_debug", faveList);
            // commit writes synchronously, so the change is saved before the menu handler returns.
            editor.commit();

            return true;
        }

        // Any item other than the favorite toggle goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

//    ############    END OPTION MENU FOR FAV TOGGLES   ############ //

    @Override
    public void  onResume()
    {
        // "noad_until" holds a time in epoch milliseconds; 0, the default when it is absent, means
        // no ad-free period.
        long uTime = getSharedPreferences("saved_data", Context.MODE_PRIVATE).getLong("noad_until", 0);
        if (uTime != 0)
        {
            double timeLeft = uTime - System.currentTimeMillis();
            // Converts the remaining milliseconds to hours. For example, 7,200,000 ms left ÷
            // 3,600,000 = 2 hours, so the ad stays hidden. Once the time has passed the value is
            // negative and the ad shows again; at exactly zero it is still hidden.
            double hoursLeft = timeLeft / (60 * 60 * 1000);

            if (hoursLeft < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else
            {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        }

        super.onResume();
        // Logs a content-view event named "shopping calc" each time the activity resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("shopping calc"));
    }

}
