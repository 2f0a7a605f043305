/*
 * Solves result = percent × value / 100 for whichever of the three fields the user picks, leaving
 * the other two editable. The three checkboxes act as one exclusive choice. Checking one sets mode
 * (1 percent, 2 value, 3 result), clears the other two boxes, greys out and locks the solved
 * field, and calls recalculate. Each field's text watcher parses its number into the shared double
 * fields and calls recalculate. A watcher does nothing while its own field is the solved one, so
 * the number recalculate writes back never feeds into itself. The options menu toggles this screen
 * in a shared favourites list, and onResume hides the banner during a stored ad-free period.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Percentage extends AppCompatActivity
{
    EditText percentField;
    EditText valueField;
    EditText resultField;
    CheckBox findPercentCheck;
    CheckBox findValueCheck;
    CheckBox findResultCheck;
    /**
     * Names the solved field: 1 percent, 2 value, 3 result. It starts at 3, which is why onCreate
     * locks and greys the result field without any checkbox being touched.
     */
    byte mode = 3;
    /**
     * The starting operands agree with each other: 10% of 200 is 20.
     */
    double percent = 10.0d;
    double value = 200.0d;
    double result = 20.0d;

    /**
     * Whole numbers print without a decimal part and others go through Double.toString, so 20.0
     * gives "20" and 12.5 gives "12.5". The round trip through long detects a whole value; numbers
     * beyond the long range fail that test and take the %s path.
     */
    public static String formatNumber(double n)
    {
        if ((double)(long)n == n) return String.format("%d", (long)n);
        else                        return String.format("%s", n);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Picks a NumberFormatter locale from the "format" preference, default "0": no-argument
        // constructor for "0", en-IN for "1", US for "2". Any other value builds none.
        String numberFormat = sharedPref.getString("format", "0");
        switch (numberFormat)
        {
            case "0":
                new NumberFormatter();
                break;
            case "1":
                new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                new NumberFormatter(Locale.US);
                break;
        }

        setContentView(R.layout.activity_percentage);
        Fabric.with(this, new Crashlytics());
        AdView adView = this.findViewById(R.id.adView);
        // The banner is requested once here; onResume only decides whether it is visible.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://calc-site.example/percentage.php").build();
        adView.loadAd(adRequest);
        percentField     = this.findViewById(R.id.editText);
        valueField       = this.findViewById(R.id.editText2);
        resultField      = this.findViewById(R.id.editText3);
        // Result is the solved field at start (mode 3), so it gets the same locked, grey state the
        // checkbox handlers give a solved field.
        resultField.setFocusable(false);
        resultField.setTextColor(Color.GRAY);
        findPercentCheck = this.findViewById(R.id.checkBox );
        findValueCheck   = this.findViewById(R.id.checkBox2);
        findResultCheck  = this.findViewById(R.id.checkBox3);
        // Checking a box unchecks the other two. Their listeners then fire with isChecked false
        // and do nothing, so only the checked box's branch runs. mode is set before recalculate so
        // that the watcher on the field being written sees its own mode and returns.
        findPercentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    mode = 1;
                    findPercentCheck.setText(getString(R.string.txt_find));
                    findValueCheck.setText("");
                    findResultCheck.setText("");
                    findValueCheck.setChecked(false);
                    findResultCheck.setChecked(false);
                    // setFocusable(false) locks the solved field. setFocusableInTouchMode(true)
                    // also makes a view focusable, which re-enables the field that was locked
                    // before.
                    percentField.setFocusable(false);
                    valueField.setFocusableInTouchMode(true);
                    resultField.setFocusableInTouchMode(true);
                    // Recalculates before recolouring, so the newly locked field already shows the
                    // computed percent when it turns grey.
                    recalculate();
                    percentField.setTextColor(Color.GRAY);
                    valueField.setTextColor(Color.BLACK);
                    resultField.setTextColor(Color.BLACK);
                }
            }
        });
        // Same pattern as the percent box, with value as the solved field (mode 2).
        findValueCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    mode = 2;
                    findValueCheck.setText(getString(R.string.txt_find));
                    findResultCheck.setText("");
                    findPercentCheck.setText("");
                    findPercentCheck.setChecked(false);
                    findResultCheck.setChecked(false);
                    valueField.setFocusable(false);
                    percentField.setFocusableInTouchMode(true);
                    resultField.setFocusableInTouchMode(true);
                    recalculate();
                    valueField.setTextColor(Color.GRAY);
                    percentField.setTextColor(Color.BLACK);
                    resultField.setTextColor(Color.BLACK);
                }
            }
        });
        // Same pattern again, restoring the starting state where result is solved (mode 3).
        findResultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    mode = 3;
                    findResultCheck.setText(getString(R.string.txt_find));
                    findValueCheck.setText("");
                    findPercentCheck.setText("");
                    findValueCheck.setChecked(false);
                    findPercentCheck.setChecked(false);
                    resultField.setFocusable(false);
                    valueField.setFocusableInTouchMode(true);
                    percentField.setFocusableInTouchMode(true);
                    recalculate();
                    resultField.setTextColor(Color.GRAY);
                    valueField.setTextColor(Color.BLACK);
                    percentField.setTextColor(Color.BLACK);
                }
            }
        });
        percentField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Skipped in mode 1, where this field receives recalculate's output with its '%'
                // already attached.
                if(mode != 1)
                {
                    String str = percentField.getText().toString();
                    // Strips the '%' this watcher appends. For example, typing 5 before the sign
                    // of "15%" gives "155%", which parses as 155.
                    str = str.replace("%", "");
                    // An empty field or a lone '.' leaves percent at 10 and clears the text
                    // instead of parsing.
                    percent = 10.0d;
                    // Detach while rewriting the text so the change doesn't retrigger this watcher
                    percentField.removeTextChangedListener(this);
                    if (str.length() > 0 && ! str.equals(".")) {
                        percent = Double.parseDouble(str);
                        str += "%";
                        percentField.setText(str);
                        // Puts the cursor just before the appended '%' (selection 2 for "15%"), so
                        // further digits extend the number rather than following the sign.
                        percentField.setSelection(str.length() - 1);
                    }
                    else {
                        percentField.setText("");
                    }
                    percentField.addTextChangedListener(this);
                    recalculate();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        } );
        valueField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Ignored in mode 2, where recalculate writes this field.
                if(mode != 2)
                {
                    // An empty field or a lone '.' computes with 100 without touching the text.
                    value = 100.0d;
                    if (s.toString().length() > 0 && ! s.toString().equals(".")) {
                        value = Double.parseDouble(valueField.getText().toString());
                    }
                    recalculate();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        } );
        resultField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Ignored in mode 3; an empty field or '.' computes with 10.
                if(mode != 3)
                {
                    result = 10.0d;
                    if (s.toString().length() > 0 && ! s.toString().equals(".")) {
                        result = Double.parseDouble(resultField.getText().toString());
                    }
                    recalculate();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        } );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Favourites are simple class names joined by newlines under "fav_list_debug". A filled
        // star means this screen is listed; with no stored list, the icon from the menu resource
        // stays.
        SharedPreferences sharedPref = getSharedPreferences("favorites",Context.MODE_PRIVATE);
        String currentFavList = sharedPref.getString("fav_list_debug",null);
        String calName = Percentage.class.getSimpleName();
        if (currentFavList != null)
        {
            String[] favorites = currentFavList.split("\n");
            List<String> l = Arrays.asList(favorites);
            if (l.contains(calName)) menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else                     menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Toggles this screen in the favourites list, shows a toast and swaps the star to match
        // the new state.
        if (id == R.id.action_fav)
        {
            SharedPreferences sharedPref = getSharedPreferences("favorites",Context.MODE_PRIVATE);
            String currentFavList = sharedPref.getString("fav_list_debug",null);
            String calName = Percentage.class.getSimpleName();
            String newFavList = "";
            if (currentFavList != null)
            {
                String[] favorites = currentFavList.split("\n");
                List<String> l = Arrays.asList(favorites);
                if (l.contains(calName))
                {
                    // Rebuilds the list without this screen, with a newline after each kept entry;
                    // the trim below drops the last newline, so "A\nPercentage\nB" becomes "A\nB".
                    for (int i = 0; i < favorites.length; i++)
                    {
                        if (! favorites[i].equals(calName)) newFavList += favorites[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                }
                else
                {
                    newFavList = currentFavList + "\n" + calName;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }
            else
            {
                // No list stored yet, so this name alone becomes the list.
                newFavList = calName;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An emptied list is stored as null, which SharedPreferences treats as removing the
            // key. The next read then sees null and starts a fresh list.
            if (! newFavList.equals("")) newFavList = newFavList.trim();
            else                         newFavList = null;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", newFavList);
            // commit writes synchronously, so the updated list is stored before this handler
            // returns.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        SharedPreferences sharedPref = getSharedPreferences("saved_data",Context.MODE_PRIVATE);
        // noad_until is compared with Date.getTime, so it is a millisecond timestamp; 0 means none
        // was stored and the banner shows.
        long noAdUntil = sharedPref.getLong("noad_until",0);
        // Keep the banner hidden until the ad-free period has run out
        if (noAdUntil != 0) {
            long currentTime = (new Date()).getTime();
            // Only the sign matters. The millisecond gap is divided by 3,600,000 to get hours; a
            // past end time gives a negative value and shows the banner, while the exact end
            // moment still hides it.
            double diffHours = (double)(noAdUntil - currentTime)/(double)(1000 * 60 * 60);
            if (diffHours < 0.0)
            {
                AdView adView = this.findViewById(R.id.adView);
                adView.setVisibility(View.VISIBLE);
            }
            else
            {
                AdView adView = this.findViewById(R.id.adView);
                adView.setVisibility(View.GONE);
            }
        } else {
            AdView adView = this.findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
        }
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("percent"));
    }

    public void recalculate()
    {
        // Solves for the field named by mode from the other two stored doubles and rounds to two
        // decimals with Math.round(x*100)/100. The text it writes goes to the solved field, whose
        // watcher ignores it because of the mode check.
        switch (mode)
        {
            case 1:
            {
                // For result 20 and value 200: 20/200*100*100 = 1000, which rounds and divides to
                // 10 and shows as "10%". A value of 0 makes the quotient infinite or NaN, which
                // Math.round turns into Long.MAX_VALUE or 0.
                percent = Math.round((result / value) * 100.0 * 100.0) / 100.0;
                percentField.setText(formatNumber(percent) + "%");
                break;
            }
            case 2:
            {
                // For result 20 and percent 10: 20*100/10*100 = 20000, giving 200.
                value = Math.round((result * 100.0) / percent * 100.0) / 100.0;
                valueField.setText(formatNumber(value));
                break;
            }
            case 3:
            {
                // For 10% of 200: 0.1*200*100 = 2000, giving 20.
                result = Math.round((percent / 100.0) * value * 100.0) / 100.0;
                resultField.setText(formatNumber(result));
                break;
            }
            default:
        }
    }
}
