/*
 * Computes a date range from a date the user picks and shows it as styled text.
 * showDatePickerDialog remembers which view opened the picker and opens DatePickerFragment at the
 * date already in the text field, or at today. The fragment reports back through onDateChosen,
 * which writes the date into the field and calls updateOvulationDates. That method parses the
 * field and shows the span from 7 to 18 days after the date. The action bar star toggles this
 * screen in the shared favorites string, and onResume hides the ad banner while a saved no-ad time
 * lies ahead.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class Ovulation extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener {

    /**
     * One instance both formats and parses, so a date written into the field parses back with the
     * same default-locale style.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();
    TextView resultView;
    EditText dateInput;
    /**
     * Id of the view that last opened the picker. showDatePickerDialog sets it, and onDateChosen
     * reads it when the date comes back.
     */
    int pickedViewId;

    @Override
    public void onDateChosen(Date chosenDate) {
        // Only the dp1 view writes into the field. For any other id the range is still recomputed
        // from the field's current text.
        if(pickedViewId == R.id.dp1) {
            dateInput = findViewById(R.id.editText);
            dateInput.setText(dateFormat.format(chosenDate));
        }

        updateOvulationDates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Number format preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String formatPref = prefs.getString("format", "0");
        NumberFormatter formatter;
        switch (formatPref) {
            case "0": formatter = new NumberFormatter();
                break;
            case "1": formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2": formatter = new NumberFormatter(Locale.US);
                break;
        }

        // Must precede the findViewById calls below and in the later handlers.
        setContentView(R.layout.activity_ovulation);

        // Ad banner
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/ovulation-calendar.php");
        mAdView.loadAd(adRequest.build());

        // Starts crash reporting through Fabric.
        Fabric.with(this, new Crashlytics());
    }


    // This uses to create menu in the action bar------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Update star (favorite) button
        // Get the name of this activity
        SharedPreferences preferences = getSharedPreferences("favorites", MODE_PRIVATE);
        // Newline-separated list of class names. With no saved list, the star keeps its default
        // icon.
        String lastRecList = preferences.getString("fav_list_debug", null);
        String favWord = Ovulation.class.getSimpleName();
        if(lastRecList != null) {
            String[] lastOnes = lastRecList.split("\n");
            List<String> lastList = Arrays.asList(lastOnes);

            if(lastList.contains(favWord)) {
                // Set filled star
                int menuItemIndex = 0;
                // The star is taken as item 0 of the inflated menu.
                MenuItem menuItem = menu.getItem(menuItemIndex);
                menuItem.setIcon(R.drawable.baseline_star_white_24);
            } else {
                // Set empty star
                int menuItemIndex = 0;
                MenuItem menuItem = menu.getItem(menuItemIndex);
                menuItem.setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    // This handles the items of the action bar----------------------------------------
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case R.id.action_fav:
                SharedPreferences store = getSharedPreferences("favorites", MODE_PRIVATE);
                // Save lists of favorite calculation names (simple names)
                String newRecList = "";
                // Reads the same "favorites" store as the other screens, so all of them share one
                // list.
                String lastRecList = store.getString("fav_list_debug", null);
                String favWord = Ovulation.class.getSimpleName();
                if (lastRecList != null) {
                    String[] lastOnes = lastRecList.split("\n");
                    List<String> lastList = Arrays.asList(lastOnes);

                    if (lastList.contains(favWord)) {
                        // Remove from previous list
                        for(int index = 0; index < lastOnes.length; index++) {
                            if(!lastOnes[index].equals(favWord)) {
                                // Kept names each get a trailing newline, which the trim below
                                // removes.
                                newRecList += lastOnes[index] + "\n";
                            }
                        }
                        // Show message
                        Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                        // Change star to empty
                        item.setIcon(R.drawable.baseline_star_border_white_24);
                    } else {
                        // Appends on a new line so that split("\n") finds it as its own entry.
                        newRecList = lastRecList + "\n" + favWord;
                        // Show message
                        Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                        // Change star to filled
                        item.setIcon(R.drawable.baseline_star_white_24);
                    }
                } else {
                    // No list exists yet, so this name alone becomes the list.
                    newRecList = favWord;
                    // Show message
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    // Change star to filled
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

                // An emptied list is saved as null, and putString with null removes the key.
                if (!newRecList.equals(""))
                    newRecList = newRecList.trim();
                else
                    newRecList = null;

                SharedPreferences.Editor newEditor = store.edit();
                newEditor.putString("fav_list_debug", newRecList);
                newEditor.commit();


                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        // Hide the ad until the saved no-ad time has passed
        long saveTime = getSharedPreferences("saved_data", MODE_PRIVATE)
                .getLong("noad_until", 0);
        if(saveTime != 0) {
            // Check saved time
            long currentTime = System.currentTimeMillis();
            // Converts milliseconds to hours; a negative result means the no-ad time has passed.
            double timeDifference = (saveTime - currentTime) / (3600.0*1000.0);

            if(timeDifference < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            // 0 means no time was ever saved, so the banner shows.
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Logs a view of this screen under "ovulation".
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ovulation"));
    }

    public void showDatePickerDialog(View v) {

        // Saved so onDateChosen knows which view asked for the date.
        pickedViewId = v.getId();

        // Starts at today and stays there when the view is not dp1 or the field text does not
        // parse.
        Calendar calInstance = Calendar.getInstance();

        if(pickedViewId == R.id.dp1) {
            dateInput = findViewById(R.id.editText);
            String dateText = dateInput.getText().toString();
            try {
                Date date = dateFormat.parse(dateText);
                calInstance.setTime(date);
            } catch (ParseException e) {
            }
        }

        // The picker gets the year, the zero-based month and the day of month, as Calendar returns
        // them.
        DatePickerFragment.newInstance(this,
                new int[]{calInstance.get(Calendar.YEAR), calInstance.get(Calendar.MONTH), calInstance.get(Calendar.DATE)})
                .show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Works from the field text, not from the Date passed to onDateChosen. Text that fails to
     * parse leaves the result view unchanged.
     */
    public void updateOvulationDates() {
        resultView = findViewById(R.id.textView2);
        dateInput = findViewById(R.id.editText);
        String dateText = dateInput.getText().toString();
        try {
            Date date = dateFormat.parse(dateText);
            Calendar calInstance = Calendar.getInstance();
            calInstance.setTime(date);
            // The start is 7 days after the input and the end 11 days after that, 18 in all. From
            // the 1st of a month this gives the 8th to the 19th. Calendar.add carries over month
            // and year ends.
            calInstance.add(Calendar.DATE, 7);
            Date fertDate = calInstance.getTime();
            calInstance.add(Calendar.DATE, 11);
            Date endFertDate = calInstance.getTime();

            // Label and range are joined as HTML markup for UiUtils.toSpanned.
            String result = "<font color=#00897b>" + getString(R.string.item_ovulation_calendar) + ": </font>"
                    + dateFormat.format(fertDate) + " - " + dateFormat.format(endFertDate);

            resultView.setText(UiUtils.toSpanned(result));
        } catch (ParseException e) {}
    }

}
