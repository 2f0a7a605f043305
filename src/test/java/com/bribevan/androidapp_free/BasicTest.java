/*
 * Robolectric tests that drive the Basic calculator through ScreenDriver taps and read its txt_out
 * display. They cover operator precedence, brackets and percent, the history screen, scientific
 * mode, memory keys and the ad-free reward. start can write the "calculatormode" preference before
 * the activity is built. savedData reaches the "saved_data" file that holds "noad_until".
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BasicTest {

    /**
     * A null mode leaves the preference as it is. Any other value is committed before
     * buildActivity, so it is in place when the activity starts.
     */
    private static Basic start(String mode) {
        if (mode != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("calculatormode", mode).commit();
        }
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Basic.class).setup().get();
    }

    private static void tap(Basic activity, int... ids) {
        for (int id : ids) {
            ScreenDriver.tap(activity, id);
        }
    }

    private static String out(Basic activity) {
        return text(activity, R.id.txt_out);
    }

    private static SharedPreferences savedData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
    }

    @Test
    public void computesWithPrecedenceBracketsAndPercentAndKeepsHistory() {
        Basic calc = start(null);
        tap(calc, R.id.btn_2, R.id.btn_add, R.id.btn_3, R.id.btn_multiply, R.id.btn_4, R.id.btn_equals);
        // 3 × 4 is done before the addition, giving 2 + 12 = 14.
        assertEquals("14", out(calc));

        tap(calc, R.id.btn_clear, R.id.btn_leftbracket, R.id.btn_2, R.id.btn_add, R.id.btn_3,
                R.id.btn_rightbracket, R.id.btn_multiply, R.id.btn_4, R.id.btn_add, R.id.btn_1,
                R.id.btn_0, R.id.btn_percent);
        // The display spaces the operators, uses "×" and shows the percent as typed.
        assertEquals("(2 + 3) × 4 + 10%", out(calc));
        tap(calc, R.id.btn_equals);
        // 20 + 10% reads as 20 plus ten percent of 20, so the result is 20 + 2 = 22.
        assertEquals("22", out(calc));

        // A fresh HistoryViewer lists both sums newest first, each as "expression = ", a blank
        // line, then the result.
        HistoryViewer history = Robolectric.buildActivity(HistoryViewer.class).setup().get();
        ListView list = history.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("(2 + 3) × 4 + 10% = \n\n22", list.getAdapter().getItem(0).toString().trim());
        assertEquals("2 + 3 × 4 = \n\n14", list.getAdapter().getItem(1).toString().trim());
    }

    @Test
    public void scientificModeShowsItsKeysAndComputesInDegrees() {
        Basic calc = start("1");
        assertEquals(View.VISIBLE, calc.findViewById(R.id.sci_group1).getVisibility());
        assertEquals(View.GONE, calc.findViewById(R.id.basic_group1).getVisibility());

        tap(calc, R.id.btn_sin, R.id.btn_3, R.id.btn_0, R.id.btn_equals);
        // sin 30 is 0.5 only in degrees, the mode the screen starts in; the inverse sine of 1 then
        // gives 90.
        assertEquals("0.5", out(calc));

        tap(calc, R.id.btn_invflag, R.id.btn_sin, R.id.btn_1, R.id.btn_equals);
        assertEquals("90", out(calc));

        tap(calc, R.id.btn_drflag);
        // After one tap the angle button's label reads "Rad".
        assertEquals("Rad", ((Button) calc.findViewById(R.id.btn_drflag)).getText().toString());
    }

    @Test
    public void percentBackAfterClearEntryAndLongFactorialGiveResults() {
        Basic calc = start("1");
        // Clear-entry takes away the exponent and "^", so "5%" is pending again as a percentage.
        tap(calc, R.id.btn_5, R.id.btn_percent, R.id.btn_pow, R.id.btn_3, R.id.btn_ce, R.id.btn_2,
                R.id.btn_equals);
        // With "^3" gone, 5% followed by 2 gives five percent of 2, which is 0.1.
        assertEquals("0.1", out(calc));

        tap(calc, R.id.btn_clear, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9,
                R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_factorial,
                R.id.btn_equals);
        // The factorial of a ten-digit number passes the double range, so the display shows
        // "Infinity".
        assertEquals("Infinity", out(calc));
    }

    @Test
    public void memoryKeysAddAndRecall() {
        Basic calc = start(null);
        tap(calc, R.id.btn_5, R.id.btn_mp2);
        // M+ confirms with a toast and colours the recall key to show that memory holds a value.
        assertEquals("Memory + 5", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.parseColor("#fffa00"),
                ((Button) calc.findViewById(R.id.btn_mr2)).getCurrentTextColor());

        tap(calc, R.id.btn_clear, R.id.btn_3, R.id.btn_multiply, R.id.btn_mr2, R.id.btn_equals);
        // MR puts the stored 5 into 3 × MR, giving 15.
        assertEquals("15", out(calc));
    }

    @Test
    public void rewardAddsADayAndHidesTheBanner() {
        // The ad-free time already lies one hour ahead, so the reward's day must be added to that
        // time, not to the current time.
        long until = System.currentTimeMillis() + 3600000L;
        savedData().edit().putLong("noad_until", until).commit();
        Basic calc = start(null);

        // Delivers a reward of one "day" through the rewarded-video instance.
        MobileAds.getRewardedVideoAdInstance(calc).deliverRewardForTest(new RewardItem("day", 1));

        assertEquals(until + 86400000L, savedData().getLong("noad_until", 0));
        assertEquals(calc.getString(R.string.reward_success), ShadowToast.getTextOfLatestToast());
        HistoryViewer history = Robolectric.buildActivity(HistoryViewer.class).setup().get();
        // A screen opened afterwards reads the extended time and keeps its banner hidden.
        assertEquals(View.GONE, history.findViewById(R.id.adView).getVisibility());
    }
}
