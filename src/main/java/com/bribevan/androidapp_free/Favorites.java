/*
 * Shows the calculators the user has starred and opens the chosen one. The starred list comes from
 * the "favorites" preferences under "fav_list_debug", as newline-separated class simple names that
 * calculator screens such as Fractions add and remove. onCreate sets up crash reporting and an
 * interstitial ad, unless a "noad_until" time in "saved_data" is still ahead. onResume rebuilds
 * the list on every return to the screen, so changes made elsewhere appear. Each tap raises
 * "usage_count"; once it reaches 3, a later onResume with a loaded ad shows the ad and resets the
 * count to 0.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Favorites extends AppCompatActivity {

    ListView favoriteList;
    SharedPreferences favoritesPrefs;
    TextView actionText;
    InterstitialAd interstitialAd;
    SharedPreferences savedDataPrefs;
    /**
     * Copy of "usage_count" read in onResume; the item click listener writes this value plus one,
     * so it relies on onResume having run first.
     */
    int usageCount;

    /**
     * Requests a new interstitial. It is called once in onCreate and again after each close, so a
     * new ad is loading for the next time the threshold is met.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Takes a View so it matches a click handler's signature; the view itself is not used.
     * launchMain and launchSettings follow the same pattern.
     */
    public void launchBasic(View v)
    {
        Intent basicIntent = new Intent(Favorites.this, Basic.class);
        startActivity(basicIntent);
    }

    public void launchMain(View v)
    {
        Intent mainIntent = new Intent(Favorites.this, Main.class);
        startActivity(mainIntent);
    }

    public void launchSettings(View v)
    {
        Intent settingsIntent = new Intent(Favorites.this, TaskSettings.class);
        startActivity(settingsIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        Fabric.with(this, new Crashlytics());

        // "saved_data" holds both the usage counter and the "noad_until" timestamp read below.
        savedDataPrefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Ads stay off while the stored "no ad" time has not yet passed
        boolean adsBlocked = false;
        long adBlockDate = getSharedPreferences("saved_data", Context.MODE_PRIVATE).getLong("noad_until", 0);
        if(adBlockDate != 0)
        {
            // Example: with noad_until set 1,800,000 ms ahead, diff is 1,800,000 and hours is 0.5,
            // so ads stay blocked. Once that moment passes, diff turns negative and ads load
            // again. A stored 0 means the value was never set.
            long diff = adBlockDate - System.currentTimeMillis();
            double hours = (diff / (1000.0 * 60 * 60));
            if(hours >= 0.0)
                adsBlocked = true;
        }

        // When blocked, no ad is loaded and no listener is set, so isLoaded stays false and
        // onResume skips the interstitial.
        if(!adsBlocked) {
            loadAd();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAd();
                }

            });
        }
        favoriteList = findViewById(R.id.listView);
        actionText = findViewById(R.id.txt_action);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        usageCount = savedDataPrefs.getInt("usage_count", 0);
        // The count is reset only when an ad is actually shown. If none is loaded yet, the count
        // keeps growing and the ad appears on a later resume.
        if (usageCount >= 3) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Ad screen"));
                usageCount = 0;
                SharedPreferences.Editor savedDataEditor = savedDataPrefs.edit();
                savedDataEditor.putInt("usage_count", 0);
                // commit writes synchronously, so the reset is on disk before the list is built.
                savedDataEditor.commit();
            }
        }

        // Keys must equal the activity class simple names: they are what the star menus store and
        // what Class.forName loads on a tap. Renaming a key drops the stored favorite and breaks
        // its launch. Values are the labels shown in the list.
        final Map<String, String> calculatorMap = new HashMap<String, String>();
        calculatorMap.put("SimpleInterest", getString(R.string.item_simple_interest));
        calculatorMap.put("CompoundInterest", getString(R.string.item_compound_interest));
        calculatorMap.put("Mortgage", getString(R.string.item_loan_payment));
        calculatorMap.put("SipPlanner", getString(R.string.item_sip_planner));
        calculatorMap.put("TimeDeposit", getString(R.string.item_time_deposit));
        calculatorMap.put("RecurringDeposit", getString(R.string.item_recurring_deposit));
        calculatorMap.put("GrowingSip", getString(R.string.item_sip_return));
        calculatorMap.put("RetirementSaving", getString(R.string.item_retirement_saving));
        calculatorMap.put("EarlyLoanPayoff", getString(R.string.item_early_loan_repayment));
        calculatorMap.put("Fractions", getString(R.string.item_fraction));
        calculatorMap.put("Percentage", getString(R.string.item_percentage));
        calculatorMap.put("TipSplit", getString(R.string.item_tip_split));
        calculatorMap.put("ProfitMargin", getString(R.string.item_profit_margin));
        calculatorMap.put("DiscountSaving", getString(R.string.item_discount_saving));
        calculatorMap.put("VAT", getString(R.string.item_vat));
        calculatorMap.put("Markup", getString(R.string.item_markup));
        calculatorMap.put("PercentageChange", getString(R.string.item_percentage_change));
        calculatorMap.put("PercentageDifference", getString(R.string.item_percentage_difference));
        calculatorMap.put("Shopping", getString(R.string.item_shopping));
        calculatorMap.put("Age", getString(R.string.item_age));
        calculatorMap.put("BMI", getString(R.string.item_bmi));
        calculatorMap.put("IdealWeight", getString(R.string.item_ideal_weight));
        calculatorMap.put("CalorieIntake", getString(R.string.item_calorie_intake));
        calculatorMap.put("CalorieBurnt", getString(R.string.item_calories_burnt));
        calculatorMap.put("RunningPace", getString(R.string.item_running_pace));
        calculatorMap.put("BabyDueDate", getString(R.string.item_due_date));
        calculatorMap.put("BabyConceptionDate", getString(R.string.item_conception_date));
        calculatorMap.put("Ovulation", getString(R.string.item_ovulation_calendar));
        calculatorMap.put("MenstrualCycle", getString(R.string.item_period_calendar));
        calculatorMap.put("ChineseGenderPredictor", getString(R.string.item_gender_predictor));
        calculatorMap.put("SquareCheck", getString(R.string.item_right_triangle));
        calculatorMap.put("Brick", getString(R.string.item_brick));
        calculatorMap.put("Concrete", getString(R.string.item_concrete));
        calculatorMap.put("Plaster", getString(R.string.item_plaster));
        calculatorMap.put("Tiles", getString(R.string.item_tiles));
        calculatorMap.put("VinylFlooring", getString(R.string.item_flooring));
        calculatorMap.put("WoodCft", getString(R.string.item_wood_cft));
        calculatorMap.put("AreaCalculator", getString(R.string.item_area_calculator));
        calculatorMap.put("VolumeCalculator", getString(R.string.item_volume_calculator));
        calculatorMap.put("LandArea", getString(R.string.item_land_area));
        calculatorMap.put("AreaCompass", getString(R.string.item_land_area_compass));
        calculatorMap.put("DateInterval", getString(R.string.item_date_interval));
        calculatorMap.put("DaysFromDate", getString(R.string.item_date_add));
        calculatorMap.put("DaysCountdown", getString(R.string.item_countdown));
        calculatorMap.put("TimeDuration", getString(R.string.item_time_duration));
        calculatorMap.put("TimeAddition", getString(R.string.item_time_addition));
        calculatorMap.put("Temperature", getString(R.string.item_temperature));
        calculatorMap.put("Length", getString(R.string.item_length));
        calculatorMap.put("Area", getString(R.string.item_area));
        calculatorMap.put("Volume", getString(R.string.item_volume));
        calculatorMap.put("Weight", getString(R.string.item_weight));
        calculatorMap.put("Time", getString(R.string.item_time));
        calculatorMap.put("Speed", getString(R.string.item_speed));
        calculatorMap.put("Acceleration", getString(R.string.item_acceleration));
        calculatorMap.put("Angle", getString(R.string.item_angle));
        calculatorMap.put("Density", getString(R.string.item_density));
        calculatorMap.put("VolumeFlow", getString(R.string.item_flow));
        calculatorMap.put("Pace", getString(R.string.item_pace));
        calculatorMap.put("Pressure", getString(R.string.item_pressure));
        calculatorMap.put("Energy", getString(R.string.item_energy));
        calculatorMap.put("FuelEconomy", getString(R.string.item_fuel_economy));
        calculatorMap.put("CurrencyConverter", getString(R.string.item_currency_converter));
        calculatorMap.put("HeightConverter", getString(R.string.item_height));
        calculatorMap.put("NumberConverter", getString(R.string.item_number));
        calculatorMap.put("BaseConverter", getString(R.string.item_base));
        calculatorMap.put("DataRate", getString(R.string.item_data_rate));
        calculatorMap.put("DataStorage", getString(R.string.item_data_storage));
        calculatorMap.put("AhKwh", getString(R.string.item_ah_kwh));
        calculatorMap.put("KwhAh", getString(R.string.item_kwh_ah));
        calculatorMap.put("EnergyConsumption", getString(R.string.item_energy_consumption));
        calculatorMap.put("Mileage", getString(R.string.item_fuel_mileage));
        calculatorMap.put("FuelCost", getString(R.string.item_fuel_cost));
        calculatorMap.put("TopSoil", getString(R.string.item_topsoil));
        calculatorMap.put("ZodiacSign", getString(R.string.item_zodiac));
        calculatorMap.put("ChineseZodiac", getString(R.string.item_chinese_zodiac));
        calculatorMap.put("CatAge", getString(R.string.item_cat_age));
        calculatorMap.put("DogAge", getString(R.string.item_dog_age));

        favoritesPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
        // Null means nothing was ever starred or the last favorite was removed; Fractions stores
        // null when its removal empties the list.
        String tempFavs = favoritesPrefs.getString("fav_list_debug", null);
        if(tempFavs == null)
        {
            // Empty state: shows a hint and hides the list.
            actionText.setText(getString(R.string.txt_fav));
            favoriteList.setVisibility(View.INVISIBLE);
        }
        else
        {
            actionText.setText(getString(R.string.item_select_calculator));
            favoriteList.setVisibility(View.VISIBLE);
            // A key missing from calculatorMap, e.g. of a renamed calculator, is left out, so
            // every row has a label.
            String[] favArr = tempFavs.split("\n");
            // Compacts favArr in place, keeping only known keys. Example: "Fractions\nOld\nBMI"
            // gives known = 2 and the array ["Fractions", "BMI"] after copyOf.
            int known = 0;
            for(int i = 0; i < favArr.length; i++) {
                if(calculatorMap.containsKey(favArr[i])) {
                    favArr[known++] = favArr[i];
                }
            }
            favArr = Arrays.copyOf(favArr, known);
            // Two parallel arrays indexed by row position: labels to display and class names to
            // launch.
            final String[] presentedFavNames = new String[favArr.length];
            final String[] actualNames = new String[favArr.length];
            for(int i = 0; i < favArr.length; i++) {
                presentedFavNames[i] = calculatorMap.get(favArr[i]);
                actualNames[i] = favArr[i];
            }
            // The adapter reads the labels by position; the click listener uses the same position
            // in actualNames.
            ArrayAdapter<CharSequence> favAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, presentedFavNames){
                @Override
                public CharSequence getItem(int position) {
                    return presentedFavNames[position];
                }
            };
            favoriteList.setAdapter(favAdapter);
            favoriteList.setClickable(true);
            // onResume replaces the adapter and listener each time, so both always match the
            // latest stored list.
            favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The class is loaded as this package plus the stored key. If it cannot be
                        // found, the stack trace is printed, nothing starts and the count is not
                        // raised.
                        Intent intent = new Intent(Favorites.this, Class.forName("com.bribevan.androidapp_free." + actualNames[position]));
                        startActivity(intent);

                        SharedPreferences.Editor savedDataEditor = savedDataPrefs.edit();
                        // Written from the value read in onResume. Coming back to this screen
                        // reads it again, so successive taps add up: 0, 1, 2, then 3 triggers the
                        // ad.
                        savedDataEditor.putInt("usage_count", usageCount + 1);
                        savedDataEditor.commit();

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Logs a view of this screen on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("favorite"));
    }
}
