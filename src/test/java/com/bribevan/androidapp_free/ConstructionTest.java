package com.bribevan.androidapp_free;

import static com.bribevan.androidapp_free.ScreenDriver.pick;
import static com.bribevan.androidapp_free.ScreenDriver.tap;
import static com.bribevan.androidapp_free.ScreenDriver.text;
import static com.bribevan.androidapp_free.ScreenDriver.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstructionTest {

    @Test
    public void squareCheckSolvesFromTwoLegs() {
        SquareCheck activity = Robolectric.buildActivity(SquareCheck.class).setup().get();
        type(activity, R.id.txt_a, "3");
        type(activity, R.id.txt_b, "4");
        tap(activity, "Calculate");
        assertEquals("a = 3.00, b = 4.00, c = 5.00, ∠A = 36.87°, ∠B = 53.13°",
                text(activity, R.id.tv_out));
    }

    @Test
    public void brickCountsStandardAustralianBricks() {
        Brick activity = Robolectric.buildActivity(Brick.class).setup().get();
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
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_custom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_standard).getVisibility());
        type(activity, R.id.txt_l, "23");
        type(activity, R.id.txt_w, "11");
        type(activity, R.id.txt_t, "7.6");
        type(activity, R.id.txt_wl, "10");
        type(activity, R.id.txt_ww, "1");
        pick(activity, R.id.opt_wt, 1);
        tap(activity, "Calculate");
        assertEquals("Wall area: 10.00 square metres (m²)\nNumber of bricks: 928\n"
                + "Mortar: 0.54 cubic metres (m³)\nCement (kg): 205\nCement (50 kg bags): 5\n"
                + "Sand: 0.62 cubic metres (m³)\n", text(activity, R.id.tv_out));
    }

    @Test
    public void concreteSplitsDryVolumeOverAllSevenParts() {
        Concrete activity = Robolectric.buildActivity(Concrete.class).setup().get();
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
        Concrete activity = Robolectric.buildActivity(Concrete.class).setup().get();
        type(activity, R.id.txt_l, "10");
        type(activity, R.id.txt_w, "5");
        tap(activity, "Calculate");
        assertEquals("Invalid input", text(activity, R.id.tv_out));
    }

    @Test
    public void plasterForATwelveSquareMetreWall() {
        Plaster activity = Robolectric.buildActivity(Plaster.class).setup().get();
        type(activity, R.id.txt_wl, "4");
        type(activity, R.id.txt_ww, "3");
        tap(activity, "Calculate");
        assertEquals("Wall area: 12.00 square metres (m²)\nCement (kg): 122\nCement (50 kg bags): 3\n"
                + "Sand: 0.37 cubic metres (m³)\n", text(activity, R.id.tv_out));
    }

    @Test
    public void tilesCountsThirtyCentimetreTiles() {
        Tiles activity = Robolectric.buildActivity(Tiles.class).setup().get();
        type(activity, R.id.txt_fl, "4");
        type(activity, R.id.txt_fw, "3");
        type(activity, R.id.txt_tl, "30");
        type(activity, R.id.txt_tw, "30");
        tap(activity, "Calculate");
        assertEquals("Area: 12.00 square metres (m²)\nTiles required: 133", text(activity, R.id.tv_out));
    }
}
