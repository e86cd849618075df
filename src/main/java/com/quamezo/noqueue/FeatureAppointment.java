/*
 * Plain holder of appointment and shift fields, all strings except WorkingDays.
 */
package com.quamezo.noqueue;

class FeatureAppointment {
    public String Id,IsWorking,AppointmentDate,Bandwidth,SlotType,SystemTIme,Type,ShiftStartTime,ShiftEndTime,StartTime,EndTime;
    public int WorkingDays;
}
