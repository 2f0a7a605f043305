/*
 * Works out the return on an investment from a future value, an initial amount and a duration, and
 * shows an absolute rate and an annualized rate, either compounded or simple. onCreate inflates
 * the layout, fills both spinners and stores the compounding radio group in a field that
 * calculateRate reads later, so calculateRate relies on onCreate having run. calculateRate reads
 * every input again on each call and writes HTML-styled text into the output view. onStart and
 * onStop bracket an app-indexing view action built from fields set in onCreate, and onResume
 * reports a screen view to the analytics tracker.
 */
package com.bribevan.androidapp_free;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.Tracker;

public class InterestRate extends AppCompatActivity {
    private Tracker tracker;

    //Params for the view action of this activity
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Set in onCreate and read by buildViewAction on every onStart and onStop, so the start and
     * end calls describe the same page.
     */
    private String title;
    private String description;
    private Uri appUri;


    //Declare input and output objects
    EditText futureValueInput;
    /**
     * Apart from compoundGroup, these views are looked up again at the start of every
     * calculateRate call instead of being kept from onCreate.
     */
    EditText investmentInput;
    EditText timeInput;
    TextView resultText;
    Spinner durationSpinner;
    Spinner frequencySpinner;
    /**
     * The only input view assigned in onCreate; calculateRate reads it without a lookup, and it
     * also carries the listener that shows or hides the compounding options.
     */
    RadioGroup compoundGroup;

    //Calculate rate
    public void calculateRate(View view){
        // Either both rates or the error message go into this one HTML string, which is rendered
        // once at the end.
        String rateResultTextHTML = "";
        double numPeriods = 0;
        double perAnnum = 0;

        //Get input objects
        futureValueInput = findViewById(R.id.txt_f);
        investmentInput = findViewById(R.id.txt_i);
        timeInput = findViewById(R.id.txt_t);
        resultText = findViewById(R.id.tv_out);
        durationSpinner = findViewById(R.id.opt_t);
        frequencySpinner = findViewById(R.id.opt_f);
        // getCheckedRadioButtonId returns -1 when no button is checked; then neither case of the
        // switch below matches and the annualized rate stays 0.
        int compoundSelectId = this.compoundGroup.getCheckedRadioButtonId();

        // Text that is not a number, such as "." or "-", is invalid input like an empty field.
        double futureValue = 0, investmentValue = 0, timeValue = 0;
        boolean invalidInput = false;
        try {
            futureValue = Double.parseDouble(futureValueInput.getText().toString());
            investmentValue = Double.parseDouble(investmentInput.getText().toString());
            timeValue = Double.parseDouble(timeInput.getText().toString());
        } catch (NumberFormatException e) {
            invalidInput = true;
        }

        //Do operation
        if (!invalidInput && futureValueInput.getText().toString().length() > 0 && investmentInput.getText().toString().length() > 0 && timeInput.getText().toString().length() > 0){
            // Absolute return as a fraction rounded to three decimals: future 1100 and investment
            // 1000 give (1100 - 1000) / 1000 = 0.1, shown as 10% after the later ×100. The
            // simple-interest branch divides this rounded value, not the raw ratio.
            double interestRateReturn = Math.round(((futureValue - investmentValue)/investmentValue)*1000)/1000.0;
            double annualizedRateReturn = 0;
            switch(compoundSelectId){
                case R.id.rb_y:
                    // Positions follow the order of the items added in onCreate (years, months,
                    // days; yearly through daily), so reordering those arrays changes the meaning
                    // of every case here.
                    switch(durationSpinner.getSelectedItemPosition()) {
                        case 0: //in Years
                            switch(frequencySpinner.getSelectedItemPosition()){
                                case 0: //Yearly
                                    numPeriods = 1;
                                    break;
                                case 1: //Semi-Yearly
                                    numPeriods = 2;
                                    break;
                                case 2: //Quarterly
                                    numPeriods = 4;
                                    break;
                                case 3: //Monthly
                                    numPeriods = 12;
                                    break;
                                case 4: //Daily
                                    numPeriods = 365;
                                    break;
                            }
                            perAnnum = 1;
                            break;
                        // For a duration in months, numPeriods is compounding periods per month
                        // (yearly 1/12, daily 30), and perAnnum = 12 scales the monthly rate up to
                        // a year.
                        case 1: //in Months
                            switch(frequencySpinner.getSelectedItemPosition()){
                                case 0: //Yearly
                                    numPeriods = (double) 1/12;
                                    break;
                                case 1: //Semi-Yearly
                                    numPeriods = (double) 2/12;
                                    break;
                                case 2: //Quarterly
                                    numPeriods = (double) 4/12;
                                    break;
                                case 3: //Monthly
                                    numPeriods = 1;
                                    break;
                                case 4: //Daily
                                    numPeriods = 30;
                                    break;
                            }
                            perAnnum = 12;
                            break;
                        // For a duration in days, numPeriods is periods per day and perAnnum = 365
                        // turns the daily rate into a yearly one.
                        case 2: //in Days
                            switch(frequencySpinner.getSelectedItemPosition()){
                                case 0: //Yearly
                                    numPeriods = (double) 1/365;
                                    break;
                                case 1: //Semi-Yearly
                                    numPeriods = (double) 2/365;
                                    break;
                                case 2: //Quarterly
                                    numPeriods = (double) 4/365;
                                    break;
                                case 3: //Monthly
                                    numPeriods = (double) 12/365;
                                    break;
                                case 4: //Daily
                                    numPeriods = 1;
                                    break;
                            }
                            perAnnum = 365;
                            break;
                    }
                    // timeValue × numPeriods is the total number of periods; the root gives growth
                    // per period, ×numPeriods the rate per duration unit, ×perAnnum the yearly
                    // rate. Example: 1 year, quarterly, 1000 to 1100 gives 1.1^(1/4) - 1 ≈
                    // 0.02411, ×4 ≈ 0.0965, so 9.65% after the two-decimal rounding below.
                    annualizedRateReturn = perAnnum * (Math.pow(futureValue / investmentValue, (double) 1 / (timeValue * numPeriods)) - 1) * numPeriods * 100;
                    break;
                case  R.id.rb_n:
                    // Here perAnnum is the duration in years and the rate is the absolute return
                    // per year: 0.1 over 6 months gives perAnnum 0.5 and 20%.
                    switch(durationSpinner.getSelectedItemPosition()){
                        case 0: //in Years
                            perAnnum = timeValue;
                            break;
                        case 1: //in Months
                            perAnnum = timeValue / 12;
                            break;
                        case 2: //in Days
                            perAnnum = timeValue / 365;
                            break;
                    }
                    annualizedRateReturn = interestRateReturn/perAnnum*100;
                    break;
            }
            // The absolute rate is shown as interestRateReturn × 100 with no further rounding, and
            // the annualized rate is rounded to two decimals.
            rateResultTextHTML =
                    "<font color=#00897b>" + getString(R.string.txt_r_absolute_rate_return) + ": </font>"
                    + Double.toString(interestRateReturn*100) + "%" + " " +
                            "<font color=#00897b>" + getString(R.string.txt_r_annualized_rate_return) + ": </font>"
                            + Double.toString(Math.round(annualizedRateReturn*100)/100.0) + "%";
        }else{
            // Empty and non-numeric fields both make parseDouble throw, so either case ends up
            // here.
            rateResultTextHTML =
                    "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }

        // Html.fromHtml(String, int) exists only from API 24, so older devices use the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= 24){
            resultText.setText(Html.fromHtml(rateResultTextHTML, Html.FROM_HTML_MODE_LEGACY));
        }else{
            resultText.setText(Html.fromHtml(rateResultTextHTML));
        }
    }

    //View action for this activity
    public com.google.android.gms.appindexing.Action buildViewAction(){
        // Each call builds a new action from the three fields, so onStart and onStop pass equal
        // but separate objects.
        com.google.android.gms.appindexing.Thing appObject = new com.google.android.gms.appindexing.Thing.Builder()
                .setName(title)
                .setUrl(appUri)
                .setDescription(description)
                .build();

        return new com.google.android.gms.appindexing.Action.Builder("http://schema.org/ViewAction")
                .setObject(appObject)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set up the API client and the view action params
        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();
        title = getString(R.string.title_activity_interest_rate);
        description = "Calculate rate of interest earned on investment with or without compounding";
        appUri = Uri.parse("android-app://mathapp.example/mathapp/c/InterestRate");

        //Load and set user preference of language
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The saved language is applied before setContentView and before the spinner labels are
        // fetched with getString; when none is saved, nothing is changed.
        String languagePressed = application.loadLanguage();
        if(languagePressed!=null){
            application.setLanguage(languagePressed);
            this.setTitle(R.string.title_activity_interest_rate);
        }

        // Every findViewById below needs this layout, so this call has to come before them.
        setContentView(R.layout.activity_interest_rate);

        //Add an ad
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Get analytics tracker
        tracker = application.getTracker();

        //Populate duration Spinner
        Spinner durationSpinner = findViewById(R.id.opt_t);
        // This order fixes the positions calculateRate switches on: 0 years, 1 months, 2 days.
        String[] items = new String[] {getString(R.string.dur_years), getString(R.string.dur_months), getString(R.string.dur_days)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);

        //Populate frequency Spinner
        Spinner frequencySpinner = findViewById(R.id.opt_f);
        // Positions 0 to 4 map to 1, 2, 4, 12 and 365 periods per year in calculateRate.
        String[] frequencyItems = new String[] {getString(R.string.interval_yearly), getString(R.string.interval_half_yearly), getString(R.string.interval_quarterly), getString(R.string.interval_monthly), getString(R.string.interval_daily)};
        ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, frequencyItems);
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(frequencyAdapter);

        //Show compounding options only when compounding is selected
        compoundGroup = findViewById(R.id.opt_c);
        // Only toggles visibility; calculateRate reads the checked id again itself, so the
        // listener keeps no state.
        compoundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case  R.id.rb_y:
                        InterestRate.this.findViewById(R.id.v_compound).setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_n:
                        InterestRate.this.findViewById(R.id.v_compound).setVisibility(View.GONE);
                        break;
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is sent as a new screen view.
        tracker.setScreenName("Interest Rate");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }


    //Start and end the view action with the activity
    @Override
    public void onStart(){
        super.onStart();

        // Connects before starting the view action; onStop ends the action before it disconnects.
        apiClient.connect();
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(apiClient, buildViewAction());
    }

    @Override
    public void onStop(){
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(apiClient, buildViewAction());
        apiClient.disconnect();
        super.onStop();
    }

}
