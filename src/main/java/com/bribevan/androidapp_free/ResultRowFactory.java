/*
 * Builds one two-column row for a results table, with a value cell on the left and a label cell on
 * the right, each a TextView that renders its text as HTML. createRow asks createCell for both
 * cells. createCell styles each cell by its type flag and the row index, giving the value cell an
 * id it can be found by and alternating label colors from row to row.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public final class ResultRowFactory {

    public static LinearLayout createRow(
            Context context, int resultViewsListIndex, String labelText, String resultText) {

        LinearLayout row = new LinearLayout(context);
        // The value cell is added first, so it sits on the left of the horizontal row.
        row.addView(
                ResultRowFactory.createCell(context, resultViewsListIndex, "v", resultText));
        row.addView(
                ResultRowFactory.createCell(context, resultViewsListIndex, "l", labelText));
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return row;
    }

    private static TextView createCell(
            Context context, int resultViewsListIndex, String type, String text) {

        TextView textView = new TextView(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(text));
        }

        // Zero width with weight 0.5 in both cells splits the row's width evenly between them.
        textView.setLayoutParams(
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        // Converts 2 dp to pixels, rounded: at density 3.0 this gives (int)(6 + 0.5) = 6 px, and
        // at 1.5 it gives (int)(3 + 0.5) = 3 px on each side.
        final float scale = context.getResources().getDisplayMetrics().density;
        int padding = (int) (2 * scale + 0.5f);
        textView.setPadding(padding,padding,padding,padding);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(context.getApplicationContext(), android.R.style.TextAppearance_Medium);
        } else {
            textView.setTextAppearance(android.R.style.TextAppearance_Medium);
        }

        // Only the exact flag "v" marks a value cell; any other flag is styled as a label.
        if (type.equals("v")) {
            // Ids are offset by one, so row index 0 gets id 1 and index 4 gets id 5; code that
            // looks up a value cell must add the same offset.
            textView.setId(resultViewsListIndex + 1);
            textView.setGravity(Gravity.END);
            textView.setTextColor(context.getResources().getColor(android.R.color.tertiary_text_light));
            textView.setTextIsSelectable(true);
        } else {
            // Even indices get one teal shade and odd indices the other, so the labels of adjacent
            // rows alternate.
            if (resultViewsListIndex % 2 == 0) {
                textView.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.teal_2));
            } else {
                textView.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.teal_3));
            }

        }

        return textView;
    }

}
