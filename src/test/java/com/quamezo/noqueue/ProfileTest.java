/*
 * Checks the profile flow for both businesses. The dashboard's profile entry opens the read-only
 * ProfileActivity, its fab opens Edit_profile, and an update returns to a reloaded profile screen.
 * editor and type let tests start from a loaded clinic editor and set fields directly. Other tests
 * cover refused input, reserved URL characters surviving the round trip, and the dashboard pager's
 * business details and user page.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;

/** Jobs 15 and 16: the profile screen and its editor; the dashboard's profile and user-management pages. */
public class ProfileTest extends JobTest {
    /**
     * The fields are filled only after the server reply, so the test waits for the business name
     * first. Asserting the mobile and e-mail here also pins the clinic values that later edits
     * replace.
     */
    static Edit_profile editor() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        click(dash, R.id.DashProfile);
        ProfileActivity profile = (ProfileActivity) follow(dash);
        waitFor(() -> "City Clinic".equals(text(profile, R.id.TxtDisplayBusinessName)));
        assertEquals("9876500000", text(profile, R.id.TxtPersonalNo));
        assertEquals("care@cityclinic.example", text(profile, R.id.TxtUserEmail));
        click(profile, R.id.fab);
        return (Edit_profile) follow(profile);
    }

    /**
     * Sets text directly on the view with this id; the cast fails if that view is not an EditText.
     */
    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void viewAndEditProfile() {
        Edit_profile edit = editor();
        assertEquals("City Clinic", text(edit, R.id.EdtOrganization));
        assertEquals("12 Park Street, Pune", text(edit, R.id.EdtMailingAddress));
        type(edit, R.id.EdtMobile, "9876522222");
        click(edit, R.id.BtnProfileUpdate);
        // A successful update is shown by snackbar. follow(edit) then yields the profile screen
        // the editor opened, which must show the new mobile once it reloads.
        waitFor(() -> "Successfully updated".equals(snack(edit)));
        ProfileActivity shown = (ProfileActivity) follow(edit);
        waitFor(() -> "9876522222".equals(text(shown, R.id.TxtPersonalNo)));
        assertEquals("City Clinic", text(shown, R.id.TxtDisplayBusinessName));
    }

    /** Values with '&', '#' and '+' reach the server whole (the salon admin's e-mail holds a '+'). */
    @Test
    public void reservedCharactersKept() {
        DashBoardActivity dash = login(SALON, SALON_PASSWORD);
        click(dash, R.id.DashProfile);
        ProfileActivity profile = (ProfileActivity) follow(dash);
        waitFor(() -> "Style Salon".equals(text(profile, R.id.TxtDisplayBusinessName)));
        click(profile, R.id.fab);
        Edit_profile edit = (Edit_profile) follow(profile);
        type(edit, R.id.EdtOrganization, "Style & Shine");
        type(edit, R.id.EdtMailingAddress, "Shop #4, Hill Road");
        click(edit, R.id.BtnProfileUpdate);
        waitFor(() -> "Successfully updated".equals(snack(edit)));
        ProfileActivity shown = (ProfileActivity) follow(edit);
        waitFor(() -> "Style & Shine".equals(text(shown, R.id.TxtDisplayBusinessName)));
        click(shown, R.id.fab);
        // The editor reopened from the refreshed profile reads the address back from the server,
        // so both '#' and '&' survived the request and the reply.
        assertEquals("Shop #4, Hill Road", text(follow(shown), R.id.EdtMailingAddress));
    }

    /** A mobile number that is not 10 digits, or an e-mail without @, is refused before any request. */
    @Test
    public void badMobileOrEmailRefused() {
        Edit_profile edit = editor();
        type(edit, R.id.EdtMobile, "98765");
        click(edit, R.id.BtnProfileUpdate);
        // "98765" has only five digits, so the snackbar is already there with no wait. The second
        // try passes the mobile check but fails because the e-mail has no '@'.
        assertEquals("Please provide valid data", snack(edit));
        type(edit, R.id.EdtMobile, "9876522222");
        type(edit, R.id.EdtEmail, "care.cityclinic.example");
        click(edit, R.id.BtnProfileUpdate);
        assertEquals("Please provide valid data", snack(edit));
        assertFalse(sent("UpdateProfile"));
    }

    /** The dashboard's profile page shows the business from OrganizationDetails; the user page's add link opens AddUser. */
    @Test
    public void dashboardProfileAndUserPages() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        waitFor(() -> "City Clinic".equals(text(dash, R.id.tv_bussiness_name)));
        // The dashboard labels join caption and value with " \n". "480" is the remaining SMS count
        // for the clinic.
        assertEquals("Packages \nPremium Clinic Package", text(dash, R.id.packages));
        assertEquals("Missed Call Number \n9876512345", text(dash, R.id.tv_miscall_no));
        assertEquals("480", text(dash, R.id.remainig_sms));
        ((ViewPager) dash.findViewById(R.id.DashPager)).setCurrentItem(1);
        // Page 1 of the pager is the user page. Idling the main looper lets that page lay out so
        // the AddUser view exists to be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(dash, R.id.AddUser);
        Activity add = follow(dash);
        assertTrue(add instanceof AddUser);
        assertTrue(find(add.getWindow().getDecorView(), "Add User") != null);
    }
}
