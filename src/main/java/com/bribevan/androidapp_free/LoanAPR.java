/*
 * Finds the yearly interest rate of a loan paid in equal monthly repayments from its principal,
 * repayment and term. It bisects on the rate until the annuity payment formula reproduces the
 * entered repayment. calculateAPR reads the inputs on each call, converts a term in years into
 * months, searches between 0% and 500% and writes an HTML result or error text. onCreate sets up
 * the layout, the duration spinner and the view-action fields, onStart and onStop bracket the
 * app-indexing action, and onResume sends a screen view.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.Tracker;

public class LoanAPR extends AppCompatActivity {
    private Tracker tracker;

    //Params for the view action of this activity
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    private String title;
    private String description;
    private Uri appUri;


    //Declare input and output objects
    EditText repaymentInput;
    EditText principalInput;
    EditText termInput;
    TextView resultText;
    Spinner durationSpinner;

    //Calculate APR
    public void calculateAPR(View view){
        // Holds the rate, the loan error or the invalid-input message, and is rendered once at the
        // end.
        String aprResultTextHTML = "";

        //Get input objects
        principalInput = findViewById(R.id.txt_p);
        repaymentInput = findViewById(R.id.txt_r);
        termInput = findViewById(R.id.txt_t);
        resultText = findViewById(R.id.tv_out);
        durationSpinner = findViewById(R.id.opt_t);

        // Text that is not a number, such as "." or "-", is invalid input like an empty field.
        double principalValue = 0, repaymentValue = 0, timeValue = 0;
        boolean invalidInput = false;
        try {
            principalValue = Double.parseDouble(principalInput.getText().toString());
            repaymentValue = Double.parseDouble(repaymentInput.getText().toString());
            timeValue = Double.parseDouble(termInput.getText().toString());
        } catch (NumberFormatException e) {
            invalidInput = true;
        }

        //Do operation
        if (!invalidInput && principalInput.getText().toString().length() > 0 && repaymentInput.getText().toString().length() > 0 && termInput.getText().toString().length() > 0){
            double tolerance = 0.001;
            double rateEstimate = 0;
            // Position 0 is years (see onCreate), so the term becomes months; position 1 is
            // already months. The formula below compounds monthly.
            if(durationSpinner.getSelectedItemPosition() == 0){
                timeValue *= 12;
            }
            //Bisection search for the annual rate that gives the entered repayment
            double searchLowerRate = 0;
            double searchUpperRate = 500;
            int iterationCount = 0;
            // The bracket starts 500 wide and halves on each pass, so it is narrower than 0.001
            // after 19 passes (500 / 2^19 ≈ 0.00095).
            while (searchUpperRate - searchLowerRate > tolerance){
                rateEstimate = (searchLowerRate + searchUpperRate)/2;
                // Monthly rate r = rate/100/12 and payment = P·r·(1+r)^n / ((1+r)^n − 1), rounded
                // to three decimals. The payment rises with the rate, which is what lets bisection
                // work, and the midpoint is always above 0, so r is never 0 here.
                double repaymentCalValue = Math.round(((principalValue*rateEstimate/100/12*Math.pow((1+rateEstimate/100/12), timeValue))/(Math.pow((1+rateEstimate/100/12), timeValue)-1))*1000)/1000.0;
                // A computed payment above the entered one means the rate is too high, so the
                // upper end moves down; otherwise the lower end moves up.
                if(repaymentCalValue > repaymentValue){
                    searchUpperRate = rateEstimate;
                }else{
                    searchLowerRate = rateEstimate;
                }
                iterationCount += 1;
                if(iterationCount > 50){
                    rateEstimate = -1;
                    break;
                }
            }
            // A payment outside the 0–500% bracket converges to an end of it, so a payment below
            // principal/term to the cent, or one that never brings the upper end down, is an error.
            if(repaymentValue < Math.floor(principalValue/timeValue*100)/100.0 || searchUpperRate == 500){
                rateEstimate = -1;
            }
            // -1 works as the failure marker because a midpoint of the bracket always lies
            // strictly between 0 and 500.
            if(rateEstimate == -1){
                aprResultTextHTML =
                        "<font color=#e53935>" + getString(R.string.txt_error_loan_apr) + "</font>";
            }else {
                // Rounded to two decimals, e.g. 7.4987 is shown as 7.5.
                aprResultTextHTML =
                        "<font color=#00897b>" + getString(R.string.hint_interest_rate) + ": </font> "
                                + Math.round(rateEstimate*100)/100.0 + "% " + getString(R.string.txt_per_annum);
            }
        }else{
            // Empty and non-numeric fields both make parseDouble throw, so either case ends up
            // here.
            aprResultTextHTML =
                    "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }

        if(Build.VERSION.SDK_INT >= 24){
            resultText.setText(Html.fromHtml(aprResultTextHTML,Html.FROM_HTML_MODE_LEGACY));
        }else{
            resultText.setText(Html.fromHtml(aprResultTextHTML));
        }
    }

    //View action for this activity
    public com.google.android.gms.appindexing.Action buildViewAction(){
        // Built again on each call from the fields set in onCreate, which runs before onStart and
        // onStop.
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
        title = getString(R.string.title_activity_loan_apr);
        description = "Calculate the interest rate of a loan term";
        appUri = Uri.parse("android-app://mathapp.example/mathapp/c/LoanAPR");

        //Load and set user preference of language
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        String languagePressed = application.loadLanguage();
        if(languagePressed!=null){
            application.setLanguage(languagePressed);
            this.setTitle(R.string.title_activity_loan_apr);
        }

        setContentView(R.layout.activity_loan_apr);

        //Add an ad
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Get analytics tracker
        tracker = application.getTracker();

        //Populate duration Spinner
        Spinner durationSpinner = findViewById(R.id.opt_t);
        // Only two entries, so calculateAPR's test for position 0 covers both: 0 is years and 1 is
        // months.
        String[] items = new String[] {getString(R.string.dur_years), getString(R.string.dur_months)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Loan APR");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }


    //Start and end the view action with the activity
    @Override
    public void onStart(){
        super.onStart();

        apiClient.connect();
        // Connects before the action starts; onStop ends the action before it disconnects.
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(apiClient, buildViewAction());
    }

    @Override
    public void onStop(){
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(apiClient, buildViewAction());
        apiClient.disconnect();
        super.onStop();
    }

}
