package com.quamezo.noqueue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the app from its launcher, Splash_Screen, through the intro and the login
 * to the dashboard and the queue, against the stand-in server; a PNG of each screen goes to target/screens/.
 */
public class StartApp extends JobTest {
    int shot;

    @Test
    public void start() throws Exception {
        Activity screen = start(Splash_Screen.class);
        for (int page = 0; page < 4; page++) {
            png(screen);
            click(screen, R.id.BtnNext);
        }
        LoginActivity login = (LoginActivity) follow(screen);
        ((EditText) login.findViewById(R.id.MobileNumber)).setText(CLINIC);
        ((EditText) login.findViewById(R.id.Password)).setText(CLINIC_PASSWORD);
        png(login);
        click(login, R.id.btn_Login);
        DashBoardActivity dashboard = (DashBoardActivity) follow(login);
        waitFor(() -> !text(dashboard, R.id.DashPendingCount).isEmpty());
        png(dashboard);
        click(dashboard, R.id.DashQueue);
        png(follow(dashboard));
    }

    void png(Activity activity) throws Exception {
        waitFor(() -> true);
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
