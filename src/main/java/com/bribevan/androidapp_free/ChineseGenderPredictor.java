/*
 * Shows the chart's boy-or-girl answer for a typed age and month, and showGender recomputes it
 * after every edit of either field. A star item in the options menu adds or removes this screen's
 * simple class name. The names are kept as one newline-separated list under "fav_list_debug" in
 * the "favorites" preferences. When that list exists, onCreateOptionsMenu sets the star to match
 * it. onResume hides the banner while the "noad_until" time in "saved_data" still lies ahead, then
 * logs a content view.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * The traditional Chinese gender chart: the mother's lunar age at conception (18 to 45) and the
 * lunar month of conception (1 to 12) pick a cell of R.array.chinese_gender_chart, one row per
 * age, one letter per month, B for boy and G for girl.
 */
public class ChineseGenderPredictor extends AppCompatActivity {

    /**
     * The two inputs are bound in onCreate before the watcher is attached, so showGender can read
     * them from its first call. resultView is looked up again on each call.
     */
    TextView resultView;
    EditText ageInput;
    EditText monthInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_gender_predictor);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/chinese-gender-predictor.php");
        mAdView.loadAd(adRequest.build());
        Fabric.with(this, new Crashlytics());

        // Recomputes on every edit of either field, so the result follows the text.
        ageInput = findViewById(R.id.editText);
        monthInput = findViewById(R.id.editText2);
        // One watcher serves both fields. Only afterTextChanged acts, and by then the edit is
        // already in the text.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showGender();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        ageInput.addTextChangedListener(watcher);
        monthInput.addTextChangedListener(watcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Mode 0 is MODE_PRIVATE. With no list stored, the star keeps the icon the menu resource
        // gives it.
        SharedPreferences pref = getSharedPreferences("favorites", 0);
        String thelist = pref.getString("fav_list_debug", null);
        String thisActivityName = ChineseGenderPredictor.class.getSimpleName();
        if (thelist != null) {
            List<String> favList = Arrays.asList(thelist.split("\n"));
            if (favList.contains(thisActivityName)) {
                // getItem(0) takes the first item of menu_favorite as the star.
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences pref = getSharedPreferences("favorites", 0);
            String thelist = pref.getString("fav_list_debug", null);
            String thisActivityName = ChineseGenderPredictor.class.getSimpleName();
            // Stays empty only when removal leaves no names; that empty result is turned into null
            // below.
            String newlist = "";
            if (thelist != null) {
                String[] items = thelist.split("\n");
                if (Arrays.asList(items).contains(thisActivityName)) {
                    //Remove from favorite list.
                    for (int i = 0; i < items.length; i++) {
                        // Every entry equal to this name is skipped, so duplicates go too, and
                        // each kept name gets a trailing "\n". For "Basic\nChineseGenderPredictor"
                        // the loop yields "Basic\n", which is trimmed below to "Basic".
                        if (!items[i].equals(thisActivityName)) {
                            newlist += items[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    //Append to favorite list.
                    newlist = thelist + "\n" + thisActivityName;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                //Start a new favorite list.
                newlist = thisActivityName;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // trim drops the trailing "\n" that the removal loop leaves.
            if (!newlist.equals("")) {
                newlist = newlist.trim();
            } else {
                newlist = null;
            }
            // Writing null is the same as removing the key, so the next read returns null and a
            // later tap starts a new list. commit writes synchronously.
            pref.edit().putString("fav_list_debug", newlist).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Hide the ad while the ad-free period is still running.
    @Override
    public void onResume() {
        // A stored 0 means no ad-free time was saved. For noadto one hour ahead the difference is
        // 3,600,000 ms, which is not negative, so the banner is hidden; once that time has passed
        // it shows again.
        long noadto = getSharedPreferences("saved_data", 0).getLong("noad_until", 0);
        if (noadto != 0 && noadto - System.currentTimeMillis() >= 0) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();

        // Logged on every resume, not only on the first start.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("gender predictor"));
    }

    /**
     * Runs after each edit of either field and clears the result when either one is empty.
     */
    public void showGender() {
        resultView = findViewById(R.id.textView2);
        // Nothing is shown until both fields hold text.
        if (ageInput.getText().length() == 0 || monthInput.getText().length() == 0) {
            resultView.setText("");
            return;
        }
        String output;
        int age, month;
        try {
            // parseInt accepts a leading sign, so "-5" parses and is then refused by the range
            // test.
            age = Integer.parseInt(ageInput.getText().toString());
            month = Integer.parseInt(monthInput.getText().toString());
        } catch (NumberFormatException e) {
            // Text that is not a whole number counts as outside the chart.
            age = 0;
            // Zero fails the age test below, so the invalid-input text is shown.
            month = 0;
        }
        // The upper age bound grows with the chart's row count, and each row must hold at least 12
        // letters for any month to be read.
        String[] chart = getResources().getStringArray(R.array.chinese_gender_chart);
        // Row 0 is age 18, column 0 is the first lunar month.
        if (age >= 18 && age < 18 + chart.length && month >= 1 && month <= 12) {
            // For age 25 and month 3 the cell is chart[7].charAt(2). Any letter other than 'B'
            // reads as girl.
            boolean boy = chart[age - 18].charAt(month - 1) == 'B';
            // The label and answer are joined as HTML font markup and passed through
            // UiUtils.toSpanned before display.
            output = "<font color=#00897b>" + getString(R.string.dates_txt_out_gender) + ": </font>"
                    + getString(boy ? R.string.dates_txt_out_boy : R.string.dates_txt_out_girl);
        } else {
            output = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }
        resultView.setText(UiUtils.toSpanned(output));
    }
}
