/*
 * Keeps app-wide state for the activities: one lazily created analytics tracker and the saved
 * language code. loadLanguage reads the "locale_lang" preference into the language field, and
 * setLanguage rewrites the base context's resource configuration to that language. onCreate
 * applies the field only when it is already set.
 */
package com.bribevan.androidapp_free;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

public class AnalyticsApplication extends Application {

    private String language;

    //Use a tracker to track screen views
    private Tracker tracker;
    /**
     * Synchronized so concurrent first calls create only one tracker; later calls return the same
     * instance.
     */
    public synchronized Tracker getTracker(){
        if (tracker == null){
            //initialize the tracker
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            //use the local tracking ID in res/xml/global_tracker
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    //Localization
    public void setLanguage(String lang){
        Configuration baseConfig = this.getBaseContext().getResources().getConfiguration();
        // Edits a copy of the current configuration, not the one the resources hold.
        Configuration configuration = new Configuration(baseConfig);
        // A match with the device language keeps the full default locale. For example, default
        // en_GB with "en" stays en_GB rather than becoming plain "en".
        if (Locale.getDefault().getLanguage().equals(lang))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                configuration.setLocale(Locale.getDefault());
            else
                configuration.locale = Locale.getDefault();
        else {
            Locale locale = new Locale(lang);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                configuration.setLocale(locale);
            else
                configuration.locale = locale;
        }
        this.getBaseContext().getResources().updateConfiguration(configuration, this.getBaseContext().getResources().getDisplayMetrics());
    }

    //Load locale settings from shared preference
    public String loadLanguage(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when nothing was saved, and callers then skip setLanguage.
        language = sharedPreferences.getString("locale_lang", null);
        return language;
    }

    //Apply the loaded language, if any
    @Override
    public void onCreate(){
        super.onCreate();
        if (language != null)
            setLanguage(language);
    }

}
