/*
 * Shows the calculator catalogue as a two-level expandable list built from string-array resources,
 * and starts the calculator activity matching the tapped child through a parallel table of
 * activity classes. Each child tap adds one to a "usage_count" stored in the "saved_data"
 * preferences. onResume reads that count back and shows a loaded interstitial ad once it reaches
 * three, then resets it to zero. While a network is connected, onResume also offers a rating
 * dialog once ten days have passed since a stored prompt date, which is seeded from the install
 * time. Interstitials are requested only when the "noad_until" timestamp is unset or already past,
 * and a new one is requested after each close.
 */
package com.bribevan.androidapp_free;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main extends androidx.appcompat.app.AppCompatActivity {

    /**
     * ratingPrefs holds "rating_status" and "date_lastPrompt"; savedDataPrefs holds "usage_count"
     * and the "noad_until" timestamp, which onCreate reads again under the same file name.
     */
    SharedPreferences ratingPrefs, savedDataPrefs;
    private FirebaseAnalytics analytics;
    InterstitialAd interstitialAd;
    /**
     * In-memory copy of "usage_count", reloaded on every onResume and used both by the click
     * listener and by the ad check.
     */
    int usageCount;

    /**
     * Builds an empty request and starts loading; onCreate calls it once, and the close listener
     * calls it again so another ad is ready for the next show.
     */
    private void loadInterstitialAd() {
        com.google.android.gms.ads.AdRequest ad = new  com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(ad);
    }

    /**
     * Public with one View parameter, the shape a layout onClick attribute needs; the view itself
     * is not used, and the same holds for launchFav and launchSettings.
     */
    public void launchBasic(View view) {
        Intent startBasic = new Intent(this, Basic.class);
        startActivity(startBasic);
    }

    public void launchFav(View view) {
        Intent startFav = new Intent(this, Favorites.class);
        startActivity(startFav);
    }

    public void launchSettings(View view) {
        Intent startSettings = new Intent(this, TaskSettings.class);
        startActivity(startSettings);
    }

    ExpandableListView categoryListView;
    ExpandableListAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize preferences
        ratingPrefs = getSharedPreferences("rate_app", MODE_PRIVATE);
        savedDataPrefs = getSharedPreferences("saved_data", MODE_PRIVATE);
        getSharedPreferences("favorites", MODE_PRIVATE);

        // Initialize mobile ads
        com.google.android.gms.ads.MobileAds.initialize(this, getString(R.string.admob_app_id));

        // Interstitial ad init
        interstitialAd = new InterstitialAd(this);
        // The ad unit id is set before any loadAd call, because loading needs to know which unit
        // to request.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Check ad-free period
        SharedPreferences noAdPrefs = getSharedPreferences("saved_data", 0);
        long noAdUntil = noAdPrefs.getLong("noad_until", 0);
        // The remaining time is converted to hours and only its sign matters: noad_until two hours
        // ahead gives 2.0, so no ad is requested, while thirty minutes in the past gives -0.5, so
        // loading starts.
        if (noAdUntil == 0 || ((noAdUntil - System.currentTimeMillis()) / (1000.0 * 60 * 60) < 0)) {
            // Ad-free period not set or expired, load ad
            loadInterstitialAd();
            // The reload-on-close listener is attached only inside this branch, so an ad-free
            // session never requests another ad.
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                }
            });
        }

        // Initialize Crashlytics
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());

        // Start Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(this);

        // Set default preferences
        PreferenceManager.setDefaultValues(this, R.xml.task_settings, false);

        // All category items
        String [][] cat_items = {
                getResources().getStringArray(R.array.category_1_items),
                getResources().getStringArray(R.array.category_2_items),
                getResources().getStringArray(R.array.category_3_items),
                getResources().getStringArray(R.array.category_4_items),
                getResources().getStringArray(R.array.category_5_items),
                getResources().getStringArray(R.array.category_6_items),
                getResources().getStringArray(R.array.category_7_items),
                getResources().getStringArray(R.array.category_8_items),
                getResources().getStringArray(R.array.category_9_items)
        };

        // Activities that launch when items are clicked
        final Class[][] cat_activities = {
                {
                    SimpleInterest.class, CompoundInterest.class, Mortgage.class, SipPlanner.class,
                    TimeDeposit.class, RecurringDeposit.class, GrowingSip.class,
                    RetirementSaving.class, EarlyLoanPayoff.class
                },
                {
                    Fractions.class, Percentage.class, TipSplit.class, ProfitMargin.class,
                    DiscountSaving.class, VAT.class, Markup.class, PercentageChange.class,
                    PercentageDifference.class, Shopping.class
                },
                {
                    Age.class, BMI.class, IdealWeight.class, CalorieIntake.class,
                    CalorieBurnt.class, RunningPace.class
                },
                {
                    BabyDueDate.class, BabyConceptionDate.class, Ovulation.class,
                    MenstrualCycle.class, ChineseGenderPredictor.class
                },
                {
                    SquareCheck.class, Brick.class, Concrete.class, Plaster.class,
                    Tiles.class, VinylFlooring.class, WoodCft.class, AreaCalculator.class,
                    VolumeCalculator.class, LandArea.class, AreaCompass.class
                },
                {
                    DateInterval.class, DaysFromDate.class, DaysCountdown.class, TimeDuration.class,
                    TimeAddition.class
                },
                {
                    Temperature.class, Length.class, Area.class, Volume.class, Weight.class,
                    Time.class, Speed.class, Acceleration.class, Angle.class, Density.class,
                    VolumeFlow.class, Pace.class, Pressure.class, Energy.class, FuelEconomy.class
                },
                {
                    CurrencyConverter.class, HeightConverter.class, NumberConverter.class,
                    BaseConverter.class, DataRate.class, DataStorage.class,
                    AhKwh.class, KwhAh.class
                },
                {
                    EnergyConsumption.class, Mileage.class, FuelCost.class, TopSoil.class,
                    ZodiacSign.class, ChineseZodiac.class, CatAge.class, DogAge.class
                }
        };

        // Init item list view and get names from resources
        categoryListView = findViewById(R.id.expandableListView);
        // The click handler indexes cat_activities[group][child] directly, so each row of
        // cat_items and cat_activities must follow this category order, and each activity row must
        // follow its item row entry for entry; for example, group 0, child 2 starts Mortgage.
        String category[] = getResources().getStringArray(R.array.calc_categories);

        // Put names into categories and items
        List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
        // childList is kept parallel to groupList: entry i holds the child maps of category i.
        List<List<Map<String, String>>> childList = new ArrayList<List<Map<String, String>>>();
        // category.length controls the loop, so cat_items needs at least as many rows as there are
        // category names.
        for (int i = 0; i < category.length; i++) {
            Map<String, String> m = new HashMap<String, String>();
            groupList.add(m);
            // "NAME" is the key that both adapter from-arrays bind to text1, for groups and
            // children alike.
            m.put("NAME", category[i]);
            List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
            for (int j = 0; j < cat_items[i].length; j++) {
                Map<String, String> n = new HashMap<String, String>();
                itemList.add(n);
                n.put("NAME", cat_items[i][j]);
            }
            childList.add(itemList);
        }

        // Define categories
        categoryAdapter = new SimpleExpandableListAdapter(
                this,
                groupList,
                R.layout.custom_list_group,
                new String[] {"NAME"},
                new int[] {R.id.text1},
                childList,
                R.layout.custom_list_item,
                new String[] {"NAME"},
                new int[] {R.id.text1}
        ) {
            // Change text color of expanded element and background color of group elements
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // The cast requires the root view of custom_list_group, as filled by the simple
                // adapter, to be a TextView.
                TextView textView = (TextView) super.getGroupView(groupPosition, isExpanded, convertView, parent);
                // Teal text marks the open group; all other groups are reset to black, which also
                // clears the colour from a recycled view.
                if (isExpanded) {
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.teal));
                } else {
                    textView.setTextColor(Color.BLACK);
                }
                // Each group gets the darker "_d" shade of its colour; positions 5 and 8 share
                // l_background_d.
                switch (groupPosition) {
                    case 0:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.f_background_d));
                        break;
                    case 1:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.p_background_d));
                        break;
                    case 2:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.h_background_d));
                        break;
                    case 3:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.w_background_d));
                        break;
                    case 4:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.c_background_d));
                        break;
                    case 5:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.l_background_d));
                        break;
                    case 6:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.u_background_d));
                        break;
                    case 7:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.m_background_d));
                        break;
                    case 8:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.l_background_d));
                        break;
                }
                return textView;
            }

            // Change background color of child elements
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                // Children use the lighter shade that matches their group's darker header, again
                // keyed by group position; 5 and 8 share l_background.
                TextView textView = (TextView) super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                switch (groupPosition) {
                    case 0:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.f_background));
                        break;
                    case 1:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.p_background));
                        break;
                    case 2:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.h_background));
                        break;
                    case 3:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.w_background));
                        break;
                    case 4:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.c_background));
                        break;
                    case 5:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.l_background));
                        break;
                    case 6:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.u_background));
                        break;
                    case 7:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.m_background));
                        break;
                    case 8:
                        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.l_background));
                        break;
                }
                return textView;
            }
        };
        categoryListView.setAdapter(categoryAdapter);

        // Start required activity
        categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Both positions come straight from the list, for example group 7, child 0 gives
                // CurrencyConverter.
                Intent chosenCalc = new Intent(Main.this, cat_activities[groupPosition][childPosition]);
                startActivity(chosenCalc);

                // Store number of usages
                SharedPreferences.Editor dataEditor = savedDataPrefs.edit();
                // Stores the in-memory count plus one; usageCount itself is refreshed only in
                // onResume, which runs on returning here. For example, onResume reads 2, the tap
                // stores 3, and the next onResume reads 3 and can show an ad.
                dataEditor.putInt("usage_count", usageCount+1);
                // commit writes synchronously, so the value is on disk before this activity
                // resumes and reads it.
                dataEditor.commit();

                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings entry opens the same screen as launchSettings.
        if (id == R.id.action_task) {
            // Open app settings screen
            Intent settingsScreen = new Intent(Main.this, TaskSettings.class);
            startActivity(settingsScreen);
            return true;
        } else if (id == R.id.action_share) {
            // Ask for sharing platform
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_text) +
                    ": http://play.google.com/store/apps/details?id=com.bribevan.androidapp_free");
            // createChooser lets the user pick the app that receives the plain-text recommendation
            // and store link.
            startActivity(Intent.createChooser(i, getResources().getText(R.string.item_share_app)));

            Bundle bundle = new Bundle();
            bundle.putString("full_text", "Clicked share");
            // The share is logged to analytics as soon as the chooser opens, whether or not
            // anything is finally sent.
            analytics.logEvent("share_event", bundle);

            return true;
        }

        // Unhandled items fall through to the default action bar handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check usage count
        usageCount = savedDataPrefs.getInt("usage_count", 0);

        // Check network
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why the check
        // below tests for null before calling isConnected.
        NetworkInfo activenetwork = mgr.getActiveNetworkInfo();

        // Rating dialog
        if (activenetwork != null && activenetwork.isConnected()) {
            // A value of 0 means no rating yet; only the positive button stores 1, and that stops
            // all further prompts.
            Integer rating = ratingPrefs.getInt("rating_status", 0);
            Long date = ratingPrefs.getLong("date_lastPrompt", 0);
            // A date of 0 means no prompt date was ever stored: it is seeded with the package's
            // first install time, so the first wait counts from install, or with the current time
            // if the lookup throws.
            if (date == 0) {
                SharedPreferences.Editor editor = ratingPrefs.edit();
                editor.putInt("rating_status", 0);

                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.bribevan.androidapp_free", 0);
                    date = packageInfo.firstInstallTime;
                } catch (Exception e) {
                    date = System.currentTimeMillis();
                }
                editor.putLong("date_lastPrompt", date);
                editor.commit();
            }

            if (rating == 0) {
                // 1000 × 60 × 60 × 24 × 10 = 864,000,000 ms, which is ten days. With the date
                // seeded at install on day 0, every resume from day 10 onward shows the dialog
                // while rating_status stays 0.
                if (System.currentTimeMillis() > (date > 0 ? date : System.currentTimeMillis()) + (1000L * 60L * 60L * 24L * 10L)) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(R.string.rd_title);
                    builder.setMessage(R.string.rd_message);
                    builder.setIcon(R.mipmap.ic_launcher);
                    // Stores 1 before opening the store page, so the dialog is never shown again
                    // even if the page fails to open.
                    builder.setPositiveButton(R.string.rd_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = ratingPrefs.edit();
                            editor.putInt("rating_status", 1);
                            editor.commit();
                            Main.this.openRatingPage();
                        }
                    });
                    // This button keeps the status at 0 but moves the prompt date to now, which
                    // restarts the ten-day wait.
                    builder.setNegativeButton(R.string.rd_neutral, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = ratingPrefs.edit();
                            editor.putInt("rating_status", 0);
                            editor.putLong("date_lastPrompt", System.currentTimeMillis());
                            editor.commit();
                        }
                    });
                    builder.show();

                    // Decrement usage count
                    --usageCount;

                    Bundle bundle = new Bundle();
                    bundle.putString("full_text", "Rate dialog");
                    analytics.logEvent("act_event", bundle);
                }
            }
        }

        // Display interstitial ad
        if (usageCount >= 3 && interstitialAd != null) {
            // If no ad has loaded yet, the count is kept, so the ad is shown on a later resume
            // once loading finishes.
            if (interstitialAd.isLoaded()) {
                // Show ad
                interstitialAd.show();

                Bundle bundle = new Bundle();
                bundle.putString("full_text", "Ad screen");
                analytics.logEvent("ad_event", bundle);

                // Reset counter
                usageCount = 0;
                // The stored count is reset along with the field, so the next three taps count up
                // from zero.
                SharedPreferences.Editor dataEditor = savedDataPrefs.edit();
                dataEditor.putInt("usage_count", 0);
                dataEditor.commit();
            }
        }
    }

    /**
     * Called from the rating dialog's positive button; it logs the click before leaving the app.
     */
    public void openRatingPage() {
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "Clicked rate");
        analytics.logEvent("rate_event", bundle);

        final String rating_appPackageName = "com.bribevan.androidapp_free";
        // The market: scheme opens the Play Store app. If no app handles it, startActivity throws
        // ActivityNotFoundException and the listing's web page is opened instead.
        Uri uri = Uri.parse("market://details?id=" + rating_appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + rating_appPackageName)));
        }
    }
}
