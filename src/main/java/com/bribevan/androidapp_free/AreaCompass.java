/*
 * Turns a traverse, typed as comma-separated length:bearing pairs, into polygon vertices starting
 * at the origin. It computes the enclosed area with the shoelace formula and hands scaled
 * coordinates to the DrawPlot view. calculateArea does this in one pass: it parses the pairs and
 * accumulates vertices while tracking the bounding box, sums the area, prints the area and raw
 * coordinates, then shifts and scales the same arrays into view space. Formatter choice, favorites
 * toggling and ad hiding use the same preference keys and logic as in AreaCalculator.
 */
package com.bribevan.androidapp_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

public class AreaCompass extends AppCompatActivity {

    /**
     * Receives the final scaled coordinates; its width also sets the drawing scale.
     */
    DrawPlot compassPlot;
    NumberFormatter areaFormatter;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_land_compass);

        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);

        switch (preferenceManager.getString("format", "0")) {
            case "0":
                areaFormatter = new NumberFormatter();
                break;
            case "1":
                areaFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                areaFormatter = new NumberFormatter(Locale.US);
                break;
        }

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://mathtools.example/land-area.php");
        mAdView.loadAd(adRequest.build());

        Fabric.with(this, new Crashlytics());

        compassPlot = findViewById(R.id.acanvas);

    }

    /**
     * Parses the traverse, computes the area and redraws. A malformed pair, or fewer than two
     * pairs, prints the invalid-input message instead and leaves the plot unchanged.
     */
    public void calculateArea (View view) {

        EditText ain = findViewById(R.id.editText);
        TextView aout = findViewById(R.id.textView);

        double area = 0.0;
        // Used when the field is empty: 10 at 90, 20 at 180 and 10 at 270 trace a 10 by 20
        // rectangle once closed back to the origin, for an area of 200.
        String[] edgeEntry = {"10:90", "20:180", "10:270"};
        if (ain.getText().length() > 0) {
            String entryStr = ain.getText().toString();
            edgeEntry = entryStr.split(",");
        }

        // One slot more than the number of legs, because index 0 holds the origin and leg i ends
        // at index i + 1.
        float xCoords[] = new float[edgeEntry.length + 1];
        float yCoords[] = new float[edgeEntry.length + 1];
        xCoords[0] = 0;
        yCoords[0] = 0;

        if (edgeEntry.length >= 2) {

            double xCoord = 0;
            double yCoord = 0;

            float xMin = 0f;
            float xMax = 0f;
            float yMin = 0f;
            float yMax = 0f;

            for (int i = 0; i < edgeEntry.length; i++) {
                String[] ls = edgeEntry[i].split(":");

                float lineAngle;
                float lineLength;

                try {

                    // Each pair must be length:angle. A missing colon throws
                    // ArrayIndexOutOfBoundsException and a bad number throws
                    // NumberFormatException; both end the method early.
                    lineLength = Float.parseFloat(ls[0].trim());
                    lineAngle = Float.parseFloat(ls[1].trim());

                } catch (NumberFormatException | NullPointerException | ArrayIndexOutOfBoundsException e) {

                    aout.setText(UiUtils.toSpanned(
                            "<font color=#e53935>" +
                                    getResources().getString(R.string.txt_r_invalid_input) +
                            "</font>")
                    );

                    return;

                }

                // The angle is a bearing in degrees, clockwise from +y. Each branch reduces it to
                // an acute angle from the nearest axis and picks the signs: 10 at 90 gives x +=
                // 10, and 20 at 180 gives y −= 20. Angles of 360 or more match no branch and add
                // nothing; negative angles fall into the first branch.
                if (lineAngle < 90) {

                    xCoord += lineLength * Math.cos(Math.toRadians(90 - lineAngle));
                    yCoord += lineLength * Math.sin(Math.toRadians(90 - lineAngle));

                } else if (lineAngle < 180) {

                    xCoord += lineLength * Math.cos(Math.toRadians(lineAngle - 90));
                    yCoord += (-lineLength) * Math.sin(Math.toRadians(lineAngle - 90));

                } else if (lineAngle < 270) {

                    xCoord += (-lineLength) * Math.cos(Math.toRadians(270 - lineAngle));
                    yCoord += (-lineLength) * Math.sin(Math.toRadians(270 - lineAngle));

                } else if (lineAngle < 360) {

                    xCoord += (-lineLength) * Math.cos(Math.toRadians(lineAngle - 270));
                    yCoord += lineLength * Math.sin(Math.toRadians(lineAngle - 270));

                }


                // Rounded to five decimals, so a coordinate that should be 0 but is off by about
                // 1e-15 from trigonometric residue is stored as 0.
                xCoords[i + 1] = Math.round(xCoord * 100000) / 100000f;
                yCoords[i + 1] = Math.round(yCoord * 100000) / 100000f;

                // The bounding box starts at 0, so it always includes the origin vertex.
                if (xCoords[i + 1] < xMin) {
                    xMin = xCoords[i + 1];
                }

                if (xCoords[i + 1] > xMax) {
                    xMax = xCoords[i + 1];
                }

                if (yCoords[i + 1] < yMin) {
                    yMin = yCoords[i + 1];
                }

                if (yCoords[i + 1] > yMax) {
                    yMax = yCoords[i + 1];
                }

            }

            // Shoelace sum over all vertices, wrapping the last back to index 0, so the polygon is
            // closed to the origin even if the legs do not return there. For the default rectangle
            // (0,0), (10,0), (10,−20), (0,−20) the sum is −400.
            double tArea = 0.0;
            for (int i = 0; i < xCoords.length; i++) {
                int iplus = i + 1;
                if (!(iplus < yCoords.length)) {
                    iplus = 0;
                }
                int jplus = i + 1;
                if (!(jplus < xCoords.length)) {
                    jplus = 0;
                }

                tArea += ( (xCoords[i] * yCoords[iplus])
                        - (xCoords[jplus] * yCoords[i]) );
            }

            // The sign only encodes winding direction, so the absolute half-sum is the area: 400 /
            // 2 = 200 in the default case.
            area = Math.abs(tArea / 2);

            // Keeps the keyboard up when the figure encloses no area, e.g. when all legs lie along
            // one line.
            if (area > 0) {
                UiUtils.hideKeyboard(this);
            }

            String alog = "<font color=#00897b>" + getResources().getString(R.string.item_area) + ": </font>" +
                    areaFormatter.format(area, 2) + " " + getResources().getString(R.string.txt_out_area_unit);
            // The coordinates are printed before the arrays are rescaled below.
            alog = alog + "<p>x: " + Arrays.toString(xCoords);
            alog = alog + "<br/>y: " + Arrays.toString(yCoords) + "</p>";
            aout.setText(UiUtils.toSpanned(alog));

            // Takes the plot's current width as a square size and asks the view to be at least
            // that tall.
            int drawSize = compassPlot.getRight() - compassPlot.getLeft();
            compassPlot.setMinimumHeight(drawSize);

            float xSpread = xMax - xMin;
            float ySpread = yMax - yMin;
            // Fits the larger spread into the width with a 20% margin, e.g. width 600 with spreads
            // 10 and 20 gives 600 / 24 = 25.
            float expFactor = (float) ( drawSize / (Math.max(xSpread, ySpread) * 1.2) );
            for (int i = 0; i < xCoords.length; i++) {

                // Shifts x so xMin lands on 0 and y so yMax lands on 0, then scales. Since xMin ≤
                // 0 ≤ yMax, the boundary values are already 0 after the shift, so skipping the
                // multiply for them changes nothing. All y values end at 0 or below.
                if (xCoords[i] == xMin) {
                    xCoords[i] += Math.abs(xMin);
                } else {
                    xCoords[i] += Math.abs(xMin);
                    xCoords[i] *= expFactor;
                }

                if (yCoords[i] == yMax) {
                    yCoords[i] -= yMax;
                } else {
                    yCoords[i] -= yMax;
                    yCoords[i] *= expFactor;
                }
            }

            // A figure taller than it is wide is centred horizontally; with the numbers above,
            // (600 − 10·25) / 2 = 175.
            if (ySpread > xSpread) {
                float xOffset = (drawSize - (xSpread * expFactor)) / 2f;
                for (int i = 0; i < xCoords.length; i++) {
                    xCoords[i] += xOffset;
                }
            }

            compassPlot.setData(xCoords, yCoords);

        } else {

            aout.setText(UiUtils.toSpanned(
                    "<font color=#e53935>" +
                            getResources().getString(R.string.txt_r_invalid_input) +
                    "</font>")
            );

        }
    }

    /**
     * Shows a filled star when this class's simple name is in the stored favorites list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences savedFavs = getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = savedFavs.getString("fav_list_debug", null);

        String gotoClass = AreaCompass.class.getSimpleName();

        if (favList != null) {

            boolean containCurr = Arrays.asList(favList.split("\n")).contains(gotoClass);

            if (containCurr) {

                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);

            } else {

                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);

            }
        }
        return true;
    }

    /**
     * Adds this screen to the favorites list or removes it, following the same rules as
     * AreaCalculator.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == R.id.action_fav) {

            SharedPreferences savedFavs = getSharedPreferences("favorites", MODE_PRIVATE);
            String favList = savedFavs.getString("fav_list_debug", null);

            String addClass, updatedList = null;
            addClass = AreaCompass.class.getSimpleName();

            boolean removed = false;
            if (favList != null) {
                String[] splitList = favList.split("\n");
                if ( Arrays.asList(splitList).contains(addClass) ) {
                    updatedList = "";
                    for (int i = 0; i < splitList.length; i++) {
                        if ( ! splitList[i].equals(addClass) ) {
                            updatedList += splitList[i] + "\n";
                        }
                    }
                    removed = true;
                } else {
                    updatedList = favList + "\n" + addClass;
                }
            } else {
                updatedList = addClass;
            }

            if (removed) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_border_white_24);
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            if (updatedList.equals("")) {
                updatedList = null;
            } else {
                updatedList = updatedList.trim();
            }
            SharedPreferences.Editor editor = savedFavs.edit();
            editor.putString("fav_list_debug", updatedList);
            editor.commit();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // A stored deadline still in the future hides the banner; 0 or a past deadline shows it.
        SharedPreferences adDebugPrefs = getSharedPreferences("saved_data", MODE_PRIVATE);
        long adTimeOffStored = adDebugPrefs.getLong("noad_until", 0);

        if (adTimeOffStored != 0) {
            double adHourDiff = (adTimeOffStored - System.currentTimeMillis()) / ( 1000.0 * 60.0 * 60.0 );
            if (adHourDiff < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        Answers.getInstance().logContentView(
                new ContentViewEvent()
                        .putContentName("Area Compass")
        );

    }

    /**
     * Opens the help screen for this calculator.
     */
    public void showHelp(View view) {
        startActivity(new Intent(this, HelpAreaCompass.class));
    }

}
