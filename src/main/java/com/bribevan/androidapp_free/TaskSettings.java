/*
 * Provides the settings screen: the activity only hosts SettingsFragment, which builds the
 * preference list from task_settings and wires each entry to its action. The fragment reads two
 * values from the "saved_data" store: the decimal-place choice under "dpv" and the ad-free
 * deadline under "noad_until". It writes the deadline when a rewarded video pays out. Changing the
 * decimal places, theme, format or calculator mode finishes this screen and starts the app again
 * in a fresh task, so every screen is rebuilt with the new value. The change listener and the
 * rewarded ad follow the fragment's resume, pause and destroy calls.
 */
package com.bribevan.androidapp_free;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class TaskSettings extends AppCompatActivity {

    /**
     * Click handlers that take the clicked view; each starts the named screen on top of this one
     * without finishing it.
     */
    public void launchMain(View view) {Intent intent = new Intent(this, Main.class); startActivity(intent);}
    public void launchBasic(View view) {Intent intent = new Intent(this, Basic.class); startActivity(intent);}
    public void launchFav(View view) {Intent intent = new Intent(this, Favorites.class); startActivity(intent);}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Puts a new SettingsFragment into the prefFragment container, so activity_settings must
        // declare that id.
        getFragmentManager().beginTransaction().replace(R.id.prefFragment, new SettingsFragment()).commit();

    }


    public static class SettingsFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Decimal places read from "dpv" in onCreate; 6 stands for the default choice, not for six
         * places.
         */
        int decimalPlaces;
        /**
         * The "saved_data" store, assigned in onCreate and used by the reward callback and by
         * onResume for the ad-free deadline.
         */
        SharedPreferences prefs;
        private RewardedVideoAd rewardAd;

        /**
         * Offers seven choices and stores the tapped index as is. Positions 0 to 5 are the place
         * counts themselves, and position 6 is the default entry, matching the fallback of 6 used
         * when "dpv" is read.
         */
        public static class DecimalPlacesDialog extends DialogFragment {
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String[] dp_list = {"0", "1", "2", "3", "4", "5", getString(R.string.txt_default)};
                builder.setTitle(R.string.pref_decimal_places);
                builder.setItems (dp_list, new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which) {

                        SharedPreferences prefs = getActivity().getSharedPreferences("saved_data", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();

                        prefsEditor.putInt("dpv", which);
                        // commit writes synchronously, so the value is stored before the restart
                        // below starts the app again.
                        prefsEditor.commit();

                        // Finishing this screen and starting the app's launch intent with NEW_TASK
                        // and CLEAR_TASK drops the whole back stack, so every screen starts fresh
                        // and reads the new setting.
                        getActivity().finish();
                        Intent i = getActivity().getApplicationContext().getPackageManager()
                                .getLaunchIntentForPackage( getActivity().getApplicationContext().getPackageName() );
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                    }
                });
                // Create the AlertDialog object and return it
                return builder.create();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The SDK is initialised with the app id before the rewarded instance is fetched and
            // given its listener; the first load at the end of this block relies on that listener
            // being set.
            MobileAds.initialize(getActivity().getApplicationContext(),getString(R.string.admob_app_id));
            rewardAd = MobileAds.getRewardedVideoAdInstance(getActivity());
            rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener(){
                @Override
                public void onRewardedVideoAdClosed() {
                    // Load the next ad once the current one is dismissed.
                    if (getActivity() != null) {
                        loadRewardedVideoAd();
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Extends the ad-free window by a day from whichever is later, now or the
                    // stored deadline. With 3 hours left the new deadline is now plus 27 hours,
                    // while an expired or absent deadline becomes now plus 24 hours. prefs is
                    // assigned further down in onCreate, which has finished before any ad can be
                    // shown from the reward entry.
                    long loaded_until = prefs.getLong("noad_until", System.currentTimeMillis());

                    if(System.currentTimeMillis()>loaded_until)
                        loaded_until = System.currentTimeMillis();

                    loaded_until += 24*60*60*1000L;//24 hours

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putLong("noad_until",loaded_until);
                    prefsEditor.commit();

                }

                @Override
                public void onRewardedVideoAdLoaded() {
                }

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            } );
            loadRewardedVideoAd();

            prefs =getActivity().getSharedPreferences("saved_data", MODE_PRIVATE);

            decimalPlaces = prefs.getInt("dpv",6);

            // Every key looked up below must exist in task_settings, since each result is used
            // directly.
            addPreferencesFromResource(R.xml.task_settings);
            Preference about = findPreference("menu_about");
            about.setTitle(getString(R.string.app_name)+ " " + getString(R.string.app_version));
            about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bribevan.androidapp_free"));
                    intent.setPackage("com.android.vending");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No store app: the same page opens in a browser
                        intent.setPackage(null);
                        startActivity(intent);
                    }
                    return true;

                }
            });
            Preference reward = findPreference("reward");
            reward.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Only a loaded ad is offered, and the user confirms in a dialog first. The
                    // positive button shows the ad and logs a content-view event, and the negative
                    // one just closes the dialog. Without a loaded ad a short toast appears
                    // instead.
                    if(rewardAd.isLoaded()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.reward_title));
                        builder.setMessage(R.string.reward_text);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setPositiveButton(R.string.reward_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                rewardAd.show();
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName("Reward video menu"));
                            }
                        });

                        builder.setNegativeButton(R.string.reward_no, new DialogInterface.OnClickListener(){

                            public void onClick(DialogInterface dialog, int which){


                            }

                        });
                        builder.show();

                    }else{
                        Toast.makeText(getActivity(),getString(R.string.reward_error), Toast.LENGTH_SHORT).show();
                    }
                    // Returning true marks the click as handled, as the other entries here do too.
                    return true;
                }
            });

            Preference rate_item = findPreference("menu_rate");
            rate_item.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return rateApp();

                }
            });

            Preference share_app = findPreference("share_app");
            share_app.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return shareApp();
                }
            });

            final Preference decimal_place = findPreference("decimal_place");
            // A stored 6 shows the default label; any other count shows its number.
            decimal_place.setSummary((decimalPlaces==6)? getString(R.string.txt_default) : String.valueOf(decimalPlaces));
            decimal_place.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Shown through the activity's fragment manager, so the dialog's getActivity
                    // calls reach this activity for the restart.
                    DecimalPlacesDialog dialog = new DecimalPlacesDialog();
                    dialog.show(getActivity().getFragmentManager(),"dp");

                    return true;
                }
            });


            ListPreference listTheme = (ListPreference) findPreference("theme");
            // Each list summary shows the label of its current entry; onSharedPreferenceChanged
            // sets it again when the value changes.
            listTheme.setSummary(listTheme.getEntry());

            ListPreference listFormat = (ListPreference) findPreference("format");
            listFormat.setSummary(listFormat.getEntry());

            ListPreference listMode = (ListPreference) findPreference("calculatormode");
            listMode.setSummary(listMode.getEntry());
        }

        @Override
        public void onPause() {
            // The listener is attached only between onResume and onPause, so changes made while
            // the screen is hidden do not trigger a restart; the rewarded ad is paused alongside.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            rewardAd.pause(getActivity());
            super.onPause();
        }

        @Override
        public void onDestroy() {
            // Releases the rewarded ad instance together with the fragment.
            rewardAd.destroy(getActivity());
            super.onDestroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            rewardAd.resume(getActivity());
            Preference reward = findPreference("reward");
            // Remaining ad-free time in hours, counting a started hour as one more. With 90
            // minutes left, 5,400,000 ms / 3,600,000 gives 1, plus 1 shows 2. A missing deadline
            // defaults to a moment already past by the next line, so it shows 0 like an expired
            // one.
            long loaded_until = prefs.getLong("noad_until", System.currentTimeMillis());
            long difference_in_hours = (loaded_until - System.currentTimeMillis()) > 0 ?(loaded_until - System.currentTimeMillis()) / (1000 * 60 * 60) + 1 : 0;
            reward.setSummary(getString(R.string.pref_reward_desc) +" : "+ difference_in_hours);

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Each of the three list keys refreshes its summary and restarts the app the same way
            // as the decimal dialog; any other key is ignored.
            if (key.equals("theme")) {
                ListPreference themePref = (ListPreference) findPreference(key);
                themePref.setSummary(themePref.getEntry());
                getActivity().finish();
                Intent i = getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else if (key.equals("format")) {
                ListPreference formatPref = (ListPreference) findPreference(key);
                formatPref.setSummary(formatPref.getEntry());
                getActivity().finish();
                Intent i = getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }else if (key.equals("calculatormode")) {
                ListPreference modePref = (ListPreference) findPreference(key);
                modePref.setSummary(modePref.getEntry());
                getActivity().finish();
                Intent i = getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }

        private void loadRewardedVideoAd(){
            // Requests an ad for the gad_reward unit. It is called once in onCreate and again
            // after each ad is closed, so a fresh ad can be ready for the next tap.
            rewardAd.loadAd(getString(R.string.gad_reward), new AdRequest.Builder().build());
        }

        private boolean rateApp(){
            // The market scheme opens the store app directly; without an app that handles that
            // scheme, the listing's web page is opened instead.
            Uri uri = Uri.parse("market://details?id="+"com.bribevan.androidapp_free");

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="+"com.bribevan.androidapp_free")));
            }
            return true;

        }
        private boolean shareApp(){
            Intent intent = new Intent();
            // Sends the store link as plain text through a system chooser, so the user picks the
            // sharing app each time.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, " http://play.google.com/store/apps/details?id=com.bribevan.androidapp_free ");
            startActivity(Intent.createChooser(intent, getResources().getText(R.string.item_share_app)));
            return true;

        }
    }

}
