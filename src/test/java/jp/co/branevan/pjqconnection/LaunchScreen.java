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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.branevan.pjqconnection.ui.activity.StartSplashActivity;

/** The start, run by Launch (not picked up by surefire: the name does not end in Test). */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        AppStart.mountStorage();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartSplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(StartSplashActivity.class, launcher).setup().get();
        print(splash);
        Activity main = AppStart.start(AppStart.waitForStarted(splash, 5000));
        AppStart.runFor(1500);
        Intent opened = shadowOf(main).getNextStartedActivity();
        print(main);
        String out = System.getProperty("launch.screenshot", "target/screen.png");
        View root = main.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        for (int tab : new int[] {R.id.contents_list, R.id.setting_list, R.id.device_list}) {
            main.findViewById(tab).performClick();
            AppStart.idle();
            System.out.println("tab: " + main.getResources().getResourceEntryName(tab));
            printTexts(main);
        }
        if (opened != null) {
            print(AppStart.start(opened));
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(activity);
    }

    private static void printTexts(Activity activity) {
        for (String text : AppStart.texts(activity.getWindow().getDecorView())) {
            System.out.println("text: " + text);
        }
    }
}
