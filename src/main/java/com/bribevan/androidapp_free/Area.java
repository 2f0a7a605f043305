/*
 * Converts one area value, entered in a unit chosen from a spinner, into every one of nine area
 * units and shows the results in a list of rows. The amount field's text watcher and the spinner
 * both call convert. convert scales the amount through square metres and fills one row for each
 * unit, building a row when none is found. The chosen unit, the favorite flag and the ad
 * visibility are kept in separate preference files. A star in the menu adds this screen to, or
 * removes it from, a newline-separated favorites list.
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
import java.util.List;
import java.util.Locale;

/**
 * Area converter
 */

public class Area extends AppCompatActivity  {

    String[] unitNames;
    Spinner unitSpinner;
    TextView resultView;
    EditText amountInput;
    SharedPreferences prefs;
    /**
     * A boxed value that convert reads. It is set just before use in every path: by the text
     * watcher, or by convert itself when base is 1.
     */
    Double amount;
    NumberFormatter formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The "format" setting picks how results are printed: "0" uses the formatter's default,
        // "1" uses the en-IN locale and "2" uses US grouping.
        switch(defPrefs.getString("format", "0")) {
            case "0": formatter = new NumberFormatter(); break;
            case "1": formatter = new NumberFormatter(new Locale("en", "in")); break;
            case "2": formatter = new NumberFormatter(Locale.US); break;
        }

        prefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_unit_converter);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://converter-site.example/area-converter/");
        mAdView.loadAd(adRequestBuilder.build());

        Fabric.with(this, new Crashlytics());

        unitSpinner = findViewById(R.id.opt_u);

        unitNames = new String[] {
                getString(R.string.input_area_m2),
                getString(R.string.input_area_ft2),
                getString(R.string.input_area_cm2),
                getString(R.string.input_area_in2),
                getString(R.string.input_area_yd2),
                getString(R.string.input_area_acre),
                getString(R.string.input_area_ha),
                getString(R.string.input_area_km2),
                getString(R.string.input_area_mi2)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(adapter);

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                convert(1);

                SharedPreferences.Editor editor = prefs.edit();
                // The chosen position is saved so that setSelection below can reopen the screen in
                // the same unit.
                editor.putInt("area", position);
                editor.commit();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        unitSpinner.setSelection( prefs.getInt("area", 0) );

        amountInput = findViewById(R.id.txt_v);
        // Each edit reparses the whole field. An empty field or a lone "." counts as 0, so a
        // number can be typed from scratch without an error.
        amountInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {

                amount = 0.0;
                if(s.toString().length() > 0 && !s.toString().equals("."))
                    amount = Double.parseDouble(amountInput.getText().toString());
                convert(0);
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Fills the result rows once on start, so the list shows before the first edit or spinner
        // event.
        convert(1);
    }

    /**
     * A base of 1 means the amount is reread from the field first, with any text that will not
     * parse treated as 0. A base of 0 uses the amount the text watcher has just parsed.
     */
    public void convert(int base) {

        // Size of each unit in square metres, in the spinner's order
        double[] factors = new double[]{1.0, 0.09290304, 0.0001, 0.00064516, 0.83612736, 4046.8564224, 10000.0, 1E06, 2.589988110336E06 };

        if(base==1) {
            // The field is looked up here again because the spinner listener can call convert
            // before onCreate has assigned amountInput.
            amountInput = findViewById(R.id.txt_v);
            if (amountInput.getText().toString().length() > 0) {
                try {
                    amount = Double.parseDouble(amountInput.getText().toString());
                } catch (NumberFormatException n) {
                    amount = 0.0;
                }
            } else
                amount = 0.0;
        }

        unitSpinner = findViewById(R.id.opt_u);
        int selUnit = unitSpinner.getSelectedItemPosition();

        double result;

        LinearLayout mLinearLayout = findViewById(R.id.linearLayout);

        for(int i=0; i<unitNames.length; i++) {

            // The amount is turned into square metres and then into unit i. For example, 1 acre to
            // hectares is 1 × 4046.8564224 / 10000 = 0.40468564224. The factor table must keep the
            // same order as unitNames.
            result = amount * factors[selUnit] / factors[i];

            // Each result row is found by the id i+1. If no view has that id yet, a new row for
            // unit i is added to the layout.
            resultView = findViewById(i+1);

            if(resultView!=null)
                resultView.setText(formatter.format(result));
            else {
                mLinearLayout.addView(ResultRowFactory.
                        createRow(getApplicationContext(), i, unitNames[i], formatter.format(result)));
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences prefs = getSharedPreferences("favorites", MODE_PRIVATE);
        // "fav_list_debug" holds simple class names separated by newlines. When nothing is stored,
        // the icon from the menu resource stays as it is.
        String s = prefs.getString("fav_list_debug", null);
        String thisClass = Area.class.getSimpleName();
        if(s!=null) {
            List<String> list = Arrays.asList(s.split("\n"));
            if(list.contains(thisClass))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_fav) {

            String toastMsg;

            SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favorites = prefs.getString("fav_list_debug", null);
            String thisClass = Area.class.getSimpleName();

            if(favorites!=null) {
                String[] split = favorites.split("\n");
                List<String> list = Arrays.asList(split);
                // Despite its name, toastMsg collects the new favorites list. Removal rebuilds it
                // without this class; for example, "Area\nLength" becomes "Length\n", which the
                // trim below turns into "Length".
                if (list.contains(thisClass)) {
                    toastMsg = "";
                    for (int i = 0; i < split.length; i++) {
                        if (!split[i].equals(thisClass)) toastMsg = toastMsg + split[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    toastMsg = favorites + "\n" + thisClass;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                toastMsg = thisClass;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An empty list is stored as null
            String saved = !toastMsg.equals("") ? toastMsg.trim() : null;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("fav_list_debug", saved);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        long noAdUntil = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);

        // "noad_until" holds a time in milliseconds, with 0 meaning never set. The ad is hidden
        // while that time is still ahead; for example, 2 hours ahead gives a timeLeft of 2.0 and
        // the ad is hidden until the time passes.
        if(noAdUntil!=0) {
            Long timeSinceNow = noAdUntil - System.currentTimeMillis();
            Double timeLeft = timeSinceNow.doubleValue() / (3600 * 1000);

            if(timeLeft < 0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.adView).setVisibility(View.GONE);
        } else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        super.onResume();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("area conv"));
    }

}
