/*
 * Works out the present value of a series of equal payments, both as an ordinary annuity and as an
 * annuity due. onCreate fills two spinners: one for how often payments are made, including daily,
 * and one for how often interest compounds. calculatePVA reads the payment, yearly rate in percent
 * and whole years, and converts the compounding rate to an effective rate per payment period. It
 * then writes both results, or an error, as colored HTML. The lifecycle methods connect an App
 * Indexing client, load an ad and send an analytics screen view.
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

public class PresentValueAnnuity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Looked up again on every calculatePVA call.
     */
    EditText principalInput, rateInput, periodInput;
    Spinner frequencySpinner, periodSpinner;
    TextView resultView;
    private Uri uri;
    private String title;
    private String description;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private com.google.android.gms.common.api.GoogleApiClient client;

    public void calculatePVA(View view) {
        principalInput = findViewById(R.id.txt_p);
        rateInput = findViewById(R.id.txt_r);
        periodInput = findViewById(R.id.txt_t);
        resultView = findViewById(R.id.tv_out);
        periodSpinner = findViewById(R.id.opt_t);
        frequencySpinner = findViewById(R.id.opt_f);
        String out;
        int lengthP, lengthR, lengthT;
        lengthP = principalInput.getText().toString().length();
        lengthR = rateInput.getText().toString().length();
        lengthT = periodInput.getText().toString().length();
        // principal is used as the amount of each payment.
        double principal = 0, rate = 0;
        int period = 0;
        boolean invalidInput = false;
        try {
            principal = Double.parseDouble(principalInput.getText().toString());
            rate = Double.parseDouble(rateInput.getText().toString());
            // The period is parsed as an integer, so a decimal number of years is invalid input,
            // as is any other text that is not a number.
            period = Integer.parseInt(periodInput.getText().toString());
        } catch (NumberFormatException e) {
            invalidInput = true;
        }
        if(!invalidInput && lengthP > 0 && lengthR > 0 && lengthT > 0) {
            int periodPayment = 0;
            // Positions follow the PaymentPeriod array in onCreate: 1, 2, 4, 12 or 365 payments a
            // year.
            switch (periodSpinner.getSelectedItemPosition()){
                case 0: //Yearly
                    periodPayment = 1;
                    break;
                case 1: //Half Yearly
                    periodPayment = 2;
                    break;
                case 2: //Quarterly
                    periodPayment = 4;
                    break;
                case 3: //Monthly
                    periodPayment = 12;
                    break;
                case 4: //Daily
                    periodPayment = 365;
                    break;
            }

            double periodCompund = 0.0;
            // Positions follow the CompoundPeriod array in onCreate, which has no daily entry.
            switch (frequencySpinner.getSelectedItemPosition()){
                case 0: //Yearly
                    periodCompund = 1.0;
                    break;
                case 1: //Half Yearly
                    periodCompund = 2.0;
                    break;
                case 2: //Quarterly
                    periodCompund = 4.0;
                    break;
                case 3: //Monthly
                    periodCompund = 12.0;
                    break;
            }
            // Number of payments; 2 years paid monthly gives 24.
            int totalPeriod = period*periodPayment;
            // Effective rate per payment period, (1 + r/100/m)^(m/p) - 1 for m compoundings and p
            // payments a year. For r = 12 compounded monthly and paid yearly: 1.01^12 - 1 =
            // 0.126825. m/p is a double division, so monthly compounding with daily payments uses
            // 12/365.
            double rateEffective = Math.pow((rate/100)/periodCompund + 1, periodCompund/periodPayment) - 1;
            // Ordinary annuity: PMT*(1 - (1+i)^-n)/i, rounded to cents. At a rate of 0 it is
            // PMT*n.
            double presentValue = Math.round((rateEffective == 0 ? totalPeriod : (1 - 1 / Math.pow(1 + rateEffective, totalPeriod)) / rateEffective) * principal * 100)/100.0;
            // For a payment of 100 over 2 yearly periods at 0.126825: (1 - 1/1.269734) / 0.126825
            // = 1.67501, giving 167.50. The annuity due multiplies that already rounded value by 1
            // + i and rounds again: 167.50 * 1.126825 = 188.74.
            out = "<font color=#00897b>" + getString(R.string.txt_r_present_value_annuity) + ": </font>" + NumberFormatter.formatNumber(presentValue) + "<br>"
                    + "<font color=#00897b>" + getString(R.string.txt_r_present_value_annuity_due) + ": </font>" + NumberFormatter.formatNumber(Math.round(presentValue*(rateEffective + 1)*100)/100.0);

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
        title = getString(R.string.title_activity_present_value_annuity);
        description = "Calculate present value of annuities";
        uri = Uri.parse("android-app://androidapp.example/exampleapp/c/PresentValueAnnuity");
        // getApplication must return an AnalyticsApplication, or this cast throws.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        String lang = application.loadLanguage();
        // The saved language is applied and the title reset before the layout is set.
        if(lang != null){
            application.setLanguage(lang);
            setTitle(R.string.title_activity_present_value_annuity);
        }
        setContentView(R.layout.activity_present_value_annuity);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Assigned here and used in onResume, which always follows onCreate.
        tracker = application.getTracker();

        //Payment Period
        Spinner periodSpinner = findViewById(R.id.opt_t);
        // This order gives positions 0 to 4, which calculatePVA turns into 1, 2, 4, 12 and 365
        // payments a year.
        String PaymentPeriod[] = new String[]{getString(R.string.interval_yearly), getString(R.string.interval_half_yearly), getString(R.string.interval_quarterly), getString(R.string.interval_monthly), getString(R.string.interval_daily)};
        ArrayAdapter<String> adapterPeriodEnd3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, PaymentPeriod);
        adapterPeriodEnd3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(adapterPeriodEnd3);
        //Compound Period
        Spinner frequencySpinner = findViewById(R.id.opt_f);
        // Four entries with no daily option, matching the compounding switch in calculatePVA.
        String CompoundPeriod[] = new String[]{getString(R.string.interval_yearly), getString(R.string.interval_half_yearly), getString(R.string.interval_quarterly), getString(R.string.interval_monthly)};
        ArrayAdapter<String> adapterPeriodEnd1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CompoundPeriod);
        adapterPeriodEnd1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(adapterPeriodEnd1);

    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Present Value of Annuity");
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
