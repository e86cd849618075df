/*
 * Plain holder for one appointment row shown in the customer timeline.
 */
package com.quamezo.noqueue.Timeline;

class TimeLineModel {
    String DailyID;
    String Date;
    String Status;
    String Timing;
    String TokenNo;
    String MobileNumber;
}
