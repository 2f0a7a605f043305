/*
 * Calculates a recurring deposit: a fixed amount is paid in every month, and interest is
 * compounded at a chosen frequency. calculateRD reads the instalment, annual rate and tenure,
 * converts the tenure to months when years are selected, and derives the maturity value with a
 * future-value-of-instalments formula. It then shows the total paid in, the maturity amount and
 * the interest as colour-tagged HTML through the formatter chosen in onCreate. The favourites
 * toggle in the action bar and the ad-free check in onResume use the same preference keys and
 * steps as the other calculator screens.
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
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class RecurringDeposit extends AppCompatActivity {

    EditText principalField;
    EditText rateField;
    EditText tenureField;

    /**
     * Frequency positions 0–3 mean 1, 2, 4 or 12 compoundings a year; tenure-unit position 1 means
     * years.
     */
    Spinner frequencySpinner, tenureUnitSpinner;
    TextView resultView;
    NumberFormatter formatter;


    /**
     * Looks up its views on every call and recomputes everything from the current field text, so
     * it keeps no result between clicks.
     */
    public void calculateRD( View v ) {
        UiUtils.hideKeyboard(this);

        double principal = 0.0, annualInterestRate = 0.0, tenure = 0.0;
        double maturityAmount, totalInterest, totalInvestment;
        double compoundingsPerYear = 0;
        double compoundingsAfterNumMonth = 1, numMonthsPerInterest = 1;
        String summary = "";
        boolean valid;

        this.principalField = findViewById(R.id.txt_p);
        this.rateField = findViewById(R.id.txt_r);
        this.tenureField = findViewById(R.id.txt_t);
        resultView = findViewById(R.id.tv_out);
        frequencySpinner = findViewById( R.id.opt_f );

        try {
            // A blank or non-numeric field throws NumberFormatException and takes the
            // invalid-input branch below.
            principal = Double.parseDouble( this.principalField.getText().toString() );
            annualInterestRate = Double.parseDouble( this.rateField.getText().toString() );
            tenure = Double.parseDouble( this.tenureField.getText().toString() );
            valid = true;
        } catch ( NumberFormatException e ) {
            valid = false;
        }

        // Convert tenure to month
        if (valid) {
            tenureUnitSpinner = findViewById( R.id.opt_t );
            // Position 1 is years, so 2 years becomes 24 months; position 0 leaves the months
            // unchanged.
            if ( tenureUnitSpinner.getSelectedItemPosition() == 1 ) {
                tenure = tenure * 12.0;
            }
        }


        if ( valid ) {

            switch (frequencySpinner.getSelectedItemPosition()) {
                case 0: //Yearly
                    compoundingsPerYear = 1;
                    break;
                case 1: //Half-yearly
                    compoundingsPerYear = 2;
                    break;
                case 2: //Quarterly
                    compoundingsPerYear = 4;
                    break;
                case 3: //Monthly
                    compoundingsPerYear = 12;
                    break;
            }

            // Months between compoundings: monthly gives 1 and quarterly gives 3.
            numMonthsPerInterest = 12 / compoundingsPerYear;
            // Counts the compounding periods in the tenure; this can be fractional, for example 10
            // months quarterly gives 10 / 3 ≈ 3.33.
            compoundingsAfterNumMonth = tenure / numMonthsPerInterest;
            // Growth factor for one compounding period; 12% a year quarterly gives 1 + 0.12 / 4 =
            // 1.03.
            double interestRatePerNumMonth = 1 + annualInterestRate / 100 / compoundingsPerYear;

            // Future value of monthly instalments, with the per-period factor spread evenly over
            // its months. For 1000 a month, 12%, 12 months, quarterly: (1.03^4 - 1) * 1000 / (1 -
            // 1.03^(-1/3)) ≈ 125.51 / 0.0098 ≈ 12,801.
            maturityAmount = ((Math.pow(interestRatePerNumMonth, compoundingsAfterNumMonth) - 1) * principal) /
                    (1 - 1 / Math.pow(interestRatePerNumMonth, (1/numMonthsPerInterest)));
            // Total paid in is instalment times months; in the example 12 * 1000 = 12,000, so the
            // interest is about 801.
            totalInvestment = tenure * principal;
            totalInterest = maturityAmount - totalInvestment;

            // The negated test also catches NaN, so zero, negative and not-a-number interest all
            // show as 0.
            if ( !( totalInterest > 0 ) ) {
                totalInterest = 0;
            }

            // The total invested is formatted without a decimal count, while the maturity amount
            // and interest get 2 decimal places.
            summary = "<font color=#00897b>" + getString(R.string.txt_r_total_investment) + ": </font>" + formatter.format(totalInvestment) +
                    "<br><font color=#26a69a>" + getString(R.string.hint_amount) + ": </font>" + formatter.format( maturityAmount, 2 ) +
                    "<br><font color=#4db6ac>" + getString(R.string.txt_r_interest) + ": </font>" + formatter.format( totalInterest, 2 );
        } else {
            summary = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }
        resultView.setText(UiUtils.toSpanned(summary));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing "format" falls back to "0"; "1" uses an English/India locale and "2" the US
        // locale.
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

        // Inflates the layout first, because the ad view and spinners are looked up from it.
        setContentView(R.layout.activity_recurring_deposit);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setContentUrl( "http://calc-site.example/recurring-deposit.php" );
        mAdView.loadAd(builder.build());
        Fabric.with(this, new Crashlytics());

        Spinner spinner = findViewById(R.id.opt_f);
        String[] spinnerArray =
                {   getString(R.string.interval_yearly),
                    getString(R.string.interval_half_yearly),
                    getString(R.string.interval_quarterly),
                    getString(R.string.interval_monthly)
                };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Quarterly (position 2) is the starting compounding frequency.
        spinner.setSelection(2);


        // The tenure-unit spinner gets no explicit selection, so it opens on its first entry,
        // months, which calculateRD leaves unconverted.
        spinner = findViewById(R.id.opt_t);
        String[] spinnerArray2 =
                {   getString(R.string.dur_months),
                        getString(R.string.dur_years)
                };
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter2);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Reads the newline-separated favourites list so the star icon reflects whether this
        // screen's class name is in it.
        SharedPreferences prefFav = getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = prefFav.getString( "fav_list_debug", null );
        String currentClassName = RecurringDeposit.class.getSimpleName();

        // When no list is stored, the star keeps its inflated icon.
        if ( favList != null ) {
            String[] favArray = favList.split("\n");
            if ( Arrays.asList( favArray ).contains( currentClassName ) ) {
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
            String currentClassName = RecurringDeposit.class.getSimpleName();

            // Removes this class name when it is present and appends it otherwise; with no stored
            // list, the name becomes the whole list.
            if (favList != null) {
                String[] favArray = favList.split("\n");
                if ( Arrays.asList( favArray ).contains( currentClassName ) ) {
                    String newFavList = "";

                    // Kept entries each get a trailing "\n", and trim removes the last one before
                    // saving.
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
            // An empty list is saved as null, which removes the key, so the next check sees "no
            // list".
            if( favList.equals( "" ) ) {
                newListString = null;
            } else {
                newListString = favList.trim();
            }
            editor.putString( "fav_list_debug", newListString );
            // commit writes at once, so a later menu rebuild reads the new state.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        SharedPreferences savedPref = getSharedPreferences("saved_data", MODE_PRIVATE);
        // Epoch-millisecond end of an ad-free period; the default 0 shows ads.
        long adFreeUntil = savedPref.getLong( "noad_until", 0 );
        double hoursLeft = 0;

        if ( adFreeUntil != 0 ) {
            // Only whether the remaining time is negative matters: a deadline one hour ahead gives
            // 1.0 and hides the banner.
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
        
        // Logs a content view named "rd" with the Answers library on each resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("rd"));
    }

}
