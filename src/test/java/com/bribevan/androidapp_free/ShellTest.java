package com.bribevan.androidapp_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void favoritesListsAStarredCalculatorAndOpensIt() {
        Favorites empty = Robolectric.buildActivity(Favorites.class).setup().get();
        assertEquals(empty.getString(R.string.txt_fav),
                ((TextView) empty.findViewById(R.id.txt_action)).getText().toString());

        prefs("favorites").edit().putString("fav_list_debug", "Speed").commit();
        Favorites fav = Robolectric.buildActivity(Favorites.class).setup().get();
        ListView list = fav.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(fav.getString(R.string.item_speed), list.getAdapter().getItem(0).toString());

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(fav).getNextStartedActivity();
        assertEquals(Speed.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, prefs("saved_data").getInt("usage_count", 0));
    }

    @Test
    public void modeChangedInSettingsIsReadBackByBasic() {
        TaskSettings settings = Robolectric.buildActivity(TaskSettings.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment)
                settings.getFragmentManager().findFragmentById(R.id.prefFragment);
        ListPreference mode = (ListPreference) fragment.findPreference("calculatormode");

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
        assertEquals(settings.getString(R.string.pref_reward_desc) + " : 29",
                fragment.findPreference("reward").getSummary().toString());
    }
}
