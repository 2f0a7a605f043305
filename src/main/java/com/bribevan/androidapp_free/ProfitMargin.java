/*
 * Works out one of three linked retail figures (selling price, cost price or margin percentage)
 * from the other two, chosen with a spinner. Choosing an option hides the input for the figure
 * being computed and shows the other two. calculateProfit then reads the visible inputs, applies
 * the matching formula and writes a colour-tagged HTML summary to the result view using the
 * formatter that onCreate picked from the "format" preference. The action-bar star adds or removes
 * this screen's simple class name in a newline-separated favourites list stored in preferences.
 * onResume hides the ad banner while a stored ad-free expiry time is still in the future.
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

import java.util.Arrays;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class ProfitMargin extends AppCompatActivity {

    EditText costPriceField;
    EditText sellingPriceField;
    EditText marginField;
    TextView resultView;
    Spinner optionSpinner;
    NumberFormatter formatter;

    /**
     * Index i matches spinner position i: choosing option i hides the input named fieldIds[i], the
     * one whose value that option computes.
     */
    String[] fieldIds = {"txt_sp", "txt_cp", "txt_m"};
    /**
     * Scratch value in the selection listener; it is overwritten inside the loop, so afterwards it
     * holds the id of the last field made visible.
     */
    int hiddenFieldId = 0;

    /**
     * Acts as a click handler that takes the clicked view; it looks up its views on each call, so
     * it depends only on the layout, not on earlier calls.
     */
    public void calculateProfit(View v){
        UiUtils.hideKeyboard(this);
        double costPrice = 0.0, sellingPrice = 0.0, margin = 0.0;
        double result = 0.0;
        boolean valid;
        String summary = "";
        resultView = findViewById(R.id.tv_out);
        optionSpinner = findViewById( R.id.opt_s );

        // The spinner position decides which formula runs and which two inputs are read, in the
        // same order as fieldIds and the spinner labels built in onCreate.
        switch (optionSpinner.getSelectedItemPosition()) {
            case 0:
                costPriceField = findViewById(R.id.txt_cp);
                marginField = findViewById(R.id.txt_m);

                try {
                    // An empty or non-numeric field makes parseDouble throw NumberFormatException,
                    // which turns the invalid-input message on.
                    costPrice = Double.parseDouble( costPriceField.getText().toString() );
                    margin = Double.parseDouble( marginField.getText().toString() );
                    valid = true;
                } catch (NumberFormatException e) {
                    valid = false;
                }

                if ( valid ) {
                    // Cost 80 and margin 20 give 80 / (1 - 0.2) = 100, the selling price that
                    // leaves a 20% margin on the price.
                    result = costPrice / (1 - margin / 100.0);
                    summary = "<font color=#00897b>" + getString(R.string.txt_selling_price) + ": </font>" + formatter.format(result, 2);
                } else {
                    summary = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                }
                resultView.setText(UiUtils.toSpanned(summary));
                break;


            case 1:
                sellingPriceField = findViewById(R.id.txt_sp);
                marginField = findViewById(R.id.txt_m);

                try {
                    sellingPrice = Double.parseDouble( sellingPriceField.getText().toString() );
                    margin = Double.parseDouble( marginField.getText().toString() );
                    valid = true;
                } catch (NumberFormatException e) {
                    valid = false;
                }

                if ( valid ) {
                    // Selling price 100 and margin 20 give 100 - 100 * 0.2 = 80 as the cost price.
                    result = sellingPrice - sellingPrice * (margin / 100.0);
                    summary = "<font color=#00897b>" + getString(R.string.txt_cost_price) + ": </font>" + formatter.format( result,2 );
                } else {
                    summary = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                }

                resultView.setText(UiUtils.toSpanned(summary));
                break;


            case 2:
                costPriceField = findViewById(R.id.txt_cp);
                sellingPriceField = findViewById(R.id.txt_sp);

                try {
                    costPrice = Double.parseDouble( costPriceField.getText().toString() );
                    sellingPrice = Double.parseDouble( sellingPriceField.getText().toString() );
                    valid = true;
                } catch (NumberFormatException e) {
                    valid = false;
                }

                if ( valid ) {
                    // Margin is measured against the selling price: cost 80 and selling 100 give
                    // (100 - 80) / 100 * 100 = 20%.
                    margin = (sellingPrice - costPrice) / sellingPrice * 100.0;
                    // The markup string goes through UiUtils.toSpanned before it is set on the
                    // result view.
                    summary = "<font color=#00897b>" + getString(R.string.txt_margin) + ": </font>" + formatter.format(margin, 2) + "%" ;
                } else {
                    summary = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                }
                resultView.setText(UiUtils.toSpanned(summary));
                break;
        }
    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The "format" setting defaults to "0" when it is absent; "1" selects an English/India
        // locale and "2" the US locale.
        String numberFormatPref = settings.getString("format", "0");

        switch( numberFormatPref ) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter( new Locale( "en", "in" ) );
                break;
            case "2":
                formatter = new NumberFormatter( Locale.US );
                break;
        }

        // The layout has to be inflated before any findViewById call below.
        setContentView( R.layout.activity_profit_margin );

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setContentUrl( "http://calc-site.example/profit-loss.php" );
        mAdView.loadAd(builder.build());
        Fabric.with(this, new Crashlytics());

        Spinner spinner = findViewById(R.id.opt_s);
        String[] spinnerArray =
                {
                        getString(R.string.txt_selling_price),
                        getString(R.string.txt_cost_price),
                        getString(R.string.txt_margin)
                };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The margin option (position 2) is selected first, so cost and selling price are the
        // starting inputs.
        spinner.setSelection(2);

        spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // getIdentifier turns the name stored in fieldIds into a view id in this app's
                // package at runtime.
                hiddenFieldId = getResources().getIdentifier(fieldIds[position], "id", getPackageName());
                findViewById( hiddenFieldId ).setVisibility(View.GONE);

                // Shows every other input again, so moving between options never leaves two fields
                // hidden.
                for ( int i = 0; i < fieldIds.length; i++ ) {
                    if (i != position) {
                        hiddenFieldId = getResources().getIdentifier(fieldIds[i], "id", getPackageName());
                        findViewById(hiddenFieldId).setVisibility(View.VISIBLE);
                    }
                }
                resultView = findViewById(R.id.tv_out);
                // Clears any earlier result, because it belonged to the option that was just
                // replaced.
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {   }
        } );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Favourites are kept as newline-separated simple class names under the "fav_list_debug"
        // key of the "favorites" file.
        SharedPreferences prefFav = getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = prefFav.getString( "fav_list_debug", null );
        String currentClassName = ProfitMargin.class.getSimpleName();

        // With no stored list, the star keeps the icon it was inflated with.
        if ( favList != null ) {
            String[] favArray = favList.split("\n");
            if ( Arrays.asList( favArray ).contains( currentClassName ) ) {
                // Index 0 of the inflated menu is treated as the favourite star.
                menu.getItem(0).setIcon( R.drawable.baseline_star_white_24 );
            } else {
                menu.getItem(0).setIcon( R.drawable.baseline_star_border_white_24 );
            }
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_fav) {

            SharedPreferences prefFav = getSharedPreferences("favorites", MODE_PRIVATE);

            String favList = prefFav.getString("fav_list_debug", null);
            String currentClassName = ProfitMargin.class.getSimpleName();

            // Toggles this screen: it is removed when listed and appended when not; a missing list
            // starts with this name alone.
            if (favList != null) {
                String[] favArray = favList.split("\n");
                if ( Arrays.asList( favArray ).contains( currentClassName ) ) {
                    String newFavList = "";

                    // Rebuilds the list without this class name, ending each kept entry with "\n";
                    // if this was the only entry, the result is "".
                    for ( int i = 0; i < favArray.length; i++ ) {
                        if ( ! favArray[i].equals( currentClassName ) ) {
                            newFavList = newFavList + favArray[i] + "\n";
                        }
                    }

                    // Show message for removal
                    Toast.makeText( getApplicationContext(), getString( R.string.remove_fav ), Toast.LENGTH_SHORT).show();
                    // Change icon
                    item.setIcon( R.drawable.baseline_star_border_white_24 );

                    favList = newFavList;
                } else {
                    // Appending adds a newline separator, so "A" becomes "A\nProfitMargin".
                    favList = favList + "\n" + currentClassName;
                    // Show message for add
                    Toast.makeText( getApplicationContext(), getString( R.string.add_fav ), Toast.LENGTH_SHORT).show();
                    // Change icon
                    item.setIcon( R.drawable.baseline_star_white_24 );
                }
            } else {
                favList = currentClassName;
                // Show message for add
                Toast.makeText( getApplicationContext(), getString( R.string.add_fav ), Toast.LENGTH_SHORT).show();
                // Change icon
                item.setIcon( R.drawable.baseline_star_white_24 );
            }

            SharedPreferences.Editor editor = prefFav.edit();
            String newListString = null;
            // An emptied list is stored as null, which SharedPreferences treats as removing the
            // key, so the next read sees null rather than "".
            if( favList.equals( "" ) ) {
                newListString = null;
            } else {
                // trim drops the trailing newline that the removal loop leaves behind.
                newListString = favList.trim();
            }
            editor.putString( "fav_list_debug", newListString );
            // commit writes synchronously, so the menu rebuilt by onCreateOptionsMenu reads the
            // updated list.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        SharedPreferences savedPref = getSharedPreferences("saved_data", MODE_PRIVATE);
        // noad_until is an epoch-millisecond deadline; 0 means no ad-free period has been
        // recorded.
        long adFreeUntil = savedPref.getLong( "noad_until", 0 );
        double hoursLeft = 0;

        if ( adFreeUntil != 0 ) {
            // Only the sign is used: a deadline 7,200,000 ms after now gives 2.0 hours, so the
            // banner stays hidden; a past deadline gives a negative value and shows it.
            hoursLeft = ( (double) ( adFreeUntil - System.currentTimeMillis() )  ) / ( 1000.0 * 60.0 * 60. );
            if ( hoursLeft < 0 ) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();
        
        // Each resume logs a content view named "margin" with the Answers analytics library.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("margin"));
    }
}
