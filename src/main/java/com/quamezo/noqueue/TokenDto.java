/*
 * Plain holder for the five string fields of one token row.
 */
package com.quamezo.noqueue;

class TokenDto {

	String TokenNo;
	String patentname;
	String Time;
	String Registered_num;
	String AppID;

}
