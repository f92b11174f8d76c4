/*
 * Lets the user pick a date and minute with five number wheels and posts the result as a string to
 * the handler given at construction. onCreate starts every wheel at the current time and limits
 * years to five either side of now. It registers the dialog itself as the change listener for year
 * and month. Those changes recompute the length of the chosen month and clamp the day wheel.
 * Confirm sends code 3845 with the caller's request id in arg1 and the formatted text in obj, then
 * dismisses.
 */
package com.taltetro.angui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.taltetro.angui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickerDlg extends Dialog implements NumberPicker.OnValueChangeListener{

    Handler handler;

    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker datePicker;
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    Button sureButton;

    /**
     * Caller-supplied id, sent back unchanged in arg1 of the result message.
     */
    int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_date_time_picker);

        Calendar calendar = Calendar.getInstance();

        yearPicker = (NumberPicker) findViewById(R.id.number_picker_year);
        monthPicker = (NumberPicker) findViewById(R.id.number_picker_month);
        datePicker = (NumberPicker) findViewById(R.id.number_picker_date);
        hourPicker = (NumberPicker) findViewById(R.id.number_picker_hour);
        minutePicker = (NumberPicker) findViewById(R.id.number_picker_minute);
        sureButton = (Button) findViewById(R.id.number_picker_sure);

        int year = calendar.get(Calendar.YEAR);

        yearPicker.setMinValue(year - 5);
        yearPicker.setMaxValue(year + 5);
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months are 0-based, so one is added to show 1 to 12.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setWrapSelectorWheel(false);

        datePicker.setMinValue(1);
        // The day range starts at the length of the current month; onValueChange resets it when
        // year or month moves.
        datePicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        datePicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setWrapSelectorWheel(false);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setWrapSelectorWheel(false);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        minutePicker.setWrapSelectorWheel(false);

        // Only year and month change how many days a month has, so the day, hour and minute wheels
        // get no listener.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 3845;
                message.arg1 = requestId;
                message.obj = formatDateTime();
                handler.sendMessage(message);
                dismiss();
            }
        });
    }

    private String formatDateTime() {
        // Fields are not zero-padded and seconds are fixed at 0: year Y, month 3, day 5 at 9:07
        // becomes Y-3-5 9:7:0.
        return String.format(
                Locale.CHINA,
                "%d-%d-%d %d:%d:%d",
                yearPicker.getValue(),
                monthPicker.getValue(),
                datePicker.getValue(),
                hourPicker.getValue(),
                minutePicker.getValue(),
                0);
    }

    public DateTimePickerDlg(Context context, int id, Handler handler) {
        super(context);
        this.handler = handler;
        this.requestId = id;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Builds a year-month string and parses it back, which places the calendar on the first
        // day of the chosen month.
        String year = String.format(
                Locale.CHINA, "%d-%d",
                yearPicker.getValue(),
                monthPicker.getValue());

        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);

        Calendar calendar = Calendar.getInstance();

        try {
            // If parsing fails, the calendar keeps the current time, so the day limit falls back
            // to the current month's length.
            calendar.setTime(mFormat.parse(year));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int date = datePicker.getValue();
        // For example, switching to February of a non-leap year gives 28, so a chosen day of 31
        // becomes 28. Moving back to a 31-day month raises the maximum but keeps 28.
        int dmax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        datePicker.setMaxValue(dmax);
        datePicker.setValue(Math.min(date, dmax));
    }
}
