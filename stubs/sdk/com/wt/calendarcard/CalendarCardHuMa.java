/**
 * Stand-in for the app-customised month calendar view of the calendar card library
 * (com.wt.calendarcard.CalendarCardHuMa), which no registry serves. A small working replacement:
 * under a row of weekday names (Sunday first) it lays out the shown month as a grid of 7 columns,
 * one cell per day, the 1st under its own weekday. A day whose "dateId" (yyMMdd) has a
 * "coinNum" above 0 in the info list shows its coins under the number, the selected day is
 * highlighted, and tapping a day calls the OnCellItemClick with that day.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarCardHuMa extends LinearLayout {
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_BACKGROUND = 0xFFFFE0B2;

    private final Calendar shownMonth = Calendar.getInstance();
    private Calendar selectedDate;
    private List<JSONObject> infoList = new ArrayList<JSONObject>();
    private String registerDate;
    private OnCellItemClick onCellItemClick;

    public CalendarCardHuMa(Context context) {
        super(context);
        init();
    }

    public CalendarCardHuMa(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        rebuild();
    }

    public void setOnCellItemClick(OnCellItemClick listener) {
        onCellItemClick = listener;
    }

    /** Highlights the day given as "yyyy-MM-dd"; a date in another form is ignored. */
    public void setSelectDate(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            selectedDate = c;
        } catch (ParseException e) {
            return;
        }
        rebuild();
    }

    /** Shows the month that the given date falls in. */
    public void setDateDisplay(Calendar date) {
        shownMonth.setTimeInMillis(date.getTimeInMillis());
        rebuild();
    }

    /** The days' coin records ("dateId" yyMMdd, "coinNum"), shown after notifyChanges. */
    public void setCalendarInfoList(List<JSONObject> list, String registerDate) {
        infoList = new ArrayList<JSONObject>(list);
        this.registerDate = registerDate;
    }

    public void notifyChanges() {
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        Map<String, Integer> coins = new HashMap<String, Integer>();
        for (JSONObject info : infoList) {
            coins.put(info.optString("dateId"), info.optInt("coinNum"));
        }
        SimpleDateFormat dateId = new SimpleDateFormat("yyMMdd", Locale.US);

        LinearLayout header = newRow();
        for (String name : WEEKDAYS) {
            TextView cell = newCell(name);
            cell.setTextColor(Color.GRAY);
            header.addView(cell);
        }

        Calendar day = (Calendar) shownMonth.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        int column = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

        LinearLayout row = newRow();
        for (int i = 0; i < column; i++) {
            row.addView(newCell(""));
        }
        for (int d = 1; d <= daysInMonth; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            Integer coin = coins.get(dateId.format(day.getTime()));
            String text = coin != null && coin > 0 ? d + "\n" + coin + "金币" : String.valueOf(d);
            TextView cell = newCell(text);
            if (isSelected(day)) {
                cell.setBackgroundColor(SELECTED_BACKGROUND);
            }
            final CardGridItem item = new CardGridItem(day);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCellItemClick != null) {
                        onCellItemClick.onCellClick(v, item);
                    }
                }
            });
            row.addView(cell);
            column++;
            if (column == 7 && d < daysInMonth) {
                row = newRow();
                column = 0;
            }
        }
        while (column < 7) {
            row.addView(newCell(""));
            column++;
        }
    }

    private boolean isSelected(Calendar day) {
        return selectedDate != null
                && selectedDate.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && selectedDate.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }
}
