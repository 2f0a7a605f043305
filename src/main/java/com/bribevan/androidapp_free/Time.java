/*
 * Converts one time amount between thirteen units from nanoseconds to centuries, plus an
 * hours:minutes:seconds form, and shows all fourteen results as rows. The field value holds the
 * amount in the selected unit; text watchers set it while the user types and call convert(0),
 * while a unit change and the end of onCreate call convert(1) so convert rereads the inputs
 * itself. convert scales value through seconds into each unit and updates or appends one row per
 * unit. The chosen unit persists in preferences; the star toggles this class in a favorites list,
 * and onResume hides the ad until a stored deadline passes.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class Time extends AppCompatActivity {

    Spinner unitSpinner;
    EditText valueInput, hoursInput, minutesInput, secondsInput;
    /**
     * Amount in the selected unit, or total hours when hh:mm:ss is selected; written by the text
     * watchers and by convert(1), read by every convert call.
     */
    Double value;
    /**
     * Row labels and spinner entries in the same order as the factor array in convert, so one
     * index means the same unit everywhere.
     */
    String[] unitNames;
    SharedPreferences prefs;
    NumberFormatter formatter;
    /**
     * Holds the row last looked up by convert; it only matters within one loop pass.
     */
    TextView rowView;

    /**
     * restore 1 rereads value from whichever input group matches the selected unit before
     * converting; restore 0 uses value as the text watchers left it. Either way every row is
     * recomputed.
     */
    public void convert(int restore) {
        // Each factor is the unit's length in seconds; m is 30 days and y is 365 days, so one y
        // shows as about 12.17 m.
        double ns = 1.0 / Math.pow(10, 9);
        double mis = 1.0 / Math.pow(10, 6);
        double ms = 1.0 / Math.pow(10, 3);
        double s = 1;
        double min = 60;
        double h = 60 * min;
        double d = 24 * h;
        double w = 7 * d;
        double fn = 2 * w;
        double m = 30 * d;
        double y = 365 * d;
        double ten_years = 10 * y;
        double c = 100 * y;

        // Index 0 repeats the hour factor because the hh:mm:ss form stores its amount as total
        // hours; the other indexes match unitNames in order.
        double[] factor = {h,ns,mis,ms,s,min,h,d,w,fn,m,y,ten_years,c};

        unitSpinner = findViewById(R.id.opt_u);
        int unit = unitSpinner.getSelectedItemPosition();

        // re-read the value from the inputs, e.g. after the unit changed
        if (restore == 1) {

            // if current unit is hours:min:sec, find the total hours
            if (unit == 0) {
                // Empty or unparsable fields count as zero, and minutes and seconds fold into
                // hours, so 1 h 30 min 36 s gives 1 + 0.5 + 0.01 = 1.51.
                if (hoursInput.getText().toString().length() > 0)
                    try {
                        value = Double.parseDouble(hoursInput.getText().toString());
                    } catch (NumberFormatException e) {
                        value = 0.0;
                    }
                else
                    value = 0.0;

                if (minutesInput.getText().toString().length() > 0)
                    try {
                        value += Double.parseDouble(minutesInput.getText().toString()) / 60.0;
                    } catch (NumberFormatException e) {
                        value += 0.0;
                    }
                else
                    value += 0.0;

                if (secondsInput.getText().toString().length() > 0)
                    try {
                        value += Double.parseDouble(secondsInput.getText().toString()) / 3600.0;
                    } catch (NumberFormatException e) {
                        value += 0.0;
                    }
                else
                    value += 0.0;
            } else {
                // Empty or unparsable text counts as 0.
                valueInput = findViewById(R.id.txt_v);

                if (valueInput.getText().toString().length() > 0)
                    try {
                        value = Double.parseDouble(valueInput.getText().toString());
                    } catch (NumberFormatException e) {
                        value = 0.0;
                    }
                else
                    value = 0.0;
            }
        }

        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        for (int i = 0; i < unitNames.length; i++) {
            // Converts through seconds: value times the selected unit's factor gives seconds, then
            // division by row i's factor. For 90 minutes, 90 × 60 = 5400 s, which the hours row
            // shows as 1.5.
            double output = value * factor[unit];
            output = output / factor[i];

            // Rows are looked up by id i+1; when one is found its text is updated, otherwise
            // ResultRowFactory builds a new row that is appended to linearLayout.
            rowView = findViewById(i+1);

            if (i == 0) {
                // find hours:min:sec from total hours
                double h_temp = Math.floor(output);
                // The hour fraction is split into whole minutes and rounded seconds; rounding can
                // reach 60, so the carry below pushes it into minutes and, if that makes 60
                // minutes, into hours. For 0.9999999 h, minutes are 59 and seconds round to 60,
                // giving 1 : 0 : 0.
                double min_full = (output - h_temp) * 60;
                double min_temp = Math.floor(min_full);
                double sec_temp = Math.round((min_full - min_temp) * 60);
                if (sec_temp >= 60) {
                    int sec_temp_int = (int) sec_temp;
                    min_temp = min_temp + sec_temp_int / 60;
                    sec_temp = sec_temp_int % 60;

                    if (min_temp >= 60) {
                        int min_temp_int = (int) min_temp;
                        h_temp = h_temp + min_temp_int / 60;
                        min_temp = min_temp_int % 60;
                    }
                }

                String time = formatter.format(h_temp) + " : " + formatter.format(min_temp) + " : " + formatter.format(sec_temp);

                if (rowView != null)
                    rowView.setText(time);
                else
                    linearLayout.addView(ResultRowFactory.createRow(getApplicationContext(), i, unitNames[i], time));
            } else {
                if (rowView != null)
                    rowView.setText(formatter.format(output));
                else
                    linearLayout.addView(ResultRowFactory.createRow(getApplicationContext(), i, unitNames[i], formatter.format(output)));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (PreferenceManager.getDefaultSharedPreferences(this).getString("format", "0")) {
            case "0": formatter = new NumberFormatter(); break;
            case "1": formatter = new NumberFormatter(new Locale("en", "in")); break;
            case "2": formatter = new NumberFormatter(Locale.US); break;
        }

        // Private preference file holding the last selected unit under the key "time".
        prefs = getSharedPreferences("convPref", MODE_PRIVATE);
        // This layout holds both input groups, unit_single and unit_hms, plus the linearLayout
        // that convert fills with rows.
        setContentView(R.layout.activity_unit_converter);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://www.site.example/time-converter/").build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        // Spinner
        Spinner spinner = findViewById(R.id.opt_u);
        // Position 0 is the hh:mm:ss form and is not a string resource; the other labels follow
        // the factor order in convert.
        unitNames = new String[] {"hh:mm:ss", getString(R.string.input_time_ns), getString(R.string.input_time_mis), getString(R.string.input_time_ms),
                getString(R.string.input_time_s), getString(R.string.input_time_min), getString(R.string.input_time_h),
                getString(R.string.input_time_d), getString(R.string.input_time_w), getString(R.string.input_time_fn),
                getString(R.string.input_time_m), getString(R.string.input_time_y), getString(R.string.input_time_10y),
                getString(R.string.input_time_c)};
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                // Only one input group is visible at a time, and convert(1) then reads from that
                // same group, so a unit change converts whatever text that group already holds.
                if (position == 0) {
                    // show hours:min:sec input
                    findViewById(R.id.unit_single).setVisibility(View.GONE);
                    findViewById(R.id.unit_hms).setVisibility(View.VISIBLE);
                } else {
                    // show single value input
                    findViewById(R.id.unit_hms).setVisibility(View.GONE);
                    findViewById(R.id.unit_single).setVisibility(View.VISIBLE);
                }

                convert(1);

                // Saved on every selection so the next onCreate can restore it.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("time", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the last unit; with nothing saved, position 4 selects seconds.
        spinner.setSelection(prefs.getInt("time", 4));

        // EditText
        valueInput = findViewById(R.id.txt_v);
        valueInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Starting from 0 means an empty field or a lone "." shows zero in every row
                // instead of keeping the previous amount.
                value = 0.0; // Reset value

                // An empty field or a lone "." is skipped. Other text that does not parse, such
                // as "-", counts as 0, as in the convert(1) path.
                if (s.toString().length() > 0 && !s.toString().equals(".")) {
                    // If first and only character is a DOT, avoid an error
                    try {
                        value = Double.parseDouble(valueInput.getText().toString());
                    } catch (NumberFormatException e) {
                        value = 0.0;
                    }
                }

                // convert(0) uses value as set here rather than rereading the field.
                convert(0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // EditText for hours:min:sec
        hoursInput = findViewById(R.id.txt_vt1);
        minutesInput = findViewById(R.id.txt_vt2);
        secondsInput = findViewById(R.id.txt_vt3);
        // Each of the three hh:mm:ss watchers rebuilds total hours from all three fields, starting
        // with the one that changed, so editing any field gives the same sum; minutes are divided
        // by 60 and seconds by 3600.
        hoursInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                value = 0.0;

                if (s.toString().length() > 0 && !s.toString().equals("."))
                    // If first and only character is a DOT, avoid an error
                    try {
                        value = Double.parseDouble(hoursInput.getText().toString());
                    } catch (NumberFormatException e) {
                        value = 0.0;
                    }

                // The other fields also skip empty text and a lone "." and add 0 for text that
                // fails to parse, such as "-".
                if (minutesInput.getText().toString().length() > 0 && !minutesInput.getText().toString().equals("."))
                    try {
                        value += Double.parseDouble(minutesInput.getText().toString()) / 60;
                    } catch (NumberFormatException e) {
                        value += 0.0;
                    }

                if (secondsInput.getText().toString().length() > 0 && !secondsInput.getText().toString().equals("."))
                    try {
                        value += Double.parseDouble(secondsInput.getText().toString()) / 3600;
                    } catch (NumberFormatException e) {
                        value += 0.0;
                    }

                convert(0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        minutesInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                value = 0.0;

                if (s.toString().length() > 0 && !s.toString().equals("."))
                    // If first and only character is a DOT, avoid an error
                    try {
                        // The changed field is minutes here, so its parsed value is divided by 60
                        // before hours and seconds are added.
                        value = Double.parseDouble(minutesInput.getText().toString()) / 60;
                    } catch (NumberFormatException e) {
                        value = 0.0;
                    }

                if (hoursInput.getText().toString().length() > 0 && !hoursInput.getText().toString().equals("."))
                    try {
                        value += Double.parseDouble(hoursInput.getText().toString());
                    } catch (NumberFormatException e) {
                        value += 0.0;
                    }

                if (secondsInput.getText().toString().length() > 0 && !secondsInput.getText().toString().equals("."))
                    try {
                        value += Double.parseDouble(secondsInput.getText().toString()) / 3600;
                    } catch (NumberFormatException e) {
                        value += 0.0;
                    }

                convert(0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        secondsInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                value = 0.0;

                if (s.toString().length() > 0 && !s.toString().equals("."))
                    // If first and only character is a DOT, avoid an error
                    try {
                        // Seconds enter as hours, so 90 s adds 0.025 h.
                        value = Double.parseDouble(secondsInput.getText().toString()) / 3600;
                    } catch (NumberFormatException e) {
                        value = 0.0;
                    }

                if (hoursInput.getText().toString().length() > 0 && !hoursInput.getText().toString().equals("."))
                    try {
                        value += Double.parseDouble(hoursInput.getText().toString());
                    } catch (NumberFormatException e) {
                        value += 0.0;
                    }

                if (minutesInput.getText().toString().length() > 0 && !minutesInput.getText().toString().equals("."))
                    try {
                        value += Double.parseDouble(minutesInput.getText().toString()) / 60;
                    } catch (NumberFormatException e) {
                        value += 0.0;
                    }

                convert(0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Runs after all four inputs have been found, which the hh:mm:ss branch of convert needs,
        // and builds the rows for the restored unit.
        convert(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences favPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
        String oldFav_list = favPrefs.getString("fav_list_debug", null);
        String className = getClass().getSimpleName();

        // With no stored favorites the icon stays as defined in the menu resource.
        if (oldFav_list != null) {
            List<String> favList = Arrays.asList(oldFav_list.split("\n"));
            if (favList.contains(className))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Toggles this class's simple name in the newline-joined favorites list under
        // "fav_list_debug".
        if (id == R.id.action_fav) {
            SharedPreferences favPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
            String oldFav_list = favPrefs.getString("fav_list_debug", null);
            String className = getClass().getSimpleName();
            String newFav_list = null;

            if (oldFav_list != null) {
                String[] oldFav = oldFav_list.split("\n");

                if (Arrays.asList(oldFav).contains(className)) {
                    // Already in favorites
                    newFav_list = "";
                    // Keeps every other entry, each followed by a newline; the trim below removes
                    // the last one, and removing the only entry leaves an empty string.
                    for (int i = 0; i < oldFav.length; i++)
                        if (!oldFav[i].equals(className))
                            newFav_list += oldFav[i] + "\n";

                    // Remove from favorites
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Not in favorites
                    newFav_list = oldFav_list + "\n" + className;

                    // Add to favorites
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                // No list stored yet, so the list becomes just this class name.
                newFav_list = className;

                //Add to favorites
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT);
                toast.show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // Trim the list; an empty list is stored as null
            if (!newFav_list.equals(""))
                newFav_list = newFav_list.trim();
            else
                newFav_list = null;

            // Save 'newFav_list'
            SharedPreferences.Editor etFav = favPrefs.edit();
            etFav.putString("fav_list_debug", newFav_list);
            // commit writes before returning.
            etFav.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // A zero deadline means none was stored, so the ad stays visible.
        long noadUntil = getSharedPreferences("saved_data", 0).getLong("noad_until", 0);

        if (noadUntil != 0) {
            // Milliseconds left until the ad-free deadline, scaled to hours; a negative value
            // means it has passed and the ad is shown again.
            double timeLeft = noadUntil - System.currentTimeMillis();
            timeLeft = timeLeft / (60.0 * 60.0 * 1000.0);

            if (timeLeft < 0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.adView).setVisibility(View.GONE);

        } else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        super.onResume();
        // Records a view of this screen under the name "time conv" on each resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("time conv"));
    }
}
