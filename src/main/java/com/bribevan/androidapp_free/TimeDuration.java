/*
 * Computes how long it is from a start clock time to an end clock time, both in 12-hour form with
 * AM or PM, and shows the span in hours and minutes. calculateTime turns each time into minutes
 * after midnight, using the two period spinners that onCreate fills, and treats an end time
 * earlier than the start as falling on the next day. The favourites menu toggles a star icon
 * against a newline-separated list in shared preferences. onResume hides the ad banner during a
 * stored ad-free period.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.List;
import java.util.Locale;

public class TimeDuration extends AppCompatActivity {

    Spinner startPeriodSpinner;
    Spinner endPeriodSpinner;
    EditText startHourInput;
    EditText startMinuteInput;
    EditText endHourInput;
    EditText endMinuteInput;

    TextView resultView;

    /**
     * Looks up the views again on every call. All four fields are required: an empty or
     * non-numeric one makes parseInt throw, which lands in the catch below.
     */
    public void calculateTime(View view) {
        resultView = findViewById(R.id.tv_out);
        startPeriodSpinner = findViewById(R.id.opt_t);
        endPeriodSpinner = findViewById(R.id.opt_t2);
        startHourInput = findViewById(R.id.txt_th);
        startMinuteInput = findViewById(R.id.txt_tm);
        endHourInput = findViewById(R.id.txt_th2);
        endMinuteInput = findViewById(R.id.txt_tm2);
        String result = "";
        int h1 = 0, m1 = 0, h2 = 0, m2 = 0;
        try {
            h1 = Integer.parseInt(startHourInput.getText().toString());
            m1 = Integer.parseInt(startMinuteInput.getText().toString());
            h2 = Integer.parseInt(endHourInput.getText().toString());
            m2 = Integer.parseInt(endMinuteInput.getText().toString());
            // Both times must be valid 12-hour clock times: hour 1 to 12, minute 0 to 59.
            if (h1 < 1 || m1 < 0 || h2 < 1 || m2 < 0 || h1 > 12 || h2 > 12 || m1 > 59 || m2 > 59) {
                result = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
            } else {
                // Converts to minutes after midnight. h % 12 turns 12 into 0, and PM (any position
                // but 0) adds 720, so 12:00 AM is 0 and 12:00 PM is 720.
                int startingTime = startPeriodSpinner.getSelectedItemPosition() == 0 ? h1 % 12 * 60 : h1 % 12 * 60 + 12 * 60;
                startingTime += m1;
                int endingTime = endPeriodSpinner.getSelectedItemPosition() == 0 ? h2 % 12 * 60 : h2 % 12 * 60 + 12 * 60;
                endingTime += m2;
                int totalHours, totalMinutes, timeDifference;
                // Equal times give a span of 0, not a full day.
                if (startingTime <= endingTime) {
                    timeDifference = endingTime - startingTime;
                } else {
                    // End time falls on the next day
                    timeDifference = (24 * 60 - startingTime) + endingTime;
                }
                // For example, 10:30 PM (1350) to 1:15 AM (75) gives 1440 - 1350 + 75 = 165
                // minutes, shown as 2 hours 45 minutes. The span is always below 1440.
                totalHours = timeDifference / 60;
                totalMinutes = timeDifference % 60;
                // The unit words come from string resources and are lower-cased to fit inside the
                // sentence.
                result = "<font color=#00897b>" + getString(R.string.item_time_duration) + ": </font>" +
                        totalHours + " " + getString(R.string.txt_out_in_hours).toLowerCase() + " " + totalMinutes + " " + getString(R.string.txt_out_in_minutes).toLowerCase();
            }
        } catch (NumberFormatException e) {
            // Also reached when a number is too large for an int.
            result = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }
        // The HTML font string goes through UiUtils.toSpanned before it is set on the output view.
        resultView.setText(UiUtils.toSpanned(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        NumberFormatter numberFormatter;
        // The stored format choice selects the NumberFormatter: "0" default, "1" English (India),
        // "2" the US locale.
        String locale = preferences.getString("format", "0");
        switch (locale) {
            case "0":
                numberFormatter = new NumberFormatter();
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        // Show layout
        setContentView(R.layout.activity_time_duration);
        // Ads
        AdView adView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // The ad request carries a content URL for the page that matches this calculator.
        adRequest.setContentUrl("http://numbertools.example/time-difference-calculator.php");
        adView.loadAd(adRequest.build());
        // Crashlytics
        Crashlytics crashlyticsKit = new Crashlytics();
        // Starts Crashlytics through Fabric for this activity.
        io.fabric.sdk.android.Fabric.with(this, crashlyticsKit);
        // Controls
        Spinner periodSpinner = findViewById(R.id.opt_t);
        // calculateTime reads position 0 as AM and any other position as PM for both times.
        String items[] = new String[]{"AM", "PM"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Attaching data adapter to spinner
        periodSpinner.setAdapter(adapter);
        // The same local is reused for the end-time spinner, which gets its own adapter over the
        // same AM/PM array.
        periodSpinner = findViewById(R.id.opt_t2);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_favorite, menu);
        // Favourites are a newline-separated list of activity simple names under "fav_list_debug"
        // in the "favorites" file.
        SharedPreferences setting = getSharedPreferences("favorites", MODE_PRIVATE);
        String fav_list = setting.getString("fav_list_debug", null);
        String className = TimeDuration.class.getSimpleName();
        // With no stored list, the icon stays as the menu resource sets it.
        if (fav_list != null) {
            List<String> fav_arrayList = Arrays.asList(fav_list.split("\n"));
            if (fav_arrayList.contains(className))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Toggles this activity in the favourites list, and updates the icon and a toast to match.
        if (id == R.id.action_fav) {
            SharedPreferences setting = getSharedPreferences("favorites", MODE_PRIVATE);
            String fav_list = setting.getString("fav_list_debug", null), newList = "";
            String className = TimeDuration.class.getSimpleName();
            if (fav_list != null) {
                String[] list = fav_list.split("\n");
                List<String> fav_arrayList = Arrays.asList(list);
                if (fav_arrayList.contains(className)) {
                    for (int i = 0; i < list.length; i++) {
                        // Keeps every entry other than this class name, each followed by a newline
                        // that is trimmed below.
                        if (!list[i].equals(className)) newList = newList + list[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    newList = fav_list + "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                newList = className;
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An empty result is written as null, which removes the key.
            newList = newList.equals("") ? null : newList.trim();
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("fav_list_debug", newList);
            // commit saves synchronously before the method returns.
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences preferences = getSharedPreferences("saved_data", 0);
        // A stored value of 0 means no ad-free period, so the banner is shown.
        long noad_until = preferences.getLong("noad_until", 0);
        // Hide ads while the ad-free period has not run out
        if (noad_until != 0) {
            double diff = noad_until - System.currentTimeMillis();
            // Only the sign matters: the banner stays hidden until the stored millisecond time has
            // passed.
            diff = diff / (1000 * 60 * 60);
            if (diff >= 0.0)
                this.findViewById(R.id.adView).setVisibility(View.GONE);
            else
                this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        super.onResume();
        // Logs a content view for this screen on each resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("time duration"));
    }
}
