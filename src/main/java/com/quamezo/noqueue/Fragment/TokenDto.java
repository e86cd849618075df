package com.quamezo.noqueue.Fragment;

/**
 * Holds the details of an appointment that is next in queue
 */

class TokenDto {
    /**
     * Time holds the combined "start - end" text built in NextInQueue.
     */
    String TokenNo;
    String patentname;
    String Time;
    String Registered_num;
    String AppID;
}
