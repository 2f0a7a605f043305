/*
 * Checks the remaining single-purpose screens, mostly by typing values and picking spinner
 * positions. Most of these screens are then calculated by tapping the button labelled Calculate,
 * found by its text rather than by its id. The zodiac, cat and dog screens update as text changes.
 * The Chinese zodiac screen takes its date from a real date dialog.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.tap;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Test
    public void energyConsumptionPerDayMonthAndYear() {
        EnergyConsumption activity = Robolectric.buildActivity(EnergyConsumption.class).setup().get();
        type(activity, R.id.txt_w, "100");
        type(activity, R.id.txt_h, "2");
        // The figures fit 2 hours 30 minutes a day at 100 W: 100 × 2.5 = 250 Wh = 0.25 kWh daily,
        // times 30 for a month and 365 for a year.
        type(activity, R.id.txt_m, "30");
        tap(activity, "Calculate");
        assertEquals("Energy consumed (kWh):\nDaily: 0.25\nMonthly: 7.5\nYearly: 91.25\n",
                text(activity, R.id.tv_out));
    }

    @Test
    public void mileageInLitresPerHundredKilometres() {
        Mileage activity = Robolectric.buildActivity(Mileage.class).setup().get();
        type(activity, R.id.txt_d, "500");
        pick(activity, R.id.opt_d, 1);
        type(activity, R.id.txt_f, "40");
        pick(activity, R.id.opt_f, 2);
        pick(activity, R.id.opt_u, 3);
        tap(activity, "Calculate");
        // 8.00 is 40 / 500 × 100, which fits the picks reading the distance as kilometres and the
        // fuel as litres.
        assertEquals("Fuel mileage: 8.00 litres per 100 kilometres (l/100 km)", text(activity, R.id.tv_out));
    }

    @Test
    public void fuelCostOfAHundredKilometres() {
        FuelCost activity = Robolectric.buildActivity(FuelCost.class).setup().get();
        type(activity, R.id.txt_d, "100");
        pick(activity, R.id.opt_d, 1);
        type(activity, R.id.txt_m, "8");
        pick(activity, R.id.opt_m, 3);
        type(activity, R.id.txt_p, "1.5");
        pick(activity, R.id.opt_p, 2);
        tap(activity, "Calculate");
        // 8 litres per 100 km over 100 km needs 8 litres, and 8 × 1.5 = 12.00.
        assertEquals("Fuel cost: 12.00\nFuel needed: 8.00 litres (l)", text(activity, R.id.tv_out));
    }

    @Test
    public void topSoilTenCentimetresDeep() {
        TopSoil activity = Robolectric.buildActivity(TopSoil.class).setup().get();
        type(activity, R.id.txt_fl, "10");
        type(activity, R.id.txt_fw, "5");
        type(activity, R.id.txt_tw, "10");
        tap(activity, "Calculate");
        // A 10 by 5 area is 50 m², and at 10 cm, or 0.1 m, deep that is 5 m³.
        assertEquals("Topsoil required: 5.00 cubic metres (m³)", text(activity, R.id.tv_out));
    }

    @Test
    public void zodiacSignFollowsDayAndMonth() {
        ZodiacSign activity = Robolectric.buildActivity(ZodiacSign.class).setup().get();
        pick(activity, R.id.opt_m, 2);
        type(activity, R.id.txt_d, "20");
        // Day 20 and day 21 of month position 2 fall on either side of the change from Pisces to
        // Aries.
        assertEquals("Zodiac Sign: Pisces", text(activity, R.id.tv_out));
        type(activity, R.id.txt_d, "21");
        assertEquals("Zodiac Sign: Aries", text(activity, R.id.tv_out));
        // 99999999999 is beyond the int range, and the screen reports it as a bad date rather than
        // failing.
        type(activity, R.id.txt_d, "99999999999");
        assertEquals("Please check the date", text(activity, R.id.tv_out));
    }

    @Test
    public void chineseZodiacOfADatePicked() {
        ChineseZodiac activity = Robolectric.buildActivity(ChineseZodiac.class).setup().get();
        tap(activity, "Pick date");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months count from zero, so 1 is February. The looper is idled after the
        // click so the chosen date reaches the screen before it is read.
        dialog.updateDate(2000, 1, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Feb 5, 2000", text(activity, R.id.editText));
        assertEquals("Animal sign: Dragon\nElement: Yang Metal", text(activity, R.id.textView2));
    }

    @Test
    public void catAgeInHumanYears() {
        CatAge activity = Robolectric.buildActivity(CatAge.class).setup().get();
        type(activity, R.id.editText6, "3");
        assertEquals("Cat's age in human years: 28", text(activity, R.id.textView2));
    }

    @Test
    public void dogAgeInHumanYears() {
        DogAge activity = Robolectric.buildActivity(DogAge.class).setup().get();
        type(activity, R.id.editText6, "5");
        assertEquals("Dog's age in human years: 36", text(activity, R.id.textView2));
    }
}
