/*
 * Lets the user pick a payment frequency and a compounding frequency for either a loan or a
 * savings calculation, and stores each choice as soon as it is tapped. The activity only swaps in
 * a preference fragment. The fragment reads the "for" intent extra to decide which pair of keys in
 * "saved_data" it uses, inflates the preference screen, and gives each of the twelve check items a
 * click listener. Each listener calls applySelection, which redraws the check marks and writes the
 * new indices. highlightChecks marks the stored choices once, when the screen is first built.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

public class AnnuityOptions extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replacing the content view container puts the fragment in as the whole screen, so the
        // activity needs no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
    }

    /**
     * Both rows use one index scheme, 0 to 5 for day, week, month, quarter, six months and year.
     * An r_ item sets the payment frequency and a c_ item sets the compounding frequency.
     */
    public static class PreferencesFragment extends PreferenceFragment {

        SharedPreferences prefs;
        /**
         * These hold the stored indices read in onCreate and are used only for the first
         * highlight; applySelection writes to the preferences directly and never updates them.
         */
        int compound, payment;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent intent = getActivity().getIntent();
            // Picks the key set: "loan" reads the loan_ keys, and any other value reads the
            // savings_ keys. The same value is captured by every listener and passed on to
            // applySelection.
            final String type = intent.getStringExtra("for");

            prefs = getActivity().getSharedPreferences("saved_data", Context.MODE_PRIVATE);

            if(type.equals("loan")) {
                // When nothing is stored yet, both choices default to 2, which is month in the
                // index scheme.
                payment = prefs.getInt("loan_payment", 2);
                compound = prefs.getInt("loan_compound", 2);
            } else {
                payment = prefs.getInt("savings_payment", 2);
                compound = prefs.getInt("savings_compound", 2);
            }

            // The screen must be inflated before any findPreference call below, because until then
            // the lookups have nothing to find.
            addPreferencesFromResource(R.xml.annuity_options);

            // Category "c1" heads the screen, and its title is the only visible sign of whether
            // loan or savings values are being edited.
            PreferenceCategory p = (PreferenceCategory) findPreference("c1");
            if(type.equals("loan"))
                p.setTitle(getString(R.string.item_loan_payment));
            else
                p.setTitle(getString(R.string.item_sip_planner));


            // In each payment listener the second argument 0 selects the payment row and the third
            // is the item's own index, here 0 for day. Returning true reports the click as
            // handled.
            CheckPreference r_day = (CheckPreference) findPreference("r_day");
            r_day.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 0, 0);
                    return true;
                }
            });
            CheckPreference r_week = (CheckPreference) findPreference("r_week");
            r_week.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 0, 1);
                    return true;
                }
            });
            CheckPreference r_month = (CheckPreference) findPreference("r_month");
            r_month.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 0, 2);
                    return true;
                }
            });
            CheckPreference r_quarter = (CheckPreference) findPreference("r_quarter");
            r_quarter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 0, 3);
                    return true;
                }
            });
            CheckPreference r_6months = (CheckPreference) findPreference("r_6months");
            r_6months.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 0, 4);
                    return true;
                }
            });
            CheckPreference r_year = (CheckPreference) findPreference("r_year");
            r_year.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 0, 5);
                    return true;
                }
            });

            // Compounding listeners pass 1 as the second argument, so a tap changes only the
            // compounding row and leaves the payment choice as it is.
            CheckPreference c_day = (CheckPreference) findPreference("c_day");
            c_day.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 1, 0);
                    return true;
                }
            });
            CheckPreference c_week = (CheckPreference) findPreference("c_week");
            c_week.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 1, 1);
                    return true;
                }
            });
            CheckPreference c_month = (CheckPreference) findPreference("c_month");
            c_month.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 1, 2);
                    return true;
                }
            });
            CheckPreference c_quarter = (CheckPreference) findPreference("c_quarter");
            c_quarter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 1, 3);
                    return true;
                }
            });
            CheckPreference c_6months = (CheckPreference) findPreference("c_6months");
            c_6months.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 1, 4);
                    return true;
                }
            });
            CheckPreference c_year = (CheckPreference) findPreference("c_year");
            c_year.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    applySelection(type, 1, 5);
                    return true;
                }
            });

            // Runs after every item is found and wired up, so the stored choices show as soon as
            // the screen opens.
            highlightChecks(payment, compound);
        }

        /**
         * Gives the gray check only to the item whose index equals the stored value in each row
         * and clears nothing. Later changes are redrawn by applySelection. A stored value outside
         * 0 to 5 leaves that row with no item marked.
         */
        private void highlightChecks(int payment, int compound) {

            CheckPreference r_day = (CheckPreference) findPreference("r_day");
            if(payment==0)
                r_day.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference r_week = (CheckPreference) findPreference("r_week");
            if(payment==1)
                r_week.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference r_month = (CheckPreference) findPreference("r_month");
            if(payment==2)
                r_month.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference r_quarter = (CheckPreference) findPreference("r_quarter");
            if(payment==3)
                r_quarter.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference r_6months = (CheckPreference) findPreference("r_6months");
            if(payment==4)
                r_6months.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference r_year = (CheckPreference) findPreference("r_year");
            if(payment==5)
                r_year.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));

            CheckPreference c_day = (CheckPreference) findPreference("c_day");
            if(compound==0)
                c_day.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference c_week = (CheckPreference) findPreference("c_week");
            if(compound==1)
                c_week.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference c_month = (CheckPreference) findPreference("c_month");
            if(compound==2)
                c_month.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference c_quarter = (CheckPreference) findPreference("c_quarter");
            if(compound==3)
                c_quarter.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference c_6months = (CheckPreference) findPreference("c_6months");
            if(compound==4)
                c_6months.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
            CheckPreference c_year = (CheckPreference) findPreference("c_year");
            if(compound==5)
                c_year.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
        }

        /**
         * Redraws the check marks for one tap and then stores the choice under the keys for type_.
         * A checked item gets the gray check drawable, and every other item in an affected row
         * gets a transparent ColorDrawable, so exactly one item per affected row shows a check.
         */
        private void applySelection(String type_, int sel, int loc) {

            //loc: 0 = day, 1 = week, 2 = month, 3 = quarter, 4 = 6 months, 5 = year
            //sel: 0 = payment (also sets compounding), 1 = compounding

            switch(sel) {

                // A payment choice also sets compounding to the same frequency, so both rows are
                // redrawn with the same loc. For example, tapping r_quarter gives loc 3: r_quarter
                // and c_quarter get the check and the other ten items are cleared.
                case 0: {     // payments

                    CheckPreference r_day = (CheckPreference) findPreference("r_day");
                    if(loc==0)
                        r_day.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        r_day.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference r_week = (CheckPreference) findPreference("r_week");
                    if(loc==1)
                        r_week.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        r_week.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference r_month = (CheckPreference) findPreference("r_month");
                    if(loc==2)
                        r_month.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        r_month.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference r_quarter = (CheckPreference) findPreference("r_quarter");
                    if(loc==3)
                        r_quarter.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        r_quarter.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference r_6months = (CheckPreference) findPreference("r_6months");
                    if(loc==4)
                        r_6months.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        r_6months.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference r_year = (CheckPreference) findPreference("r_year");
                    if(loc==5)
                        r_year.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        r_year.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // The compounding row mirrors the payment row here so the screen matches the
                    // two values that are stored below.
                    CheckPreference c_day = (CheckPreference) findPreference("c_day");
                    if(loc==0)
                        c_day.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_day.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_week = (CheckPreference) findPreference("c_week");
                    if(loc==1)
                        c_week.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_week.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_month = (CheckPreference) findPreference("c_month");
                    if(loc==2)
                        c_month.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_month.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_quarter = (CheckPreference) findPreference("c_quarter");
                    if(loc==3)
                        c_quarter.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_quarter.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_6months = (CheckPreference) findPreference("c_6months");
                    if(loc==4)
                        c_6months.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_6months.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_year = (CheckPreference) findPreference("c_year");
                    if(loc==5)
                        c_year.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_year.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));

                    break;
                }

                // Only the six c_ items are redrawn, so a payment choice made earlier stays
                // checked.
                case 1: {     // compounding

                    CheckPreference c_day = (CheckPreference) findPreference("c_day");
                    if(loc==0)
                        c_day.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_day.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_week = (CheckPreference) findPreference("c_week");
                    if(loc==1)
                        c_week.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_week.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_month = (CheckPreference) findPreference("c_month");
                    if(loc==2)
                        c_month.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_month.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_quarter = (CheckPreference) findPreference("c_quarter");
                    if(loc==3)
                        c_quarter.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_quarter.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_6months = (CheckPreference) findPreference("c_6months");
                    if(loc==4)
                        c_6months.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_6months.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CheckPreference c_year = (CheckPreference) findPreference("c_year");
                    if(loc==5)
                        c_year.setCheckDrawable(getResources().getDrawable(R.drawable.baseline_check_gray));
                    else
                        c_year.setCheckDrawable(new ColorDrawable(Color.TRANSPARENT));

                    break;
                }

            }

            // The stored values are what onCreate reads back the next time the screen opens, so
            // the keys here must match the ones read there.
            SharedPreferences.Editor editor = prefs.edit();
            // Only "loan" and "savings" write anything. Any other type_ still changes the check
            // marks, but the commit below then has no changes to save.
            switch(type_) {
                case "loan":
                    switch(sel) {
                        // For a payment tap on the loan screen both keys take the same index; for
                        // example, the r_week tap stores loan_payment 1 and loan_compound 1.
                        case 0: editor.putInt("loan_payment", loc);
                            editor.putInt("loan_compound", loc);
                            break;
                        case 1: editor.putInt("loan_compound", loc);
                            break;
                    }
                    break;
                case "savings":
                    switch(sel) {
                        case 0: editor.putInt("savings_payment", loc);
                            editor.putInt("savings_compound", loc);
                            break;
                        case 1: editor.putInt("savings_compound", loc);
                            break;
                    }
                    break;
            }
            // commit writes to disk before returning, so the choice is saved even if the screen is
            // closed right after the tap.
            editor.commit();
        }
    }
}
