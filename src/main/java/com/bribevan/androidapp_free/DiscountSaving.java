/*
 * Computes one of list price, sale price or discount percent from the other two, picked with a
 * spinner, and shows the result as colored HTML text. onCreate picks the number formatter from the
 * "format" preference, loads the ad and wires the spinner so that the field for the chosen unknown
 * is hidden. calculateDiscountSaving takes a View so it can serve as a click handler, and it reads
 * only the two visible fields. The options menu toggles this screen's name in a shared
 * newline-separated favorites list, and onResume hides the ad while a stored ad-free deadline lies
 * in the future.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class DiscountSaving extends AppCompatActivity {
    EditText listPriceInput;
    EditText salePriceInput;
    EditText discountInput;
    Spinner optionSpinner;
    TextView resultView;
    /**
     * Reused as a scratch holder for the resource id looked up in the spinner listener; it keeps
     * only the last id resolved.
     */
    int currentFieldViewId = 0;
    /**
     * Resource names of the three input fields, in the same order as the spinner options, so a
     * spinner position indexes straight into this array.
     */
    String[] fieldViewIds = {"txt_lp", "txt_sp", "txt_d"};
    /**
     * Set in onCreate from the "format" preference and used to round every result to 2 decimals.
     */
    NumberFormatter numberFormatter;

    /**
     * Reads the two inputs that the selected spinner position needs, leaving the third field
     * untouched, and writes either a teal labeled result or a red invalid-input message to the
     * output view. An empty or non-numeric field makes parseDouble throw, and the catch turns that
     * into the invalid-input message instead of a crash.
     */
    public void calculateDiscountSaving(View view) {
        UiUtils.hideKeyboard(this);
        resultView = findViewById(R.id.tv_out);
        optionSpinner = findViewById(R.id.opt_s);
        String outputString;
        double lp = 0;
        double sp = 0;
        double disc = 0;
        boolean invalidInput = false;
        // Positions follow the option order built in onCreate: 0 list price, 1 sale price, 2
        // discount percent.
        int selectedIndex = optionSpinner.getSelectedItemPosition();
        switch (selectedIndex) {
            //List price
            case 0:
                salePriceInput = findViewById(R.id.txt_sp);
                discountInput = findViewById(R.id.txt_d);
                try {
                    sp = Double.parseDouble(salePriceInput.getText().toString());
                    disc = Double.parseDouble(discountInput.getText().toString());
                } catch (NumberFormatException numberFormatException) {
                    invalidInput = true;
                }
                if (!invalidInput) {
                    outputString = "<font color=#00897b>" + getString(R.string.txt_list_price) + ": </font>";
                    // Undoes the discount: a sale price of 80 at 20% gives 80 / (1 - 0.2) = 100.
                    outputString += numberFormatter.format(sp / (1 - disc / 100), 2);
                } else {
                    outputString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                }
                resultView.setText(UiUtils.toSpanned(outputString));
                break;
            //Sale price
            case 1:
                listPriceInput = findViewById(R.id.txt_lp);
                discountInput = findViewById(R.id.txt_d);
                try {
                    lp = Double.parseDouble(listPriceInput.getText().toString());
                    disc = Double.parseDouble(discountInput.getText().toString());
                } catch (NumberFormatException numberFormatException) {
                    invalidInput = true;
                }
                if (!invalidInput) {
                    outputString = "<font color=#00897b>" + getString(R.string.txt_selling_price) + ": </font>";
                    // Applies the discount: a list price of 100 at 20% gives 100 * 0.8 = 80.
                    outputString += numberFormatter.format(lp * (1 - disc / 100), 2);
                } else {
                    outputString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                }
                resultView.setText(UiUtils.toSpanned(outputString));
                break;
            //Discount percent
            case 2:
                listPriceInput = findViewById(R.id.txt_lp);
                salePriceInput = findViewById(R.id.txt_sp);
                try {
                    lp = Double.parseDouble(listPriceInput.getText().toString());
                    sp = Double.parseDouble(salePriceInput.getText().toString());
                } catch (NumberFormatException numberFormatException) {
                    invalidInput = true;
                }
                if (!invalidInput) {
                    outputString = "<font color=#00897b>" + getString(R.string.txt_discount_percent) + ": </font>";
                    // Recovers the percent from the price ratio: list 100 and sale 80 give (1 -
                    // 0.8) * 100 = 20, shown as "20%".
                    outputString += numberFormatter.format((1 - sp / lp) * 100, 2);
                    outputString += "%";
                } else {
                    outputString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                }
                resultView.setText(UiUtils.toSpanned(outputString));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "0" uses the no-argument formatter, "1" an English-India locale and "2" the US locale.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        switch (prefs.getString("format", "0")) {
            case "0":
                numberFormatter = new NumberFormatter();
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US);
        }
        // The layout must be inflated here, before any findViewById below, because those views
        // exist only after this call.
        setContentView(R.layout.activity_discount_saving);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/discount.php");
        mAdView.loadAd(adRequest.build());
        // Starts crash reporting for this activity.
        Fabric.with(this, new Crashlytics());

        Spinner optionSpinner = findViewById(R.id.opt_s);
        // This order must match fieldViewIds, since onItemSelected uses the same position to index
        // both.
        String[] options = {getString(R.string.txt_list_price), getString(R.string.txt_sale_price), getString(R.string.txt_discount_percent)};
        ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionSpinner.setAdapter(optionAdapter);
        // Starts on sale price, position 1.
        optionSpinner.setSelection(1);
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
                // Hides the field for the value being computed, then shows the other two. For
                // example, switching from list price to sale price brings txt_lp back and hides
                // txt_sp.
                currentFieldViewId = getResources().getIdentifier(fieldViewIds[selectedIndex], "id", getPackageName());
                findViewById(currentFieldViewId).setVisibility(View.GONE);
                for (int i = 0; i < fieldViewIds.length; i++) {
                    if (i != selectedIndex) {
                        currentFieldViewId = getResources().getIdentifier(fieldViewIds[i], "id", getPackageName());
                        findViewById(currentFieldViewId).setVisibility(View.VISIBLE);
                    }
                }
                //Clear current result every time user choose different option.
                resultView = findViewById(R.id.tv_out);
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets the star icon of the first menu item to filled if this class's simple name is in
        // the stored favorites list, or to outlined if it is not. With no list stored, the icon
        // stays as the menu resource defines it.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences pref =
                getSharedPreferences("favorites", 0);
        String thekey = "fav_list_debug";
        // The list is one string of activity names separated by newlines, read under this key by
        // each screen shown here.
        String thelist = pref.getString(thekey, null);
        String thisActivityName = DiscountSaving.class.getSimpleName();
        if (thelist != null) {
            String[] items = thelist.split("\n");
            List<String> favList = Arrays.asList(items);
            if (favList.contains(thisActivityName)) {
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

        // Toggles this screen in the favorites list, shows a toast, flips the star icon and writes
        // the list back. Other menu items fall through to the default handling.
        if (id == R.id.action_fav) {
            SharedPreferences pref =
                    getSharedPreferences("favorites", 0);
            SharedPreferences.Editor editor = pref.edit();
            String thekey = "fav_list_debug";
            String thelist = pref.getString(thekey, null);
            String thisActivityName = DiscountSaving.class.getSimpleName();
            String newlist = "";
            if (thelist != null) {
                String[] items = thelist.split("\n");
                List<String> favList = Arrays.asList(items);
                if (favList.contains(thisActivityName)) {
                    //Remove from favorite list.
                    for (int i = 0; i < items.length; i++) {
                        // Rebuilds the list without this name. Each kept entry gets a trailing
                        // newline, so "A\nDiscountSaving\nB" becomes "A\nB\n" before the trim
                        // below.
                        if (!items[i].equals(thisActivityName)) {
                            newlist += items[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    //Append to favorite list.
                    newlist = thelist + "\n" + thisActivityName;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                //Start a new favorite list.
                newlist = thisActivityName;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // Trimming drops the trailing newline left by the removal loop. An empty result,
            // reached when this name was the only entry, becomes null, and putString with null
            // removes the key, so later reads see no list at all.
            if(!newlist.equals("")) {
                newlist = newlist.trim();
            } else {
                newlist = null;
            }
            editor.putString(thekey, newlist);
            // commit writes synchronously, so the stored list is already updated when this method
            // returns.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Hide the ad while the ad-free period is still running.
    @Override
    public void onResume() {
        // The deadline is a millisecond timestamp. 0, which is also the default when nothing is
        // stored, means no ad-free period was ever set.
        long noadto = getSharedPreferences("saved_data", 0).getLong("noad_until", 0);
        if (noadto != 0) {
            // The difference is turned into hours, but only its sign matters: a deadline 2 hours
            // ahead gives 2.0 and hides the ad, while one already past gives a negative value and
            // shows it.
            if ((((double) (noadto - System.currentTimeMillis())) / 3600000) < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();

        // Records a view of this screen under the content name "discount" on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("discount"));
    }

}
