/**
 * Stand-in for the calendar card library's OnCellItemClick (com.wt.calendarcard), which no
 * registry serves: told which day cell was tapped.
 */
package com.wt.calendarcard;

import android.view.View;

public interface OnCellItemClick {
    void onCellClick(View v, CardGridItem item);
}
