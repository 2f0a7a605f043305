/*
 * Runs the markup calculator. A spinner chooses which of selling price, cost price or markup to
 * solve for, which hides that input and shows the other two. calculateMarkup then reads the two
 * visible fields and writes a coloured HTML result. The star menu item adds or removes this
 * class's simple name in a newline-separated favourites list kept in the "favorites" preferences.
 * onResume shows or hides the banner ad by the "noad_until" timestamp.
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

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Locale;

public class Markup extends androidx.appcompat.app.AppCompatActivity {

    // Set names of EditText to get value from them using an array
    String[] inputIdNames = {"txt_sp","txt_cp","txt_m"};
    /**
     * Scratch holder for a view id looked up by name at runtime; it is overwritten on every
     * spinner change.
     */
    int currentInputId = 0;
    /**
     * These views are looked up again on each calculation instead of being cached in onCreate.
     */
    EditText sellingPriceInput, costPriceInput, markupInput;
    TextView resultView;
    // Spinners
    Spinner optionSpinner;

    // Number formatter
    NumberFormatter numberFormatter;

    // Calculate function
    public void calculateMarkup(View v) {
        // Hide the soft keyboard
        UiUtils.hideKeyboard(this);

        // Intitialize variables
        resultView = findViewById(R.id.tv_out);
        optionSpinner = findViewById(R.id.opt_s);

        // Set when either parse fails, which switches the output from a result to the red
        // invalid-input message.
        boolean has_error = false;
        // Positions 0, 1 and 2 follow the order of optionSpinnerArray built in onCreate: selling
        // price, cost price, markup.
        int spinnerSelection = optionSpinner.getSelectedItemPosition();
        double sp,cp,m,result;
        switch (spinnerSelection) {
            case 0:
                // Get values from cp and markup Fields
                costPriceInput = findViewById(R.id.txt_cp);
                markupInput = findViewById(R.id.txt_m);
                // An empty or non-numeric field throws NumberFormatException; the catch zeroes
                // both values so they are definitely assigned, as Java requires, even though they
                // are not used on the error path.
                try {
                    cp = Double.parseDouble(costPriceInput.getText().toString());
                    m = Double.parseDouble(markupInput.getText().toString());
                } catch (NumberFormatException e) {
                    cp = m = 0.0;
                    has_error = true;
                }
                String sellingPriceOutput;
                // Worked example: cost 80 with markup 25 gives 80 × (0.25 + 1) = 100.
                if (!has_error) {
                    // Calculate selling price = cost price * (Markup/100 + 1)
                    result = cp*(m/100.0+1);
                    sellingPriceOutput = "<font color=#00897b>"+getString(R.string.txt_selling_price)+": </font>"
                            +numberFormatter.format(result,2);
                } else {
                    sellingPriceOutput = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
                }
                // The font tags are HTML, so the string is passed through UiUtils.toSpanned before
                // display to make the colours render.
                resultView.setText(UiUtils.toSpanned(sellingPriceOutput));
                break;
            case 1:
                // Get values from sp and markup Fields
                sellingPriceInput = findViewById(R.id.txt_sp);
                markupInput = findViewById(R.id.txt_m);
                try {
                    sp = Double.parseDouble(sellingPriceInput.getText().toString());
                    m = Double.parseDouble(markupInput.getText().toString());
                } catch (NumberFormatException e) {
                    sp = m = 0.0;
                    has_error = true;
                }
                String costPriceOutput;
                // Worked example: selling price 100 with markup 25 gives 100 / 1.25 = 80. A markup
                // of -100 makes the divisor zero, so the double result becomes infinite instead of
                // throwing.
                if (!has_error) {
                    // Calculate cost price = selling price / (Markup/100 + 1)
                    result = sp/(m/100.0+1);
                    costPriceOutput = "<font color=#00897b>"+getString(R.string.txt_cost_price)+": </font>"
                            +numberFormatter.format(result,2);
                } else {
                    costPriceOutput = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
                }
                resultView.setText(UiUtils.toSpanned(costPriceOutput));
                break;
            case 2:
                // Get values from cp and sp Fields
                costPriceInput = findViewById(R.id.txt_cp);
                sellingPriceInput = findViewById(R.id.txt_sp);
                try {
                    cp = Double.parseDouble(costPriceInput.getText().toString());
                    sp = Double.parseDouble(sellingPriceInput.getText().toString());
                } catch (NumberFormatException e) {
                    cp = sp = 0.0;
                    has_error = true;
                }
                String markupOutput;
                // Worked example: cost 80 and selling price 100 give (20 / 80) × 100 = 25%. A cost
                // of 0 divides by zero and gives an infinite or NaN double.
                if (!has_error) {
                    // Calculate markup = (selling price - cost price)/(Cost price) * 100
                    result = ((sp-cp)/cp)*100;
                    markupOutput = "<font color=#00897b>"+getString(R.string.txt_markup)+": </font>"
                            +numberFormatter.format(result,2) + "%";
                } else {
                    markupOutput = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
                }
                resultView.setText(UiUtils.toSpanned(markupOutput));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize number formatter class
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "format" defaults to "0" when unset. Each case chooses the locale that NumberFormatter
        // uses, and "0" uses its no-argument constructor.
        String formatPref = sharedPref.getString("format", "0");
        switch (formatPref) {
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

        // The formatter is chosen before the layout is inflated; both must exist before any click
        // reaches calculateMarkup.
        setContentView(R.layout.activity_markup);

        // Inflate AdMob banner
        AdView mAdView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest.Builder adBuilder = new  com.google.android.gms.ads.AdRequest.Builder();
        // Attaches a content URL to the banner request so the ad can relate to this page.
        adBuilder.setContentUrl("http://app-site.example/markup.php");
        com.google.android.gms.ads.AdRequest adRequest = adBuilder.build();
        mAdView.loadAd(adRequest);

        // Initialize Crashlytics
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());

        // Options spinner initialization
        Spinner spinner = findViewById(R.id.opt_s);
        // Create an ArrayAdapter using the string array and a default spinner layout
        String[] optionSpinnerArray = {getString(R.string.txt_selling_price),
                getString(R.string.txt_cost_price), getString(R.string.txt_markup)};
        // The three labels reuse the result captions, in the same order as the switch in
        // calculateMarkup.
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, optionSpinnerArray);
        // Specify the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(spinnerAdapter);

        // A Spinner also reports its first selection, position 0, so the selling price field
        // starts hidden without a tap.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Show or hide input fields according to selection
                // Get id of the selected field
                currentInputId = getResources().getIdentifier(inputIdNames[i],"id",getPackageName());
                // Hide selected field
                (findViewById(currentInputId)).setVisibility(View.GONE);

                // Display other fields
                for(int j=0;j<inputIdNames.length;j++) {
                    // inputIdNames follows the spinner order, so index i names the field being
                    // solved for. For example, i = 1 hides txt_cp and shows txt_sp and txt_m.
                    if (j!=i) {
                        currentInputId = getResources().getIdentifier(inputIdNames[j],"id",getPackageName());
                        (findViewById(currentInputId)).setVisibility(View.VISIBLE);
                    }
                }

                // Empty result textbox
                resultView = findViewById(R.id.tv_out);
                // Clears any earlier result, which would otherwise describe a different unknown.
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Highlight fav icon for already stared calculators
        SharedPreferences favoritesData = getSharedPreferences("favorites", 0);
        // Favourites are class simple names joined by newlines; null stands for an empty list and
        // leaves the icon as the menu resource set it.
        String fav_data = favoritesData.getString("fav_list_debug", null);
        // Current activity name
        String activityName = Markup.class.getSimpleName();
        if (fav_data != null) {
            // Splitting on "\n" and matching whole entries means a name is only starred on an
            // exact match, not on a partial one.
            if (Arrays.asList(fav_data.split("\n")).contains(activityName)) {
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

        if (id == R.id.action_fav) {
            SharedPreferences favoritesData = getSharedPreferences("favorites", 0);
            String fav_data = favoritesData.getString("fav_list_debug", null);
            // Current activity name
            String activityName = Markup.class.getSimpleName();

            if (fav_data != null) {
                // Removal rebuilds the list without this name; each kept entry gets a trailing
                // newline, which the trim below removes.
                String[] splitString = fav_data.split("\n");
                if (Arrays.asList(splitString).contains(activityName)) {
                    // Remove activity name from favorites
                    fav_data = "";

                    for (int i = 0; i < splitString.length; i++) {
                        if (!splitString[i].equals(activityName)) {
                            fav_data += splitString[i]+"\n";
                        }
                    }
                    
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Appending puts the newline first, so no separator is left dangling at the
                    // end.
                    fav_data += "\n"+activityName;

                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                fav_data = activityName;

                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An empty result is turned into null, and putString with null removes the key, so the
            // next read sees null again.
            if (!fav_data.equals("")) {
                // Update saved data list
                fav_data = fav_data.trim();
            } else {
                // Empty list
                fav_data = null;
            }
            SharedPreferences.Editor editor = favoritesData.edit();
            editor.putString("fav_list_debug",fav_data);
            // commit saves synchronously, so the change is already stored when another screen next
            // reads the list.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Check ad-free period
        SharedPreferences noAdPrefs = getSharedPreferences("saved_data", 0);
        long noAdUntil = noAdPrefs.getLong("noad_until",0);
        // The same sign test as in Main: noad_until one hour ahead gives 1.0 and hides the banner,
        // while an unset value or a past time shows it.
        if (noAdUntil == 0 || ((noAdUntil - System.currentTimeMillis()) / (1000.0 * 60 * 60) < 0)) {
            // Ad-free period not set or expired
            (findViewById(R.id.adView)).setVisibility(View.VISIBLE);
        } else {
            // Hide ads
            (findViewById(R.id.adView)).setVisibility(View.GONE);
        }

        // The banner visibility is set before super.onResume runs.
        super.onResume();

        // Each resume logs a content view named "markup" through Crashlytics Answers.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("markup"));
    }
}
