/*
 * Runs a screen that works out the volume of one of ten solids from numbers typed into fields and
 * shows the result as styled text. onCreate picks a number formatter from the "format" preference,
 * loads a banner ad and fills the shape spinner; each spinner choice shows only that shape's input
 * group, found by view ids built from shapes_names. calculateArea reads the spinner position,
 * parses that shape's fields, applies its formula and renders the rounded volume with the
 * formatter set in onCreate. The menu methods add or remove this class's simple name in a
 * newline-separated favorites list in shared preferences, and onResume hides the ad while a stored
 * ad-free deadline lies ahead.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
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

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.Locale;

public class VolumeCalculator extends AppCompatActivity {

    /**
     * Its selected position indexes the switch in calculateArea, shapes_names and list_items
     * alike, so all three must keep the same shape order.
     */
    Spinner shapeSpinner;
    /**
     * Set once in onCreate from the "format" preference and used by calculateArea to print the
     * volume.
     */
    NumberFormatter formatter;
    TextView resultText;
    /**
     * Each name becomes a view id "v_" + name that is looked up at runtime with getIdentifier; the
     * layout needs a matching id for every entry, because an unknown name resolves to 0 and
     * findViewById then returns null.
     */
    String[] shapes_names = {"cube", "cuboid", "cone", "cylinder", "sphere", "prism", "pyramid", "cone_frustum", "pyramid_frustum", "horizontal_cylinder"};
    int viewSelectedId = 0;

    /**
     * The View argument is not read. Each case parses all of its shape's fields with
     * Double.parseDouble, and one bad field discards every value for that shape, not just the
     * faulty one.
     */
    public void calculateArea(View v){
        UiUtils.hideKeyboard(this);
        double volume=0.0;
        double f,s,lhs,bhs;
        // invalidInput becomes true when any field fails to parse. Volume then stays 0.0, so empty or
        // non-numeric input shows a volume of 0.
        boolean invalidInput = false;

        // The spinner and result view are looked up again on each call rather than relying on the
        // fields filled in by onCreate.
        shapeSpinner=findViewById(R.id.opt_s);
        resultText=findViewById(R.id.tv_out);
        int option_selected=shapeSpinner.getSelectedItemPosition();

        // Case numbers equal spinner positions: 0 cube, 1 cuboid, 2 cone, 3 cylinder, 4 sphere, 5
        // prism, 6 pyramid, 7 cone frustum, 8 pyramid frustum, 9 horizontal cylinder.
        switch(option_selected){
            case 0:
                EditText ca = findViewById(R.id.txt_ca);
                try {
                    f = Double.parseDouble(ca.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    f = 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // Side cubed, e.g. a side of 3 gives 27.
                    volume = f * f * f;
                }
                break;
            case 1:
                EditText cba = findViewById(R.id.txt_cba);
                EditText cbb = findViewById(R.id.txt_cbb);
                EditText cbc = findViewById(R.id.txt_cbc);
                double cu_l, cu_b, cu_h;
                try {
                    cu_l = Double.parseDouble(cba.getText().toString());
                    cu_b = Double.parseDouble(cbb.getText().toString());
                    cu_h = Double.parseDouble(cbc.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    cu_l = cu_b =cu_h = 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    volume = cu_l * cu_b * cu_h;
                }
                break;
            case 2:
                EditText coa = findViewById(R.id.txt_coa);
                EditText cob = findViewById(R.id.txt_cob);
                double co_r, co_h;
                try {
                    co_r = Double.parseDouble(coa.getText().toString());
                    co_h = Double.parseDouble(cob.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    co_r = co_h = 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // One third of pi r squared h, e.g. r = 3, h = 4 gives 12 pi, shown as
                    // 37.6991.
                    volume = Math.PI * co_r * co_r * co_h / 3;
                }
                break;
            case 3:
                EditText cya = findViewById(R.id.txt_cya);
                EditText cyb = findViewById(R.id.txt_cyb);
                double cy_r, cy_h;
                try {
                    cy_r = Double.parseDouble(cya.getText().toString());
                    cy_h = Double.parseDouble(cyb.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    cy_r = cy_h = 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // Pi r squared h, e.g. r = 2, h = 5 gives 20 pi, shown as 62.8319.
                    volume = Math.PI * cy_r * cy_r * cy_h;
                }
                break;
            case 4:
                EditText sa = findViewById(R.id.txt_sa);
                try {
                    f = Double.parseDouble(sa.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    f = 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // The expression is evaluated left to right in doubles, so the division by 3
                    // is never integer division; r = 3 gives 36 pi, shown as 113.0973.
                    volume = 4 * Math.PI * f * f * f/3;
                }
                break;
            case 5:
                EditText pra = findViewById(R.id.txt_pra);
                EditText prb = findViewById(R.id.txt_prb);
                EditText prc = findViewById(R.id.txt_prc);
                EditText prh = findViewById(R.id.txt_prh);
                double pr_b, pr_c, pr_h;
                // These start at 0 so they count as assigned on the catch path, where only f is
                // reset.
                pr_b = pr_c = pr_h = 0;
                try {
                    f = Double.parseDouble(pra.getText().toString());
                    pr_b = Double.parseDouble(prb.getText().toString());
                    pr_c = Double.parseDouble(prc.getText().toString());
                    pr_h = Double.parseDouble(prh.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    f = 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // base triangle area by Heron's formula, times height
                    s = (f + pr_b + pr_c) / 2;
                    // Sides 3, 4 and 5 give s = 6 and a base area of sqrt(6*3*2*1) = 6; a height
                    // of 10 then yields 60. Sides that cannot form a triangle make the product
                    // negative, sqrt returns NaN, and the rounding below turns that into 0.
                    volume = Math.sqrt(s * (s - f) * (s - pr_b) * (s - pr_c)) * pr_h;;
                }
                break;
            case 6:
                EditText pyl = findViewById(R.id.txt_pyl);
                EditText pyw = findViewById(R.id.txt_pyw);
                EditText pyh = findViewById(R.id.txt_pyh);
                double py_l, py_w, py_h;
                try {
                    py_l = Double.parseDouble(pyl.getText().toString());
                    py_w = Double.parseDouble(pyw.getText().toString());
                    py_h = Double.parseDouble(pyh.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    py_h = py_l = py_w = 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // Rectangular base times height over three, e.g. 3, 4 and 5 give 20.
                    volume = (py_l * py_w * py_h) / 3;
                }
                break;
            case 7:
                EditText cfr1 = findViewById(R.id.txt_cfr1);
                EditText cfr2 = findViewById(R.id.txt_cfr2);
                EditText cfh = findViewById(R.id.txt_cfh);
                double cf_r1, cf_r2, cf_h;
                try {
                    cf_r1 = Double.parseDouble(cfr1.getText().toString());
                    cf_r2 = Double.parseDouble(cfr2.getText().toString());
                    cf_h = Double.parseDouble(cfh.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    cf_r1 = cf_r2 = cf_h = 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // Radii 1 and 2 with height 3 give 3 pi (1 + 2 + 4) / 3 = 7 pi, shown as
                    // 21.9911.
                    volume = cf_h*Math.PI*(cf_r1*cf_r1+cf_r1*cf_r2+cf_r2*cf_r2)/3;
                }
                break;
            case 8:
                EditText pfl = findViewById(R.id.txt_pfl);
                EditText pfw = findViewById(R.id.txt_pfw);
                EditText pfa = findViewById(R.id.txt_pfa);
                EditText pfb = findViewById(R.id.txt_pfb);
                EditText pfh = findViewById(R.id.txt_pfh);
                double A1, A2;
                double pf_w, pf_b;
                double pf_l, pf_a, pf_h;
                try {
                    pf_l = Double.parseDouble(pfl.getText().toString());
                    pf_w = Double.parseDouble(pfw.getText().toString());
                    pf_a = Double.parseDouble(pfa.getText().toString());
                    pf_b = Double.parseDouble(pfb.getText().toString());
                    pf_h = Double.parseDouble(pfh.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    pf_l= pf_w= pf_a= pf_b= pf_h= 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // A1 is the bottom base area l*w and A2 the top area a*b; sqrt(A1 * pf_a *
                    // pf_b) equals sqrt(A1 * A2). For l = w = 4, a = b = 2 and h = 3: A1 = 16, A2
                    // = 4, root 8, sum 28, volume 28.
                    A1 = pf_l * pf_w;
                    A2 = pf_a * pf_b;
                    f = A1 + Math.sqrt(A1 * pf_a * pf_b) + A2;
                    volume = (f * pf_h)/3;
                }
                break;
            case 9:
                EditText hcr = findViewById(R.id.txt_hcr);
                EditText hcl = findViewById(R.id.txt_hcl);
                EditText hch = findViewById(R.id.txt_hch);
                double hc_r, hc_l, hc_h;
                try {
                    hc_r = Double.parseDouble(hcr.getText().toString());
                    hc_l = Double.parseDouble(hcl.getText().toString());
                    hc_h = Double.parseDouble(hch.getText().toString());
                    invalidInput = false;
                }
                catch(NumberFormatException nfe)
                {
                    hc_r= hc_l= hc_h= 0;
                    invalidInput = true;
                }
                if (invalidInput == false) {
                    // circular segment area times length
                    lhs = hc_r-hc_h;
                    s = 2*hc_r*hc_h-hc_h*hc_h;
                    bhs= Math.acos((lhs/hc_r));
                    volume = (hc_r*hc_r*bhs-lhs*Math.sqrt(s))*hc_l;
                }
                break;
        }
        String areaTitle = getString(R.string.item_volume);

        // Multiplying by 10000, rounding to a long and dividing by 10000.0 keeps four decimals,
        // e.g. 37.69911184 becomes 376991 and then 37.6991. The font tag colours only the title
        // once Html.fromHtml parses the string.
        String result = "<font color=#00897b>" + areaTitle + ": </font>" + formatter.format(Math.round(volume * 10000)/10000.0) + " " + getString(R.string.txt_out_volume_unit);

        // The fromHtml overload that takes flags exists only from API 24 (N); older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultText.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
        } else {
            resultText.setText(Html.fromHtml(result));
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value picks the grouping style: "0" or no value uses the default
        // NumberFormatter, "1" the English-India locale and "2" the US locale.
        String format_pref = sp.getString("format", "0");
        switch (format_pref) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // The layout has to be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_volume_calculator);



        AdView adView = this.findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.setContentUrl("http://app.example/volume-calculator/");
        adView.loadAd(adBuilder.build());


        // Starts Crashlytics through Fabric so crashes from this screen are reported.
        Fabric.with(this, new Crashlytics());

        shapeSpinner=findViewById(R.id.opt_s);


        // Display labels, listed in the same order as shapes_names and the cases in calculateArea.
        String[] list_items = new String[] {
                getString(R.string.shape_cube), getString(R.string.shape_cuboid),
                getString(R.string.shape_cone), getString(R.string.shape_cylinder),
                getString(R.string.shape_sphere), getString(R.string.shape_prism),
                getString(R.string.shape_pyramid), getString(R.string.shape_cone_frustum),
                getString(R.string.shape_pyramid_frustum), getString(R.string.shape_horizontal_cylinder)
        };

        ArrayAdapter<String> adapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list_items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shapeSpinner.setAdapter(adapter);

        shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For position 2 this resolves "v_cone" and shows it, then the loop hides the
                // other nine groups.
                viewSelectedId = getResources().getIdentifier("v_" + shapes_names[i], "id", getPackageName());
                findViewById(viewSelectedId).setVisibility(View.VISIBLE);
                for (int j = 0; j < shapes_names.length; j++) {
                    if (j != i) {
                        viewSelectedId = getResources().getIdentifier("v_" + shapes_names[j], "id", getPackageName());
                        findViewById(viewSelectedId).setVisibility(View.GONE);
                    }
                }
                resultText = findViewById(R.id.tv_out);
                // Clearing the output keeps a volume from the previous shape from staying on
                // screen.
                resultText.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // The "favorites" file stores simple class names joined by newlines under
        // "fav_list_debug"; when no list is stored, the icon stays as the menu defines it.
        SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
        String favorites = sp.getString("fav_list_debug", null);
        String cl = VolumeCalculator.class.getSimpleName();
        if (favorites != null) {
            String[] fav_items = favorites.split("\n");
            // A whole-entry match on the simple name, so a name that only contains it as a
            // substring does not count.
            if (Arrays.asList(fav_items).contains(cl)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);  // filled star
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);  // blank star
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_fav) {
            SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
            String favorites = sp.getString("fav_list_debug", null);
            String cl = VolumeCalculator.class.getSimpleName();
            String updated_favorites = "";
            if (favorites != null) {
                String[] fav_items = favorites.split("\n");
                if (Arrays.asList(fav_items).contains(cl)) {
                    // Rebuilds the list without this class, e.g. "A\nVolumeCalculator\nB" becomes
                    // "A\nB\n"; the trailing newline is trimmed below.
                    for (int i = 0; i < fav_items.length; i++) {
                        if (!fav_items[i].equals(cl)) {
                            updated_favorites += fav_items[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Appends this class as a new last line of the existing list.
                    updated_favorites = favorites + "\n" + cl;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
                updated_favorites = cl;
            }

            // Removing the last entry leaves an empty string, which becomes null; writing null
            // removes the key, so the next read returns null and the first-favorite branch above
            // applies.
            if (!updated_favorites.equals("")) {
                updated_favorites = updated_favorites.trim();
            } else {
                updated_favorites = null;
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fav_list_debug", updated_favorites);
            // commit writes to disk before returning, so the stored list is already updated when
            // the icon is next set.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences sp = getSharedPreferences("saved_data", MODE_PRIVATE);
        // The deadline is read as epoch milliseconds, and 0 means no ad-free period was ever
        // stored.
        long noad_period = sp.getLong("noad_until", 0);
        if (noad_period != 0) {
            // Converts the time left from milliseconds to hours, e.g. a deadline 7,200,000 ms
            // ahead gives 2.0 and hides the ad, while any past deadline gives a negative value.
            double hours = ((double) (noad_period - System.currentTimeMillis())) / (1000.0 * 60.0 * 60.0);
            if (hours < 0.0) {
                // ad-free period expired
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();

        // Logs a content view to Answers each time the screen resumes, not just when it is first
        // created.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("volume calc"));
    }
}
