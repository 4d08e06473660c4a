package com.mirilia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mirilia.service.UpgradeService;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command (the host's part, not a test): starts the backend stand-in, starts the app
 * from its LAUNCHER intent, runs the update check the splash starts, follows the splash to the screen
 * it forwards to, prints each screen's texts and saves the last one as target/start.png. With -Dstart.uid=10001 a user of the stand-in has logged
 * in before (the app keeps that account).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        String uid = System.getProperty("start.uid", "");
        if (!uid.isEmpty()) {
            storeAccount(Integer.parseInt(uid));
        }
        Activity screen = launch();
        runStartedService(UpgradeService.class);
        System.out.println("start: " + screen.getClass().getName() + " " + texts(screen));
        while (true) {
            try {
                screen = next(screen, 5000);
            } catch (AssertionError nothingStarted) {
                break;
            }
            System.out.println("start: " + screen.getClass().getName() + " " + texts(screen));
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot " + png.getAbsolutePath());
    }
}
