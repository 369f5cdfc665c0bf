package com.ralvavan.afdptemplatenextgen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=StartApp; Surefire's default run skips it): the app
 * started from its launcher with the server stand-in running, followed to the main screen, which it
 * prints and draws to target/start.png. NATIVE graphics draw real pixels; that needs its own sandbox,
 * so this runs alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started outside the try, so a failed start does not reach stopServer without a server.
        AppUnderTest.startServer();
        AppUnderTest app = new AppUnderTest();
        try {
            Activity main = app.launch(NextGenKioskMainActivity.class);
            View screen = main.getWindow().getDecorView();
            // More than one text shows that the main screen's content has loaded.
            app.waitFor(() -> AppUnderTest.texts(screen).size() > 1);
            // An array because the lambda can only capture effectively final locals.
            int[] steps = {0};
            // The 51st check passes, so 50 passes run: 50 × 20 ms is 1 s of looper time.
            app.waitFor(() -> ++steps[0] > 50); // images and lists settle
            System.out.println("Activity: " + main.getClass().getName());
            System.out.println("Title: " + main.getTitle());
            System.out.println("Texts: " + AppUnderTest.texts(screen));
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Relative to the working directory.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            app.close();
            AppUnderTest.stopServer();
        }
    }
}
