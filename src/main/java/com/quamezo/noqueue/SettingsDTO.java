/*
 * One settings row: the texts shown, the switch state string and a column key.
 */
package com.quamezo.noqueue;

class SettingsDTO {
    String Titles;
    String SubTitles;
    String Description;
    String IsOn;
    String ColumnName;
}
