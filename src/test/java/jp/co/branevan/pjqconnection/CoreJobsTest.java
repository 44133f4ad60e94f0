package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.activity.ContentsDocSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsWebSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.DevicesSearchActivity;
import jp.co.branevan.pjqconnection.ui.activity.LicenseActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.activity.StartSplashActivity;
import jp.co.branevan.pjqconnection.ui.adapter.CommonFragSettingAdapter;

/**
 * Settings tab and shared-content intake, run from the app's
 * start. This class starts no projector: the test projector needs none and sharing needs none.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    private PJApplication app;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetDatabaseHelper();
        MainViewGroupActivity.ReStartFlag = false;
        app = (PJApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * AppStart.startApp, but the splash then goes through pause, stop and destroy as Android takes
     * a finished activity through them: its discovery listener must not outlive it.
     */
    static MainViewGroupActivity startApp(Intent intent) {
        AppStart.mountStorage();
        ActivityController<StartSplashActivity> splash = Robolectric.buildActivity(StartSplashActivity.class, intent).setup();
        Intent next = next(splash.get(), MainViewGroupActivity.class, 5000);
        splash.pause().stop().destroy();
        return (MainViewGroupActivity) open(next).get();
    }

    /** Activities the test opened; their listeners sit in static lists, so they are closed after each test. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** AppStart.start, keeping the controller so that the activity can be closed as Android would. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            opened.add(c);
            AppStart.idle();
            AppStart.grantRequested(c.get());
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes what open() opened and is still open, newest first. */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = opened.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    static MainViewGroupActivity startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartSplashActivity.class.getName()));
    }

    /** The next activity the given one starts of the given class (others it started are skipped). */
    static Intent next(Activity from, Class<?> cls, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            ShadowLooper.idleMainLooper();
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    return i;
                }
            }
            AppStart.runFor(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private static ListView settingsList(MainViewGroupActivity main) {
        main.findViewById(R.id.setting_list).performClick();
        AppStart.idle();
        ListView found = find(main.getWindow().getDecorView());
        assertNotNull("settings list", found);
        return found;
    }

    private static ListView find(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof CommonFragSettingAdapter) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos), pos, pos);
        AppStart.idle();
    }

    private static void confirmLatest() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("confirm dialog", d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    /** The names the device search screen lists once its search has finished. */
    private static List<String> searchList(MainViewGroupActivity main) {
        main.findViewById(R.id.device_list).performClick();
        main.findViewById(R.id.toolbar_search).performClick();
        ActivityController<? extends Activity> search = open(next(main, DevicesSearchActivity.class, 2000));
        AppStart.runFor(4000); // the search waits 3 s for answers
        List<String> texts = AppStart.texts(search.get().getWindow().getDecorView());
        search.pause().stop().destroy();
        return texts;
    }

    /** Job 12: clear history / cookies, the test-mode switch, the copyright and version, both licence screens. */
    @Test
    public void settingsTab() {
        MainViewGroupActivity main = startApp();
        ListView list = settingsList(main);
        List<String> texts = AppStart.texts(list);
        assertTrue(texts.toString(), texts.contains("PJ Connection\n2.4.0(1)\nCopyright (C) the app authors"));

        tapRow(list, 0);
        confirmLatest();
        assertTrue(app.isClearHistory());
        tapRow(list, 1);
        confirmLatest();
        assertTrue(app.isClearCookies());

        // test mode: the switch is saved when the user leaves the tab; the search then offers the test projector
        ((CheckBox) list.getChildAt(2).findViewById(R.id.selected)).performClick();
        assertTrue(searchList(main).contains("Test Projector"));
        assertTrue(PJConfiguration.getInstance().isTestMode());
        list = settingsList(main);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.selected)).performClick();
        assertFalse(searchList(main).contains("Test Projector"));

        // the two licence screens
        list = settingsList(main);
        tapRow(list, 4);
        Activity licence = open(next(main, LicenseActivity.class, 1000)).get();
        assertEquals(main.getString(R.string.open_source_license), ((TextView) licence.findViewById(R.id.title)).getText().toString());
        assertEquals(main.getString(R.string.license_open_source_text), ((TextView) licence.findViewById(R.id.license_text)).getText().toString());
        licence.findViewById(R.id.back).performClick();
        assertTrue(licence.isFinishing());
        tapRow(list, 5);
        licence = open(next(main, LicenseActivity.class, 1000)).get();
        assertEquals(main.getString(R.string.license_agreement_text), ((TextView) licence.findViewById(R.id.license_text)).getText().toString());
    }

    private static File sharedPdf() throws Exception {
        AppStart.mountStorage();
        File f = new File(Environment.getExternalStorageDirectory(), "Download/shared report.pdf");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "%PDF-1.4 shared".getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    /** Job 13: a PDF opened with the app lands in the documents folder and the documents screen lists it; a shared URL opens the web screen with it. */
    @Test
    public void sharedFileAndUrl() throws Exception {
        File pdf = sharedPdf();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))
                .setClassName(RuntimeEnvironment.getApplication(), StartSplashActivity.class.getName());
        MainViewGroupActivity main = startApp(view);
        Activity docs = open(next(main, ContentsDocSelectActivity.class, 2000)).get();
        File copied = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "PJFiles/docs/shared report.pdf");
        assertTrue(copied.exists());
        assertTrue(AppStart.texts(docs.getWindow().getDecorView()).toString(),
                AppStart.texts(docs.getWindow().getDecorView()).contains("shared report.pdf"));
        assertEquals(0, PJConfiguration.getInstance().getDisplayCategory());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.3.9/shared.html")
                .setClassName(RuntimeEnvironment.getApplication(), StartSplashActivity.class.getName());
        main = startApp(send);
        Activity web = open(next(main, ContentsWebSelectActivity.class, 2000)).get();
        assertTrue(AppStart.texts(web.getWindow().getDecorView()).contains("http://127.0.3.9/shared.html"));
        assertEquals(2, PJConfiguration.getInstance().getDisplayCategory());
    }

    /** A PDF shared straight to the documents screen (SEND) is copied in while that screen closes at once. */
    @Test
    public void pdfSentToDocumentsScreen() throws Exception {
        File pdf = sharedPdf();
        startApp();
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf))
                .setClassName(RuntimeEnvironment.getApplication(), ContentsDocSelectActivity.class.getName());
        // as Android does for an activity that finishes in onCreate: no start or resume, straight to destroy
        ActivityController<ContentsDocSelectActivity> c =
                Robolectric.buildActivity(ContentsDocSelectActivity.class, send).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
        // the folder shared files land in (Constants' paths were fixed when the class first loaded)
        File copied = new File(Constants.DOC_PATH, "shared report.pdf");
        for (int i = 0; i < 100 && !copied.exists(); i++) {
            AppStart.runFor(20);
        }
        AppStart.runFor(200); // the copy's completion message reaches the closed screen
        assertTrue(copied.exists());
    }
}
