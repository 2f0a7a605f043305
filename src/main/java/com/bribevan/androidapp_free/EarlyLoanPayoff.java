/*
 * Computes, for an amortizing loan, the fixed monthly payment and the balance still owed after a
 * given number of months, then shows the effect of an extra payment either added to every month or
 * paid once. calculateLoan is the button handler: it reads the fields, does the math and writes
 * HTML-tagged text into the output view. onCreate must run first, because it builds the number
 * formatter and fills the two-entry spinner whose position picks the branch. The options menu
 * toggles this class's name in a newline-separated favorites list kept in shared preferences, and
 * onResume hides the ad while a stored no-ad time lies in the future.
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

public class EarlyLoanPayoff extends AppCompatActivity {

    EditText p;
    EditText r;
    EditText t;
    EditText ap;
    EditText at;
    TextView tv_output;
    Spinner optionsSpinner;
    /**
     * Chosen once in onCreate from the "format" preference and used for every amount written by
     * calculateLoan.
     */
    NumberFormatter nf;

    /**
     * Any empty or unparsable field sets errorFlag, so only the invalid-input message is shown.
     */
    public void calculateLoan(View view) {

        UiUtils.hideKeyboard(this);

        // Views are looked up again on each click, so these fields only hold the latest lookup.
        p = findViewById(R.id.txt_p);
        r = findViewById(R.id.txt_r);
        t = findViewById(R.id.txt_t);
        ap = findViewById(R.id.txt_ap);
        at = findViewById(R.id.txt_at);
        tv_output = findViewById(R.id.tv_out);
        optionsSpinner = findViewById(R.id.opt_f);

        double pv = 0;
        double rate = 0;
        double term = 0;
        double additionalCredit = 0;
        double additionalTerms = 0;
        boolean errorFlag = false;
        /* Capture all inputs into java data types */
        try {
            pv = Double.parseDouble(p.getText().toString());
            rate = Double.parseDouble(r.getText().toString());
            // Term, month count and extra amount go through Integer.parseInt and Long.parseLong,
            // so text such as 2.5 in those boxes fails and takes the error path.
            term = Integer.parseInt(t.getText().toString());
            additionalTerms = Integer.parseInt(at.getText().toString());
            additionalCredit = Long.parseLong(ap.getText().toString());
        } catch (NumberFormatException e) {
            errorFlag = true;
        }
        String output = "";
        if (!errorFlag) {
            // Percent becomes a fraction, then a monthly rate: 12 percent over 1 year gives
            // monthlyRate 0.01 and 12 months.
            rate = rate / 100;
            double monthNum = term * 12;
            double monthlyRate = rate / 12;
            // Annuity payment P·i·(1+i)^n / ((1+i)^n − 1); for 100000 at 0.01 over 12 months,
            // 1.01^12 ≈ 1.126825, so the payment is about 1126.825 / 0.126825 ≈ 8884.88.
            double monthlyPayment = (pv * monthlyRate * Math.pow(monthlyRate + 1, monthNum)) / (Math.pow(monthlyRate + 1, monthNum) - 1);

            // Equals monthlyRate; it feeds the present-value and payoff-time formulas below.
            double periodicRate = (monthlyRate + 1) - 1;
            // The second month field is subtracted from the full term. With 6 entered in the
            // example, 6 months remain, and the present value of 6 payments of 8884.88 at 1
            // percent, about 51,493, is taken as the outstanding balance.
            double monthsRemaining = monthNum - additionalTerms;
            // present value of the payments still due
            double currentRemainingBalance = monthlyPayment * (((1 - (1 / Math.pow(periodicRate + 1, monthsRemaining))) / (periodicRate)));

            // Each spinner branch below appends to these opening lines, except a one-off payment
            // that clears the debt, which replaces them.
            output = "<font color=#00897b>" + getString(R.string.txt_out_current_payment) + ": </font>" + nf.format(monthlyPayment, 2) + " <font color=#00897b>" + getString(R.string.txt_out_outstanding_loan) + ": </font>" + nf.format(currentRemainingBalance, 2);
            // Position 0 is the every-month option and 1 the one-off option, matching the order of
            // fList in onCreate.
            switch (optionsSpinner.getSelectedItemPosition()) {
                case 1:
                    // add one time credit
                    // if principal due is < 0 => close the loan. else proceed
                    double revisedBalanceDue = currentRemainingBalance - additionalCredit;
                    // Only a strictly negative balance closes the loan; an extra payment exactly
                    // equal to the balance reaches the else branch with a revised payment of zero.
                    if (revisedBalanceDue < 0) {
                        output = "<font color=#00897b>" + getString(R.string.txt_r_close_loan) + "</font>";
                    } else {
                        // Re-amortizes the reduced balance over the same months left, so the end
                        // date stays and the payment drops; in the example a one-off 10000 leaves
                        // about 41,493 and a payment near 7160.
                        double revisedEmi = (revisedBalanceDue * monthlyRate * Math.pow(monthlyRate + 1, monthsRemaining)) / (Math.pow(monthlyRate + 1, monthsRemaining) - 1);
                        output += "<br><br>" + getString(R.string.txt_r_total_savings) + ":";
                        output += "<br><font color=#26a69a>" + getString(R.string.txt_r_revised_monthly_payment) + ": </font>" + nf.format(revisedEmi, 2);
                        output += "<br><font color=#4db6ac>" + getString(R.string.txt_r_monthly_payment_saving) + ": </font>" + nf.format(monthlyPayment - revisedEmi, 2);
                    }
                    break;

                case 0:
                    // Solves n = log(1 / (1 − B·i / (P + extra))) / log(1 + i), the months needed
                    // to clear balance B with the raised payment; n stays fractional here so the
                    // interest figure uses the exact payoff time.
                    double monthsReduced = Math.log(1 / (1 - ((currentRemainingBalance * periodicRate) / (monthlyPayment + additionalCredit)))) / Math.log(monthlyRate + 1);
                    output += "<br><br>" + getString(R.string.txt_r_total_savings) + ":";
                    // Savings are the original total of all payments minus the months already paid
                    // at the old amount and n months at the raised amount.
                    output += "<br><font color=#26a69a>" + getString(R.string.txt_r_interest) + ": </font>" + nf.format(monthlyPayment * monthNum - (monthlyPayment * additionalTerms + (monthlyPayment + additionalCredit) * monthsReduced), 2);
                    // n is then rounded up to whole months and turned into months saved; a
                    // negative result is shown as 0.
                    if (monthsRemaining - Math.ceil(monthsReduced) < 0) {
                        monthsReduced = 0;
                    } else {
                        monthsReduced = monthsRemaining - Math.ceil(monthsReduced);
                    }
                    output += "<br><font color=#4db6ac>" + getString(R.string.txt_r_reduced_loan_term) + ": </font>" + (long) monthsReduced;
                    break;
            }
        } else {
            output = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }
        tv_output.setText(UiUtils.toSpanned(output));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored string "0", "1" or "2" picks the plain NumberFormatter, one for the en-IN
        // locale or one for Locale.US.
        String fmt = pref.getString("format", "0");
        int value;
        switch (fmt) {
            case "0":
                value = 0;
                break;
            case "1":
                value = 1;
                break;
            case "2":
                value = 2;
                break;
            default:
                value = -1;
        }
        switch (value) {
            case 0:
                nf = new NumberFormatter();
                break;
            case 1:
                nf = new NumberFormatter(new Locale("en", "in"));
                break;
            case 2:
                nf = new NumberFormatter(Locale.US);
                break;
        }
        // Set before any findViewById, since the ad view and spinner come from this layout.
        setContentView(R.layout.activity_early_loan_payoff);

        /* AdMob settings */
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/early-loan-payoff.php");
        mAdView.loadAd(adRequest.build());

        /* Fabric settings */
        Fabric.with(this, new Crashlytics());

        /* Spinner settings */
        Spinner spinnerFreq = findViewById(R.id.opt_f);
        String[] fList = new String[]{getString(R.string.txt_payment_every_month), getString(R.string.txt_payment_one_off)};
        ArrayAdapter<String> adapterFreq = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fList);
        adapterFreq.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFreq.setAdapter(adapterFreq);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first menu item's star icon reflects whether this class's simple name is in the
        // stored list; with no stored list the icon is left as in the menu resource.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences fav_list = getSharedPreferences("favorites", MODE_PRIVATE);
        String list = fav_list.getString("fav_list_debug", null);
        String menu_entry = EarlyLoanPayoff.class.getSimpleName();
        if (list != null) {
            String[] entries = list.split("\n");
            if (Arrays.asList(entries).contains(menu_entry)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Removing rebuilds the list without this entry, adding appends it after a newline, and a
        // missing list starts with just this entry.
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences fav_list = getSharedPreferences("favorites", MODE_PRIVATE);
            String list = fav_list.getString("fav_list_debug", null);
            String menu_entry = EarlyLoanPayoff.class.getSimpleName();
            if (list != null) {
                String[] entries = list.split("\n");
                if (Arrays.asList(entries).contains(menu_entry)) {
                    // remove entry
                    String result = "";
                    for (int i = 0; i < entries.length; i++) {
                        if (!entries[i].equals(menu_entry)) {
                            result += entries[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    list = result;
                } else {
                    // add entry
                    list += "\n" + menu_entry;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                list = menu_entry;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // Trimming drops the leftover newline at either end; an empty list is stored as null,
            // which SharedPreferences treats as removing the key, and commit writes synchronously.
            if (!list.equals("")) {
                list = list.trim();
            } else {
                list = null;
            }
            SharedPreferences.Editor editor = fav_list.edit();
            editor.putString("fav_list_debug", list);
            editor.commit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        SharedPreferences pref = getSharedPreferences("saved_data", MODE_PRIVATE);
        long noadUntil = pref.getLong("noad_until", 0);
        // noad_until is a time in milliseconds. The ad stays hidden while it is set and not yet
        // past; dividing by 3600000 only changes units, since only the sign is tested.
        if ((noadUntil != 0) && !((double) (noadUntil - System.currentTimeMillis()) / 3600000 < 0)) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("early loan pay"));
    }

}
