/*
 * Finds the zodiac sign for a day and month and refreshes it as the user edits. The day text field
 * and the month spinner each call updateResult on every change, with the parsed day kept in the
 * day field. updateResult checks that the day fits the month, looks the month up in a table of
 * cutoff days and writes the sign or an error as HTML into the output view. onCreate also loads
 * the banner ad and starts crash reporting, and the favorites menu and the ad-hiding onResume work
 * as in WoodCft.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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

import io.fabric.sdk.android.Fabric;

public class ZodiacSign extends AppCompatActivity {

    EditText dayInput;
    Spinner monthSpinner;

    TextView resultView;
    /**
     * Parsed day of month; it starts at 1 to match an empty field, and 0 marks text that failed to
     * parse.
     */
    int day = 1;

    /**
     * A public no-argument constructor lets the system create the activity.
     */
    public ZodiacSign() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zodiac_sign);

        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://app.example/zodiac.php");
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);

        Spinner spinnerM = this.findViewById(R.id.opt_m);

        // Month names in calendar order, so spinner positions 0 to 11 are the index updateResult
        // uses for both the day check and the sign table.
        String[] optionM = new String[] {
                this.getString(R.string.month_jan),
                this.getString(R.string.month_feb),
                this.getString(R.string.month_mar),
                this.getString(R.string.month_apr),
                this.getString(R.string.month_may),
                this.getString(R.string.month_jun),
                this.getString(R.string.month_jul),
                this.getString(R.string.month_aug),
                this.getString(R.string.month_sep),
                this.getString(R.string.month_oct),
                this.getString(R.string.month_nov),
                this.getString(R.string.month_dec)
        };
        ArrayAdapter<String> adapterM = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, optionM);
        adapterM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerM.setAdapter(adapterM);

        // Choosing a month recomputes the sign with the current day.
        spinnerM.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        updateResult();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        this.dayInput = findViewById(R.id.txt_d);

        // Each edit updates day and then recomputes the sign. Negative text such as "-3" parses
        // fine and is rejected later by the day > 0 check.
        this.dayInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // An empty field counts as day 1. Text that does not parse as an int, such
                        // as a day too long for an int, counts as day 0 and gets the check-date
                        // message.
                        if (s.toString().length()>0) {
                            try {
                                day = Integer.parseInt(dayInput.getText().toString());
                            } catch (NumberFormatException nfe) {
                                day = 0;
                            }
                        } else {
                            day = 1;
                        }
                        updateResult();
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                }
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Same favorites format as WoodCft: newline-separated simple class names under
        // fav_list_debug, here matched against "ZodiacSign".
        String fav = this.getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);
        String CN = ZodiacSign.class.getSimpleName();

        if (fav!=null) {
            List<String> favList = Arrays.asList(fav.split("\n"));

            if (favList.contains(CN)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Removing rebuilds the list without "ZodiacSign" and trims the trailing newline; adding
        // appends after a newline; an emptied list is stored as null, which removes the key.
        if (id == R.id.action_fav) {
            SharedPreferences f = this.getSharedPreferences("favorites", MODE_PRIVATE);
            String fav = f.getString("fav_list_debug", null);
            String CN = ZodiacSign.class.getSimpleName();

            if (fav!=null) {
                String[] favList = fav.split("\n");

                if (Arrays.asList(favList).contains(CN)) {
                    // For example "WoodCft\nZodiacSign" becomes "WoodCft\n", trimmed below to
                    // "WoodCft"; a list holding only this screen becomes "" and is then stored as
                    // null.
                    fav = "";
                    for (int i = 0; i<favList.length; i++) {
                        if (!favList[i].equals(CN)) {
                            fav += favList[i] + "\n";
                        }
                    }

                    Toast.makeText(this.getApplicationContext(),
                            this.getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);

                } else {
                    fav += "\n" + CN;

                    Toast.makeText(this.getApplicationContext(),
                            this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                // With no saved list, this screen's name alone becomes the whole list.
                fav = CN;

                Toast.makeText(this.getApplicationContext(),
                        this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);

            }

            if (!fav.equals("")){
                fav = fav.trim();
            } else {
                fav = null;
            }

            SharedPreferences.Editor fe = f.edit();

            fe.putString("fav_list_debug", fav);
            // commit writes the change to storage before returning.
            fe.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onResume() {

        SharedPreferences s = this.getSharedPreferences("saved_data", MODE_PRIVATE);
        // While the stored deadline is still ahead of the current time the ad is hidden; 0 or a
        // past deadline shows it.
        long noad_until = s.getLong("noad_until", 0);

        if (noad_until!= 0) {
            if (((noad_until - System.currentTimeMillis()) / (3600.0 * 1000)) < 0) {
                this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();
        // Logs a content-view event named "zodiac" each time the screen resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("zodiac"));

    }


    /**
     * Both listeners call this, so it reads the month from the spinner each time and rebuilds the
     * sign table on every call.
     */
    public void updateResult() {

        this.resultView = findViewById(R.id.tv_out);

        // last day of the first sign in each month, the sign up to that day, the sign after it
        String[][] zodiacList = new String[][] {
                {"19", this.getString(R.string.zodiac_capricorn),   this.getString(R.string.zodiac_aquarius)},
                {"18", this.getString(R.string.zodiac_aquarius),    this.getString(R.string.zodiac_pisces)},
                {"20", this.getString(R.string.zodiac_pisces),      this.getString(R.string.zodiac_aries)},
                {"19", this.getString(R.string.zodiac_aries),       this.getString(R.string.zodiac_taurus)},
                {"20", this.getString(R.string.zodiac_taurus),      this.getString(R.string.zodiac_gemini)},
                {"20", this.getString(R.string.zodiac_gemini),      this.getString(R.string.zodiac_cancer)},
                {"22", this.getString(R.string.zodiac_cancer),      this.getString(R.string.zodiac_leo)},
                {"22", this.getString(R.string.zodiac_leo),         this.getString(R.string.zodiac_virgo)},
                {"22", this.getString(R.string.zodiac_virgo),       this.getString(R.string.zodiac_libra)},
                {"22", this.getString(R.string.zodiac_libra),       this.getString(R.string.zodiac_scorpio)},
                {"21", this.getString(R.string.zodiac_scorpio),     this.getString(R.string.zodiac_sagittarius)},
                {"21", this.getString(R.string.zodiac_sagittarius), this.getString(R.string.zodiac_capricorn)}
        };

        this.monthSpinner = findViewById(R.id.opt_m);
        // Positions follow the month order set up in onCreate: 0 is January and 11 is December.
        int m = this.monthSpinner.getSelectedItemPosition();

        String resText;

        // Accepts days 1 to 31 in January, March, May, July, August, October and December, 1 to 30
        // in April, June, September and November, and 1 to 29 in February whatever the year. Any
        // other day, including 0 from unparsable text, shows the check-date message.
        if (day > 0
                && ((m == 0 || m == 2 || m == 4 || m == 6 || m == 7 || m == 9 || m == 11) && day <= 31
                || (m == 3 || m == 5 || m == 8 || m == 10) && day <= 30
                || (m == 1) && day <= 29) ) {

            String zodiac;
            // A day up to the month's cutoff gets the first sign and later days get the second:
            // March 20 gives Pisces, while March 21 is past 20 and gives Aries.
            if ( day <= Integer.parseInt(zodiacList[m][0])) {
                zodiac = zodiacList[m][1];
            } else {
                zodiac = zodiacList[m][2];
            }

            resText = "<font color=#00897b>" + this.getString(R.string.item_zodiac) + ": </font>"
                    + zodiac;
        } else {
            resText = "<font color=#e53935>" + this.getString(R.string.txt_out_check_date) + "</font>";
        }

        // Same API-level choice of HTML parsing as UiUtils.toSpanned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultView.setText(Html.fromHtml(resText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            resultView.setText(Html.fromHtml(resText));
        }

    }

}
