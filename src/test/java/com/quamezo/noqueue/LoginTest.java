/*
 * Tests the login screen against BackendServer. A good login records a MobileLogin request for the
 * number and is remembered, so a later LoginActivity finishes at once and starts the dashboard;
 * failed attempts keep the form. attempt fills both fields and clicks, waits for the "Login Failed
 * !!" alert and dismisses it. It returns the alert's message, which each case compares with a
 * string resource.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

public class LoginTest extends JobTest {
    // Log in, the Users row is saved, and a new start goes straight to the dashboard.
    @Test
    public void logInAndStayLoggedIn() {
        login(CLINIC, CLINIC_PASSWORD);
        // In the logged line, the host and the path are separated by a space.
        assertTrue(BackendServer.log().stream().anyMatch(l -> l.contains("login.appointments.example /Mobile/MobileLogin?Id=" + CLINIC)));
        LoginActivity again = start(LoginActivity.class);
        // A remembered login closes the form at once and hands over to the dashboard.
        assertTrue(again.isFinishing());
        assertEquals(DashBoardActivity.class.getName(), next(again).getComponent().getClassName());
    }

    // Empty, short and wrong credentials show the alert; after a failure a new start still shows the form.
    @Test
    public void badCredentialsShowTheAlertAndKeepTheForm() {
        LoginActivity login = start(LoginActivity.class);
        assertEquals(login.getString(R.string.PleaseEnterYourCredentials), attempt(login, "", ""));
        // A short number gets its own message, different from a wrong password.
        assertEquals(login.getString(R.string.TheCredentialsYouEnteredWereNotCorrect), attempt(login, "98765", CLINIC_PASSWORD));
        assertEquals(login.getString(R.string.InvalidUsernameOrPassword), attempt(login, CLINIC, "wrong@pass"));
        // Failed attempts must not leave a remembered login.
        assertFalse(start(LoginActivity.class).isFinishing());
    }

    static String attempt(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.MobileNumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        click(login, R.id.btn_Login);
        waitFor(() -> !dialogText().isEmpty());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Login Failed !!", text(d.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text));
        String shown = dialogText();
        // Dismissing matters because dialogText returns "" when no dialog shows, so the next
        // attempt's wait really waits for a new alert.
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return shown;
    }
}
