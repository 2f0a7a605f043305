package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Preference that shows an optional drawable, taken from its styled attributes, in a checkmark
 * image on the right of its row.
 */
public class CheckPreference extends Preference {

    private Drawable checkDrawable;

    public void setCheckDrawable(Drawable checkDrawable) {
        // Rebinds the view only when the drawable actually changes, including a change to or from
        // null.
        if ((checkDrawable == null && this.checkDrawable != null)
                || (checkDrawable != null && !checkDrawable.equals(this.checkDrawable))) {
            this.checkDrawable = checkDrawable;
            notifyChanged();
        }
    }

    public CheckPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckPreference,
                defStyle, 0);
        // A missing attribute yields null and no image is set.
        checkDrawable = a.getDrawable(R.styleable.CheckPreference_checkDrawable);
        a.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        ImageView imageView = view.findViewById(R.id.checkmark);
        // The layout may lack the checkmark view; a null drawable clears the image, so a recycled
        // row shows no old checkmark.
        if (imageView != null) {
            imageView.setImageDrawable(checkDrawable);
        }
    }
}
