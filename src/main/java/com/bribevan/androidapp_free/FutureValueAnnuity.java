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

/**
 * Calculates total investment and future value of a regular payment, both ordinary and
 * annuity-due.
 */
public class FutureValueAnnuity extends AppCompatActivity {

    //Create objects to be accessed
    EditText principalInput; //investment
    EditText rateInput; //rate of return
    EditText termInput; //time
    TextView resultView; //results of calculations
    Spinner paymentIntervalSpinner; //payment frequency
    Spinner compoundingSpinner; //compounding frequency

    //Main calculation method
    public void calculateFVA(View v){
        //Connect objects to views, which are accessed from the main interface
        principalInput = findViewById(R.id.txt_p);
        rateInput = findViewById(R.id.txt_r);
        termInput = findViewById(R.id.txt_t);
        resultView = findViewById(R.id.tv_out);
        paymentIntervalSpinner = findViewById(R.id.opt_t);
        compoundingSpinner = findViewById(R.id.opt_f);

        //Declare objects for use in the calculation
        String fvOutput;
        // Term must be a whole number of years here; decimal or other text that is not a number
        // shows the invalid-input message.
        double principal = 0, rate = 0;
        double futureValue = 0, futureValue_due = 0, totalInvestment = 0;
        int term = 0, paymentPerYear = 0;
        double compoundingPerYear = 0;
        int totalPayments = 0;
        double periodicRate = 0;
        boolean invalidInput = false;

        //Format inputted strings
        try {
            principal = Double.parseDouble(principalInput.getText().toString());
            rate = Double.parseDouble(rateInput.getText().toString());
            term = Integer.parseInt(termInput.getText().toString());
        } catch (NumberFormatException e) {
            invalidInput = true;
        }

        //Perform calculation
        if (!invalidInput && principalInput.getText().toString().length() > 0
                && rateInput.getText().toString().length() > 0
                && termInput.getText().toString().length() > 0){
            //Set to payment periods per year
            switch (paymentIntervalSpinner.getSelectedItemPosition()){
                // Positions follow the five-item payment spinner, including daily at position 4.
                case 0:
                    paymentPerYear = 1;
                    break;
                case 1:
                    paymentPerYear = 2;
                    break;
                case 2:
                    paymentPerYear = 4;
                    break;
                case 3:
                    paymentPerYear = 12;
                    break;
                case 4:
                    paymentPerYear = 365;
                    break;
            }

            //Set to compounding periods per year
            switch (compoundingSpinner.getSelectedItemPosition()){
                // Only four compounding options; an unmatched position leaves 0, which makes the
                // periodic rate 0 and the values the interest-free ones.
                case 0:
                    compoundingPerYear = 1;
                    break;
                case 1:
                    compoundingPerYear = 2;
                    break;
                case 2:
                    compoundingPerYear = 4;
                    break;
                case 3:
                    compoundingPerYear = 12;
                    break;
            }

            //Total number of payment periods
            totalPayments = term * paymentPerYear;
            rate /= 100;
            // Double division keeps fractional exponents, e.g. monthly compounding with daily
            // payments gives 12/365.
            periodicRate = Math.pow(1+rate/compoundingPerYear, compoundingPerYear/paymentPerYear)-1;
            // Example: 100 yearly at 10% for 2 years gives (1.1^2 - 1)/0.1 * 100 = 210.
            futureValue = Math.pow(1+periodicRate, totalPayments)-1;
            //compound at each rate per investment; at a rate of 0 the payments are simply added up
            futureValue = periodicRate == 0 ? principal * totalPayments : futureValue * principal / periodicRate;
            //Round to 2 decimal places
            futureValue = Math.round(futureValue*100);
            futureValue /= 100;
            totalInvestment = totalPayments * principal;
            // Annuity due grows the already rounded ordinary value by one more period, e.g. 210
            // becomes 231.
            futureValue_due = (periodicRate+1) * futureValue;
            futureValue_due = Math.round(futureValue_due * 100);
            futureValue_due /= 100;
            // Lists total investment, annuity-due value and ordinary value in three colored lines.
            fvOutput = "<font color=#00897b>" + getString(R.string.txt_r_total_investment)
                    + ": </font>" + NumberFormatter.formatNumber(totalInvestment) + "<br>"
                    +"<font color=#26a69a>" + getString(R.string.txt_r_future_value_annuity_due)
                    +": </font>" + NumberFormatter.formatNumber(futureValue_due) + "<br>"
                    + "<font color=#4db6ac>" + getString(R.string.txt_r_future_value_annuity)
                    + ": </font>" + NumberFormatter.formatNumber(futureValue);
        } else {
            fvOutput = "<font color=#e53935>"
                    + getString(R.string.txt_r_invalid_input)
                    + "</font>";
        }
        //Display results
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            resultView.setText(Html.fromHtml(fvOutput, Html.FROM_HTML_MODE_LEGACY));
        else
            resultView.setText(Html.fromHtml(fvOutput));
    }

    //Activity name, description and URI for app linking
    private String title, description;
    private Uri appUri;

    //Indexing API
    private com.google.android.gms.common.api.GoogleApiClient client;
    public com.google.android.gms.appindexing.Action getViewAction(){
        com.google.android.gms.appindexing.Thing fva = new com.google.android.gms.appindexing.Thing.Builder()
                .setName(title)
                .setUrl(appUri)
                .setDescription(description)
                .build();
        // Needs title, appUri and description from onCreate.
        return new com.google.android.gms.appindexing.Action.Builder("http://schema.org/ViewAction")
                .setObject(fva)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    //To create and draw from various screen items
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        client = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.appindexing.AppIndex.API)
                .build();

        //Activity name, description and URI for app linking
        title = getString(R.string.title_activity_future_value_annuity);
        description = "Calculate future value of annuities";
        appUri = Uri.parse("android-app://com.bribevan.androidapp_free/bribevan/c/FutureValueAnnuity");

        //Set locale
        AnalyticsApplication app = (AnalyticsApplication) getApplication();
        String language = app.loadLanguage();
        // Locale is applied before setContentView so inflated views use it.
        if (language != null) {
            app.setLanguage(language);
            setTitle(R.string.title_activity_future_value_annuity);
        }

        //Activate views to load the calculator page
        setContentView(R.layout.activity_future_value_annuity);

        //Load an ad into the adView
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Obtain the tracker to track this screen view
        tracker = app.getTracker();

        //Create a spinner to allow choice of payment interval
        Spinner paymentSpinner = findViewById(R.id.opt_t);
        // The fifth daily item must stay at position 4 to match the payment switch.
        String[] items = new String[]{getString(R.string.interval_yearly),
                getString(R.string.interval_half_yearly),
                getString(R.string.interval_quarterly),
                getString(R.string.interval_monthly),
                getString(R.string.interval_daily)};
        ArrayAdapter<String> paymentAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(paymentAdapter);

        //Create a spinner to allow choice of compounding interval
        Spinner compoundingSpinner = findViewById(R.id.opt_f);
        String[] splitOptions = new String[]{getString(R.string.interval_yearly),
                getString(R.string.interval_half_yearly),
                getString(R.string.interval_quarterly),
                getString(R.string.interval_monthly)};
        ArrayAdapter<String> compoundingAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, splitOptions);
        compoundingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        compoundingSpinner.setAdapter(compoundingAdapter);

    }

    //Tracker for screen views
    private Tracker tracker;
    @Override
    public void onResume(){
        super.onResume();
        //Load activity name for screen view tracking
        tracker.setScreenName("Future Value of Annuity");
        //send a screen view
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects before starting the view action; onStop ends it before disconnecting.
        client.connect();

        //Start the view action for app indexing
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(client, getViewAction());
    }

    @Override
    public void onStop() {
        //End the view action and disconnect the client
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(client, getViewAction());
        client.disconnect();
        super.onStop();
    }
}
