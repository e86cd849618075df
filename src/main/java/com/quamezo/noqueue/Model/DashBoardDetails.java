/*
 * Keeps dashboard values in one process-wide object, so any screen can read what another stored.
 * Every value is a String that starts as "", except AcceptAppointment, which starts false. Each
 * Set method overwrites one field and each get method returns it unchanged, with no parsing or
 * checks. The constructor is private, so the object is reached only through getInstance, which
 * creates it on first use and returns the same one afterwards.
 */
package com.quamezo.noqueue.Model;

import android.app.Application;

public class DashBoardDetails extends Application {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static DashBoardDetails instance;
    /**
     * With empty-string defaults, a getter returns "" rather than null until its setter runs,
     * unless a setter is passed null.
     */
    String PendingCount = "", RejectedCount = "", SlotType = "",
            StartTime = "", EndTime = "", BreakStartTime = "", BreakEndTime = "", IsWorking = "", Workingdays = "",
            TommorowShiftStart = "", TommorowShiftEnd = "", FullfilledAppointmentCount = "", CancelledAppointmentCount = "",
            Bandwidth = "", Queuestart = "", Queueend = "", RegisterName = "", DisplayName = "";
    /**
     * False until SetAcceptAppointment is called.
     */
    boolean AcceptAppointment;

    /**
     * Private, so outside code cannot call it; getInstance is the only caller.
     */
    private DashBoardDetails() {
    }

    public String getPendingCount() {
        return PendingCount;
    }

    public String getRejectedCount() {
        return RejectedCount;
    }

    public String getSlotType() {
        return SlotType;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getBreakStartTime() {
        return BreakStartTime;
    }

    public String getBreakEndTime() {
        return BreakEndTime;
    }

    public String getIsWorking() {
        return IsWorking;
    }

    public String getWorkingdays() {
        return Workingdays;
    }

    public String getTommorowShiftStart() {
        return TommorowShiftStart;
    }

    public String getTommorowShiftEnd() {
        return TommorowShiftEnd;
    }

    public String getFullfilledAppointmentCount() {
        return FullfilledAppointmentCount;
    }

    public String getCancelledAppointmentCount() {
        return CancelledAppointmentCount;
    }

    public String getBandwidth() {
        return Bandwidth;
    }

    public String getQueuestart() {
        return Queuestart;
    }

    public String getQueueend() {
        return Queueend;
    }

    public String getRegisterName() {
        return RegisterName;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    /**
     * Gives the value derived in SetAcceptAppointment, not the raw number passed there.
     */
    public boolean getAcceptAppointment() {
        return AcceptAppointment;
    }
    public String getIsWorkingTommorow(){
        return IsWorkingTommorow;
    }
    /**
     * Declared after its getter, but it still starts as "", like the other fields.
     */
    String  IsWorkingTommorow= "";

    public void SetPendingCount(String PendingCount) {
        this.PendingCount = PendingCount;
    }

    public void SetRejectedCount(String RejectedCount) {
        this.RejectedCount = RejectedCount;
    }

    public void SetSlotType(String SlotType) {
        this.SlotType = SlotType;
    }

    public void SetStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public void SetEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public void SetBreakStartTime(String BreakStartTime) {
        this.BreakStartTime = BreakStartTime;
    }

    public void SetBreakEndTime(String BreakEndTime) {
        this.BreakEndTime = BreakEndTime;
    }

    public void SetIsWorking(String IsWorking) {
        this.IsWorking = IsWorking;
    }

    /**
     * The parameter is named IsWorking, but it fills IsWorkingTommorow, not IsWorking.
     */
    public void SetIsWorkingTommorow(String IsWorking) {
        this.IsWorkingTommorow = IsWorking;
    }

    public void SetWorkingdays(String Workingdays) {
        this.Workingdays = Workingdays;
    }

    public void SetTommorowShiftStart(String TommorowShiftStart) {
        this.TommorowShiftStart = TommorowShiftStart;
    }

    public void SetTommorowShiftEnd(String TommorowShiftEnd) {
        this.TommorowShiftEnd = TommorowShiftEnd;
    }

    public void SetFullfilledAppointmentCount(String FullfilledAppointmentCount) {
        this.FullfilledAppointmentCount = FullfilledAppointmentCount;
    }

    public void SetCancelledAppointmentCount(String CancelledAppointmentCount) {
        this.CancelledAppointmentCount = CancelledAppointmentCount;
    }

    public void SetRegisterName(String RegisterName) {
        this.RegisterName = RegisterName;
    }

    public void SetDisplayName(String DisplayName) {
        this.DisplayName = DisplayName;
    }

    public void SetBandwidth(String Bandwidth) {
        this.Bandwidth = Bandwidth;
    }

    public void SetQueuestart(String Queuestart) {
        this.Queuestart = Queuestart;
    }

    public void SetQueueend(String Queueend) {
        this.Queueend = Queueend;
    }
    /**
     * Maps the numeric flag to a boolean: 0 gives true, and any other value, such as 1 or -1,
     * gives false.
     */
    public void SetAcceptAppointment(int Accept) {
        if (Accept == 0) {
            this.AcceptAppointment = true;
        } else {
            this.AcceptAppointment = false;
        }
    }



    /**
     * Uses Singleton Principle (So that,Common data values are available to all Activity,Fragments)
     */
    public static synchronized DashBoardDetails getInstance() {
        // Synchronized, so two threads making the first call at the same time still share one
        // instance.
        if (instance == null) {
            instance = new DashBoardDetails();
        }
        return instance;
    }
}
