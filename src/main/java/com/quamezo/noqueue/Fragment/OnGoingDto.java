package com.quamezo.noqueue.Fragment;

/**
 * Holds the details of an ongoing appointment
 */

class OnGoingDto {
    /**
     * Fields are set and read directly by package code, with no accessors.
     */
    String TokenNo;
    String Name;
    String DailyId;
    String MobileNo;
    String TimeTaken;
}
