package com.bribevan.androidapp_free;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.a.d;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.analytics.g;

/**
 * Calculates the compound future value of a single principal sum.
 */
public class FutureValue extends d {

    //Create objects to be accessed
    EditText principalInput; //investment
    EditText rateInput; //rate of return
    EditText termInput; //time
    TextView resultView; //future value
    Spinner compoundingSpinner; //compounding frequency

    //Main calculation method
    public void calculateFV(View v){
        //Connect objects to views, which are accessed from the main interface
        principalInput = (EditText)findViewById(R.id.txt_p);
        rateInput = (EditText)findViewById(R.id.txt_r);
        termInput = (EditText)findViewById(R.id.txt_t);
        resultView = (TextView)findViewById(R.id.tv_out);
        compoundingSpinner = (Spinner)findViewById(R.id.opt_f);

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
    private com.google.android.gms.common.api.c client;
    public com.google.android.gms.a.a getViewAction(){
        com.google.android.gms.a.d fv = new com.google.android.gms.a.d.a()
                .c(title)
                .b(appUri)
                .d(description)
                .b();
        // Needs title, appUri and description from onCreate.
        return new com.google.android.gms.a.a.a_2("http://schema.org/ViewAction")
                .a(fv)
                .b("http://schema.org/CompletedActionStatus")
                .a();
    }

    //To create and draw from various screen items
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        client = new com.google.android.gms.common.api.c.a(this)
                .a(com.google.android.gms.a.b.a_4)
                .b();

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
        AdView mAdView = (AdView) findViewById(R.id.adView);
        c_2 adRequest = new c_2.a().a();
        mAdView.a(adRequest);

        //Obtain the tracker to track this screen view
        tracker = app.getTracker();

        //Create a spinner to allow choice of compounding interval
        Spinner compoundingSpinner = (Spinner)findViewById(R.id.opt_f);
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
    private g tracker;
    @Override
    public void onResume(){
        super.onResume();
        //Load activity name for screen view tracking
        tracker.a("Future Value");
        //send a screen view
        tracker.a(new com.google.android.gms.analytics.d.d_2().a());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects before starting the view action; onStop ends it before disconnecting.
        client.c();

        //Start the view action for app indexing
        com.google.android.gms.a.b.c.a(client, getViewAction());
    }

    @Override
    public void onStop() {
        //End the view action and disconnect the client
        com.google.android.gms.a.b.c.b(client, getViewAction());
        client.d();
        super.onStop();
    }
}
