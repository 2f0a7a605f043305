/*
 * Converts one whole number between decimal, binary, octal and hexadecimal. A spinner picks which
 * of the four input fields is visible and remembers the choice in the convPref preferences. Each
 * field's text watcher parses its text in its own base into the shared value field and calls
 * updateViews, which writes value in all four bases into the result views. When the base changes,
 * updateViews also copies a positive value into the newly shown field so the number carries
 * across. The activity also toggles a favourites entry in shared preferences and hides its ad
 * banner while a stored no-ads deadline is in the future.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class BaseConverter extends AppCompatActivity {

    TextView resultView;
    EditText decimalInput;
    EditText binaryInput;
    EditText octalInput;
    EditText hexInput;
    /**
     * Last successfully parsed number, shared by all four watchers and read by updateViews; a
     * failed parse leaves it unchanged.
     */
    long value;
    Spinner baseSpinner;
    /**
     * convPref store holding the last chosen base position under "base".
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        switch (defaultPrefs.getString("format", "0")) {
            case "0":
                new NumberFormatter();
                break;
            case "1":
                new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                new NumberFormatter(Locale.US);
                break;
        }

        // Opened before the spinner listener that writes to it is registered.
        prefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_base_converter);

        // The ad is requested on every create; onResume then decides whether the banner is
        // visible.
        AdView adView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://tools.example/base-converter/");
        adView.loadAd(adRequestBuilder.build());

        Fabric.with(this, new Crashlytics());

        // User-Input
        final Spinner spinner = findViewById(R.id.opt_u);
        // Item order fixes the position meaning used here and in updateViews: 0 decimal, 1 binary,
        // 2 octal, 3 hexadecimal.
        String[] items = new String[] {getString(R.string.input_base_dec),
                getString(R.string.input_base_bin),
                getString(R.string.input_base_oct),
                getString(R.string.input_base_hex)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Exactly one of the four input fields stays visible; they all share value, so
                // switching base does not lose the number.
                switch (position) {
                    case 0:
                        findViewById(R.id.txt_dv).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_bv).setVisibility(View.GONE);
                        findViewById(R.id.txt_ov).setVisibility(View.GONE);
                        findViewById(R.id.txt_hv).setVisibility(View.GONE);
                        break;
                    case 1:
                        findViewById(R.id.txt_dv).setVisibility(View.GONE);
                        findViewById(R.id.txt_bv).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_ov).setVisibility(View.GONE);
                        findViewById(R.id.txt_hv).setVisibility(View.GONE);
                        break;
                    case 2:
                        findViewById(R.id.txt_dv).setVisibility(View.GONE);
                        findViewById(R.id.txt_bv).setVisibility(View.GONE);
                        findViewById(R.id.txt_ov).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_hv).setVisibility(View.GONE);
                        break;
                    case 3:
                        findViewById(R.id.txt_dv).setVisibility(View.GONE);
                        findViewById(R.id.txt_bv).setVisibility(View.GONE);
                        findViewById(R.id.txt_ov).setVisibility(View.GONE);
                        findViewById(R.id.txt_hv).setVisibility(View.VISIBLE);
                        break;
                }
                // Mode 1 also writes value into the field just shown, whose watcher then reparses
                // it and refreshes the results.
                updateViews(1);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                // Position is saved at once so the selection restored below picks it up on the
                // next launch.
                prefsEdit.putInt("base", position);
                prefsEdit.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the saved base, or 0 (decimal) when nothing is stored.
        spinner.setSelection(prefs.getInt("base", 0));

        decimalInput = findViewById(R.id.txt_dv);
        decimalInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable e) {
                // Evaluate value, and update the views
                if (e.toString().length() > 0 && !e.toString().equals("-")) {
                    try {
                        // Negative decimals parse; text beyond the long range fails and is handled
                        // below.
                        value = Long.parseLong(decimalInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        // The listener is removed while the text is cut back, so setText does not
                        // re-enter this method. The final character is dropped, the cursor moves
                        // to the end, and value keeps its previous number. For example,
                        // "9223372036854775808" is one past the long maximum and is cut to
                        // "922337203685477580".
                        decimalInput.removeTextChangedListener(this);
                        decimalInput.setText(decimalInput.getText().toString().substring(0, decimalInput.getText().toString().length()-1));
                        decimalInput.setSelection(decimalInput.getText().toString().length());
                        decimalInput.addTextChangedListener(this);
                    }
                } else
                    value = 0;
                updateViews(0);
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }
        });

        binaryInput = findViewById(R.id.txt_bv);
        binaryInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable e) {
                // Evaluate value, and update the views
                if (e.toString().length() > 0 && !e.toString().equals("-")) {
                    try {
                        // Radix 2: any digit other than 0 or 1 fails, e.g. "1012" is cut back to
                        // "101" and value stays 5.
                        value = Long.parseLong(binaryInput.getText().toString(), 2);
                    } catch (NumberFormatException nfe) {
                        binaryInput.removeTextChangedListener(this);
                        binaryInput.setText(binaryInput.getText().toString().substring(0, binaryInput.getText().toString().length()-1));
                        binaryInput.setSelection(binaryInput.getText().toString().length());
                        binaryInput.addTextChangedListener(this);
                    }
                } else
                    value = 0;
                updateViews(0);
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }
        });

        octalInput = findViewById(R.id.txt_ov);
        octalInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable e) {
                // Evaluate value, and update the views
                if (e.toString().length() > 0 && !e.toString().equals("-")) {
                    try {
                        // Radix 8: "78" fails on the 8 and is cut back to "7", leaving value at 7.
                        value = Long.parseLong(octalInput.getText().toString(), 8);
                    } catch (NumberFormatException nfe) {
                        octalInput.removeTextChangedListener(this);
                        octalInput.setText(octalInput.getText().toString().substring(0, octalInput.getText().toString().length()-1));
                        octalInput.setSelection(octalInput.getText().toString().length());
                        octalInput.addTextChangedListener(this);
                    }
                } else
                    value = 0;
                updateViews(0);
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }
        });

        hexInput = findViewById(R.id.txt_hv);
        hexInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable e) {
                // Evaluate value, and update the views
                if (e.toString().length() > 0 && !e.toString().equals("-")) {
                    try {
                        // The text is prefixed with 0x so Long.decode reads it as base 16, e.g.
                        // "ff" gives 255. A leading minus then sits after the prefix, which decode
                        // rejects, so negative hex text is cut back.
                        value = Long.decode("0x"+ hexInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        hexInput.removeTextChangedListener(this);
                        hexInput.setText(hexInput.getText().toString().substring(0, hexInput.getText().toString().length()-1));
                        hexInput.setSelection(hexInput.getText().toString().length());
                        hexInput.addTextChangedListener(this);
                    }
                } else
                    value = 0;
                updateViews(0);
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Same newline-separated favourites list as BabyDueDate, keyed here by this class's simple
        // name.
        SharedPreferences defValues = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = defValues.getString("fav_list_debug", null);
        String currClass = BaseConverter.class.getSimpleName();
        if (favList != null) {
            String[] favArray = favList.split("\n");
            if (Arrays.asList(favArray).contains(currClass))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Toggle; removal leaves a trailing newline that trim strips, and an empty list is stored
        // as null so the key is removed.
        if (id == R.id.action_fav) {
            SharedPreferences defValues = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = defValues.getString("fav_list_debug", null);
            String currClass = BaseConverter.class.getSimpleName();
            if (favList != null) {
                String[] favArray = favList.split("\n");
                if (Arrays.asList(favArray).contains(currClass)) {
                    String newList = "";
                    for (int i=0; i < favArray.length; i++) {
                        if (!favArray[i].equals(currClass))
                            newList += favArray[i] + "\n";
                    }
                    favList = newList;
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    favList += "\n" + currClass;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                favList = currClass;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            if (!favList.equals(""))
                favList = favList.trim();
            else
                favList = null;
            SharedPreferences.Editor editor = defValues.edit();
            editor.putString("fav_list_debug", favList);
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences timePref = getSharedPreferences("saved_data", MODE_PRIVATE);
        long withdrawalTime = timePref.getLong("noad_until", 0);
        // Banner shows when no deadline is stored or the deadline has passed, and is hidden before
        // it; dividing by an hour does not change the sign of the difference.
        if (withdrawalTime != 0)
            if ((((double) withdrawalTime - System.currentTimeMillis()) / (1000 * 60 * 60)) < 0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.adView).setVisibility(View.GONE);
        else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("base converter"));
    }

    /**
     * Mode 0 only refreshes the four results; mode 1 first copies value into the input field of
     * the selected base.
     */
    public void updateViews(int mode) {
        baseSpinner = findViewById(R.id.opt_u);

        // Zero and negative values are not copied, so the newly shown field keeps its own earlier
        // text.
        if (mode == 1 && value > 0) {
            // Update the corresponding input field
            switch (baseSpinner.getSelectedItemPosition()) {
                case 0:
                    decimalInput.setText(Long.toString(value));
                    break;
                case 1:
                    binaryInput.setText(Long.toString(value, 2));
                    break;
                case 2:
                    octalInput.setText(Long.toString(value, 8));
                    break;
                case 3:
                    // Long.toString with radix 16 writes lowercase digits, which the hex watcher
                    // accepts when it reparses them.
                    hexInput.setText(Long.toString(value, 16));
                    break;
            }
        }

        // Result views are looked up by the names res0 to res3, in the order decimal, binary,
        // octal, hexadecimal.
        for (int x = 0; x < 4; x++) {
            Resources r = getResources();
            int id = r.getIdentifier("res" + x, "id", getPackageName());
            resultView = findViewById(id);

            // Negative values print with a leading minus in every base, e.g. -5 in binary is
            // "-101".
            if (x == 0)
                resultView.setText(Long.toString(value));
            else if (x == 1)
                resultView.setText(Long.toString(value, 2));
            else if (x == 2)
                resultView.setText(Long.toString(value, 8));
            else if (x == 3)
                resultView.setText(Long.toString(value, 16));
        }
    }
}
