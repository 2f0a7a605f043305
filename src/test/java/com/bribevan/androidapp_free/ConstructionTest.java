/*
 * Robolectric tests for the building and geometry screens. Each test builds a fresh activity,
 * fills fields with type, picks spinner positions with pick, taps a button by its label and
 * compares the tv_out text. The expected strings pin units, rounding, grouping and whole-number
 * display. Some tests also check which input group a spinner or radio choice shows.
 */
package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.tap;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConstructionTest {

    @Test
    public void squareCheckSolvesFromTwoLegs() {
        SquareCheck activity = Robolectric.buildActivity(SquareCheck.class).setup().get();
        type(activity, R.id.txt_a, "3");
        type(activity, R.id.txt_b, "4");
        tap(activity, "Calculate");
        // A 3-4-5 right triangle: ∠A = atan(3/4) ≈ 36.87° and ∠B = 90° − ∠A ≈ 53.13°, with every
        // figure to two decimals.
        assertEquals("a = 3.00, b = 4.00, c = 5.00, ∠A = 36.87°, ∠B = 53.13°",
                text(activity, R.id.tv_out));
    }

    @Test
    public void brickCountsStandardAustralianBricks() {
        Brick activity = Robolectric.buildActivity(Brick.class).setup().get();
        // A 10 m by 1 m wall gives 10 m² and 464 standard bricks. 79 kg of cement is 1.58 bags,
        // shown as 2, so bag counts round up.
        type(activity, R.id.txt_wl, "10");
        type(activity, R.id.txt_ww, "1");
        tap(activity, "Calculate");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_standard).getVisibility());
        assertEquals("Wall area: 10.00 square metres (m²)\nNumber of bricks: 464\n"
                + "Mortar: 0.21 cubic metres (m³)\nCement (kg): 79\nCement (50 kg bags): 2\n"
                + "Sand: 0.24 cubic metres (m³)\n", text(activity, R.id.tv_out));
    }

    @Test
    public void brickCustomSizeInDoubleBrickWork() {
        Brick activity = Robolectric.buildActivity(Brick.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_c)).performClick();
        // Choosing the custom-size radio swaps the standard panel for the custom one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_custom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_standard).getVisibility());
        type(activity, R.id.txt_l, "23");
        type(activity, R.id.txt_w, "11");
        type(activity, R.id.txt_t, "7.6");
        type(activity, R.id.txt_wl, "10");
        type(activity, R.id.txt_ww, "1");
        // Wall type position 1 doubles the count to 928, twice the standard test's 464 for the
        // same 10 m² wall. 205 kg of cement is 4.1 bags, shown as 5.
        pick(activity, R.id.opt_wt, 1);
        tap(activity, "Calculate");
        assertEquals("Wall area: 10.00 square metres (m²)\nNumber of bricks: 928\n"
                + "Mortar: 0.54 cubic metres (m³)\nCement (kg): 205\nCement (50 kg bags): 5\n"
                + "Sand: 0.62 cubic metres (m³)\n", text(activity, R.id.tv_out));
    }

    @Test
    public void concreteSplitsDryVolumeOverAllSevenParts() {
        Concrete activity = Robolectric.buildActivity(Concrete.class).setup().get();
        // A 10 × 5 × 0.1 m slab is 5 m³. With mix position 1, gravel comes out at twice the sand
        // (3.57 against 1.79). 1,345 kg of cement is 26.9 bags, shown as 27, and that figure
        // carries a thousands separator.
        type(activity, R.id.txt_l, "10");
        type(activity, R.id.txt_w, "5");
        type(activity, R.id.txt_t, "0.1");
        pick(activity, R.id.opt_mix, 1);
        tap(activity, "Calculate");
        assertEquals("Materials required:\nCement (kg): 1,345\nCement (50 kg bags): 27\n"
                + "Sand: 1.79 cubic metres (m³)\nGravel: 3.57 cubic metres (m³)\n",
                text(activity, R.id.tv_out));
    }

    @Test
    public void concreteShowsInvalidInputForAnEmptyField() {
        // Thickness is left empty, so the screen refuses to compute.
        Concrete activity = Robolectric.buildActivity(Concrete.class).setup().get();
        type(activity, R.id.txt_l, "10");
        type(activity, R.id.txt_w, "5");
        tap(activity, "Calculate");
        assertEquals("Invalid input", text(activity, R.id.tv_out));
    }

    @Test
    public void plasterForATwelveSquareMetreWall() {
        Plaster activity = Robolectric.buildActivity(Plaster.class).setup().get();
        // 4 × 3 m gives 12 m². 122 kg of cement is 2.44 bags, rounded up to 3.
        type(activity, R.id.txt_wl, "4");
        type(activity, R.id.txt_ww, "3");
        tap(activity, "Calculate");
        assertEquals("Wall area: 12.00 square metres (m²)\nCement (kg): 122\nCement (50 kg bags): 3\n"
                + "Sand: 0.37 cubic metres (m³)\n", text(activity, R.id.tv_out));
    }

    @Test
    public void tilesCountsThirtyCentimetreTiles() {
        Tiles activity = Robolectric.buildActivity(Tiles.class).setup().get();
        // A 30 × 30 cm tile covers 0.09 m², and 12 / 0.09 ≈ 133.3 is rounded up to 134 tiles.
        type(activity, R.id.txt_fl, "4");
        type(activity, R.id.txt_fw, "3");
        type(activity, R.id.txt_tl, "30");
        type(activity, R.id.txt_tw, "30");
        tap(activity, "Calculate");
        assertEquals("Area: 12.00 square metres (m²)\nTiles required: 134", text(activity, R.id.tv_out));
    }

    @Test
    public void vinylFlooringRollLengthForAFloorInFeet() {
        VinylFlooring activity = Robolectric.buildActivity(VinylFlooring.class).setup().get();
        // Unit position 1 is feet for both sides, giving 120 ft². That is about 11.15 m², and at a
        // width of 2 the roll length is 11.15 / 2 ≈ 5.57 m.
        type(activity, R.id.txt_fl, "10");
        pick(activity, R.id.opt_fl, 1);
        type(activity, R.id.txt_fw, "12");
        pick(activity, R.id.opt_fw, 1);
        type(activity, R.id.txt_tw, "2");
        tap(activity, "Calculate");
        assertEquals("Area to be covered: 120.00 square feet (ft²)\nMaterials required: 5.57 metres (m)",
                text(activity, R.id.tv_out));
    }

    @Test
    public void woodCftOfAPlankInFeetAndInches() {
        WoodCft activity = Robolectric.buildActivity(WoodCft.class).setup().get();
        // Length stays in feet while position 1 puts width and thickness in inches: 10 × 0.5 ×
        // (2/12) ≈ 0.83 ft³.
        type(activity, R.id.txt_l, "10");
        type(activity, R.id.txt_w, "6");
        pick(activity, R.id.opt_w, 1);
        type(activity, R.id.txt_t, "2");
        pick(activity, R.id.opt_t, 1);
        tap(activity, "Calculate");
        assertEquals("Wood volume: 0.83 cubic feet (ft³)", text(activity, R.id.tv_out));
    }

    @Test
    public void areaOfATriangleFromBaseAndHeight() {
        AreaCalculator activity = Robolectric.buildActivity(AreaCalculator.class).setup().get();
        // Half of 6 × 4 is 12, shown without decimals because a whole result drops its zeros.
        type(activity, R.id.txt_ta, "6");
        type(activity, R.id.txt_tb, "4");
        tap(activity, "Calculate");
        assertEquals("Area: 12 square units", text(activity, R.id.tv_out));
    }

    @Test
    public void areaOfASectorShowsOnlyItsInputs() {
        AreaCalculator activity = Robolectric.buildActivity(AreaCalculator.class).setup().get();
        // Shape position 8 is the sector, and picking it swaps the visible input group. A 90°
        // sector of radius 2 has area 90/360 × π × 2² = π ≈ 3.1416.
        pick(activity, R.id.opt_s, 8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_sector).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_triangle).getVisibility());
        type(activity, R.id.txt_seca, "90");
        type(activity, R.id.txt_secr, "2");
        tap(activity, "Calculate");
        assertEquals("Area: 3.1416 square units", text(activity, R.id.tv_out));
    }

    @Test
    public void volumeOfACube() {
        VolumeCalculator activity = Robolectric.buildActivity(VolumeCalculator.class).setup().get();
        // 3³ = 27, again shown without decimals.
        type(activity, R.id.txt_ca, "3");
        tap(activity, "Calculate");
        assertEquals("Volume: 27 cubic units", text(activity, R.id.tv_out));
    }

    @Test
    public void volumeOfAConeFrustumShowsOnlyItsInputs() {
        VolumeCalculator activity = Robolectric.buildActivity(VolumeCalculator.class).setup().get();
        // Position 7 is the cone frustum. Its volume is π × h/3 × (r1² + r1·r2 + r2²) = π × 1 × 7
        // ≈ 21.9911.
        pick(activity, R.id.opt_s, 7);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_cone_frustum).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_cube).getVisibility());
        type(activity, R.id.txt_cfr1, "1");
        type(activity, R.id.txt_cfr2, "2");
        type(activity, R.id.txt_cfh, "3");
        tap(activity, "Calculate");
        assertEquals("Volume: 21.9911 cubic units", text(activity, R.id.tv_out));
    }

    @Test
    public void landAreaAddsUpTwoTriangularPlots() {
        LandArea activity = Robolectric.buildActivity(LandArea.class).setup().get();
        // Each tap adds one row of three side fields. Typing into ids 3 to 8 relies on those
        // fields taking consecutive ids from 3, three per row.
        tap(activity, "Add plot dimensions");
        tap(activity, "Add plot dimensions");
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildCount());
        // Heron's formula gives 6 for sides 3-4-5 and 30 for 5-12-13, so 36 in all.
        String[] sides = {"3", "4", "5", "5", "12", "13"};
        for (int i = 0; i < sides.length; i++) {
            type(activity, 3 + i, sides[i]);
        }
        tap(activity, "Calculate");
        assertEquals("Area: 36.00 square units", text(activity, R.id.tv_out));
        // a row whose sides form no triangle adds nothing
        type(activity, 6, "1");
        // Ids 6 and 7 are the second row's first two sides, so that row becomes 1, 1, 13 and only
        // the first row's 6 remains.
        type(activity, 7, "1");
        tap(activity, "Calculate");
        assertEquals("Area: 6.00 square units", text(activity, R.id.tv_out));
    }

    @Test
    public void areaCompassMeasuresAndDrawsTheEnteredTraverse() {
        AreaCompass activity = Robolectric.buildActivity(AreaCompass.class).setup().get();
        // Each entry is length:bearing, so the path runs 30 north and then 40 east. The traced
        // points are (0,0), (0,30) and (40,30), and the closed figure has area 30 × 40 / 2 = 600.
        type(activity, R.id.editText, "30:0, 40:90");
        tap(activity, "Calculate");
        assertEquals("Area: 600.00 square units\n\nx: [0.0, 0.0, 40.0]\ny: [0.0, 30.0, 30.0]",
                text(activity, R.id.textView).trim());

        DrawPlot plot = activity.findViewById(R.id.acanvas);
        // The plot is drawn onto an off-screen 400 × 400 bitmap so the shadow canvas can record
        // each path and its paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        plot.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Three paths are drawn. The first uses the paint colour "#aed581", and its recorded path
        // holds four points.
        assertEquals(3, drawn.getPathPaintHistoryCount());
        assertEquals(Color.parseColor("#aed581"), drawn.getDrawnPathPaint(0).getColor());
        List<ShadowPath.Point> corners = shadowOf(drawn.getDrawnPath(0)).getPoints();
        assertEquals(4, corners.size());
        float size = plot.getWidth();
        assertTrue(size > 0);
        // north at the top: the start lies 30 below the top, the east corner 40 right of it
        assertEquals(0f, corners.get(0).getX(), 0.01f);
        // Point positions scale with the plot's width, so they are compared as multiples of size /
        // 48.
        assertEquals(30 * size / 48, corners.get(0).getY(), 0.01f);
        assertEquals(40 * size / 48, corners.get(2).getX(), 0.01f);
        assertEquals(0f, corners.get(2).getY(), 0.01f);
    }

    @Test
    public void areaCompassHelpOpensItsScreen() {
        AreaCompass activity = Robolectric.buildActivity(AreaCompass.class).setup().get();
        tap(activity, "Help");
        // Tapping Help starts an intent for HelpAreaCompass. The test builds that screen from the
        // same intent and checks that it has a content view.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpAreaCompass.class.getName(), started.getComponent().getClassName());
        HelpAreaCompass help = Robolectric.buildActivity(HelpAreaCompass.class, started).setup().get();
        assertNotNull(help.findViewById(android.R.id.content));
    }
}
