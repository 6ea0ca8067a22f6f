/*
 * Opens a date picker on today's date and writes the chosen date into the host activity's
 * txtTanggal view.
 */
package com.dev.alamin.untils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dev.alamin.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and writes it as yyyy-MM-dd into the host's txtTanggal.
 */
public class MyDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        TextView txtTanggal = getActivity().findViewById(R.id.txtTanggal);
        // DatePickerDialog months start at 0, so year 2024, month 4, day 10 becomes "2024-05-10".
        // Locale.US keeps the digits ASCII.
        txtTanggal.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }
}
