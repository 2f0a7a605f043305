/*
 * Shows the absolute percentage difference between two numbers, which is their gap divided by
 * their mean, refreshed on each edit. The two input watchers parse their fields into firstValue
 * and secondValue, falling back to 15 and 25 when a field is empty or just '.'. They then call
 * recalculate, which rounds to two decimals and formats with the NumberFormatter picked from the
 * "format" preference. The favourites toggle and the ad-free banner check use the same stored keys
 * as the other calculators.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PercentageDifference extends AppCompatActivity
{
    EditText firstValueField;
    EditText secondValueField;
    TextView resultView;
    /**
     * The defaults give the initial 50%: a gap of 10 over a mean of 20.
     */
    double firstValue  = 15.0d;
    double secondValue = 25.0d;
    String resultText;
    /**
     * Chosen in onCreate from the "format" preference, as in the other calculators.
     */
    NumberFormatter formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String numberFormat = sharedPref.getString("format", "0");
        switch (numberFormat)
        {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }
        setContentView(R.layout.activity_percentage_difference);
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://calc-site.example/percentage-difference.php").build();
        adView.loadAd(adRequest);
        Fabric.with(this, new Crashlytics());
        firstValueField  = this.findViewById(R.id.editText);
        secondValueField = this.findViewById(R.id.editText2);
        resultView       = this.findViewById(R.id.textView3);
        // Initial text matching the defaults 15 and 25, set before the watchers exist.
        resultView.setText(getString(R.string.item_percentage_difference) + ": 50%");
        firstValueField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Resets to 15 first, so an empty or '.' field computes with the default rather
                // than the last typed number.
                firstValue = 15.0d;
                if (s.toString().length() > 0 && ! s.toString().equals(".")) {
                    firstValue = Double.parseDouble(firstValueField.getText().toString());
                }
                recalculate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        } );
        secondValueField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Same fallback for the second field, with 25 as the default.
                secondValue = 25.0d;
                if (s.toString().length() > 0 && ! s.toString().equals(".")) {
                    secondValue = Double.parseDouble(secondValueField.getText().toString());
                }
                recalculate();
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
        SharedPreferences sharedPref = getSharedPreferences("favorites",Context.MODE_PRIVATE);
        // A filled star means this class's simple name is in the shared newline-separated
        // favourites list.
        String currentFavList = sharedPref.getString("fav_list_debug",null);
        String calName = PercentageDifference.class.getSimpleName();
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

        if (id == R.id.action_fav)
        {
            SharedPreferences sharedPref = getSharedPreferences("favorites",Context.MODE_PRIVATE);
            String currentFavList = sharedPref.getString("fav_list_debug",null);
            String calName = PercentageDifference.class.getSimpleName();
            String newFavList = "";
            if (currentFavList != null)
            {
                String[] favorites = currentFavList.split("\n");
                List<String> l = Arrays.asList(favorites);
                if (l.contains(calName))
                {
                    // Keeps every other entry with a trailing newline, which the trim below
                    // removes.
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
                newFavList = calName;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An emptied list is stored as null, removing the key.
            if (! newFavList.equals("")) newFavList = newFavList.trim();
            else                         newFavList = null;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", newFavList);
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        SharedPreferences sharedPref = getSharedPreferences("saved_data",Context.MODE_PRIVATE);
        // A zero timestamp means no ad-free period was stored, so the banner shows.
        long noAdUntil = sharedPref.getLong("noad_until",0);
        // Keep the banner hidden until the ad-free period has run out
        if (noAdUntil != 0) {
            long currentTime = (new Date()).getTime();
            // Only the sign matters; a negative hour count means the period is over.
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
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("percent diff"));
    }

    public void recalculate()
    {
        // Equal inputs leave the part after the label empty. This also covers both being 0, where
        // the mean would be 0.
        if (firstValue == secondValue)
        {
            resultText = "";
        }
        else
        {
            // For 15 and 25: |(15-25)/20|*100 = 50. Math.abs makes the order of the two inputs
            // irrelevant.
            double absolutePercentageDifference = Math.abs(((firstValue - secondValue) / ((firstValue + secondValue) / 2.0)) * 100.0);
            // Rounded to two decimals before formatting, so 33.3333 becomes 33.33.
            resultText = formatter.format(Math.round(absolutePercentageDifference * 100.0) / 100.0) + "%";
        }
        // The label is always shown; only the part after the colon can be empty.
        resultView.setText(getString(R.string.item_percentage_difference) + ": " + resultText);
    }
}
