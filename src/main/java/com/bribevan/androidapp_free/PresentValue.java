/*
 * Works out the present value of one sum received later, compounded at a frequency the user picks.
 * onCreate fills the frequency spinner. calculatePV reads principal, yearly rate in percent and
 * years, discounts the principal, and writes either the result or an error as colored HTML into
 * the output view. The lifecycle methods connect an App Indexing client, load an ad and send an
 * analytics screen view.
 */
package com.bribevan.androidapp_free;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.Tracker;

public class PresentValue extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Looked up again on every calculatePV call.
     */
    EditText principalInput, rateInput, periodInput;
    Spinner frequencySpinner;
    TextView resultView;
    private Uri uri;
    private String title;
    private String description;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private com.google.android.gms.common.api.GoogleApiClient client;

    public void calculatePV(View view) {
        principalInput = findViewById(R.id.txt_p);
        rateInput = findViewById(R.id.txt_r);
        periodInput = findViewById(R.id.txt_t);
        resultView = findViewById(R.id.tv_out);
        frequencySpinner = findViewById(R.id.opt_f);
        String out;
        int lengthP, lengthR, lengthT;
        lengthP = principalInput.getText().toString().length();
        lengthR = rateInput.getText().toString().length();
        lengthT = periodInput.getText().toString().length();
        // Empty fields, and text that is not a number, show the invalid-input message.
        double principal = 0, rate = 0, period = 0;
        boolean invalidInput = false;
        try {
            principal = Double.parseDouble(principalInput.getText().toString());
            rate = Double.parseDouble(rateInput.getText().toString());
            period = Double.parseDouble(periodInput.getText().toString());
        } catch (NumberFormatException e) {
            invalidInput = true;
        }
        if(!invalidInput && lengthP > 0 && lengthR > 0 && lengthT > 0) {
            double periodCompound = 0.0;
            // Positions follow the order of the array given to the spinner in onCreate, so the two
            // must change together.
            switch (frequencySpinner.getSelectedItemPosition()){
                case 0: //Yearly
                    periodCompound = 1;
                    break;
                case 1: //Half Yearly
                    periodCompound = 2;
                    break;
                case 2: //Quarterly
                    periodCompound = 4;
                    break;
                case 3: //Monthly
                    periodCompound = 12;
                    break;
            }

            // PV = P / (1 + r/100/m)^(m*t), rounded to cents. For P = 1000, r = 12, monthly (m =
            // 12), t = 1: 1.01^12 = 1.126825 and 1000 / 1.126825 = 887.449, shown as 887.45.
            double presentValue = Math.round( principal /  Math.pow(1 + (rate / 100)/periodCompound, periodCompound*period) *100)/100.0;
            out = "<font color=#00897b>" + getString(R.string.txt_r_present_value) + ": </font>" + NumberFormatter.formatNumber(presentValue);

        } else {
            out = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }
        // FROM_HTML_MODE_LEGACY exists from API 24 (N); earlier versions use the deprecated
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultView.setText(Html.fromHtml(out, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            resultView.setText(Html.fromHtml(out));
        }

    }

    /**
     * Built from the title, uri and description set in onCreate; before onCreate they are null.
     */
    public com.google.android.gms.appindexing.Action buildViewAction() {
        com.google.android.gms.appindexing.Thing object = new com.google.android.gms.appindexing.Thing.Builder()
                .setName(title)
                .setUrl(uri)
                .setDescription(description)
                .build();
        return new com.google.android.gms.appindexing.Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only built here; onStart connects it.
        client = new com.google.android.gms.common.api.GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();
        title = getString(R.string.title_activity_present_value);
        description = "Calculate present value of single sums";
        uri = Uri.parse("android-app://androidapp.example/exampleapp/c/PresentValue");
        // getApplication must return an AnalyticsApplication, or this cast throws.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        String lang = application.loadLanguage();
        // The saved language is applied and the title reset before the layout is set.
        if(lang != null){
            application.setLanguage(lang);
            setTitle(R.string.title_activity_present_value);
        }
        setContentView(R.layout.activity_present_value);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Assigned here and used in onResume, which always follows onCreate.
        tracker = application.getTracker();
        Spinner frequencySpinner = findViewById(R.id.opt_f);
        // This order defines the spinner positions that calculatePV maps to 1, 2, 4 and 12 periods
        // a year.
        String CompoundPeriod[] = new String[]{getString(R.string.interval_yearly), getString(R.string.interval_half_yearly), getString(R.string.interval_quarterly), getString(R.string.interval_monthly)};
        ArrayAdapter<String> adapterPeriodEnd1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CompoundPeriod);
        adapterPeriodEnd1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(adapterPeriodEnd1);

    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Present Value");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect first, then start indexing; onStop undoes both in reverse order.
        client.connect();
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(client, buildViewAction());
    }

    @Override
    public void onStop() {
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(client, buildViewAction());
        client.disconnect();
        super.onStop();
    }

    /**
     * Declared here but set in onCreate.
     */
    private Tracker tracker;
}
