/*
 * Lists saved calculation history entries, each rendered from HTML and selectable for copying, and
 * lets the user clear them. The history is one newline-separated string under "h_entry" in the
 * "calc_history" preferences. An interstitial ad loads at creation and reloads after each close.
 * onStop shows it on every second stop, by a counter kept under "view_count" in "saved_data", and
 * onResume drops the ad while a "noad_until" time has not passed. onStart re-reads the counter and
 * onStop writes it back incremented.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

@SuppressWarnings("deprecation")
public class HistoryViewer extends AppCompatActivity {

    InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    SharedPreferences savedDataPrefs;
    SharedPreferences historyPrefs;
    /**
     * Copy of the stored "view_count", read in onCreate and again in onStart, and saved plus one
     * in onStop; its parity decides whether the interstitial shows.
     */
    long viewCount;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_viewer);

        savedDataPrefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        viewCount = savedDataPrefs.getLong("view_count", 0);

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading the next ad as soon as one is closed, so a later stop has one
                // ready.
                loadInterstitialAd();
            }
        });

        Fabric.with(this, new Crashlytics());
        analytics = FirebaseAnalytics.getInstance(this);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ListView historyList = findViewById(R.id.listView);

        historyPrefs = getSharedPreferences("calc_history", Context.MODE_PRIVATE);
        String history = historyPrefs.getString("h_entry", null);

        // With no history stored, no adapter is set and the list stays empty.
        if (history != null) {
            final CharSequence[] entries = history.split("\n");
            historyList.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, entries) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view;
                    text.setTextIsSelectable(true);
                    return view;
                }

                // The base getView takes each row's text from getItem, so returning parsed HTML
                // here makes rows show styled text. The two-argument fromHtml exists only from
                // Android N.
                @Override
                public CharSequence getItem(int position) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        return Html.fromHtml(String.valueOf(entries[position]), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        return Html.fromHtml(String.valueOf(entries[position]));
                    }
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_clear_history) {
            clearHistory();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        SharedPreferences settings = getSharedPreferences("saved_data", 0);
        long nextNoAd= settings.getLong("noad_until", 0);

        if (nextNoAd!=0) {
            double diffInHours = ((double) nextNoAd - (double) System.currentTimeMillis()) / (1000.0 * 60.0 * 60.0);
            if (!(diffInHours < 0)) {
                // Dropping the interstitial makes onStop skip it while ads are paused.
                interstitialAd = null;
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
        }
        else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("view history"));
    }

    @Override
    protected void onStart(){
        super.onStart();
        viewCount = savedDataPrefs.getLong("view_count", 0);
    }

    @Override
    protected void onStop() {

        // The ad is shown only when the count read at start is odd: a stored 3 shows the ad and
        // saves 4, then 4 skips it and saves 5.
        if (viewCount%2==1) {
            if (interstitialAd!=null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                Bundle bundle = new Bundle();
                bundle.putString("full_text", "Ad screen history");
                analytics.logEvent("ad_event", bundle);
            }
        }

        super.onStop();

        SharedPreferences.Editor editor = this.savedDataPrefs.edit();
        editor.putLong("view_count", viewCount+1);
        editor.commit();

    }

    private void clearHistory() {
        SharedPreferences.Editor editor = historyPrefs.edit();
        // Storing null removes the key. The activity then restarts itself with the same intent, so
        // onCreate rebuilds the now empty list.
        editor.putString("h_entry", null);
        editor.commit();
        finish();
        startActivity(getIntent());
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

}
