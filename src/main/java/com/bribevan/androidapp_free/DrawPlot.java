/*
 * Custom view that fills a polygon from two coordinate arrays and draws a gray north arrow with an
 * "N" label near its top right corner. setData replaces the arrays and schedules a redraw, and
 * onDraw uses the values directly as pixel coordinates.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DrawPlot extends View {
  private float[] xValues = new float[0];
  private float[] yValues = new float[0];
  private boolean showAxis = true;
  private Paint paint = new Paint();

  public DrawPlot(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Keeps the given arrays themselves rather than copies. ys must be at least as long as xs, since
   * onDraw indexes both with the same position.
   */
  public void setData(float[] xs, float[] ys) {
    xValues = xs;
    yValues = ys;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    paint.setColor(Color.parseColor("#aed581"));
    paint.setStyle(Paint.Style.FILL);
    Path path = new Path();
    int primalEdge = getRight() - getLeft();
    // At least three points are needed to fill an area; with fewer, only the arrow is drawn.
    if (xValues.length > 2) {
      // y values are drawn as their absolute value, so -50 and 50 land on the same row.
      path.moveTo(xValues[0], Math.abs(yValues[0]));
      for (int i = 1; i < xValues.length; i++) {
        path.lineTo(xValues[i], Math.abs(yValues[i]));
      }
      path.lineTo(xValues[0], Math.abs(yValues[0]));
      canvas.drawPath(path, paint);
    }

    if (showAxis) {
      // The arrow is placed relative to the view's width: a 10 px wide head 20 to 25 px from the
      // top and a 3 px wide shaft down to 100 px, all filled in gray.
      int x = getRight() - getLeft();
      paint.setStrokeWidth(1);
      paint.setColor(Color.GRAY);
      // North arrow in the top right corner
      Path arrow = new Path();
      arrow.moveTo(x - 20, 20);
      arrow.lineTo(x - 25, 25);
      arrow.lineTo(x - 15, 25);
      arrow.close();
      canvas.drawPath(arrow, paint);
      arrow.reset();
      arrow.moveTo(x - 21, 25);
      arrow.lineTo(x - 21, 100);
      arrow.lineTo(x - 18, 100);
      arrow.lineTo(x - 18, 25);
      canvas.drawPath(arrow, paint);
      paint.setTextSize(15);
      canvas.drawText("N", x - 25, 10, paint);
    }

    super.onDraw(canvas);
  }
}
