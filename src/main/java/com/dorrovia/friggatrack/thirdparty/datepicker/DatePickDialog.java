package com.dorrovia.friggatrack.thirdparty.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.thirdparty.datepicker.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that picks a date and a time to the minute. Every change (and each show) is reported to
 * the OnChangeLisener, which may turn the OK button off with setOkEnable; OK hands the picked date
 * to the OnSureLisener. The years offered run from the year-limit base date's year to that year
 * plus the year limit (a negative limit goes back in time).
 */
public class DatePickDialog extends Dialog {
    private DateType type = DateType.TYPE_YMDHM;
    private CharSequence title;
    private String messageFormat;
    private Date date = new Date();
    private Date yearLimitBaseDate;
    private int yearLimit;
    private boolean yearLimitSet;
    private boolean okEnable = true;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;

    private TextView tvTitle;
    private TextView tvMessage;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button btnOk;
    private boolean updatingPickers;

    public DatePickDialog(Context context) {
        super(context, R.style.ShowCustomerDialog);
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    public void setOkEnable(boolean okEnable) {
        this.okEnable = okEnable;
        if (btnOk != null) {
            btnOk.setEnabled(okEnable);
        }
    }

    /**
     * The date the pickers show when the dialog opens next.
     */
    public void setDate(Date date) {
        if (date != null) {
            this.date = new Date(date.getTime());
        }
    }

    public void setStartDate(Date startDate) {
        setDate(startDate);
    }

    public void setYearLimitBaseDate(Date yearLimitBaseDate) {
        this.yearLimitBaseDate = yearLimitBaseDate;
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
        this.yearLimitSet = true;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setTitle(String title) {
        setTitle((CharSequence) title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_pick);
        if (getWindow() != null) {
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        tvTitle = findViewById(R.id.tvDatePickTitle);
        tvMessage = findViewById(R.id.tvDatePickMessage);
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                onPickerChanged();
            }
        });
        btnOk = findViewById(R.id.btnDatePickOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date picked = getPickedDate();
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(picked);
                }
            }
        });
        findViewById(R.id.btnDatePickCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Runs on every show: applies the title, year range and date set since the last show.
     */
    @Override
    protected void onStart() {
        super.onStart();
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        btnOk.setEnabled(okEnable);

        updatingPickers = true;
        Calendar calendar = Calendar.getInstance();
        if (yearLimitSet) {
            calendar.setTime(yearLimitBaseDate != null ? yearLimitBaseDate : new Date());
            int baseYear = calendar.get(Calendar.YEAR);
            int fromYear = baseYear + Math.min(0, yearLimit);
            int toYear = baseYear + Math.max(0, yearLimit);
            calendar.clear();
            calendar.set(toYear, Calendar.DECEMBER, 31, 23, 59, 59);
            long max = calendar.getTimeInMillis();
            calendar.set(fromYear, Calendar.JANUARY, 1, 0, 0, 0);
            long min = calendar.getTimeInMillis();
            // Widen first so the new minimum never lies above the old maximum, or the reverse.
            datePicker.setMinDate(Math.min(min, datePicker.getMinDate()));
            datePicker.setMaxDate(max);
            datePicker.setMinDate(min);
        }
        calendar.setTime(date);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        onPickerChanged();
                    }
                });
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        updatingPickers = false;
        onPickerChanged();
    }

    private void onPickerChanged() {
        if (updatingPickers) {
            return;
        }
        Date picked = getPickedDate();
        if (!TextUtils.isEmpty(messageFormat)) {
            tvMessage.setText(new SimpleDateFormat(messageFormat).format(picked));
        }
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(picked);
        }
    }

    private Date getPickedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return calendar.getTime();
    }
}
