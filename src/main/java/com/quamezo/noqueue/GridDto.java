/*
 * Slot record that Gson fills from the server's JSON by field name.
 */
package com.quamezo.noqueue;

class GridDto {
    String Type;
    String Timings;
    String Link;
    String Day;
    String WeekDay;
}
