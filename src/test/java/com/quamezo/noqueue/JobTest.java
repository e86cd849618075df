package com.quamezo.noqueue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * What every job's test shares: the stand-in server, waiting on real requests, walking from screen to screen.
 * One configuration for all, so that all run in one sandbox with one in-process server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobTest {
    /** Seed staff of the stand-in server: clinic (premium package) and salon (plain). */
    static final String CLINIC = "9876543210", CLINIC_PASSWORD = "clinic@123";
    static final String SALON = "9123456780", SALON_PASSWORD = "salon@1234";

    @Before
    public void freshServer() {
        BackendServer.start();
        BackendServer.reset();
    }

    /** Runs the main looper until the condition holds, while real requests finish in the background. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next screen of the app's own that the given one starts (permission requests passed over). */
    static Intent next(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the screen that the given one starts next, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) {
        Intent intent = next(from);
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through LoginActivity and returns the dashboard it opens. */
    static DashBoardActivity login(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.MobileNumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
        return (DashBoardActivity) follow(login);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The content text of the latest dialog (SweetAlertDialog), or "" when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        TextView t = d.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return t == null ? "" : t.getText().toString();
    }

    /** The first TextView under root showing exactly this text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Whether the stand-in server received a request containing this text. */
    static boolean sent(String request) {
        return BackendServer.log().stream().anyMatch(l -> l.contains(request));
    }

    /** The row at this position of a RecyclerView, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The latest Snackbar's text on the screen, or "" when none shows. */
    static String snack(Activity activity) {
        TextView t = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }
}
