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
 * Calculates the compound future value of a single principal sum.
 */
public class FutureValue extends AppCompatActivity {

    //Create objects to be accessed
    EditText principalInput; //investment
    EditText rateInput; //rate of return
    EditText termInput; //time
    TextView resultView; //future value
    Spinner compoundingSpinner; //compounding frequency

    //Main calculation method
    public void calculateFV(View v){
        //Connect objects to views, which are accessed from the main interface
        principalInput = findViewById(R.id.txt_p);
        rateInput = findViewById(R.id.txt_r);
        termInput = findViewById(R.id.txt_t);
        resultView = findViewById(R.id.tv_out);
        compoundingSpinner = findViewById(R.id.opt_f);

        //Declare objects for use in the calculation
        String fvOutput;
        // All three fields must be non-empty; unparseable text throws NumberFormatException. The
        // term may be fractional.
        double principal = 0, futureValue = 0;
        double rate = 0, term = 0;
        double compoundingPerYear = 0;

        //Perform calculation
        if (principalInput.getText().toString().length() > 0
            && rateInput.getText().toString().length() > 0
            && termInput.getText().toString().length() > 0){
            //Format inputted strings
            principal = Double.parseDouble(principalInput.getText().toString());
            rate = Double.parseDouble(rateInput.getText().toString());
            term = Double.parseDouble(termInput.getText().toString());

            //Compounding schedule
            switch (compoundingSpinner.getSelectedItemPosition()){
                // Positions must match the spinner order built in onCreate; an unmatched position
                // leaves 0 and the result becomes NaN.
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

            //Calculation
            rate /= 100;
            // Example: 1000 at 6% compounded quarterly for 2 years gives 1.015^8 = 1.1265, so
            // 1126.49.
            futureValue = Math.pow(1+rate/compoundingPerYear, compoundingPerYear * term);
            futureValue *= principal;

            //Round to 2 decimal places
            futureValue = Math.round(futureValue * 100);
            // Rounds to cents, e.g. 1126.4926 becomes 1126.49.
            futureValue /= 100;
            fvOutput = "<font color=#00897b>" + getString(R.string.txt_r_future_value)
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
        com.google.android.gms.appindexing.Thing fv = new com.google.android.gms.appindexing.Thing.Builder()
                .setName(title)
                .setUrl(appUri)
                .setDescription(description)
                .build();
        // Needs title, appUri and description from onCreate.
        return new com.google.android.gms.appindexing.Action.Builder("http://schema.org/ViewAction")
                .setObject(fv)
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
        title = getString(R.string.title_activity_future_value);
        description = "Calculate future value of single sums";
        appUri = Uri.parse("android-app://com.bribevan.androidapp_free/bribevan/c/FutureValue");

        //Set locale
        AnalyticsApplication app = (AnalyticsApplication) getApplication();
        String language = app.loadLanguage();
        // Locale is applied before setContentView so inflated views use it.
        if (language != null) {
            app.setLanguage(language);
            setTitle(R.string.title_activity_future_value);
        }

        //Activate views to load the calculator page
        setContentView(R.layout.activity_future_value);

        //Load an ad into the adView
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Obtain the tracker to track this screen view
        tracker = app.getTracker();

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
        tracker.setScreenName("Future Value");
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
