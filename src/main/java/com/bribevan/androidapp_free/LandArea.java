/*
 * Computes the total area of a plot split into triangles, each given by its three side lengths.
 * Each tap on btn_lot increments n and appends a row of three number fields whose ids are derived
 * from the row number, so calculateArea can find them again with findViewById. calculateArea walks
 * rows 1 to n, adds each row's Heron area and shows the sum with two decimals, or shows a prompt
 * when no row exists. onCreate also picks the number format, loads a banner ad and starts
 * Crashlytics. The menu toggles this screen in the favorites list, and onResume hides the ad while
 * a stored no-ad deadline lies ahead.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class LandArea extends AppCompatActivity
{
    /**
     * Number of rows added so far. Rows are numbered 1 to n and are never removed, so n only grows
     * while the activity lives.
     */
    int n = 0;
    /**
     * Container that receives each new row.
     */
    LinearLayout ll;
    Button btn_lot;
    TextView out;
    NumberFormatter nf;

    /**
     * Builds row t with id t and three side fields with ids 3t, 3t+1 and 3t+2; row 2, for example,
     * holds fields 6, 7 and 8. calculateArea depends on this exact numbering.
     */
    private LinearLayout createLot(int t)
    {
        LinearLayout lot = new LinearLayout(this);
        lot.setId(t);
        lot.addView(createlotedittext("a", t * 3));
        lot.addView(createlotedittext("b", (t * 3) + 1));
        lot.addView(createlotedittext("c", (t * 3) + 2));
        lot.setOrientation(LinearLayout.HORIZONTAL);
        return lot;
    }

    /**
     * Sums the area of every row. A row with any side that does not parse, or whose sides cannot
     * form a triangle, adds 0 and does not stop the total.
     */
    public void calculateArea(View v)
    {
        out = findViewById(R.id.tv_out);
        String result = "";
        double sum = 0;
        // With no rows yet, the loop is skipped and a prompt is shown instead of an area.
        if (n > 0) {
            EditText a, b, c;
            double sA = 0, sB = 0, sC = 0;
            // Starts at 1 because onClick increments n before creating a row, so the first row is
            // row 1.
            for (int i = 1; i <= n; i++) {
                // Rebuilds the ids that createLot assigned; a change to one scheme must be matched
                // in the other.
                a = findViewById(i * 3);
                b = findViewById(i * 3 + 1);
                c = findViewById(i * 3 + 2);
                boolean err = false;
                // sA, sB and sC are not reset between rows, but a row that fails to parse never
                // reads them.
                try {
                    sA = Double.parseDouble(a.getText().toString());
                    sB = Double.parseDouble(b.getText().toString());
                    sC = Double.parseDouble(c.getText().toString());
                } catch (NumberFormatException e) {
                    err = true;
                }
                if (!err) {
                    // Heron's formula for the triangle's area
                    double s = (sA + sB + sC) / 2;
                    // For sides 3, 4 and 5, s = 6 and the product is 6·3·2·1 = 36, so the area is
                    // 6. Sides that cannot form a triangle give a product below 0, which adds 0.
                    sum += Math.sqrt(Math.max(s * (s - sA) * (s - sB) * (s - sC), 0));
                } else {
                    sum += 0;
                }
            }
            // The keyboard is hidden only when a positive area results, so it stays open when
            // every row is empty or invalid.
            if (sum > 0) {
                UiUtils.hideKeyboard(this);
            }
            // A sum of 0 is still shown as an area, for example when no row's sides can form a
            // triangle.
            result = "<font color=#00897b>" + getString(R.string.item_area) + ": </font>" + nf.format(sum, 2) + " " + getString(R.string.txt_out_area_unit);

        } else {
            // Before any row exists, the add-dimensions button text is shown in red as a prompt.
            result = "<font color=#e53935>" + getString(R.string.btn_add_plot_dimensions) + "</font>";
        }
        out.setText(UiUtils.toSpanned(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The preference defaults to "0". "1" selects an Indian English locale, "2" the US locale
        // and "0" the formatter's default.
        switch (PreferenceManager.getDefaultSharedPreferences(this).getString("format", "0")) {
            case "1":
                nf = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                nf = new NumberFormatter(Locale.US);
                break;
            case "0":
                nf = new NumberFormatter();
                break;
        }
        setContentView(R.layout.activity_land_area);
        AdView adView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://numbers.example/land-area.php");
        adView.loadAd(adRequestBuilder.build());
        Fabric.with(this, new Crashlytics());
        // The container for new rows; it must be looked up after setContentView.
        ll = findViewById(R.id.linearLayout);
        btn_lot = findViewById(R.id.btn_lot);
        btn_lot.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // n is incremented first so the new row and its field ids match the 1-based loop
                // in calculateArea.
                n++;
                ll.addView(createLot(n));
            }
        });

    }

    /**
     * Shows a filled star when this class's simple name is an exact entry in the stored favorites
     * list. With no list stored, the inflated icon stays.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences share = getSharedPreferences("favorites", MODE_PRIVATE);
        String read;
        read = share.getString("fav_list_debug", null);
        String fav = LandArea.class.getSimpleName();
        if (read != null) {
            List list = Arrays.asList(read.split("\n"));
            if (list.contains(fav)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    /**
     * Toggles this screen's entry in the favorites list. A missing list becomes just this name, a
     * listed name is removed, and otherwise the name is appended after a newline.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_fav) {
            String fav = LandArea.class.getSimpleName();
            SharedPreferences share = getSharedPreferences("favorites", MODE_PRIVATE);
            String favList, newList;
            newList = "";
            favList = share.getString("fav_list_debug", null);
            if (favList != null) {
                String[] splitFavList = favList.split("\n");
                if (Arrays.asList(splitFavList).contains(fav)) {
                    for (int i = 0; i < splitFavList.length; i++) {
                        if (!splitFavList[i].equals(fav)) {
                            // Kept entries each get a trailing newline, and trim below drops the
                            // last one.
                            newList += splitFavList[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    newList = favList + "\n" + fav;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                newList = fav;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            if (!newList.equals("")) {
                newList = newList.trim();
            } else {
                // An empty list is stored as null, which removes the key so later reads see no
                // list.
                newList = null;
            }
            SharedPreferences.Editor edit = share.edit();
            edit.putString("fav_list_debug", newList);
            edit.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume()
    {
        long noad = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);
        if (noad != 0) {
            // Hours until the noad_until deadline in epoch milliseconds. A negative value means
            // the deadline has passed and the ad shows again; a stored 0 means it was never set.
            double remain = (double) (noad - System.currentTimeMillis()) / (1000 * 60 * 60);
            if (remain < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Logs a content view on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("land area"));
    }

    /**
     * Creates one side field. s picks the hint regardless of case, and any letter other than a, b
     * or c leaves the hint empty. t becomes the view id that calculateArea later looks up.
     */
    private EditText createlotedittext(String s, int t)
    {
        EditText a = new EditText(this);
        a.setId(t);
        String hint = "";
        switch (s.toUpperCase()) {
            case "A":
                hint = getString(R.string.dimension_sideA);
                break;
            case "B":
                hint = getString(R.string.dimension_sideB);
                break;
            case "C":
                hint = getString(R.string.dimension_sideC);
                break;
        }
        a.setHint(hint);
        // Width 0 with weight 0.33 splits the row into three equal columns.
        a.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.33f));
        // Number input with a decimal point but no sign flag, so the keyboard offers no minus
        // sign.
        a.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        a.setGravity(Gravity.CENTER);
        return a;
    }
}
