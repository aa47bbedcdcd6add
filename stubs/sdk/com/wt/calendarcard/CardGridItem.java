/**
 * Stand-in for the calendar card library's CardGridItem (com.wt.calendarcard), which no registry
 * serves: one day cell of the month grid.
 */
package com.wt.calendarcard;

import java.util.Calendar;

public class CardGridItem {
    private final Calendar date;

    public CardGridItem(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    /** The cell's day, at midnight. */
    public Calendar getDate() {
        return (Calendar) date.clone();
    }
}
