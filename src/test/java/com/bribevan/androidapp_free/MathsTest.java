/*
 * Drives the everyday maths screens the way a user would, through the shared screen helpers. Each
 * test starts a screen, fills fields, picks spinner positions or taps, then reads the shown text.
 * The fraction, profit margin, markup and discount screens wait for the calculate tap. The
 * percentage, tip split, VAT and percentage change screens recompute as soon as a field's text
 * changes. The three solver screens share one pattern: a spinner position chooses the unknown, and
 * that unknown's own field is hidden.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.start;
import static com.bribevan.androidapp_free.ScreenDriver.tap;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Everyday maths screens (Main group 1). */
@RunWith(RobolectricTestRunner.class)
public class MathsTest {

    /**
     * Starts a fresh fraction screen on each call, so no assertion depends on the one before it.
     * Position 5 ignores the second fraction, which is why callers pass empty strings for it
     * there.
     */
    private static String fraction(int op, String n1, String d1, String n2, String d2) {
        Fractions a = start(Fractions.class);
        pick(a, R.id.opt_o, op);
        type(a, R.id.txt_n1, n1);
        type(a, R.id.txt_d1, d1);
        type(a, R.id.txt_n2, n2);
        type(a, R.id.txt_d2, d2);
        tap(a, R.id.btn_calculate);
        return text(a, R.id.tv_out);
    }

    @Test
    public void fractionsDoEachOperation() {
        // Positions 0 to 5 traced: 1/4 + 1/6 = 3/12 + 2/12 = 5/12; 1/2 − 1/3 = 1/6; 2/3 × 3/4 =
        // 6/12 = 1/2; 1/2 ÷ 1/4 = 2, shown without a denominator; position 4 compares the two
        // fractions; position 5 reduces 6/8 to 3/4.
        assertEquals("5/12", fraction(0, "1", "4", "1", "6"));
        assertEquals("1/6", fraction(1, "1", "2", "1", "3"));
        assertEquals("1/2", fraction(2, "2", "3", "3", "4"));
        assertEquals("2", fraction(3, "1", "2", "1", "4"));
        assertEquals("1/2 < 2/3", fraction(4, "1", "2", "2", "3"));
        assertEquals("3/4", fraction(5, "6", "8", "", ""));
    }

    @Test
    public void fractionsShowSimplifyHidingTheSecondFraction() {
        Fractions a = start(Fractions.class);
        pick(a, R.id.opt_o, 5);
        // Position 5 hides the second fraction's row, and switching to position 3 shows it again
        // and updates the operator label.
        assertEquals(View.GONE, a.findViewById(R.id.ll_2).getVisibility());
        pick(a, R.id.opt_o, 3);
        assertEquals("÷", text(a, R.id.txt_op));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_2).getVisibility());
    }

    @Test
    public void fractionsAddMixedNumbers() {
        // No operation is picked, so the starting position applies, and the expected text matches
        // addition: 1 1/2 = 3/2 = 9/6, plus 1/3 = 2/6, gives 11/6, also shown as the mixed number
        // 1⋅5/6.
        Fractions a = start(Fractions.class);
        ((CheckBox) a.findViewById(R.id.checkBox1)).setChecked(true);
        type(a, R.id.txt_m1, "1");
        type(a, R.id.txt_n1, "1");
        type(a, R.id.txt_d1, "2");
        type(a, R.id.txt_n2, "1");
        type(a, R.id.txt_d2, "3");
        tap(a, R.id.btn_calculate);
        assertEquals("11/6 = 1\u22c55/6", text(a, R.id.tv_out));
    }

    @Test
    public void fractionsReportAnEmptyNumerator() {
        // An empty numerator is reported in the output line rather than thrown.
        assertEquals("Invalid input", fraction(0, "", "4", "1", "6"));
    }

    @Test
    public void fractionsReportAZeroDenominator() {
        // Each call puts a zero in a different place: the first denominator when adding, the
        // second denominator when multiplying, and the second numerator when dividing, where 0/3
        // as the divisor would leave a zero denominator.
        assertEquals("Invalid input", fraction(0, "1", "0", "1", "3"));
        assertEquals("Invalid input", fraction(2, "1", "2", "1", "0"));
        assertEquals("Invalid input", fraction(3, "1", "2", "0", "3"));
    }

    @Test
    public void percentageComputesTheCheckedField() {
        Percentage a = start(Percentage.class);
        // No tap is needed because the result field updates from the text change; the expected 5
        // also depends on the value the other field starts with.
        type(a, R.id.editText2, "50");
        assertEquals("5", text(a, R.id.editText3));
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        // Ticking the checkbox changes which field is computed: 25 out of the 50 already typed
        // gives 50%.
        type(a, R.id.editText3, "25");
        assertEquals("50%", text(a, R.id.editText));
    }

    @Test
    public void tipSplitSharesTheTotal() {
        TipSplit a = start(TipSplit.class);
        type(a, R.id.editText, "100");
        type(a, R.id.editText2, "15");
        type(a, R.id.editText3, "4");
        // After 15 is typed, the tip field gets a percent sign added. Traced: 15% of 100 = 15.00,
        // total 115.00, split four ways 28.75.
        assertEquals("15%", text(a, R.id.editText2));
        assertEquals("Tip: 15.00\nTotal amount: 115.00\nAmount per person: 28.75", text(a, R.id.textView2));
        // text that is no number counts as an empty field
        type(a, R.id.editText2, "1.2.3");
        // The unreadable tip is cleared from its field and counts as zero, so the total stays
        // 100.00 and each of the four pays 25.00.
        assertEquals("", text(a, R.id.editText2));
        assertEquals("Tip: 0.00\nTotal amount: 100.00\nAmount per person: 25.00", text(a, R.id.textView2));
        type(a, R.id.editText, "1.2.3");
        // An unreadable bill blanks the whole result instead of counting as zero.
        assertEquals("", text(a, R.id.textView2));
    }

    /**
     * Picks the value to solve for before typing the two known values; it does not tap, so each
     * caller taps when ready.
     */
    private static void solve(Activity a, int option, int id1, String v1, int id2, String v2) {
        pick(a, R.id.opt_s, option);
        type(a, id1, v1);
        type(a, id2, v2);
    }

    @Test
    public void profitMarginSolvesForEachUnknown() {
        ProfitMargin a = start(ProfitMargin.class);
        // Before any pick, the margin field is already hidden.
        assertEquals(View.GONE, a.findViewById(R.id.txt_m).getVisibility());
        // Margin is taken over the selling price: (100 − 80) / 100 = 20%. Solving for the selling
        // price gives 80 / (1 − 0.20) = 100, and solving for the cost price gives 100 × (1 − 0.20)
        // = 80.
        solve(a, 2, R.id.txt_cp, "80", R.id.txt_sp, "100");
        tap(a, R.id.btn_calculate);
        assertEquals("Profit margin: 20.00%", text(a, R.id.tv_out));
        solve(a, 0, R.id.txt_cp, "80", R.id.txt_m, "20");
        assertEquals(View.GONE, a.findViewById(R.id.txt_sp).getVisibility());
        tap(a, R.id.btn_calculate);
        assertEquals("Selling price: 100.00", text(a, R.id.tv_out));
        solve(a, 1, R.id.txt_sp, "100", R.id.txt_m, "20");
        tap(a, R.id.btn_calculate);
        assertEquals("Cost price: 80.00", text(a, R.id.tv_out));
        // Only the selling price is cleared and the margin of 20 stays, so an empty known field is
        // enough to give "Invalid input".
        type(a, R.id.txt_sp, "");
        tap(a, R.id.btn_calculate);
        assertEquals("Invalid input", text(a, R.id.tv_out));
    }

    @Test
    public void markupSolvesForEachUnknown() {
        Markup a = start(Markup.class);
        // Unlike margin, markup is over the cost price: 80 × 1.25 = 100, 100 / 1.25 = 80, and (100
        // − 80) / 80 = 25%.
        solve(a, 0, R.id.txt_cp, "80", R.id.txt_m, "25");
        tap(a, R.id.btn_calculate);
        assertEquals("Selling price: 100.00", text(a, R.id.tv_out));
        solve(a, 1, R.id.txt_sp, "100", R.id.txt_m, "25");
        tap(a, R.id.btn_calculate);
        assertEquals("Cost price: 80.00", text(a, R.id.tv_out));
        solve(a, 2, R.id.txt_cp, "80", R.id.txt_sp, "100");
        assertEquals(View.GONE, a.findViewById(R.id.txt_m).getVisibility());
        tap(a, R.id.btn_calculate);
        assertEquals("Markup: 25.00%", text(a, R.id.tv_out));
    }

    @Test
    public void discountSavingSolvesForEachUnknown() {
        DiscountSaving a = start(DiscountSaving.class);
        // Positions differ from the other solvers. Here 1 solves the selling price, 100 × (1 −
        // 0.20) = 80; 0 solves the list price, 80 / 0.80 = 100; and 2 solves the discount, (100 −
        // 80) / 100 = 20%.
        solve(a, 1, R.id.txt_lp, "100", R.id.txt_d, "20");
        tap(a, R.id.btn_calculate);
        assertEquals("Selling price: 80.00", text(a, R.id.tv_out));
        solve(a, 0, R.id.txt_sp, "80", R.id.txt_d, "20");
        tap(a, R.id.btn_calculate);
        assertEquals("List price: 100.00", text(a, R.id.tv_out));
        solve(a, 2, R.id.txt_lp, "100", R.id.txt_sp, "80");
        assertEquals(View.GONE, a.findViewById(R.id.txt_d).getVisibility());
        tap(a, R.id.btn_calculate);
        assertEquals("Discount percentage: 20.00%", text(a, R.id.tv_out));
    }

    @Test
    public void vatAddsAndExcludesTax() {
        VAT a = start(VAT.class);
        type(a, R.id.editText, "120");
        type(a, R.id.editText2, "20");
        // Tax is added on top: 20% of 120 = 24, total 144.
        assertEquals("Tax: 24.00\nTotal including tax: 144.00", text(a, R.id.textView2));
        // Clicking the exclude option recomputes at once, taking 120 as tax-inclusive: 120 / 1.20
        // = 100, tax 20.
        a.findViewById(R.id.rb_exc).performClick();
        assertEquals("Tax: 20.00\nAmount excluding tax: 100.00", text(a, R.id.textView2));
    }

    @Test
    public void percentageChangeFollowsTyping() {
        PercentageChange a = start(PercentageChange.class);
        // Before any typing, the screen already shows a result from its starting field values.
        assertEquals("Percentage Change: 100%", text(a, R.id.textView3));
        type(a, R.id.editText, "50");
        assertEquals("Percentage Change: -80.00%", text(a, R.id.textView3));
    }

    @Test
    public void percentageDifferenceFollowsTyping() {
        PercentageDifference a = start(PercentageDifference.class);
        type(a, R.id.editText, "10");
        type(a, R.id.editText2, "20");
        // The difference is taken against the mean: |10 − 20| / ((10 + 20) / 2) = 10 / 15 =
        // 66.67%.
        assertEquals("Percentage Difference: 66.67%", text(a, R.id.textView3));
    }

    @Test
    public void shoppingPricesAQuantityInAnotherUnit() {
        Shopping a = start(Shopping.class);
        // 100 for 2 source units is 50 per source unit, so a price of 25 for 500 of the picked
        // unit means 500 of it is half a source unit.
        type(a, R.id.txt_sp, "100");
        type(a, R.id.txt_sq, "2");
        pick(a, R.id.opt_p, 1);
        type(a, R.id.txt_pq, "500");
        tap(a, R.id.btn_calculate);
        assertEquals("Price: 25", text(a, R.id.tv_out));
        // Typing a price clears the quantity field, so the next tap solves for quantity instead:
        // 10 / 50 = 0.2 source units, shown as 200 grams.
        type(a, R.id.txt_pp, "10");
        assertEquals("", text(a, R.id.txt_pq));
        tap(a, R.id.btn_calculate);
        assertEquals("Quantity: 200 Grams (g)", text(a, R.id.tv_out));
    }

    @Test
    public void shoppingCategorySwitchesTheUnits() {
        Shopping a = start(Shopping.class);
        // Category position 4 swaps both unit lists, and the source list then holds three units.
        pick(a, R.id.opt_u, 4);
        Spinner source = a.findViewById(R.id.opt_s);
        assertEquals(3, source.getCount());
        assertEquals("dozen", ((Spinner) a.findViewById(R.id.opt_p)).getItemAtPosition(2));
        // The expected 3 pieces fits 24 for a dozen: 2 per piece, so 6 buys 3.
        pick(a, R.id.opt_s, 2);
        type(a, R.id.txt_sp, "24");
        type(a, R.id.txt_pp, "6");
        tap(a, R.id.btn_calculate);
        assertEquals("Quantity: 3 piece", text(a, R.id.tv_out));
    }
}
