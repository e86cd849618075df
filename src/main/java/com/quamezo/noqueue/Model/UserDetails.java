/*
 * Holds the signed-in user's account values in one process-wide object, read by screens such as
 * the next-in-queue list for the domain name. The account fields are Strings that start as "",
 * filled by the Set methods and returned as is by the getters. An offline queue list is held by
 * reference and is null until set. A fixed table of country entries, each written as a name, a
 * colon and a dialling code, is returned whole or by index. Only getInstance creates the object,
 * once, and it hands out that same one afterwards.
 */
package com.quamezo.noqueue.Model;

import android.app.Application;

import com.quamezo.noqueue.Fragment.FragmentQueue;

import java.util.ArrayList;

public class UserDetails extends Application {
    /**
     * Created by getInstance on its first call.
     */
    private static UserDetails instance;
    /**
     * Empty-string defaults, so these getters give "" until set.
     */
    String UserID = "", EmailAddress = "", UserRole = "", Status = "", BusinessName = "",
            DomainName = "", IsAdmin = "", AccountID = "", BlockCount = "", PackageName = "", UserType = "", CounterID = "";
    /**
     * Null until SetOfflineList is called; getOfflineList returns null before then.
     */
    ArrayList<FragmentQueue.QueueDto> queueDtoArrayList;

    /**
     * Country codes List
     */
    String Country_Codes[] = new String[]{"United States:+1", "United Kingdom:+44", "Afghanistan :+93", "Albania :+355", "Algeria :+213", "American Samoa:+1684", "Andorra:+376", "Angola:+244", "Anguilla:+1264", "Antigua and Barbuda:+1268", "Argentina:+54", "Armenia :+374", "Aruba:+297", "Australia:+61", "Austria :+43", "Azerbaijan :+994", "Bahamas:+1242", "Bahrain :+973", "Bangladesh :+880", "Barbados:+1246", "Belarus :+375", "Belgium :+32", "Belize:+501", "Benin (B\ufffdnin):+229", "Bermuda:+1441", "Bhutan :+975", "Bolivia:+591", "Bosnia and Herzegovina :+387", "Botswana:+267", "Brazil :+55", "British Indian Ocean Territory:+246", "British Virgin Islands:+1284", "Brunei:+673", "Bulgaria :+359", "Burkina Faso:+226", "Burundi :+257", "Cambodia:+855", "Cameroon :+237", "Canada:+1", "Cape Verde :+238", "Caribbean Netherlands:+599", "Cayman Islands:+1345", "Central African Republic :+236", "Chad (Tchad):+235", "Chile:+56", "China:+86", "Christmas Island:+61", "Cocos (Keeling) Islands:+61", "Colombia:+57", "Comoros :+269", "Congo (DRC) :+243", "Congo (Republic) :+242", "Cook Islands:+682", "Costa Rica:+506", "C\ufffdte d\ufffdIvoire:+225", "Croatia (Hrvatska):+385", "Cuba:+53", "Cura\ufffdao:+599", "Cyprus :+357", "Czech Republic :+420", "Denmark :+45", "Djibouti:+253", "Dominica:+1767", "Dominican Republic :+1", "Ecuador:+593", "Egypt :+20", "El Salvador:+503", "Equatorial Guinea:+240", "Eritrea:+291", "Estonia:+372", "Ethiopia:+251", "Falkland Islands :+500", "Faroe Islands :+298", "Fiji:+679", "Finland :+358", "France:+33", "French Guiana :+594", "French Polynesia :+689", "Gabon:+241", "Gambia:+220", "Georgia :+995", "Germany :+49", "Ghana :+233", "Gibraltar:+350", "Greece :+30", "Greenland :+299", "Grenada:+1473", "Guadeloupe:+590", "Guam:+1671", "Guatemala:+502", "Guernsey:+44", "Guinea :+224", "Guinea-Bissau :+245", "Guyana:+592", "Haiti:+509", "Honduras:+504", "Hong Kong :+852", "Hungary :+36", "Iceland :+354", "India :+91", "Indonesia:+62", "Iran :+98", "Iraq :+964", "Ireland:+353", "Isle of Man:+44", "Israel :+972", "Italy:+39", "Jamaica:+1876", "Japan :+81", "Jersey:+44", "Jordan :+962", "Kazakhstan :+7", "Kenya:+254", "Kiribati:+686", "Kosovo:+383", "Kuwait :+965", "Kyrgyzstan :+996", "Laos :+856", "Latvia :+371", "Lebanon :+961", "Lesotho:+266", "Liberia:+231", "Libya :+218", "Liechtenstein:+423", "Lithuania :+370", "Luxembourg:+352", "Macau :+853", "Macedonia :+389", "Madagascar:+261", "Malawi:+265", "Malaysia:+60", "Maldives:+960", "Mali:+223", "Malta:+356", "Marshall Islands:+692", "Martinique:+596", "Mauritania :+222", "Mauritius:+230", "Mayotte:+262", "Mexico :+52", "Micronesia:+691", "Moldova :+373", "Monaco:+377", "Mongolia :+976", "Montenegro :+382", "Montserrat:+1664", "Morocco :+212", "Mozambique :+258", "Myanmar :+95", "Namibia :+264", "Nauru:+674", "Nepal :+977", "Netherlands:+31", "New Caledonia :+687", "New Zealand:+64", "Nicaragua:+505", "Niger :+227", "Nigeria:+234", "Niue:+683", "Norfolk Island:+672", "North Korea :+850", "Northern Mariana Islands:+1670", "Norway(Norge):+47", "Oman :+968", "Pakistan :+92", "Palau:+680", "Palestine :+970", "Panama :+507", "Papua New Guinea:+675", "Paraguay:+595", "Peru :+51", "Philippines:+63", "Poland :+48", "Portugal:+351", "Puerto Rico:+1", "Qatar :+974", "R\ufffdunion :+262", "Romania :+40", "Russia:+7", "Rwanda:+250", "Saint Barth\ufffdlemy :+590", "Saint Helena:+290", "Saint Kitts and Nevis:+1869", "Saint Lucia:+1758", "Saint Martin :+590", "Saint Pierre and Miquelon :+508", "Saint Vincent and the Grenadines:+1784", "Samoa:+685", "San Marino:+378", "S\ufffdo Tom\ufffd and Pr\ufffdncipe :+239", "Saudi Arabia:+966", "Senegal :+221", "Serbia:+381", "Seychelles:+248", "Sierra Leone:+232", "Singapore:+65", "Sint Maarten:+1721", "Slovakia :+421", "Slovenia :+386", "Solomon Islands:+677", "Somalia :+252", "South Africa:+27", "South Korea :+82", "South Sudan :+211", "Spain :+34", "Sri Lanka :+94", "Sudan :+249", "Suriname:+597", "Svalbard and Jan Mayen:+47", "Swaziland:+268", "Sweden:+46", "Switzerland :+41", "Syria :+963", "Taiwan :+886", "Tajikistan:+992", "Tanzania:+255", "Thailand :+66", "Timor-Leste:+670", "Togo:+228", "Tokelau:+690", "Tonga:+676", "Trinidad and Tobago:+1868", "Tunisia :+216", "Turkey (T\ufffdrkiye):+90", "Turkmenistan:+993", "Turks and Caicos Islands:+1649", "Tuvalu:+688", "U.S. Virgin Islands:+1340", "Uganda:+256", "Ukraine :+380", "United Arab Emirates :+971", "United Kingdom:+44", "United States:+1", "Uruguay:+598", "Uzbekistan :+998", "Vanuatu:+678", "Vatican City :+39", "Venezuela:+58", "Vietnam :+84", "Wallis and Futuna:+681", "Western Sahara :+212", "Yemen :+967", "Zambia:+260", "Zimbabwe:+263", "\ufffdland :+358"};

    /**
     * Private, so outside code must go through getInstance.
     */
    private UserDetails() {
    }

    /**
     * Stores the value as given, with no check of allowed types.
     */
    public void SetUserType(String usertype) {

        this.UserType = usertype;
    }

    /**
     * Replaces the "" default with the id as given.
     */
    public void SetCounterID(String CounterId) {

        this.CounterID = CounterId;
    }

    public String getUserType() {
        return UserType;
    }

    public String getUserID() {
        return UserID;
    }

    public String getCounterID() {
        return CounterID;
    }

    public String getAccountID() {
        return AccountID;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public String getUserRole() {
        return UserRole;
    }

    public String getStatus() {
        return Status;
    }

    public String getBusinessName() {
        return BusinessName;
    }

    public String getDomainName() {
        return DomainName;
    }

    public String getIsAdmin() {
        return IsAdmin;
    }

    public String getBlockCount() {
        return BlockCount;
    }

    /**
     * Overrides Application's getPackageName, so on this object it returns the stored value, ""
     * until SetPackageName, not the platform's package name.
     */
    @Override
    public String getPackageName() {
        return PackageName;
    }

    /**
     * Returns the list set by SetOfflineList itself, or null if none was set.
     */
    public ArrayList<FragmentQueue.QueueDto> getOfflineList() {
        return queueDtoArrayList;
    }

    /**
     * Returns the array itself, so a caller that writes into it changes the table for every
     * reader.
     */
    public String[] GetCountryCodeList() {
        return Country_Codes;
    }

    /**
     * Indexes the table directly; a position below zero or past the last entry throws
     * ArrayIndexOutOfBoundsException. Some entries have a space before the colon, so splitting
     * "India :+91" at ':' gives "India " and "+91". Some names appear twice, such as "United
     * States:+1" at the start and near the end, and several entries share a code, such as +44.
     */
    public String GetCountryCode(int Position) {
        return Country_Codes[Position];
    }

    /**
     * Plain assignment, so the getters return exactly what was passed, null included.
     */
    public void SetUserID(String userID) {
        UserID = userID;
    }

    public void SetAccountID(String accountID) {
        AccountID = accountID;
    }

    public void SetEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public void SetUserRole(String userRole) {
        UserRole = userRole;
    }

    public void SetStatus(String status) {
        Status = status;
    }

    public void SetBusinessName(String businessName) {
        BusinessName = businessName;
    }

    /**
     * The value stored here is what NextInQueue passes to TimelineActivity as "domain".
     */
    public void SetDomainName(String domainName) {
        DomainName = domainName;
    }

    public void SetIsAdmin(String isAdmin) {
        IsAdmin = isAdmin;
    }

    public void SetBlockCount(String blockCount) {
        BlockCount = blockCount;
    }

    public void SetPackageName(String packageName) {
        PackageName = packageName;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show through getOfflineList.
     */
    public void SetOfflineList(ArrayList<FragmentQueue.QueueDto> queueDtoArrayList) {
        this.queueDtoArrayList = queueDtoArrayList;
    }


    /**
     * Uses Singleton Principle (So that,Common data values are available to all Activity,Fragments)
     */
    public static synchronized UserDetails getInstance() {
        // Synchronized lazy creation, so concurrent first calls still yield a single instance.
        if (instance == null) {
            instance = new UserDetails();
        }
        return instance;
    }

}
