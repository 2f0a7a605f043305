/*
 * Converts a typed amount from the spinner's currency into each listed currency, with one text row
 * per currency under linearLayout. onCreate picks a NumberFormatter from the "format" preference,
 * loads the names and per-euro rates, restores the saved currency and attaches two triggers.
 * Picking a currency calls updateResults(1), which reads the field itself. Each edit parses the
 * field into inputValue and then calls updateResults(0). The last call in onCreate builds the
 * rows, and later calls only rewrite their text; the favorite star and the ad check use the same
 * preference keys as the app's other screens.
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
import java.util.Locale;

/**
 * Converts one amount into every currency in currencyNames and shows one result row per currency.
 * The rates are a fixed table shipped in res/values/arrays_conv.xml (units of each currency for
 * one euro); nothing is fetched.
 */
public class CurrencyConverter extends AppCompatActivity {

    EditText inputField;
    Spinner currencySpinner;
    TextView resultView;

    /**
     * Boxed and null until first set, while updateResults reads it unboxed. The watcher sets it
     * before calling mode 0, and mode 1 sets it itself.
     */
    Double inputValue;
    String[] currencyNames;
    /**
     * Units of each currency per euro, filled in onCreate in the same order as currencyNames.
     */
    double[] rates;

    /**
     * Chosen once in onCreate; every result string goes through it.
     */
    NumberFormatter formatter;
    /**
     * The "convPref" file, which keeps the chosen spinner position.
     */
    SharedPreferences prefs;

    /**
     * Mode 1 parses the field itself; any other value uses inputValue as the caller left it. Each
     * call converts from the spinner's current position.
     */
    public void updateResults(int mode) {

        if (mode == 1) {

            inputField = findViewById(R.id.txt_v);

            if (inputField.getText().toString().length() > 0) {
                try {
                    inputValue = Double.parseDouble(inputField.getText().toString());
                } catch (NumberFormatException e) {
                    // Text that is not a number converts as 0, so every row reads 0 in the
                    // formatter's style.
                    inputValue = 0.0;
                }
            } else {
                // An empty field is also treated as an amount of 0.
                inputValue = 0.0;
            }

        }

        currencySpinner = findViewById(R.id.opt_u);
        int selectedIndex = currencySpinner.getSelectedItemPosition();
        double result;

        //Display results
        LinearLayout resultLayout = findViewById(R.id.linearLayout);

        // rates is indexed with the same i as currencyNames, so both arrays must pair entry for
        // entry.
        for (int i = 0; i < currencyNames.length; i++) {
            // Converts through the euro: the amount divided by its own rate, times the target
            // rate. For example, 100 USD (1.0664) into GBP (0.87925) gives about 82.45.
            result = inputValue / rates[selectedIndex] * rates[i];
            // Row views are found by id i+1, so the first call builds the rows and later calls
            // only update their text.
            resultView = findViewById(i+1);
            // format(result, 2) rounds half up to exactly two decimals and groups the integer
            // part. With US grouping, 1234.567 gives "1,234.57".
            if(resultView != null)
                resultView.setText(formatter.format(result, 2));
            else{
                // Rows are appended in loop order, so they appear in currencyNames order and carry
                // the same formatted value.
                LinearLayout resultRow = ResultRowFactory.createRow(getApplicationContext(), i, currencyNames[i], formatter.format(result, 2));
                resultLayout.addView(resultRow);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is a string: "0" keeps the device locale's style, "1" uses en-IN lakh
        // grouping and "2" uses US grouping.
        String format = sharedPref.getString("format", "0");

        switch(format)
        {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                // NumberFormatter compares the country with equalsIgnoreCase("IN"), so lower-case
                // "in" still turns on Indian grouping. For example, 1234567 becomes
                // "12,34,567.00".
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // The last chosen currency is kept in this private preference file under the key
        // "currency".
        prefs = getSharedPreferences("convPref", MODE_PRIVATE);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_unit_converter);

        AdView mAdView = findViewById(R.id.adView);
        // The banner request carries a content address as a targeting hint; crash reporting starts
        // next.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://tools.example/currency-converter/").build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        // Names and rates pair by index; both come from arrays_conv.xml.
        currencyNames = getResources().getStringArray(R.array.currency_names);
        // Each rate text must be a plain decimal, because Double.parseDouble reads it and a
        // malformed entry throws out of onCreate.
        String[] rateTexts = getResources().getStringArray(R.array.currency_rates);
        rates = new double[rateTexts.length];
        for (int i = 0; i < rateTexts.length; i++)
            rates[i] = Double.parseDouble(rateTexts[i]);

        Spinner spinner = findViewById(R.id.opt_u);
        ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, currencyNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // On a pick, results are recomputed first and the position is then saved with a
        // synchronous commit. The restore below, with default position 0, is saved back the same
        // way when the listener fires.
        spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int
                    position, long id) {

                updateResults(1);
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("currency", position);
                e.commit();

            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Restores the saved currency.
        spinner.setSelection(prefs.getInt("currency", 0));

        //Update results on changed input value
        inputField = findViewById(R.id.txt_v);

        // Only afterTextChanged acts, so the amount is parsed from the finished text.
        inputField.addTextChangedListener (new TextWatcher() {
            public void  afterTextChanged (Editable s) {

                // Reset first, so an empty field or a lone "." converts as 0. A lone "." is
                // skipped because Double.parseDouble cannot read it.
                inputValue = 0.0;

                if (s.toString().length() > 0 && !s.toString().equals(".")) {
                    inputValue = Double.parseDouble(inputField.getText().toString());
                }

                // Mode 0 keeps the value parsed here instead of parsing the field a second time.
                updateResults(0);

            }

            public void  beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            public void  onTextChanged (CharSequence s, int start, int before, int count) {

            }
        });

        //Display results
        updateResults(1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // The same favorites store as the other screens: names joined by "\n" under
        // "fav_list_debug". With nothing stored, the star keeps the menu's own icon.
        SharedPreferences favStorage = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = favStorage.getString("fav_list_debug", null);
        String className = CurrencyConverter.class.getSimpleName();

        if(favList != null)
            if(Arrays.asList(favList.split("\n")).contains(className))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_fav) {

            SharedPreferences favStorage = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = favStorage.getString("fav_list_debug", null);
            String className = CurrencyConverter.class.getSimpleName();

            if (favList != null) {

                String favListAll[] = favList.split("\n");

                if (Arrays.asList(favListAll).contains(className)) {
                    // Rebuilt from the names that are not this class, each followed by "\n", so
                    // duplicates of this name go as well. For "Basic\nCurrencyConverter" it
                    // becomes "Basic\n".
                    favList = "";
                    for (int i = 0; i < favListAll.length;  i++) {
                        if (!favListAll[i].equals(className))
                            favList += favListAll[i] + "\n";
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Appends with a "\n" separator, so "Basic" becomes
                    // "Basic\nCurrencyConverter".
                    favList += "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                favList = className;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // trim removes the trailing separator. An empty list becomes null, and putString with
            // null removes the key, so the next tap starts a new list.
            if (!favList.equals(""))
                favList = favList.trim();
            else
                favList = null;

            SharedPreferences.Editor e = favStorage.edit();
            e.putString("fav_list_debug", favList);
            // commit writes synchronously before the handler returns.
            e.commit();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noAdUntil = sharedPref.getLong("noad_until", 0);

        if (noAdUntil != 0) {
            // Dividing the millisecond difference by one hour's worth of milliseconds keeps its
            // sign, so only the sign decides. A time 30 minutes ahead gives 0.5 and hides the
            // banner, and a time exactly now gives 0 and hides it too.
            if (((double)(noAdUntil - System.currentTimeMillis()) / (1000.0 * 60.0 * 60.0)) < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            // A stored 0 means no ad-free time was saved, so the banner shows.
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        // Logged on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("currency conv"));

    }

}
