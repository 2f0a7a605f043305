/*
 * Checks the finance calculators by typing into their fields, picking spinner positions and
 * reading tv_out after the calculate button is tapped. Several tests reuse one screen and switch
 * what is solved for with opt_s, so fields typed earlier stay in place for the later cases.
 * Compounding settings are written to the "saved_data" preferences before a screen starts. The
 * mortgage tests also follow the intents to LoanSchedule and AnnuityOptions: one checks the
 * schedule rows, the other that an option picked there changes Mortgage after it resumes.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.start;
import static com.bribevan.androidapp_free.ScreenDriver.tap;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The finance calculators of Main's first group, the loan schedule and the payment options. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    /**
     * Every calculator here puts its result in tv_out after btn_calculate, so one helper serves
     * them all.
     */
    private static String calculate(Activity a) {
        tap(a, R.id.btn_calculate);
        return text(a, R.id.tv_out);
    }

    @Test
    public void simpleInterestAtAYearlyRateForMonths() {
        SimpleInterest a = start(SimpleInterest.class);
        type(a, R.id.txt_p, "1000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "6");
        pick(a, R.id.opt_t, 1);
        // opt_t 1 makes the 6 months: 1000 × 12% × 6/12 = 60.
        assertEquals("Interest: 60.00\nMaturity amount: 1,060.00", calculate(a));
    }

    @Test
    public void compoundInterestTimeIsGivenInTheChosenUnit() {
        CompoundInterest a = start(CompoundInterest.class);
        pick(a, R.id.opt_s, 3);
        type(a, R.id.txt_a, "1210");
        type(a, R.id.txt_p, "1000");
        type(a, R.id.txt_r, "10");
        pick(a, R.id.opt_t, 1);
        // opt_s 3 solves for time: 1000 × 1.1² = 1210, so two years, shown as 24 months because
        // opt_t 1 is picked.
        assertEquals("Time period: 24.00 months", calculate(a));
    }

    @Test
    public void timeDepositCompoundsQuarterlyWholePeriods() {
        TimeDeposit a = start(TimeDeposit.class);
        type(a, R.id.txt_p, "10000");
        type(a, R.id.txt_r, "8");
        type(a, R.id.txt_t, "2.5");
        // 2.5 years is 10 quarters at 2%: 1000 × 1.02^10 ≈ 12,189.94.
        assertEquals("Interest: 2,189.94\nMaturity amount: 12,189.94", calculate(a));
    }

    @Test
    public void recurringDepositOfAYearCompoundedMonthly() {
        RecurringDeposit a = start(RecurringDeposit.class);
        type(a, R.id.txt_p, "1000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "12");
        pick(a, R.id.opt_f, 3);
        // 1% a month with each deposit a month early: 1000 × (1.01^12 − 1) / 0.01 × 1.01 ≈
        // 12,809.33.
        assertEquals("Total investment: 12,000\nMaturity amount: 12,809.33\nInterest: 809.33",
                calculate(a));
    }

    @Test
    public void growingSipStepsUpByAPercentEachYear() {
        GrowingSip a = start(GrowingSip.class);
        type(a, R.id.txt_p, "1000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "2");
        pick(a, R.id.opt_t, 1);
        type(a, R.id.txt_s, "10");
        // The step-up applies per year: 12 × 1000 + 12 × 1100 = 25,200 invested.
        assertEquals("Total investment: 25,200.00\nMaturity amount: 28,524.13", calculate(a));
        // A lone "." in the step field must not be read as zero.
        type(a, R.id.txt_s, ".");
        assertEquals("Invalid input", calculate(a));
    }

    @Test
    public void retirementSavingNeededEachMonth() {
        RetirementSaving a = start(RetirementSaving.class);
        type(a, R.id.txt_ca, "30");
        type(a, R.id.txt_ra, "60");
        type(a, R.id.txt_le, "80");
        type(a, R.id.txt_p, "1000");
        type(a, R.id.txt_ir, "5");
        type(a, R.id.txt_sa, "50000");
        type(a, R.id.txt_rr, "8");
        assertEquals("Amount needed at retirement: 1,037,266\n\nMonthly savings needed: 377",
                calculate(a));
        // no return: the shortfall is saved in 360 equal months
        type(a, R.id.txt_rr, "0");
        // (1,037,266 − 50,000) / ((60 − 30) × 12) = 987,266 / 360 ≈ 2,742.
        assertEquals("Amount needed at retirement: 1,037,266\n\nMonthly savings needed: 2,742",
                calculate(a));
    }

    @Test
    public void earlyLoanPayoffWithAnExtraPaymentEveryMonth() {
        EarlyLoanPayoff a = start(EarlyLoanPayoff.class);
        type(a, R.id.txt_p, "100000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "5");
        type(a, R.id.txt_at, "12");
        type(a, R.id.txt_ap, "1000");
        // The base payment is the 60-month payment at 1%: 100000 × 0.01 / (1 − 1.01^−60) ≈
        // 2,224.44.
        assertEquals("Current monthly payment: 2,224.44 Outstanding loan: 84,470.98\n\n"
                + "Total savings:\nInterest: 8,334.93\nLoan term reduced by (months): 17", calculate(a));
    }

    @Test
    public void mortgageMonthlyPaymentAndInterest() {
        Mortgage a = start(Mortgage.class);
        type(a, R.id.txt_p, "100000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "1");
        // 12 payments of 8,884.88 total 106,618.55, so the interest is 6,618.55.
        assertEquals("Monthly payment: 8,884.88\nInterest: 6,618.55", calculate(a));
    }

    @Test
    public void amortizeOpensAScheduleThatPaysOffTheLoan() {
        // yearly compounding, monthly payments: the effective monthly rate differs from r/12
        RuntimeEnvironment.getApplication().getSharedPreferences("saved_data", 0)
                .edit().putInt("loan_compound", 5).commit();
        // The preference is written before the start, so the screen reads it when it is created.
        Mortgage a = start(Mortgage.class);
        type(a, R.id.txt_p, "100000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "1");
        calculate(a);
        // The schedule opens through an intent, which is then used to build LoanSchedule directly.
        a.findViewById(R.id.btn_amortize).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        LoanSchedule schedule = Robolectric.buildActivity(LoanSchedule.class, next).setup().get();

        LinearLayout rows = schedule.findViewById(R.id.linearLayout);
        // One row per monthly payment over the one-year term.
        assertEquals(12, rows.getChildCount());
        double principal = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Cells are formatted with thousands separators, which are stripped before parsing.
            principal += Double.parseDouble(cell(rows, i, 2).replace(",", ""));
        }
        // Column 3 of the last row is expected to be zero, so the loan is fully paid off.
        assertEquals("0.00", cell(rows, 11, 3));
        // Each principal cell is rounded to cents, so their sum may drift slightly; 0.12 allows
        // for that.
        assertEquals(100000, principal, 0.12);
    }

    private static String cell(LinearLayout rows, int row, int column) {
        // Each row is a LinearLayout of TextViews; another layout makes these casts throw.
        return ((TextView) ((LinearLayout) rows.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void paymentChosenInOptionsComesBackIntoMortgage() {
        ActivityController<Mortgage> loan = Robolectric.buildActivity(Mortgage.class).setup();
        loan.get().findViewById(R.id.btn_options).performClick();
        Intent next = shadowOf(loan.get()).getNextStartedActivity();
        // The options screen is told which calculator opened it through the "for" extra.
        assertEquals("loan", next.getStringExtra("for"));

        AnnuityOptions options = Robolectric.buildActivity(AnnuityOptions.class, next).setup().get();
        // Running the queued main-looper work fills the preference list before it is read.
        ShadowLooper.idleMainLooper();
        ListView list = options.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        int year = 0;
        while (!"r_year".equals(((Preference) rows.getItem(year)).getKey())) year++;
        list.performItemClick(rows.getView(year, null, list), year, rows.getItemId(year));
        View row = rows.getView(year, null, list);
        // A fresh view is taken after the click, so the checkmark reflects the stored choice.
        assertNotNull(((ImageView) row.findViewById(R.id.checkmark)).getDrawable());

        // The mortgage screen goes through stop and restart as on returning from another screen,
        // so it must reread the choice on the way back.
        loan.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        Mortgage a = loan.get();
        assertEquals("Yearly payment", ((EditText) a.findViewById(R.id.txt_e)).getHint().toString());
        type(a, R.id.txt_p, "100000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "1");
        // Yearly payments over one year: one payment of 100000 × 1.12 = 112,000.
        assertEquals("Yearly payment: 112,000.00\nInterest: 12,000.00", calculate(a));
    }

    @Test
    public void sipPlannerFutureValueOfMonthlySavings() {
        SipPlanner a = start(SipPlanner.class);
        type(a, R.id.txt_e, "100");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "1");
        // 100 a month at 1%, each a month early: 100 × 12.6825 × 1.01 ≈ 1,280.93.
        assertEquals("Future value: 1,280.93", calculate(a));

        // quarterly compounding, monthly savings: 1.03^(1/3) - 1 a month
        RuntimeEnvironment.getApplication().getSharedPreferences("saved_data", 0)
                .edit().putInt("savings_compound", 3).commit();
        a = start(SipPlanner.class);
        type(a, R.id.txt_e, "1000");
        type(a, R.id.txt_r, "12");
        type(a, R.id.txt_t, "10");
        assertEquals("Future value: 230,713.00", calculate(a));
        pick(a, R.id.opt_s, 1);
        type(a, R.id.txt_p, "1000000");
        // The 1000 and the rate typed above stay in their fields; only the target is new.
        assertEquals("Monthly savings: 4,334.39", calculate(a));
        pick(a, R.id.opt_s, 2);
        type(a, R.id.txt_p, "230713");
        // 230,713 is the future value found above, so the rate solved for comes back to 12%.
        assertEquals("Expected rate of return: 12.000% per annum", calculate(a));
        pick(a, R.id.opt_s, 3);
        // txt_p still holds 230,713, so the time solved for is the 120 months used above.
        assertEquals("Time period: 120 months", calculate(a));
    }

    @Test
    public void sipPlannerAtARateOfZeroAddsUpTheSavings() {
        SipPlanner a = start(SipPlanner.class);
        type(a, R.id.txt_e, "100");
        type(a, R.id.txt_r, "0");
        type(a, R.id.txt_t, "1");
        // At zero rate the future value is just 12 × 100.
        assertEquals("Future value: 1,200.00", calculate(a));
        pick(a, R.id.opt_s, 1);
        type(a, R.id.txt_p, "1200");
        assertEquals("Monthly savings: 100.00", calculate(a));
        pick(a, R.id.opt_s, 3);
        // txt_p still holds 1200, so 1200 / 100 = 12 months.
        assertEquals("Time period: 12 months", calculate(a));
        // 12 x 100 saved passes 1000 with no return: no rate in 0-500% fits
        pick(a, R.id.opt_s, 2);
        type(a, R.id.txt_p, "1000");
        assertEquals("Cannot find a rate for these values", calculate(a));
    }

    @Test
    public void emptyFieldGivesTheInvalidInputMessage() {
        SimpleInterest solver = start(SimpleInterest.class);
        type(solver, R.id.txt_r, "12");
        type(solver, R.id.txt_t, "1");
        // The principal is left empty here.
        assertEquals("Invalid input", calculate(solver));

        TimeDeposit single = start(TimeDeposit.class);
        type(single, R.id.txt_p, "1000");
        type(single, R.id.txt_t, "1");
        // The rate is left empty here.
        assertEquals("Invalid input", calculate(single));
    }
}
