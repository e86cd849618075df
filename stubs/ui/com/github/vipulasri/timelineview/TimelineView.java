/*
 * Stand-in for com.github.vipulasri.timelineview.TimelineView (the Timeline-View library, not
 * served here). Only the static view-type helper TimelineActivity calls.
 */
package com.github.vipulasri.timelineview;

public class TimelineView {

    /** 0 normal row, 1 first row, 2 last row, 3 the only row. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return 3;
        } else if (position == 0) {
            return 1;
        } else if (position == totalSize - 1) {
            return 2;
        }
        return 0;
    }
}
