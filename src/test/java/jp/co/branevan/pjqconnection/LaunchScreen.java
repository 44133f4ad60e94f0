package jp.co.branevan.pjqconnection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, run by Launch (not picked up by surefire: the name does not end in Test). */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        Activity main = AppStart.startApp();
        AppStart.runFor(1500);
        System.out.println("screen: " + main.getClass().getName());
        View root = main.getWindow().getDecorView();
        for (String text : AppStart.texts(root)) {
            System.out.println("text: " + text);
        }
        String out = System.getProperty("launch.screenshot", "target/screen.png");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            Activity opened = AppStart.start(next);
            System.out.println("opened: " + opened.getClass().getName());
            for (String text : AppStart.texts(opened.getWindow().getDecorView())) {
                System.out.println("text: " + text);
            }
        }
    }
}
