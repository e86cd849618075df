/*
 * Row data for the diagnostics list: display name and marker flag.
 */
package com.quamezo.noqueue.Fragment;

class DiagnosticsDto {

    String Name;
    Boolean Default;
}
