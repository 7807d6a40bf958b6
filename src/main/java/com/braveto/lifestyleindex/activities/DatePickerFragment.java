/*
 * Opens a date picker dialog at a start time given in the fragment arguments and hands the chosen
 * date to the parent fragment. The parent receives the date only if it implements
 * IDateSelectedListener; the listener is looked up each time the dialog is created.
 */
package com.braveto.lifestyleindex.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.utils.Logs;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker fragment whick shows a date picker
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Argument key holding the initial time in milliseconds; Bundle.getLong gives 0 when the key
     * is absent.
     */
    public static final String EXTRA_PREV_TIME = "prev_time";

    private IDateSelectedListener iDateSelectedListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Binds the listener from the parent fragment before the dialog exists, so onDateSet can
        // report to it.
        onAttachToParentFragment(getParentFragment());
        long prevTime = getArguments().getLong(EXTRA_PREV_TIME);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(prevTime);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and DatePickerDialog expects the same zero-based month, so
        // it is passed through unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), R.style.chart_datepicker, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The calendar starts at the current moment and only year, month and day are replaced, so
        // the reported Date keeps the current time of day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        if (iDateSelectedListener != null) {
            // Only the Date overload is called here.
            iDateSelectedListener.onDateSelected(c.getTime());
        }
    }

    public void onAttachToParentFragment(Fragment fragment) {
        try {
            // A parent that does not implement the interface is logged and leaves the listener
            // unchanged; a null parent casts to a null listener, so no date is reported.
            iDateSelectedListener = (IDateSelectedListener) fragment;
        } catch (ClassCastException e) {
            Logs.v(" must implement onDateSelected");
        }
    }

    /**
     * IDateSelectedListener is Listener to get notified for data selection
     */
    public interface IDateSelectedListener {
        void onDateSelected(Date date);
        void onDateSelected(int year, int month, int dayOfMonth);
    }
}
