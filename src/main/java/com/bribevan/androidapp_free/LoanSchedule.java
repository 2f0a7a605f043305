/*
 * Builds a repayment table for a fixed-instalment loan from values passed in the launching Intent,
 * with one row per payment. onCreate works out the effective rate per payment period and the
 * instalment rounded to cents. It then steps through the payments, splitting each into interest
 * and principal. Each row is added to the on-screen layout and also appended to scheduleText as
 * tab-separated text. The share menu item sends that text through a chooser, and onResume shows or
 * hides the banner ad according to the stored no-ad deadline.
 */
package com.bribevan.androidapp_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class LoanSchedule extends AppCompatActivity {

    LinearLayout scheduleLayout;
    NumberFormatter numberFormatter;
    /**
     * Plain-text copy of the table for sharing. It starts with the tab-separated header and gains
     * one line per row in onCreate.
     */
    String scheduleText = "Sl.\tInterest\tPrincipal\tBalance" + "\n";

    private TextView createCell(String text, float weight) {
        TextView tv = new TextView(this);
        // A width of 0 with a weight makes the cells split the row width in proportion to their
        // weights.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        tv.setLayoutParams(params);
        tv.setText(UiUtils.toSpanned(text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tv;
    }

    private LinearLayout createRow(int sl, String interest, String principal, String balance) {
        LinearLayout row = new LinearLayout(this);
        // With weights 0.5, 1, 1 and 1, the serial number column gets half the width of each money
        // column.
        row.addView(createCell(String.valueOf(sl), 0.5F));
        row.addView(createCell(interest, 1.0F));
        row.addView(createCell(principal, 1.0F));
        row.addView(createCell(balance, 1.0F));

        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String key = "format";
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" uses the default formatter, "1" the English (India) locale and "2" the US locale.
        String value = defaultPreferences.getString(key, "0");

        switch (value){
            case "0": {
                numberFormatter = new NumberFormatter();
                break;
            }
            case "1": {
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            }
            case "2": {
                numberFormatter = new NumberFormatter(Locale.US);
                break;
            }

        }


        setContentView(R.layout.activity_loan_schedule);

        //For Crashlytics (report to Fabric)
        Fabric.with(this, new Crashlytics());

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().
                setContentUrl("http://tools.example/mortgage.php").
                build();
        mAdView.loadAd(adRequest);

        scheduleLayout = findViewById(R.id.linearLayout);

        //Loading all new objects from parent activity
        Intent intent = getIntent();
        // Each extra defaults to 0 when missing.
        int n = intent.getIntExtra("n", 0);
        double f = intent.getDoubleExtra("f", 0);
        double r = intent.getDoubleExtra("r", 0);
        double v0 = intent.getDoubleExtra("p", 0);
        double t = intent.getDoubleExtra("t", 0);
        int t_opt = intent.getIntExtra("t_opt", 0);

        // When t_opt is 0, t is multiplied by n; for example, 5 with n of 12 becomes 60 payments.
        if(t_opt == 0)
            t = n * t;

        double i=(r/100)/f; //Rate per compounding period
        i=(i+1);
        // Raising to f/n turns the compounding-period rate into a rate per payment. For example, r
        // 12, f 12 and n 12 give 1.01 to the power 1, so i is 0.01.
        i=Math.pow(i,f/n);
        i=i-1; //Effective rate per payment period

        // Standard annuity payment i*P*(1+i)^t / ((1+i)^t - 1), or P/t at a rate of 0, rounded to
        // cents by scaling by 100.
        double emi=(i == 0 ? v0/t : (i*(Math.pow((1+i),t)*v0))/((Math.pow((1+i),t))-1))*100; //EMI
        // Example: 1000 over 12 payments at i 0.01 gives 10 × 1.126825 / 0.126825 ≈ 88.8488,
        // stored as 88.85.
        emi = Math.round(emi);
        emi = emi/100;

        // t is truncated to whole payments; with t at 0 or below, no rows are added.
        for(int monthcount=1;monthcount<=(long)t;monthcount++)
        {
            // The row interest uses the same effective rate i as the instalment.
            double interest = v0 * i;
            double principal=emi-interest; //Interest of this month is substracted from monthly installments
            // For the same loan, the first row is interest 10.00, principal 78.85 and balance
            // 921.15.
            v0=v0-principal; //Left value

            // The last row is forced to a zero balance to absorb the rounding of the instalment.
            if(monthcount == (long)t) v0 = 0; //Fix anomalies

            scheduleLayout.addView(createRow(monthcount, numberFormatter.format(interest, 2),
                    numberFormatter.format(principal, 2), numberFormatter.format(v0, 2)));

            scheduleText += monthcount + "." + "\t" + numberFormatter.format(interest, 2) + "\t"
                    + numberFormatter.format(principal, 2) + "\t"  + numberFormatter.format(v0, 2) + "\n";

        }//monthcount
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_share) {

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // Shares the whole accumulated table text as plain text.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, scheduleText);

            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.item_share_app)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        //Hide ads while the no-ad period is still running
        SharedPreferences sharedPreferences = getSharedPreferences("saved_data", MODE_PRIVATE);
        // noad_until holds a time in epoch milliseconds, and 0 means none is set. A passed
        // deadline shows the ad, while one still ahead hides it.
        long until = sharedPreferences.getLong("noad_until", 0);
        if(until != 0) {
            double diff = until - System.currentTimeMillis();
            diff = diff/3600000.0;
            if((diff < 0)) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            else findViewById(R.id.adView).setVisibility(View.GONE);
        }
        else findViewById(R.id.adView).setVisibility(View.VISIBLE);

        super.onResume();

        // Reports a view of this screen to Answers under the name "loan schedule".
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("loan schedule"));
    }
}
