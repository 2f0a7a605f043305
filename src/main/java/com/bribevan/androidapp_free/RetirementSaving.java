/*
 * Works out how much a user must save each month to fund retirement, from seven numeric fields,
 * and writes the answer as HTML into a text view. onCreate must run before calculateSaving,
 * because it picks the NumberFormatter that calculateSaving uses for both printed amounts; it then
 * loads the layout, a banner ad and crash reporting. onResume hides the banner while a stored
 * ad-free deadline lies in the future. The options menu toggles this class's simple name in a
 * newline-separated favorites list kept in the "favorites" preferences, and onCreateOptionsMenu
 * shows the stored state in the star icon.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RetirementSaving extends AppCompatActivity {

    /**
     * These views are looked up again on every calculateSaving call rather than once in onCreate.
     */
    EditText monthlyPayment, retireAge, currentAge, lifeExpectancy, inflationRate, currentSavings, returnRate;
    TextView resultView;
    /**
     * Set in onCreate from the "format" preference and read by calculateSaving when printing
     * amounts.
     */
    NumberFormatter formatter;

    /**
     * Reads and checks the inputs, then renders either a red invalid-input line or the retirement
     * total plus the monthly deposit; every path ends in the single setText at the bottom.
     */
    public void calculateSaving (View view) {

        UiUtils.hideKeyboard(this);

        monthlyPayment = findViewById(R.id.txt_p);
        retireAge = findViewById(R.id.txt_ra);
        currentAge = findViewById(R.id.txt_ca);
        returnRate = findViewById(R.id.txt_rr);
        inflationRate = findViewById(R.id.txt_ir);
        lifeExpectancy = findViewById(R.id.txt_le);
        currentSavings = findViewById(R.id.txt_sa);

        resultView = findViewById(R.id.tv_out);

        boolean error = false;

        int a = 0, b = 0, le = 0;
        double p = 0, sa = 0, ir = 0, rr = 0;

        // All seven fields must hold numbers: an empty or malformed field throws
        // NumberFormatException and turns the whole result into the invalid-input message. Here a
        // is the retirement age, b the current age and le the life expectancy.
        try{
            a = Integer.parseInt(retireAge.getText().toString());
            b = Integer.parseInt(currentAge.getText().toString());
            le = Integer.parseInt(lifeExpectancy.getText().toString());
            p = Double.parseDouble(monthlyPayment.getText().toString());
            sa = Double.parseDouble(currentSavings.getText().toString());
            ir = Double.parseDouble(inflationRate.getText().toString());
            rr = Double.parseDouble(returnRate.getText().toString());
        } catch (NumberFormatException nfe) {
            error = true;
        }

        String result;
        if(error) {
            // Show error
            result = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        } else {

            // Requires current age < retirement age < life expectancy, so the saving period a-b
            // and the retirement period le-a are both at least one year; 35, 65, 85 passes, while
            // 65, 65, 85 is rejected.
            if (!(b < a && a < le)){
                result = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";

            } else {

                double ti = 0.0;

                // yearly expenses over the retirement years, adjusted for inflation
                for (int i = 1; i < (le-a)+1; i++) {
                    // The powers of i cancel, so each of the le-a terms equals
                    // 12·p·(1+ir/100)^(a-b), the monthly amount inflated up to retirement; with
                    // p=1000, ir=0, a=65, b=35 and le=85 the sum is 20·12000 = 240000.
                    ti += 12 * p * Math.pow(1+ir/100, a - b + i)/Math.pow(1+ir/100, i);
                }

                // Yearly growth factor, e.g. rr=5 gives 1.05; over a-b=30 years, sa=10000 grows to
                // about 43219.
                double xn = rr/100 + 1;

                // current savings grown until retirement
                double sg = sa * Math.pow(xn, a - b);

                // For example, 1.05^(1/12) − 1 ≈ 0.004074, which compounds to exactly 5% over
                // twelve months.
                double mr = Math.pow(xn, 1.0/12) - 1; // monthly rate equivalent to the yearly return
                double xr = mr + 1;

                // future value factor of the monthly deposits until retirement; at a return of 0
                // it is the number of deposits
                double mul = mr == 0 ? 12*(a-b) : (Math.pow(xr, 12*(a-b)) - 1) / mr;

                // Shortfall that the deposits must cover: the retirement need minus what current
                // savings will have grown to.
                double ssd = ti - sg;
                // Dividing by xr as well as mul treats each deposit as made at the start of its
                // month, so it earns one extra month of return; at rr=0 this is ssd/(12·(a-b)),
                // e.g. 240000/360 ≈ 666.67 with no savings.
                double gs = ssd/mul/xr;

                // Rounded to whole units; the comparison below uses this rounded value too.
                double total = Math.round(ti);

                // When grown savings exceed the need, ssd would be negative, so a message replaces
                // the deposit line.
                if(sg > total) {
                    // We can retire today!
                    result = getString(R.string.txt_out_retire_today);
                } else {
                    // The line breaks and font tag are rendered by Html.fromHtml below.
                    result = getString(R.string.txt_out_retirement_amount) + ": "
                             + formatter.format(total) + "<br><br>"
                             + "<font color=#00897b>"
                             + getResources().getString(R.string.txt_out_retirement_goal_savings)
                             + ": </font>" + formatter.format(Math.round(gs));
                }
            }
        }
        // The two-argument fromHtml is available from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            resultView.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
        } else resultView.setText(Html.fromHtml(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load local numeric format setting
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Kept as a string preference; an absent value reads as "0".
        String loc = sharedPref.getString("format", "0");
        int format = -1;
        switch(loc) {
            case "0":
                format = 0;
                break;
            case "1":
                format = 1;
                break;
            case "2":
                format = 2;
        }

        // 0 uses NumberFormatter's default constructor, 1 the English-India locale, 2 the US
        // locale; only the strings "0", "1" and "2" reach one of these cases.
        switch(format) {
            case 0:
                formatter = new NumberFormatter();
                break;
            case 1:
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case 2:
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // The layout must be set before findViewById can return the ad view.
        setContentView(R.layout.activity_retirement_saving);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setContentUrl("http://www.app-site.example/retirement-planning.php");
        mAdView.loadAd(builder.build());

        // Starts crash reporting for this activity.
        Fabric.with(this, new Crashlytics());

    }

    //Favorite button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Favorites are screen class names, one per line, under "fav_list_debug"; when that key is
        // absent the icon keeps the menu's default.
        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);

        String favList = sharedPref.getString("fav_list_debug", null);

        String comp = RetirementSaving.class.getSimpleName();

        if(favList != null) {
            String[] a = favList.split("\n");
            List<String> al = Arrays.asList(a);
            // Matches whole lines, so a name that merely contains this one does not count.
            if (al.contains(comp)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toggles this screen in the favorites list and swaps the star icon, then saves the list.
        if (id == R.id.action_fav) {

            SharedPreferences sharedPref = getSharedPreferences( "favorites", Context.MODE_PRIVATE);
            String fl = sharedPref.getString("fav_list_debug", null);

            String comp = RetirementSaving.class.getSimpleName();

            if(fl != null) {

                String[] a = fl.split("\n");
                List<String> al = Arrays.asList(a);

                if (al.contains(comp)) {

                    String out = "";

                    // Rebuilds the list without this screen, leaving a trailing newline for the
                    // trim below; "A\nRetirementSaving\nB" becomes "A\nB\n".
                    for(int i = 0; i < a.length; i++) {
                        if(!a[i].equals(comp)) {
                            out += (a[i]+"\n");
                        }
                    }

                    fl = out;

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.baseline_star_border_white_24);

                } else {

                    fl += ("\n"+comp);

                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {

                fl = comp;

                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();

                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // Trim drops that trailing newline; if the removed entry was the only one, fl is empty
            // and becomes null, and putString with null removes the key, so the next read sees
            // null.
            if(!fl.equals("")) fl = fl.trim();
            else fl = null;

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("fav_list_debug", fl);
            // commit writes synchronously, so the list is stored before the method returns.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences sharedPreferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // Epoch milliseconds until which ads stay hidden; 0 means none was stored.
        long unTil = sharedPreferences.getLong("noad_until", 0);
        if(unTil!=0){
            long timeLeft = unTil - System.currentTimeMillis();
            // Converted to hours, but only the sign matters: a past deadline shows the ad again, a
            // future one hides it.
            double h = (double)timeLeft/3600000;
            if(h<0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        // Visibility is settled before super.onResume, then a content-view event named for this
        // screen is logged.
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("retirement"));
    }
}
