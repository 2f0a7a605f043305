/*
 * Robolectric tests that drive the app's screens and check what they write to SharedPreferences
 * and which activity they start. The screens covered are Main's calculator list and menu,
 * Favorites, the rating prompt, and the settings links, calculator mode and ad-free reward. Each
 * test seeds the preference files through prefs() before building an activity with Robolectric. It
 * then acts on views, dialogs or preference listeners, and reads the started Intent from the
 * activity's shadow.
 */
package com.bribevan.androidapp_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Opens a preference file of the test application by name. The files used here are
     * 'saved_data', 'favorites' and 'rate_app'. They are the ones whose values the assertions
     * expect the activities to read or change, so writes must be committed before the activity is
     * built.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void mainOpensACalculatorFromTheListAndCountsTheUse() {
        // With usage_count at 3 before setup, the assertion after setup expects 0. The click
        // further down then expects 1, so the trace is 3, then 0 at setup, then 1 after one
        // calculator is opened.
        prefs("saved_data").edit().putInt("usage_count", 3).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The interstitial is shown on the third counted use and the count starts again.
        assertEquals(0, prefs("saved_data").getInt("usage_count", -1));

        ExpandableListView list = main.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The list is expected to have 9 groups, with Speed as child 6 of group 6, the unit
        // converters. The group is expanded first because a child of a collapsed group has no flat
        // list position to click.
        assertEquals(9, adapter.getGroupCount());
        list.expandGroup(6);
        assertEquals(main.getString(R.string.cat_unit_converters),
                ((Map<?, ?>) adapter.getGroup(6)).get("NAME"));
        assertEquals(main.getString(R.string.item_speed),
                ((Map<?, ?>) adapter.getChild(6, 6)).get("NAME"));

        // The click goes by flat position with no row view. It is expected to start Speed and
        // raise usage_count from 0 to 1.
        list.performItemClick(null, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(6, 6)), 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Speed.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, prefs("saved_data").getInt("usage_count", 0));

        // The action_task menu item is expected to open the settings activity.
        shadowOf(main).clickMenuItem(R.id.action_task);
        assertEquals(TaskSettings.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favoritesListsAStarredCalculatorAndOpensIt() {
        // With no favorites saved, the screen is expected to show the txt_fav text instead of a
        // list.
        Favorites empty = Robolectric.buildActivity(Favorites.class).setup().get();
        assertEquals(empty.getString(R.string.txt_fav),
                ((TextView) empty.findViewById(R.id.txt_action)).getText().toString());

        // Favorites are stored under fav_list_debug as class simple names, separated by newlines
        // as the later value shows. The row shows the calculator's display string, item_speed, not
        // the stored name.
        prefs("favorites").edit().putString("fav_list_debug", "Speed").commit();
        Favorites fav = Robolectric.buildActivity(Favorites.class).setup().get();
        ListView list = fav.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(fav.getString(R.string.item_speed), list.getAdapter().getItem(0).toString());

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(fav).getNextStartedActivity();
        assertEquals(Speed.class.getName(), opened.getComponent().getClassName());
        // 'saved_data' is not seeded in this test, so the count goes from unset to 1. Opening a
        // calculator from Favorites counts a use just as Main does.
        assertEquals(1, prefs("saved_data").getInt("usage_count", 0));

        // A saved name that is no calculator's any more is left out of the list.
        prefs("favorites").edit().putString("fav_list_debug", "OldName\nSpeed").commit();
        // A new activity is built after the preference changes so that the new value is in place
        // at setup.
        Favorites renamed = Robolectric.buildActivity(Favorites.class).setup().get();
        ListView rows = renamed.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(fav.getString(R.string.item_speed), rows.getAdapter().getItem(0).toString());
    }

    @Test
    public void ratingOpensTheStoresWebPageWhenNoStoreAppIsThere() {
        // checkActivities(true) makes Robolectric reject started intents that no registered
        // activity resolves. Only the https store page, given a fake browser below, can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.bribevan.androidapp_free");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Web";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

        // With date_lastPrompt set to 1, Main's setup is expected to show the rating dialog. Its
        // positive button is clicked next and should open the web page.
        prefs("rate_app").edit().putLong("date_lastPrompt", 1L).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Runs pending main-thread work from the click before the started Intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());

        // The main looper is idled after setup so pending work is done before the preference
        // fragment is looked up by id.
        TaskSettings settings = Robolectric.buildActivity(TaskSettings.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment)
                settings.getFragmentManager().findFragmentById(R.id.prefFragment);
        Preference rate = fragment.findPreference("menu_rate");
        // The click listeners are called directly rather than by clicking a preference row. Both
        // "menu_rate" and "menu_about" are expected to open the same store page.
        rate.getOnPreferenceClickListener().onPreferenceClick(rate);
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getData());
        Preference about = fragment.findPreference("menu_about");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void modeChangedInSettingsIsReadBackByBasic() {
        TaskSettings settings = Robolectric.buildActivity(TaskSettings.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment)
                settings.getFragmentManager().findFragmentById(R.id.prefFragment);
        ListPreference mode = (ListPreference) fragment.findPreference("calculatormode");

        // Setting the value to "1" is expected to show "Scientific" as the summary, finish
        // settings and start Main. A Basic built afterwards then shows its sci_group1 views.
        mode.setValue("1");
        ShadowLooper.idleMainLooper();

        assertEquals("Scientific", mode.getSummary().toString());
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
        Basic calc = Robolectric.buildActivity(Basic.class).setup().get();
        assertEquals(View.VISIBLE, calc.findViewById(R.id.sci_group1).getVisibility());
    }

    @Test
    public void rewardInSettingsExtendsTheAdFreePeriod() {
        // The ad-free end is set 5 hours ahead. A reward of type "day", amount 1, is expected to
        // add 86400000 ms (24 h) to that end, not to the current time, giving until + 86400000.
        long until = System.currentTimeMillis() + 5 * 3600000L;
        prefs("saved_data").edit().putLong("noad_until", until).commit();
        TaskSettings settings = Robolectric.buildActivity(TaskSettings.class).setup().get();
        ShadowLooper.idleMainLooper();

        MobileAds.getRewardedVideoAdInstance(settings).deliverRewardForTest(new RewardItem("day", 1));
        assertEquals(until + 86400000L, prefs("saved_data").getLong("noad_until", 0));

        TaskSettings again = Robolectric.buildActivity(TaskSettings.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment)
                again.getFragmentManager().findFragmentById(R.id.prefFragment);
        // The summary of a new settings screen is expected to read 29, that is 5 + 24 hours left.
        assertEquals(settings.getString(R.string.pref_reward_desc) + " : 29",
                fragment.findPreference("reward").getSummary().toString());
    }
}
