/*
 * Stand-in for AdView of the Google Mobile Ads SDK, so the app builds and runs without it.
 * It does no network work: it takes a banner's size and draws a grey box labelled "Ad".
 * Layout attributes such as adSize and adUnitId are ignored.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

/** A banner placeholder: full width, 50dp high. */
public class AdView extends View {

    private static final int BANNER_HEIGHT_DP = 50;
    private static final int DEFAULT_WIDTH_DP = 320;

    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    /** Logs the request; nothing is fetched. */
    public void loadAd(AdRequest request) {
        // Unlike the SDK, which throws when the ad size or ad unit id is unset, nothing is
        // checked.
        Log.d("AdViewStub", "loadAd " + request.getContentUrl());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(DEFAULT_WIDTH_DP * density)
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(Math.round(BANNER_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), boxPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, baseline, textPaint);
    }
}
