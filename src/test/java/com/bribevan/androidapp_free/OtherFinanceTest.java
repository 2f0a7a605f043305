/*
 * Checks the finance screens: each test types principal, rate and term, taps calculate and
 * compares the output line. The checks include "Invalid input" for text that is not a number, an
 * empty field or a fractional term. Spinner positions set the term unit and the payment or
 * compounding frequency before typing. The last two tests cover the help dialog opened from the
 * menu and the help screen opened in a saved language.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherFinanceTest {

    /** Types principal, rate and term, taps the calculate button and reads the result. */
    private static String calculate(Activity a, String p, String r, String t) {
        type(a, R.id.txt_p, p);
        type(a, R.id.txt_r, r);
        type(a, R.id.txt_t, t);
        return tap(a);
    }

    /**
     * Unlike the driver's tap, this one also returns the output text, so each assertion reads as a
     * single expression.
     */
    private static String tap(Activity a) {
        ScreenDriver.tap(a, R.id.btn_calculate);
        return text(a, R.id.tv_out);
    }

    @Test
    public void annuityPayoffGivesThePayoutPerPeriod() {
        AnnuityPayoff a = Robolectric.buildActivity(AnnuityPayoff.class).setup().get();
        pick(a, R.id.opt_t, 3);
        pick(a, R.id.opt_f, 3);
        // 83.33 at a zero rate is 10000 / 120, so these picks give 120 periods. At 6% that is 0.5%
        // a period, and 10000 × 0.005 / (1 − 1.005^−120) = 111.02.
        assertEquals("Payout per period: 111.02", calculate(a, "10000", "6", "10"));
        assertEquals("Payout per period: 83.33", calculate(a, "10000", "0", "10"));
        // A lone "." for the rate is not a number, and the screen reports it rather than throwing.
        assertEquals("Invalid input", calculate(a, "10000", ".", "10"));
    }

    @Test
    public void annuityPayoffHelpMenuShowsTheHelpText() {
        AnnuityPayoff a = Robolectric.buildActivity(AnnuityPayoff.class).setup().get();
        // The menu click is delivered through the Robolectric shadow, and the latest dialog is the
        // help dialog it opened.
        shadowOf(a).clickMenuItem(R.id.action_help);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.help_text_annuity_payout),
                ((TextView) dialog.findViewById(R.id.txt_help)).getText().toString());
    }

    @Test
    public void futureValueCompoundsASingleSum() {
        FutureValue a = Robolectric.buildActivity(FutureValue.class).setup().get();
        pick(a, R.id.opt_f, 2);
        // 1000 × 1.015^8 = 1,126.49, which fits position 2 as quarterly compounding over 2 years.
        assertEquals("Future value: 1,126.49", calculate(a, "1000", "6", "2"));
    }

    @Test
    public void futureValueShowsInvalidInputForAnEmptyField() {
        FutureValue a = Robolectric.buildActivity(FutureValue.class).setup().get();
        assertEquals("Invalid input", calculate(a, "1000", "", "2"));
    }

    @Test
    public void futureValueAnnuityGivesOrdinaryAndDueValues() {
        FutureValueAnnuity a = Robolectric.buildActivity(FutureValueAnnuity.class).setup().get();
        // Ordinary annuity: 100 × 1.1 + 100 = 210. The annuity due pays a period earlier, so 210 ×
        // 1.1 = 231. Total paid is 2 × 100 = 200.
        assertEquals("Total investment: 200\nFuture value (annuity due): 231\n"
                        + "Future value (ordinary annuity): 210",
                calculate(a, "100", "10", "2"));
        // A term of 2.5 is rejected rather than rounded.
        assertEquals("Invalid input", calculate(a, "100", "10", "2.5"));
    }

    @Test
    public void presentValueDiscountsASingleSum() {
        PresentValue a = Robolectric.buildActivity(PresentValue.class).setup().get();
        // 1000 / 1.1² = 826.45.
        assertEquals("Present value: 826.45", calculate(a, "1000", "10", "2"));
        assertEquals("Invalid input", calculate(a, "1000", ".", "2"));
    }

    @Test
    public void presentValueAnnuityGivesOrdinaryAndDueValues() {
        PresentValueAnnuity a = Robolectric.buildActivity(PresentValueAnnuity.class).setup().get();
        pick(a, R.id.opt_t, 3);
        pick(a, R.id.opt_f, 2);
        // The annuity-due value is the ordinary value times one plus the period rate, so 9,941.39
        // / 9,875.98 is that factor.
        assertEquals("Present value (ordinary annuity): 9,875.98\n"
                        + "Present value (annuity due): 9,941.39",
                calculate(a, "200", "8", "5"));
        // At a zero rate both values are simply 200 × 60, the picks giving 60 payments.
        assertEquals("Present value (ordinary annuity): 12,000\n"
                        + "Present value (annuity due): 12,000",
                calculate(a, "200", "0", "5"));
        assertEquals("Invalid input", calculate(a, "200", "8", "2.5"));
    }

    @Test
    public void interestRateAnnualisesACompoundedReturn() {
        InterestRate a = Robolectric.buildActivity(InterestRate.class).setup().get();
        type(a, R.id.txt_i, "100");
        type(a, R.id.txt_f, "150");
        type(a, R.id.txt_t, "5");
        // 150 / 100 is a 50% absolute gain, and 1.5^(1/5) − 1 = 8.45% a year.
        assertEquals("Absolute return: 50.0% Annualised return: 8.45%", tap(a));
        type(a, R.id.txt_f, ".");
        assertEquals("Invalid input", tap(a));
    }

    @Test
    public void loanAprFindsTheRateOfAMonthlyRepayment() {
        LoanAPR a = Robolectric.buildActivity(LoanAPR.class).setup().get();
        pick(a, R.id.opt_t, 1);
        // A monthly repayment of 88.85 over 12 months on 1000 matches 12.0% a year.
        assertEquals("Interest rate: 12.0% per annum", calculate(a, "1000", "88.85", "12"));
        assertEquals("Invalid input", calculate(a, "1000", "-", "12"));
        // no rate in 0-500% repays 1000 with 12 x 50 or 12 x 1000; 83.33 is 1000/12 to the cent
        assertEquals("Cannot find a rate for these values", calculate(a, "1000", "50", "12"));
        assertEquals("Cannot find a rate for these values", calculate(a, "1000", "1000", "12"));
        assertEquals("Interest rate: 0.0% per annum", calculate(a, "1000", "83.33", "12"));
    }

    @Test
    public void helpStartsInTheSavedLanguage() {
        // The preference is written before the screen is built, so the screen starts in that
        // language; commit writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("locale_lang", "en").commit();
        Help a = Robolectric.buildActivity(Help.class).setup().get();
        assertEquals("Help", a.getTitle().toString());
        // The help text is the first child of the first child of the page, and the page is the
        // content root's first child.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        TextView help = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertTrue(help.getText().toString().contains("Tap Calculate to see the result below."));
    }
}
