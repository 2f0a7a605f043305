/*
 * Adds hours and minutes to a 12-hour clock time, or subtracts them from it, and shows the
 * resulting time with AM or PM. onCreate fills the AM/PM and add/subtract spinners, and
 * calculateTime reads their selected positions, so the order of the spinner items must match the
 * index checks there. The menu methods keep a star icon in step with a newline-separated
 * favourites list in shared preferences. onResume shows or hides the ad banner depending on a
 * stored ad-free end time, then logs a content view.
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

public class TimeAddition extends AppCompatActivity {

    EditText hourInput;
    EditText minuteInput;
    EditText addHourInput;
    EditText addMinuteInput;

    TextView resultView;

    Spinner periodSpinner;
    Spinner operationSpinner;

    /**
     * Looks up the views again on every call, parses the inputs and writes either the new time or
     * an error message to the output view. An empty or non-numeric start hour or minute makes
     * parseInt throw, which lands in the catch below.
     */
    public void calculateTime(View view) {
        resultView = findViewById(R.id.tv_out);
        periodSpinner = findViewById(R.id.opt_t);
        operationSpinner = findViewById(R.id.opt_c);
        hourInput = findViewById(R.id.txt_th);
        minuteInput = findViewById(R.id.txt_tm);
        addHourInput = findViewById(R.id.txt_hh);
        addMinuteInput = findViewById(R.id.txt_mm);
        String result = "";
        int hour = 0, minute = 0, addHour = 0, addMinute = 0;
        try {
            hour = Integer.parseInt(hourInput.getText().toString());
            minute = Integer.parseInt(minuteInput.getText().toString());
            // An empty add field counts as 0 without being parsed, so only the start time has to
            // be filled in. The added hours and minutes are not range checked.
            addHour = addHourInput.getText().toString().length() == 0 ? 0 : Integer.parseInt(addHourInput.getText().toString());
            addMinute = addMinuteInput.getText().toString().length() == 0 ? 0 : Integer.parseInt(addMinuteInput.getText().toString());
            // Only the start time must be a valid 12-hour clock time: hour 1 to 12, minute 0 to
            // 59.
            if (hour < 1 || minute < 0 || hour > 12 || minute > 59) {
                result = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
            } else {
                int sHour, sMinute;
                // Converts the hour to 24-hour form. With AM (position 0), 12 becomes 0; with PM,
                // 12 stays 12 and 1 to 11 become 13 to 23.
                sHour = periodSpinner.getSelectedItemPosition() == 0 ? hour % 12 : hour % 12 + 12;
                sMinute = minute;
                // Position 0 of the operation spinner is addition, as filled in onCreate.
                if (operationSpinner.getSelectedItemPosition() == 0) {
                    sMinute += addMinute;
                    // Carries whole hours out of the minutes. For example, 50 + 20 = 70 minutes
                    // becomes one more hour and 10 minutes.
                    if (sMinute >= 60) {
                        sHour += sMinute / 60;
                        sMinute = sMinute % 60;
                    }
                    // sHour can pass 23 here and is never wrapped directly; the display takes % 12
                    // for the hour and % 24 for AM or PM. For example, 11:50 PM plus 0:20 gives
                    // sHour 24 and sMinute 10, shown as 12:10 AM.
                    sHour += addHour;
                    hour = sHour % 12;
                } else {
                    // Whole hours in the minutes go to the hours first, so one borrowed hour is
                    // enough below. For example, 5:10 PM minus 0:90 is 5:10 PM minus 1:30, 3:40 PM.
                    addHour += addMinute / 60;
                    addMinute = addMinute % 60;
                    // Borrows one hour when the minutes would go below zero. For example, 5:10
                    // minus 0:30 gives 40 minutes and one hour fewer.
                    if (minute < addMinute) {
                        sMinute = 60 + minute - addMinute;
                        sHour = sHour - (1 + addHour);
                    } else {
                        sMinute = minute - addMinute;
                        sHour = sHour - addHour;
                    }
                    // Wrap a negative hour back into the day
                    sHour += sHour < 0 ? (addHour / 24 + 1) * 24 : 0;
                    // The added (addHour / 24 + 1) * 24 is always at least addHour + 1, the most
                    // that was taken from an hour of 0 to 23, so sHour is never negative here. For
                    // example, 1:00 AM minus 2:00 gives -1, plus 24 is 23, shown as 11 PM.
                    hour = sHour % 24;
                    hour = hour % 12;
                }
                // An hour of 0 is shown as 12. AM or PM comes from the 24-hour value, so 0 to 11
                // is AM and 12 to 23 is PM. Both parts are zero-padded to two digits.
                result = "<font color=#00897b>"+String.format("%02d", hour==0?12:hour)+":"+String.format("%02d", sMinute)+" "+((sHour%24)<12?"AM":"PM")+"</font>";
            }
        } catch (NumberFormatException e) {
            // Also reached when a number is too large for an int.
            result = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
        }
        // Both branches build an HTML font string, which goes through UiUtils.toSpanned before it
        // is set on the output view.
        resultView.setText(UiUtils.toSpanned(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        NumberFormatter numberFormatter;
        // The stored format choice selects the NumberFormatter: "0" uses the no-argument
        // constructor, "1" English (India) and "2" the US locale.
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
        setContentView(R.layout.activity_time_addition);
        // Ads
        AdView adView = this.findViewById(R.id.adView);
        // The ad request carries a content URL for the page that matches this calculator.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://numbertools.example/time-add-subtract.php");
        adView.loadAd(adRequest.build());
        // Crashlytics
        Crashlytics crashlyticsKit = new Crashlytics();
        // Starts Crashlytics through Fabric for this activity.
        io.fabric.sdk.android.Fabric.with(this, crashlyticsKit);
        // Controls
        Spinner periodSpinner = findViewById(R.id.opt_t);
        // calculateTime treats position 0 as AM and any other position as PM, so this order must
        // stay.
        String items[] = new String[] { "AM", "PM" };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Attaching data adapter to spinner
        periodSpinner.setAdapter(adapter);
        Spinner operationSpinner = findViewById(R.id.opt_c);
        // Position 0 adds and position 1 subtracts in calculateTime.
        items = new String[]{getString(R.string.op_add), getString(R.string.op_subtract)};
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operationSpinner.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_favorite, menu);
        // Favourites are one string of activity simple names separated by newlines, kept under
        // "fav_list_debug" in the "favorites" file.
        SharedPreferences setting = getSharedPreferences("favorites", MODE_PRIVATE);
        String fav_list = setting.getString("fav_list_debug", null);
        String className = TimeAddition.class.getSimpleName();
        // With no stored list, the icon stays as the menu resource sets it. Otherwise item 0 shows
        // a filled star only if this class name is listed.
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
            String fav_list = setting.getString("fav_list_debug", null),newList="";
            String className = TimeAddition.class.getSimpleName();
            if (fav_list != null) {
                String[] list = fav_list.split("\n");
                List<String> fav_arrayList = Arrays.asList(list);
                if (fav_arrayList.contains(className))
                {
                    // Rebuilds the list without any entry equal to this class name, and each kept
                    // entry is followed by a newline. For example, "A\nTimeAddition\nB" becomes
                    // "A\nB\n", which is trimmed below to "A\nB".
                    for(int i=0;i<list.length;i++)
                    {
                        if(!list[i].equals(className)) newList = newList+list[i]+"\n";
                    }
                    Toast.makeText(getApplicationContext(),  getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                }
                else
                {
                    newList = fav_list + "\n" + className;
                    Toast.makeText(getApplicationContext(),  getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(),  getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                newList = className;
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An empty list is stored as null, which removes the key, so the next read gets the
            // null default.
            newList = newList.equals("")?null:newList.trim();
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("fav_list_debug", newList);
            // commit writes synchronously, so the list is saved before the method returns.
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        SharedPreferences preferences = getSharedPreferences("saved_data", 0);
        // noad_until is in system-clock milliseconds; 0 means no ad-free period was stored.
        long noad_until = preferences.getLong("noad_until", 0);
        // Hide ads while the ad-free period has not run out
        if(noad_until!=0)
        {
            double diff = noad_until-System.currentTimeMillis();
            // Dividing into hours keeps the sign, so the banner stays hidden up to and including
            // the stored time.
            diff = diff / (1000 * 60 * 60 );
            if(diff>=0.0)
                this.findViewById(R.id.adView).setVisibility(View.GONE);
            else
                this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        else
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        super.onResume();
        // Logs a content view under this screen's name each time the activity resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("time arith"));
    }
}
