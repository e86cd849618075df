/*
 * Holds token data as separate lists of strings in one process-wide object, plus a skipped-token
 * count. Most setters replace a whole list with the caller's list, kept by reference, while
 * SetSkippedTokenNos appends one token number. Nothing ties the lists' lengths together, or ties
 * Numberofskipped to the skipped list's size.
 */
package com.quamezo.noqueue.Model;

import android.app.Application;

import java.util.ArrayList;

public class TokenDetails extends Application {
    private static TokenDetails instance;

    private TokenDetails() {
    }

    /**
     * Getters return the stored list itself, so changes a caller makes show up for every other
     * reader.
     */
    public ArrayList getTokenNo() {
        return TokenNo;
    }

    public ArrayList getSkippedTokenNos() {
        return SkippedTokenNos;
    }

    public int getNumberofskipped() {
        return Numberofskipped;
    }

    public ArrayList getpatentname() {
        return patentname;
    }

    public ArrayList getTime() {
        return Time;
    }

    public ArrayList getRegistered_num() {
        return Registered_num;
    }

    public ArrayList getCustID() {
        return CustID;
    }

    public ArrayList getEmailId() {
        return EmailId;
    }

    public ArrayList getDailyID() {
        return DailyID;
    }
    /**
     * Each list starts empty, so getters return null only if a setter was given null.
     */
    ArrayList<String> TokenNo = new ArrayList();
    ArrayList<String> patentname = new ArrayList();
    ArrayList<String> Time = new ArrayList();
    ArrayList<String> Registered_num = new ArrayList();
    ArrayList<String> SkippedTokenNos = new ArrayList();
    ArrayList<String> CustID = new ArrayList();

    ArrayList<String> EmailId = new ArrayList();
    ArrayList<String> DailyID = new ArrayList();
    int Numberofskipped=0;
    /**
     * Replaces the reference, so later changes the caller makes to its list are seen here too.
     */
    public void SetTokenNo(ArrayList TokenNo) {
        this.TokenNo = TokenNo;
    }

    public void Setpatentname(ArrayList patentname) {
        this.patentname = patentname;
    }

    public void SetTime(ArrayList Time) {
        this.Time = Time;
    }
    /**
     * Set independently; adding to SkippedTokenNos does not change it.
     */
    public void SetNumberofskipped(int Numberofskipped) {
        this.Numberofskipped = Numberofskipped;
    }

    public void SetRegistered_num(ArrayList Registered_num) {
        this.Registered_num = Registered_num;
    }

    /**
     * Adds rather than replaces, so repeated calls build up the list, and a repeated number is
     * stored twice.
     */
    public void SetSkippedTokenNos(String SkippedTokenNos)
    {
         this.SkippedTokenNos.add(SkippedTokenNos);
    }

    public void SetCustID(ArrayList CustID) {
        this.CustID = CustID;
    }

    public void SetEmailId(ArrayList EmailId) {
        this.EmailId = EmailId;
    }

    public void SetDailyID(ArrayList DailyID) {
        this.DailyID = DailyID;
    }

    /**
     * Uses Singleton Principle (So that,Common data values are available to all Activity,Fragments)
     */
    public static synchronized TokenDetails getInstance() {
        // Lazy creation under synchronized gives one shared instance.
        if (instance == null) {
            instance = new TokenDetails();
        }
        return instance;
    }
}
