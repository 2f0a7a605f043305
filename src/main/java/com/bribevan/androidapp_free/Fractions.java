/*
 * Adds, subtracts, multiplies, divides, compares or simplifies fractions, either of which may be
 * mixed (whole part plus fraction). calculate takes a View as a click handler does: it reads the
 * text fields, folds whole parts into improper fractions, applies the operation picked by spinner
 * position, reduces by the gcd and renders HTML with sup/sub through UiUtils.toSpanned. The
 * spinner and checkbox listeners keep the visible inputs and the firstMixed/secondMixed flags
 * consistent with how calculate parses. The star menu toggles this class's simple name in the
 * shared favorites list that Favorites reads; onResume hides the banner ad while "noad_until" lies
 * ahead.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.Locale;

public class Fractions extends AppCompatActivity {

    TextView resultView;
    Spinner operatorSpinner;
    CheckBox mixedFirstCheck;
    CheckBox mixedSecondCheck;
    /**
     * Set only by the checkbox listeners; calculate uses them to decide whether an empty
     * whole-number or denominator field is an error.
     */
    boolean firstMixed;
    boolean secondMixed;
    /**
     * Euclid's algorithm by recursion. Example: gcd(12, 18) → gcd(18, 12) → gcd(12, 6) → gcd(6, 0)
     * = 6. calculate passes absolute values.
     */
    private int gcd(int a, int b)
    {
        if (b==0) return a;
        return gcd(b, a%b);
    }

    /**
     * Example: lcm(4, 6) = 24 / gcd(4, 6) = 24 / 2 = 12.
     */
    private int lcm(int a, int b)
    {
        return a*b/gcd(a, b);
    }

    /**
     * Order: parse every field, report all parse errors at once, fold in whole parts, then compare
     * (position 4) or compute, reduce and format.
     */
    public void calculate(View v)
    {
        UiUtils.hideKeyboard(this);

        resultView = findViewById(R.id.tv_out);

        operatorSpinner = findViewById(R.id.opt_o);
        boolean exceptionOccured = false;
        EditText tempText;
        int firstFractNum, firstFractDen, secondFractNum, secondFractDen, firstFractMixedNum, secondFractMixedNum;

        tempText = findViewById(R.id.txt_m1);
        // Defaults to 0, so an empty whole field adds nothing to a plain fraction; it is an error
        // only when the first fraction is marked mixed.
        firstFractMixedNum = 0;
        try {
            firstFractMixedNum = Integer.parseInt(tempText.getText().toString());
        }
        catch(NumberFormatException e)
        {
            if(firstMixed)
                exceptionOccured = true;
        }

        tempText = findViewById(R.id.txt_m2);
        secondFractMixedNum = 0;
        try {
            secondFractMixedNum = Integer.parseInt(tempText.getText().toString());
        }
        catch(NumberFormatException e)
        {
            if(secondMixed)
                exceptionOccured = true;
        }

        tempText = findViewById(R.id.txt_n1);
        firstFractNum = 0;
        try {
            firstFractNum = Integer.parseInt(tempText.getText().toString());
        }
        catch(NumberFormatException e)
        {
            // A numerator is always required for the first fraction.
            exceptionOccured = true;
        }

        tempText = findViewById(R.id.txt_n2);
        secondFractNum = 0;
        // Positions 0–4 use the second fraction. Position 5 (simplify) skips its fields and never
        // reads them.
        if(operatorSpinner.getSelectedItemPosition() < 5) {
            try {
                secondFractNum = Integer.parseInt(tempText.getText().toString());
            } catch (NumberFormatException e) {
                exceptionOccured = true;
            }
        }

        // An empty denominator counts as 1 unless the fraction is mixed
        tempText = findViewById(R.id.txt_d1);
        firstFractDen = 0;
        try {
            firstFractDen = Integer.parseInt(tempText.getText().toString());
            // A zero denominator is invalid input, like text that does not parse.
            if (firstFractDen == 0)
                exceptionOccured = true;
        }
        catch(NumberFormatException e)
        {
            if (firstMixed)
                exceptionOccured = true;
            // Example: numerator 3 with an empty denominator becomes 3/1.
            firstFractDen = 1;
        }

        tempText = findViewById(R.id.txt_d2);
        secondFractDen = 0;
        if(operatorSpinner.getSelectedItemPosition() < 5) {
            try {
                secondFractDen = Integer.parseInt(tempText.getText().toString());
                if (secondFractDen == 0)
                    exceptionOccured = true;
            } catch (NumberFormatException e) {
                if (secondMixed)
                    exceptionOccured = true;
                secondFractDen = 1;
            }
        }
        // Reached after all fields are parsed, so any combination of bad fields gives a single
        // error message.
        if(exceptionOccured)
        {
            String errorString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
            resultView.setText(UiUtils.toSpanned(errorString));
            return;
        }

        // With a whole part the numerator must not be negative: the sign belongs on the whole
        // part, which matches the mixed checkbox removing the signed input flag.
        if(firstFractMixedNum != 0 && firstFractNum < 0)
        {
            String errorString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
            resultView.setText(UiUtils.toSpanned(errorString));
            return;
        }
        // Example: 2 and 1/3 becomes 2·3 + 1 = 7, that is 7/3. With whole part −2 the result is
        // negated to −7/3.
        firstFractNum = Math.abs(firstFractMixedNum) * firstFractDen + firstFractNum;
        if(firstFractMixedNum < 0)
            firstFractNum *= -1;

        if(secondFractMixedNum != 0 && secondFractNum < 0)
        {
            String errorString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
            resultView.setText(UiUtils.toSpanned(errorString));
            return;
        }
        secondFractNum = Math.abs(secondFractMixedNum) * secondFractDen + secondFractNum;
        if(secondFractMixedNum < 0)
            secondFractNum *= -1;

        // Position 4 only compares, so it returns before any arithmetic or reduction.
        if(operatorSpinner.getSelectedItemPosition() == 4)
        {
            // Compare by cross-multiplying when the denominators differ
            int firstFractNumTemp = firstFractNum;
            int secondFractNumTemp = secondFractNum;
            if(firstFractDen != secondFractDen) {
                // Example: 1/2 against 2/3 gives 1·3 = 3 and 2·2 = 4, so the output is "1/2 <
                // 2/3".
                firstFractNumTemp = firstFractNum * secondFractDen;
                secondFractNumTemp = secondFractNum * firstFractDen;
            }

            String operator;
            // Shows the fractions after whole parts were folded in, without reducing them.
            String firstFractStr = "<sup>" + firstFractNum + "</sup>" + "/" + "<sub>" + firstFractDen + "</sub>" ;
            String secondFractStr = "<sup>" + secondFractNum + "</sup>" + "/" + "<sub>" + secondFractDen + "</sub>";

            if(firstFractNumTemp < secondFractNumTemp)
                operator = " < ";
            else if(firstFractNumTemp == secondFractNumTemp)
                operator = " = " ;
            else
                operator = " > ";
            String outString = firstFractStr + operator + secondFractStr;
            resultView.setText(UiUtils.toSpanned(outString));
            return;
        }

        int resultNum, resultDen, divVal;
        switch (operatorSpinner.getSelectedItemPosition())
        {
            case 0:
            case 1:
                // Both numerators are scaled to the lcm, after which the second denominator equals
                // it too, so only firstFractDen is updated. Example: 1/4 + 1/6 → 3/12 + 2/12 =
                // 5/12.
                if(firstFractDen != secondFractDen) {
                    int factor = lcm(firstFractDen, secondFractDen);
                    firstFractNum = (factor / firstFractDen) * firstFractNum;
                    secondFractNum = (factor / secondFractDen) * secondFractNum;
                    firstFractDen = factor;
                }
                if(operatorSpinner.getSelectedItemPosition() == 0)
                    firstFractNum = firstFractNum + secondFractNum;
                else
                    firstFractNum = firstFractNum - secondFractNum;
                break;
            case 2:
                // Example: 2/3 × 3/4 = 6/12, reduced later to 1/2.
                firstFractNum = firstFractNum * secondFractNum;
                firstFractDen = firstFractDen * secondFractDen;
                break;
            case 3:
                // Multiplies by the reciprocal and moves the sign into the numerator so the
                // denominator is non-negative. Example: 1/2 ÷ −3/4 gives 4 over −6, isPositive is
                // false, so −4/6, which reduces to −2/3.
                resultNum = (firstFractNum * secondFractDen);
                resultDen = (firstFractDen * secondFractNum);
                boolean  isPositive = (resultDen > 0 && resultNum > 0) || (resultDen < 0 && resultNum < 0);
                firstFractNum = isPositive ? Math.abs(resultNum) : -1 * Math.abs(resultNum);
                firstFractDen = Math.abs(resultDen);
                break;
        }
        // Dividing by a fraction whose numerator is 0 leaves a zero denominator, which is invalid
        // input.
        if(firstFractDen == 0)
        {
            String errorString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
            resultView.setText(UiUtils.toSpanned(errorString));
            return;
        }

        // Also covers simplify, which has no case above. Example: −4/6 → gcd(4, 6) = 2 → −2/3. A
        // zero numerator gives gcd(0, d) = d, so the result becomes 0/1 and prints "0".
        divVal = gcd(Math.abs(firstFractNum), Math.abs(firstFractDen));
        if(divVal > 1){
            firstFractNum = firstFractNum / divVal;
            firstFractDen = firstFractDen / divVal;
        }
        String outString = "";
        // Denominator 1 prints as a whole number. A proper fraction prints as is. Equal magnitudes
        // print num/|num|, which is 1 or −1 by the numerator's sign.
        if(firstFractDen == 1)
            outString += firstFractNum;
        else if(Math.abs(firstFractNum) < Math.abs(firstFractDen))
            outString = "<sup>" + firstFractNum + "</sup>" + "/" + "<sub>" + firstFractDen + "</sub>";
        else if(Math.abs(firstFractNum) == Math.abs(firstFractDen))
            outString += firstFractNum / Math.abs(firstFractNum);
        else
        {
            // Improper fractions also get a mixed form. Example: 7/3 prints "7/3 = 2⋅1/3". For
            // −7/3, division truncates to −2 and |−7 % 3| = 1, giving "−2⋅1/3".
            outString = "<sup>" + firstFractNum + "</sup>" + "/" + "<sub>" + firstFractDen + "</sub>" ;
            outString += " = ";
            outString += firstFractNum / firstFractDen;
            outString += "\u22c5";
            outString += ("<sup>" + Math.abs(firstFractNum% firstFractDen) + "</sup>" + "/" + "<sub>" + firstFractDen + "</sub>");
        }
        resultView.setText(UiUtils.toSpanned(outString));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks a NumberFormatter for the stored "format" choice: default, an English-India locale
        // or US. The instance is not kept here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Fractions.this);
        String selection = prefs.getString("format", "0");
        switch(selection)
        {
            case "0":
                new NumberFormatter();
                break;

            case "1":
                new NumberFormatter(new Locale("en","in"));
                break;

            case "2":
                new NumberFormatter(Locale.US);
                break;
        }

        setContentView(R.layout.activity_fraction);

        // The banner is requested on every create; whether it is visible is decided in onResume.
        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://calc-app.example/fraction.php");
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        Spinner spinner = findViewById(R.id.opt_o);
        // The order of this list fixes the positions calculate switches on: 0 add, 1 subtract, 2
        // multiply, 3 divide, 4 compare, 5 simplify. Reordering it changes which operation runs.
        final String[] operatorList = {getString(R.string.op_add), getString(R.string.op_subtract), getString(R.string.op_multiply), getString(R.string.op_divide), getString(R.string.op_compare), getString(R.string.op_simplify)};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operatorList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView operatorTextView = findViewById(R.id.txt_op);
                switch (position)
                {
                    case 0:
                        operatorTextView.setText("+");
                        break;
                    case 1:
                        operatorTextView.setText("\u2212");
                        break;
                    case 2:
                        operatorTextView.setText("×");
                        break;
                    case 3:
                        operatorTextView.setText("÷");
                        break;
                    case 4:
                        operatorTextView.setText("&");
                        break;
                }

                // Simplify (position 5) hides the second fraction and the operator symbol, whose
                // text it leaves unchanged.
                if(position < 5)
                {
                    LinearLayout secondFractLayout = findViewById(R.id.ll_2);
                    secondFractLayout.setVisibility(View.VISIBLE);
                    TextView textView = findViewById(R.id.txt_op);
                    textView.setVisibility(View.VISIBLE);
                }

                else
                {
                    LinearLayout secondFractLayout = findViewById(R.id.ll_2);
                    secondFractLayout.setVisibility(View.GONE);
                    TextView textView = findViewById(R.id.txt_op);
                    textView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mixedFirstCheck = findViewById(R.id.checkBox1);
        mixedSecondCheck = findViewById(R.id.checkBox2);

        // Checking shows the whole-number field and makes the numerator unsigned, so a sign can
        // only go on the whole part. Unchecking clears the whole field, so calculate reads it as
        // empty and uses 0. The second checkbox below does the same.
        mixedFirstCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                EditText wholeInput = findViewById(R.id.txt_m1);
                EditText numeratorInput = findViewById(R.id.txt_n1);

                if(isChecked)
                {
                    firstMixed = true;
                    wholeInput.setVisibility(View.VISIBLE);
                    numeratorInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else
                {
                    firstMixed = false;
                    wholeInput.setText("");
                    wholeInput.setVisibility(View.INVISIBLE);
                    numeratorInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
            }
        });

        mixedSecondCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                EditText wholeInput = findViewById(R.id.txt_m2);
                EditText numeratorInput = findViewById(R.id.txt_n2);

                if(isChecked)
                {
                    secondMixed = true;
                    wholeInput.setVisibility(View.VISIBLE);
                    numeratorInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else
                {
                    secondMixed = false;
                    wholeInput.setText("");
                    wholeInput.setVisibility(View.INVISIBLE);
                    numeratorInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Same list Favorites reads. The star is filled when this class name is present. With no
        // list stored, the icon stays as the menu resource sets it.
        SharedPreferences favoritesPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
        String tempFavs = favoritesPrefs.getString("fav_list_debug", null);
        String activityName = Fractions.class.getSimpleName();

        if(tempFavs != null)
        {
            String[] favArr = tempFavs.split("\n");
            if (Arrays.asList(favArr).contains(activityName))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_fav) {

            SharedPreferences favoritesPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
            String tempFavs = favoritesPrefs.getString("fav_list_debug", null);
            String activityName = Fractions.class.getSimpleName();

            if(tempFavs != null)
            {
                String[] favArr = tempFavs.split("\n");
                if (Arrays.asList(favArr).contains(activityName))
                {
                    // Removing rebuilds the string with "\n" after each kept entry; the trailing
                    // newline is trimmed below, and an empty result becomes null.
                    tempFavs = "";
                    for (int i = 0; i < favArr.length; i++)
                    {
                        if (!favArr[i].equals(activityName))
                            tempFavs += (favArr[i] + "\n");
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                }
                else
                {
                    // Adding appends with a "\n" separator, keeping the format Favorites splits
                    // on.
                    tempFavs += ("\n" + activityName);
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }
            else
            {
                tempFavs = activityName;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            SharedPreferences.Editor favoritesEditor = favoritesPrefs.edit();
            // Example: "BMI\n" trims to "BMI". An empty string is stored as null, which Favorites
            // shows as having no favorites.
            if(!tempFavs.equals(""))
                tempFavs = tempFavs.trim();
            else
                tempFavs = null;
            favoritesEditor.putString("fav_list_debug", tempFavs);
            favoritesEditor.commit();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        // Same "noad_until" check as Favorites: the banner is hidden only while the stored time
        // lies ahead.
        boolean adsBlocked = false;
        long adBlockDate = getSharedPreferences("saved_data", Context.MODE_PRIVATE).getLong("noad_until", 0);
        if(adBlockDate != 0)
        {
            long diff = adBlockDate - System.currentTimeMillis();
            double hours = (diff / (1000.0 * 60 * 60));
            if(hours >= 0.0)
                adsBlocked = true;
        }

        if(adsBlocked)
            findViewById(R.id.adView).setVisibility(View.GONE);
        else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        super.onResume();

        // Logs a view of this screen on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("fraction"));
    }
}
