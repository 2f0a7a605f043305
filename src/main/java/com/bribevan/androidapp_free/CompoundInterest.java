/*
 * Runs a compound-interest calculator screen. onCreate picks a number formatter from the stored
 * format preference, loads an ad and fills four spinners. It also wires the solve-for spinner to
 * hide whichever input is being solved for. calculateCI reads the time unit, compounding frequency
 * and rate unit from those spinners, parses the shown text fields, and solves for interest and
 * amount, principal, annual rate or time, writing an HTML-coloured result into tv_out. The spinner
 * item positions built in onCreate are the positions calculateCI switches on, so the two must
 * change together. The options menu toggles this screen's name in a newline-separated favorites
 * list in shared preferences, and onResume hides the ad while a stored no-ad deadline lies in the
 * future.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class CompoundInterest extends AppCompatActivity {

    /**
     * View references are looked up again inside calculateCI on each call, so these fields only
     * hold the most recent lookup.
     */
    EditText principalInput,rateInput,timeInput,amountInput;
    Spinner timeUnitSpinner,frequencySpinner,rateUnitSpinner,solveForSpinner;
    TextView resultView;
    /**
     * Resource id most recently resolved by the solve-for listener; it is overwritten inside the
     * loop and read nowhere else in this class.
     */
    int currentViewId=0;

    /**
     * View ids indexed by solve-for position: entry i is hidden when item i is chosen, so 0
     * (interest) hides the amount field, 1 (principal) hides txt_p, 2 (rate) hides the rate row
     * and 3 (time) hides the time row. The order must match the solve-for spinner items built in
     * onCreate.
     */
    String[] inputIds={"txt_a","txt_p","ll_rate","ll_time"};

    /**
     * Set in onCreate from the format preference and used to render every numeric result with two
     * as its second argument.
     */
    NumberFormatter formatter;

    /**
     * Takes a View so it can act as a click handler; the view itself is never read. It converts
     * spinner choices into timeUnit (time units per year: 1, 12 or 365) and freq (compoundings per
     * chosen time unit), then branches on the solve-for position. An empty or unparsable field in
     * the chosen branch makes parseDouble throw, which yields the red invalid-input message
     * instead of a result.
     */
    public void calculateCI(View view) {

        UiUtils.hideKeyboard(this);
        double amt,p=0,r=0,t=0;
        int timeUnit=1;
        double freq=1,rateUnit=365;
        double addRat=0;
        boolean addError;
        resultView =findViewById(R.id.tv_out);

        timeUnitSpinner = findViewById(R.id.opt_t);
        frequencySpinner = findViewById(R.id.opt_f);
        rateUnitSpinner = findViewById(R.id.opt_r);
        // The outer switch picks the time unit; each inner switch turns the compounding spinner
        // position into periods per that time unit.
        switch (timeUnitSpinner.getSelectedItemPosition()) {
            case 0:
                // Years: yearly, half-yearly, quarterly, monthly and daily compounding give 1, 2,
                // 4, 12 and 365 periods per year.
                freq = frequencySpinner.getSelectedItemPosition();
                switch ((int) freq) {
                    case 0:
                        freq = 1.0;
                        break;
                    case 1:
                        freq = 2.0;
                        break;
                    case 2:
                        freq = 4.0;
                        break;
                    case 3:
                        freq = 12.0;
                        break;
                    case 4:
                        freq = 365.0;
                        break;
                    default:
                        freq = 0.0;
                        break;
                }
                break;
            case 1:
                timeUnit = 12;
                freq = frequencySpinner.getSelectedItemPosition();
                switch ((int) freq) {
                    case 0:
                        // Months: the same five choices expressed per month, e.g. yearly is 1/12
                        // of a period per month and daily is 30 per month.
                        freq = 0.08333333333333333;
                        break;
                    case 1:
                        freq = 0.16666666666666666;
                        break;
                    case 2:
                        freq = 0.3333333333333333;
                        break;
                    case 3:
                        freq = 1;
                        break;
                    case 4:
                        freq = 30;
                        break;
                    default:
                        freq = 0.0;
                        break;
                }
                break;
            case 2:
                timeUnit = 365;
                freq = frequencySpinner.getSelectedItemPosition();
                switch ((int) freq) {
                    case 0:
                        // Days: the yearly counts divided by 365, e.g. quarterly is 4/365 of a
                        // period per day and daily is exactly 1.
                        freq = 0.0027397260273972603;
                        break;
                    case 1:
                        freq = 0.005479452054794521;
                        break;
                    case 2:
                        freq = 0.010958904109589041;
                        break;
                    case 3:
                        freq = 0.03287671232876712;
                        break;
                    case 4:
                        freq = 1;
                        break;
                    default:
                        freq = 0.0;
                        break;
                }
                break;
            default:
                // Any other position, such as no selection, sets both the time unit and the
                // frequency to zero.
                timeUnit = 0;
                freq = 0.0;
                break;
        }
        double LnApl;
        solveForSpinner = findViewById(R.id.opt_s);
        switch (solveForSpinner.getSelectedItemPosition()) {
            case 0:
                principalInput =findViewById(R.id.txt_p);
                rateInput =findViewById(R.id.txt_r);
                timeInput =findViewById(R.id.txt_t);

                try{
                    p=Double.parseDouble(principalInput.getText().toString());
                    r=Double.parseDouble(rateInput.getText().toString());
                    t=Double.parseDouble(timeInput.getText().toString());
                    addError = false;
                }
                catch(NumberFormatException e){
                    p=0;
                    r=0;
                    t=0;
                    addError = true;
                }

                String ans;
                if (!addError) {
                    rateUnit = rateUnitSpinner.getSelectedItemPosition();
                    // Brings the entered rate to a yearly percentage: a monthly rate is multiplied
                    // by 12 and a daily rate by 365; an unmatched position leaves r as entered.
                    switch ((int) rateUnit) {
                        case 0:
                            r = r*1.0;
                            break;
                        case 1:
                            r = r*12.0;
                            break;
                        case 2:
                            r = r*365.0;
                            break;
                    }
                    // Growth factor for one compounding period: the yearly percentage is scaled to
                    // the time unit, made a fraction, then split over freq periods. Example:
                    // years, quarterly, r = 8 gives 8/1/100/4 + 1 = 1.02, so 3 years is 12 periods
                    // and amt = p·1.02^12.
                    addRat = r / timeUnit / 100 / freq + 1;

                    double fullPeriods = 0;

                    // t*freq is the total number of compounding periods. fullPeriods holds the
                    // whole periods, and only these are compounded.
                    fullPeriods = Math.floor(t*freq);
                    // Example: p = 1000, r = 10, yearly compounding, t = 2.5 years gives
                    // fullPeriods 2 and a leftover of 0.5, so amt = 1000·1.1² = 1210, then 1210 +
                    // 0.1·1210·0.5 = 1270.5, and interest is 270.5.
                    boolean tIsFrac = false;
                    if((t*freq) - fullPeriods > 0)
                        tIsFrac = true;

                    amt = p * (Math.pow(addRat, fullPeriods));
                    if(tIsFrac){
                        // the remaining fractional period earns simple interest
                        double extraPeriods = (t*freq) - fullPeriods ;
                        // The simple interest is charged on the already compounded amount.
                        // extraPeriods/freq turns the leftover fraction of a period back into
                        // time units, so the yearly rate is scaled by that time.
                        amt = amt + (r / 100 / timeUnit) * (amt ) * (extraPeriods /freq);
                    }

                    // Interest is the growth above principal; both result lines are wrapped in
                    // teal font tags and turned into styled text by UiUtils.toSpanned.
                    double intrst = amt - p;
                    ans = "<font color=#00897b>"
                            + getString(R.string.txt_r_interest) + ": </font>"+formatter.format(intrst , 2)+"<br>"+"<font color=#00897b>"+getString(R.string.hint_amount)+": </font>"+formatter.format(amt, 2);
                } else ans = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                resultView.setText(UiUtils.toSpanned(ans));
                break;
            case 1:
                amountInput =findViewById(R.id.txt_a);
                rateInput =findViewById(R.id.txt_r);
                timeInput =findViewById(R.id.txt_t);
                try{
                    amt=Double.parseDouble(amountInput.getText().toString());
                    r=Double.parseDouble(rateInput.getText().toString());
                    t=Double.parseDouble(timeInput.getText().toString());
                    addError = false;
                }
                catch(NumberFormatException e){
                    amt=0;
                    r=0;
                    t=0;
                    addError = true;
                }

                if (!addError) {
                    rateUnit = rateUnitSpinner.getSelectedItemPosition();
                    switch ((int) rateUnit) {
                        case 0:
                            r = r*1.0;
                            break;
                        case 1:
                            r = r*12.0;
                            break;
                        case 2:
                            r = r*365.0;
                            break;
                    }

                    // Unlike case 0, the exponent t·freq is used whole, fraction included, with no
                    // simple-interest split. Example: amt = 1210, r = 10 yearly, yearly
                    // compounding, t = 2 gives 1210/1.1² = 1000.
                    p = amt/Math.pow(r / timeUnit / 100 / freq + 1,(t*freq));
                    ans = "<font color=#00897b>"
                            + getString(R.string.hint_principal) + ": </font>" + formatter.format(p, 2);
                } else ans = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                resultView.setText(UiUtils.toSpanned(ans));
                break;
            case 2:
                amountInput = findViewById(R.id.txt_a);
                principalInput = findViewById(R.id.txt_p);
                timeInput = findViewById(R.id.txt_t);
                try {
                    amt = Double.parseDouble(amountInput.getText().toString());
                    p = Double.parseDouble(principalInput.getText().toString());
                    t = Double.parseDouble(timeInput.getText().toString());
                    addError = false;
                } catch (NumberFormatException e) {
                    amt = 0;
                    p = 0;
                    t = 0;
                    addError = true;
                }

                if (!addError) {
                    // Solves amt = p·(1 + r/freq)^(t·freq) for r as a fraction per time unit;
                    // timeUnit then converts it to per year and 100 to a percentage. The rate
                    // spinner is not read here, so the answer is always labelled per annum.
                    // Example: p = 1000, amt = 1210, t = 2 years, yearly: √1.21 − 1 = 0.1, shown
                    // as 10%.
                    r = (Math.pow(amt / p, 1.0 / (t * freq)) - 1) * freq;
                    addRat = r * timeUnit * 100;
                    ans = "<font color=#00897b>"
                            + getString(R.string.hint_interest_rate) + ": </font>" + formatter.format(addRat , 2) + "% "+getString(R.string.txt_per_annum);
                } else ans = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                resultView.setText(UiUtils.toSpanned(ans));
                break;
            case 3:
                amountInput = findViewById(R.id.txt_a);
                principalInput = findViewById(R.id.txt_p);
                rateInput = findViewById(R.id.txt_r);
                try {
                    amt = Double.parseDouble(amountInput.getText().toString());
                    p = Double.parseDouble(principalInput.getText().toString());
                    r = Double.parseDouble(rateInput.getText().toString());
                    addError = false;
                } catch (NumberFormatException e) {
                    amt = 0;
                    p = 0;
                    r = 0;
                    addError = true;
                }
                if (!addError) {
                    rateUnit = rateUnitSpinner.getSelectedItemPosition();
                    switch ((int) rateUnit) {
                        case 0:
                            r = r*1.0;
                            break;
                        case 1:
                            r = r*12.0;
                            break;
                        case 2:
                            r = r*365.0;
                            break;
                    }

                    // Periodic rate as a fraction per compounding period, kept without the +1 that
                    // the growth factor in case 0 adds.
                    addRat = r / timeUnit / 100 / freq;

                    // The number of periods is ln(amt/p) / ln(1 + periodic rate). Example: amt =
                    // 1210, p = 1000, r = 10 yearly with yearly compounding gives ln 1.21 / ln 1.1
                    // = 2 periods, which is 2 years.
                    LnApl = Math.log(amt / p);
                    // Dividing the period count by freq gives t in the chosen time unit, which the
                    // label names.
                    t = LnApl / Math.log(addRat + 1) / freq;
                    ans = "<font color=#00897b>"
                            + getString(R.string.hint_time_period) + ": </font>" + formatter.format(t, 2) + " " + timeUnitSpinner.getSelectedItem().toString().toLowerCase();
                } else ans = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";

                resultView.setText(UiUtils.toSpanned(ans));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Format preference "0", also used when nothing is stored, takes NumberFormatter's
        // no-argument constructor; "1" uses an English-India locale and "2" the US locale.
        String formatid = prefs.getString("format", "0");
        switch (formatid) {
            case "0":
                formatter = new NumberFormatter();break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));break;
            case "2":
                formatter = new NumberFormatter(Locale.US);break;
        }
        // The layout must be set before any findViewById call below, or they would find nothing.
        setContentView(R.layout.activity_compound_interest);

        AdView mAdView = findViewById(R.id.adView);
        // The ad request is built with a content URL for this calculator page before it is loaded
        // into the banner.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://app-site.example/compound-interest.php").build();
        mAdView.loadAd(adRequest);
        Crashlytics crashlytics = new Crashlytics();
        // Starts Fabric with a Crashlytics kit for this activity.
        Fabric.with(this,crashlytics);

        // Item order here fixes the positions calculateCI reads: years, months, days.
        Spinner TUspinner = findViewById(R.id.opt_t);
        String[] stringt = {getString(R.string.dur_years), getString(R.string.dur_months), getString(R.string.dur_days)};
        ArrayAdapter<String> ADAP = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stringt);
        ADAP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        TUspinner.setAdapter(ADAP);
        // The compounding order yearly, half-yearly, quarterly, monthly, daily matches the freq
        // tables in calculateCI.
        Spinner FRspinner = findViewById(R.id.opt_f);
        String[] stringf = {getString(R.string.interval_yearly), getString(R.string.interval_half_yearly),
                getString(R.string.interval_quarterly),getString(R.string.interval_monthly),getString(R.string.interval_daily)};
        ArrayAdapter<String> ADAF = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stringf);
        ADAF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FRspinner.setAdapter(ADAF);
        Spinner RTspinner = findViewById(R.id.opt_r);
        // The rate unit order yearly, monthly, daily matches the ×1, ×12 and ×365 conversions in
        // calculateCI.
        String[] stringr = {getString(R.string.interval_yearly), getString(R.string.interval_monthly),getString(R.string.interval_daily) };
        ArrayAdapter<String> ADAR = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stringr);
        ADAR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        RTspinner.setAdapter(ADAR);
        Spinner SFspinner = findViewById(R.id.opt_s);
        // The solve-for order interest, principal, rate, time matches both inputIds and the cases
        // of calculateCI.
        String[] stringf2 = {getString(R.string.txt_r_interest),getString(R.string.hint_principal),
                getString(R.string.hint_interest_rate),getString(R.string.hint_time_period)};
        ArrayAdapter<String> ADAS = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stringf2);
        ADAS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SFspinner.setAdapter(ADAS);
        SFspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Hides the input for the chosen quantity and shows every other one, looking each
                // id up by name from inputIds. The result text is then cleared so an answer from
                // the previous mode does not stay visible.
                currentViewId=getResources().getIdentifier(inputIds[i], "id", getPackageName());
                findViewById(currentViewId).setVisibility(View.GONE);
                for(int j=0;j<inputIds.length;j++){
                    if(j!=i){
                        currentViewId=getResources().getIdentifier(inputIds[j], "id", getPackageName());
                        findViewById(currentViewId).setVisibility(View.VISIBLE);
                    }
                }
                resultView =findViewById(R.id.tv_out);
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences prefs = getSharedPreferences("favorites", MODE_PRIVATE);
        // Favorites are one string of class simple names separated by newlines; this screen
        // matches on the name CompoundInterest.
        String savedFavNamesList = prefs.getString("fav_list_debug", null);
        //if favorite name present already then change the icon
        String classnamestr = CompoundInterest.class.getSimpleName();
        // With no saved list the icon keeps whatever the menu resource sets.
        if (savedFavNamesList != null) {
            List<String> favNamesList = Arrays.asList(savedFavNamesList.split("\n"));
            if (favNamesList.contains(classnamestr))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        int id = item.getItemId();

        // Toggles this screen in the favorites list; the icon and a toast change either way.
        if (id == R.id.action_fav) {
            String newFavNamesList = "";
            SharedPreferences prefs = getSharedPreferences("favorites", MODE_PRIVATE);
            String savedFavNamesList = prefs.getString("fav_list_debug", null);
            String classnamestr = CompoundInterest.class.getSimpleName();
            //if favorite names already present, read the names list into the array

            if (savedFavNamesList != null) {
                String[] favNamesList = savedFavNamesList.split("\n");
                List<String> favNamesList_ll = Arrays.asList(favNamesList);

                //if this class name is present then remove it
                if (favNamesList_ll.contains(classnamestr)) {
                    // Rebuilds the list without this name. Each kept entry gets a trailing
                    // newline, which trim removes below.
                    for (int i = 0; i < favNamesList.length; i++) {
                        if (!favNamesList[i].equals(classnamestr))
                            newFavNamesList = newFavNamesList + favNamesList[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else { //else add it into the array
                    // Adds the name after a newline separator at the end of the existing list.
                    newFavNamesList = savedFavNamesList + "\n" + classnamestr;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                newFavNamesList = classnamestr;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An emptied list is stored as null, which SharedPreferences treats as removing the
            // key, so the next read sees null and the add-first branch applies.
            if (!newFavNamesList.equals(""))
                newFavNamesList = newFavNamesList.trim();
            else newFavNamesList = null;
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("fav_list_debug", newFavNamesList);
            // commit writes synchronously, so the change is saved before the method returns.
            prefsEditor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // noad_until is a millisecond timestamp; zero means no ad-free period was stored, and the
        // ad is shown.
        long noad_until = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0L);
        if (noad_until != 0) {
            // Only the sign of the difference matters: a deadline 3 hours away gives diff_hours 3
            // and hides the ad, one an hour past gives −1 and shows it. The conversion to hours
            // does not change which branch runs.
            double diff_hours = noad_until - System.currentTimeMillis();
            diff_hours /= (60 * 60 * 1000);
            if (diff_hours < 0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else findViewById(R.id.adView).setVisibility(View.GONE);
        } else findViewById(R.id.adView).setVisibility(View.VISIBLE);

        super.onResume();
        // Logs a content-view event named "compound int" each time the screen resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("compound int"));
    }
}
