package com.gs.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calvalio.networkprobe.utils.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandinServer;

/**
 * Runs the example game under Robolectric against the stand-in backend: GameActivity starts the SDK and makes the
 * call named by -Dcall; each screen that the SDK then opens is started in turn, and the last is written as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {

    @Test
    public void run() throws Exception {
        StandinServer server = new StandinServer().probeKey(AESUtils.KEY).start(StandinServer.DEFAULT_PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            String call = System.getProperty("call", "login");
            Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("call", call))
                    .setup();
            settle();
            Activity screen = null;
            for (int i = 0; i < 5; i++) {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                System.out.println("screen " + next.getComponent().getClassName());
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                settle();
            }
            for (StandinServer.Recorded r : server.received()) {
                System.out.println("server got " + r.method() + " " + r.path() + " " + r.params().keySet());
            }
            if (screen != null) {
                File png = new File(System.getProperty("out.dir", "out"), call + ".png");
                png.getParentFile().mkdirs();
                View root = screen.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + png.getCanonicalPath());
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the SDK's requests finish and their callbacks run on the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
