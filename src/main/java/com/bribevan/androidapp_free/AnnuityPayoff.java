package com.bribevan.androidapp_free;

import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.Tracker;

/**
 * Calculates the payout per period that uses up a principal deposit over the term as an ordinary
 * annuity.
 */
public class AnnuityPayoff extends AppCompatActivity {

    //Create objects to be accessed
    EditText principalInput;
    EditText rateInput;
    EditText termInput;
    TextView resultView;
    Spinner paymentIntervalSpinner;
    Spinner compoundingSpinner;

    //Main calculation method
    public void calculateAnnuityPay(View v){
        //Connect objects to views, which are accessed from the main interface
        principalInput = findViewById(R.id.txt_p);
        rateInput = findViewById(R.id.txt_r);
        termInput = findViewById(R.id.txt_t);
        resultView = findViewById(R.id.tv_out);
        paymentIntervalSpinner = findViewById(R.id.opt_t);
        compoundingSpinner = findViewById(R.id.opt_f);

        //Declare objects for use in the calculation
        String annuityOutput;
        // All inputs must be numbers, the term a whole one; other text shows the invalid-input
        // message as an empty field does.
        double principal = 0, rate = 0, payoff = 0;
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
                && termInput.getText().toString().length() > 0) {
            //Set to payment periods per year
            switch (paymentIntervalSpinner.getSelectedItemPosition()) {
                // Positions must match the order of the payment spinner items built in onCreate:
                // yearly, half-yearly, quarterly, monthly.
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
            }

            //Set to compounding periods per year
            switch (compoundingSpinner.getSelectedItemPosition()) {
                // Positions must match the compounding spinner order; an unmatched position leaves
                // 0, which makes the periodic rate 0 and the payout the interest-free one.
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
            // Converts the percentage to a fraction, e.g. 6 becomes 0.06.
            rate /= 100;
            // Effective rate per payment period; both counts are doubles here, so 12/1 stays 12.
            // Example: 6% monthly compounding, yearly payments gives 1.005^12 - 1 = 0.0617.
            periodicRate = Math.pow(1+rate/compoundingPerYear, compoundingPerYear/paymentPerYear)-1;
            //involve ordinary annuity; at a rate of 0 the principal is simply shared out
            payoff = periodicRate == 0 ? principal / totalPayments
                    : principal / ((1 - 1/Math.pow(1+ periodicRate, totalPayments))/ periodicRate);
            //Round to 2 decimal places
            payoff = Math.round(payoff * 100);
            // Example: 1234.5678 becomes 123457 after rounding, then 1234.57.
            payoff /= 100;
            annuityOutput = "<font color=#00897b>" + getString(R.string.txt_r_payout_amount)
                    + ": </font>" + NumberFormatter.formatNumber(payoff);
        } else {
            // Shown when any field is empty or not a number.
            annuityOutput = "<font color=#e53935>"
                    + getString(R.string.txt_r_invalid_input)
                    + "</font>";
        }
        //Display results
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            resultView.setText(Html.fromHtml(annuityOutput, Html.FROM_HTML_MODE_LEGACY));
        else
            resultView.setText(Html.fromHtml(annuityOutput));
    }

    //Activity name, description and URI for app linking
    private String title, description;
    private Uri appUri;

    //Tracker for screen views
    private Tracker tracker;

    //Indexing API
    private com.google.android.gms.common.api.GoogleApiClient client;
    /**
     * Builds the app-indexing view action from title, appUri and description, so onCreate must set
     * them before onStart calls this.
     */
    public com.google.android.gms.appindexing.Action getViewAction(){
        com.google.android.gms.appindexing.Thing annuityPayoff = new com.google.android.gms.appindexing.Thing.Builder()
                .setName(title)
                .setUrl(appUri)
                .setDescription(description)
                .build();
        return new com.google.android.gms.appindexing.Action.Builder("http://schema.org/ViewAction")
                .setObject(annuityPayoff)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    //To create and draw from various screen items
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The client is created before the locale change so onStart and onStop always have an
        // instance.
        client = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.appindexing.AppIndex.API)
                .build();

        //Activity name, description and URI for app linking
        title = getString(R.string.title_activity_annuity_payoff);
        description = "Calculate your monthly or yearly payouts from annuity deposits";
        // Deep-link URI that must stay in step with this activity's app-linking setup.
        appUri = Uri.parse("android-app://com.bribevan.androidapp_free/bribevan/c/AnnuityPayoff");

        //Set locale
        AnalyticsApplication app = (AnalyticsApplication) getApplication();
        String language = app.loadLanguage();
        // Resources are updated before setContentView so the layout inflates with the chosen
        // language; the title is reset since it was already read.
        if (language != null) {
            app.setLanguage(language);
            setTitle(R.string.title_activity_annuity_payoff);
        }

        //Activate views to load the calculator page
        setContentView(R.layout.activity_annuity_payoff);

        //Load an ad into the adView
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Obtain the tracker to track this screen view
        tracker = app.getTracker();

        //Create a spinner to allow choice of payout interval
        Spinner paymentSpinner = findViewById(R.id.opt_t);
        // Order here defines the position values read in calculateAnnuityPay.
        String[] items = new String[]{getString(R.string.interval_yearly),
                getString(R.string.interval_half_yearly),
                getString(R.string.interval_quarterly),
                getString(R.string.interval_monthly)};
        ArrayAdapter<String> paymentAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(paymentAdapter);

        //Create a spinner to allow choice of compounding interval
        Spinner compoundingSpinner = findViewById(R.id.opt_f);
        // Order here defines the compounding position values.
        String[] splitOptions = new String[]{getString(R.string.interval_yearly),
                getString(R.string.interval_half_yearly),
                getString(R.string.interval_quarterly),
                getString(R.string.interval_monthly)};
        ArrayAdapter<String> compoundingAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, splitOptions);
        compoundingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        compoundingSpinner.setAdapter(compoundingAdapter);

    }

    //Menu to launch the help page
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        //Method to handle action bar item clicks
        int id = item.getItemId();

        //Open the help menu
        if (id == R.id.action_help){
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_help);

            TextView helpText = dialog.findViewById(R.id.txt_help);

            helpText.setText(getString(R.string.help_text_annuity_payout));

            dialog.setCancelable(true);
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        //Load activity name for screen view tracking
        tracker.setScreenName("Annuity Payoff");
        //send a screen view
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the client before starting the view action, and onStop ends the action before
        // disconnecting.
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
