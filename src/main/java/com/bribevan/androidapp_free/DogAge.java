/*
 * Converts a dog's age in years, typed into a single field, into a human-equivalent age and shows
 * it as colored HTML text that updates on every edit. The text watcher parses the field into
 * ageValue and then calls showDogAge. showDogAge reads that shared field instead of taking a
 * parameter, so ageValue must be set before each call. The options menu toggles this screen in the
 * newline-separated favorites list, and onResume shows or hides the ad from a stored ad-free
 * deadline.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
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
import java.util.Locale;

public class DogAge extends AppCompatActivity {

    TextView resultView;
    EditText ageInput;
    /**
     * Last parsed age in years; 0 stands for empty or unparseable input and lands in the error
     * branch of showDogAge.
     */
    long ageValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        switch (prefs.getString("format", "0")) {
            case "0":
                NumberFormatter numberFormatter = new NumberFormatter();
                break;
            case "1":
                NumberFormatter indiaFormat = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                NumberFormatter americaFormat = new NumberFormatter(Locale.US);
        }
        setContentView(R.layout.activity_dog_age);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/dog-age.php");
        mAdView.loadAd(adRequest.build());
        Fabric.with(this, new Crashlytics());

        ageInput = findViewById(R.id.editText6);

        // Recomputes after every change, so the result follows the field as the user types, with
        // no button needed.
        ageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // parseLong rejects empty text, decimals such as "2.5" and values beyond the
                    // long range. Each of these becomes 0 and shows the range error.
                    ageValue = Long.parseLong((ageInput.getText().toString()));
                } catch (NumberFormatException err) {
                    ageValue = 0;
                }
                showDogAge();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first menu item's star is filled if this class's simple name appears in the stored
        // newline-separated list and outlined if it does not. With no list stored, the icon is
        // left as inflated.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences pref =
                getSharedPreferences("favorites", MODE_PRIVATE);
        String thekey = "fav_list_debug";
        String thelist = pref.getString(thekey, null);
        String thisActivityName = DogAge.class.getSimpleName();
        if (thelist != null) {
            String[] items = thelist.split("\n");
            List<String> favList = Arrays.asList(items);
            if (favList.contains(thisActivityName)) {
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

        // Toggles this class's simple name in the stored list: it is removed if present, appended
        // after a newline if absent, or starts a new list if none exists. An emptied list is
        // stored as null, which removes the key, and commit writes synchronously.
        if (id == R.id.action_fav) {
            SharedPreferences pref =
                    getSharedPreferences("favorites", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            String thekey = "fav_list_debug";
            String thelist = pref.getString(thekey, null);
            String thisActivityName = DogAge.class.getSimpleName();
            String newlist = "";
            if (thelist != null) {
                String[] items = thelist.split("\n");
                List<String> favList = Arrays.asList(items);
                if (favList.contains(thisActivityName)) {
                    //Remove from favorite list.
                    for (int i = 0; i < items.length; i++) {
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
            if(!newlist.equals("")) {
                newlist = newlist.trim();
            } else {
                newlist = null;
            }
            editor.putString(thekey, newlist);
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Hide the ad while the ad-free period is still running.
    @Override
    public void onResume() {
        long noadto = getSharedPreferences("saved_data", 0).getLong("noad_until", 0);
        if (noadto != 0) {
            // Only the sign of the hour count matters: a past deadline gives a negative value and
            // the ad shows again.
            if ((((double) (noadto - System.currentTimeMillis())) / 3600000) < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("dog age"));
    }

    /**
     * Maps ageValue to human years, counting 12 per year for the first two years and then 4 per
     * year on top of 24. Ages outside 1 to 18 produce a red message naming that range instead.
     */
    public void showDogAge() {
        resultView = findViewById(R.id.textView2);
        String OUTPUT = "";
        if (ageValue > 0 && ageValue <= 18) {
            long humanAge;
            if (ageValue < 3) {
                humanAge = ageValue * 12;
            } else {
                // Continues from 24 at age 2, so age 3 gives 28 and age 18 gives 24 + 16 * 4 = 88.
                humanAge = (24 + (ageValue - 2) * 4);
            }
            OUTPUT += "<font color=#00897b>" + getString(R.string.txt_out_dog_age) + ": </font>";
            OUTPUT += Long.toString(humanAge);
        } else {
            OUTPUT += "<font color=#e53935>";
            // The range bounds are written here rather than in the string resource, so they must
            // be kept in step with the check above.
            OUTPUT += getString(R.string.txt_error_dogcat) + " 1 and 18!";
            OUTPUT += "</font>";
        }
        // The fromHtml overload that takes flags exists from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            resultView.setText(Html.fromHtml(OUTPUT, Html.FROM_HTML_MODE_LEGACY));
        } else {
            resultView.setText(Html.fromHtml(OUTPUT));
        }
    }

}
