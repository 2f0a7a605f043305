/*
 * Shows a platform date picker dialog that starts on a given year, month and day, and passes the
 * chosen date as a Date to a callback. newInstance stores the starting date in static fields that
 * onCreateDialog reads, so every instance shares them and the latest newInstance call wins.
 */
package com.bribevan.androidapp_free;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public static interface OnDateChosenListener {
        void onDateChosen(Date date);
    }

    static int year, month, day;
    private OnDateChosenListener listener;

    /**
     * h must hold at least three entries: year, zero-based month and day, in the order
     * DatePickerDialog takes them.
     */
    public static DatePickerFragment newInstance(OnDateChosenListener listener, int[] h) {
        year = h[0];
        month = h[1];
        day = h[2];
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public DatePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Lollipop and later get the app's picker style; older versions use the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new DatePickerDialog(getActivity(), R.style.style_date_picker_dialog, this, year, month, day);
        } else {
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // getInstance starts at the current moment and set replaces only year, month and day, so
        // the Date keeps the current time of day.
        Calendar date = Calendar.getInstance();
        date.set(year, monthOfYear, dayOfMonth);
        notifyDateSelected(date.getTime());
    }

    public void setListener(OnDateChosenListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener was set.
     */
    protected void notifyDateSelected(Date date) {
        if (listener != null) {
            listener.onDateChosen(date);
        }
    }

}
