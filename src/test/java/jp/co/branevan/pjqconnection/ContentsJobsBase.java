package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import javax.imageio.ImageIO;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.data.LiveViewerDbHelper;
import jp.co.branevan.pjqconnection.model.CusPreferenceItem;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsWebSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.activity.StartSplashActivity;
import jp.co.branevan.pjqconnection.ui.widget.TabViewPager;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import standin.ProjectorStandIn;

/**
 * What the content job tests share: the projector stand-in on its own address, the app started as
 * the launcher does and connected to it, and the system's part in moving between screens (the
 * screen underneath is paused, results are handed back).
 */
public abstract class ContentsJobsBase {
    /** Each test gets its own projector address in 127.0.6.x. */
    private static int host = 0;

    /** First address of the test class (127.0.6.first + n for its n-th test). */
    abstract int firstHost();

    /** Input source value of LAN (0x2000). */
    static final int INPUT_LAN = 11;

    ProjectorStandIn pj;
    File frames;
    PJApplication app;
    /** Controllers of the activities a test opened, so that the one underneath can be paused. */
    final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        frames = Files.createTempDirectory("frames").toFile();
        pj = new ProjectorStandIn();
        pj.ip = "127.0.6." + (firstHost() + host++);
        pj.framesDir = frames;
        pj.set(0x2000, INPUT_LAN);
        pj.start();
        app = (PJApplication) RuntimeEnvironment.getApplication();
        AppStart.forgetDatabaseHelper();
    }

    @After
    public void tearDown() {
        // the presentation manager lives on in this JVM: leave it unconnected for the next test
        AppStart.forgetProjectorListeners();
        PresentationManager.getPresentationManager().disconnectProjector();
        pj.stop();
    }

    static void waitFor(String what, BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            AppStart.runFor(50);
        }
    }

    /** Starts the activity that the intent names on top of from, which is paused as the system would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Activity from, Intent intent) throws Exception {
        assertNotNull("no activity was started", intent);
        if (from != null && controllers.containsKey(from)) {
            controllers.get(from).pause();
        }
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        AppStart.idle();
        allow(c.get());
        return c.get();
    }

    /**
     * Answers the activity's permission request with Allow, as the system does: the request counts as
     * answered (so the activity may ask again from its callback), then the callback runs.
     */
    static void allow(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        java.lang.reflect.Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        pending.setAccessible(true);
        pending.set(activity, false);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppStart.idle();
    }

    /** The screen closed itself: its result goes to the one under it, which comes back. */
    void closed(Activity closing, Activity under, Intent startedForResult) {
        ShadowActivity s = shadowOf(closing);
        assertTrue(closing.isFinishing());
        if (startedForResult != null) {
            shadowOf(under).receiveResult(startedForResult, s.getResultCode(), s.getResultIntent());
        }
        controllers.get(under).resume();
        controllers.get(closing).pause().stop().destroy();
        AppStart.idle();
    }

    /** The app started as the launcher does, with one projector stored earlier, tapped in the device list and connected. */
    MainViewGroupActivity connectedMain() throws Exception {
        LiveViewerDbHelper.getDatabaseMgr(app).openDB();
        DeviceInfo d = new DeviceInfo();
        d.setIp(pj.ip);
        d.setName("PJ");
        d.setType(1);
        d.setPanel(0);
        d.setNetworkPassword("");
        d.setPJControlPassword("");
        new DeviceTableMgr(app).save(d);
        AppStart.mountStorage();
        // as on a phone, the public folders (DCIM ...) lie in the shared storage's root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartSplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(StartSplashActivity.class, launch).setup().get();
        MainViewGroupActivity main = open(null, AppStart.waitForStarted(splash, 5000));
        waitFor("the projector reachable", () -> app.getDeviceList().size() > 0 && app.getDeviceList().get(0).getStatus() == 1, 10000);
        ListView list = fragment(main, 0).getView().findViewById(R.id.connection_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor("connected", () -> app.getCurConnectDevice() != null && app.getDeviceList().get(0).getStatus() == 2, 10000);
        return main;
    }

    static Fragment fragment(MainViewGroupActivity main, int page) {
        TabViewPager pager = (TabViewPager) main.findViewById(R.id.homeViewPager);
        return main.getFragmentManager().findFragmentByTag("home:" + pager.getId() + ":" + page);
    }

    /** Contents tab, then the row of one content kind (0 doc, 1 image, 2 web, 3 camera). */
    static void chooseKind(MainViewGroupActivity main, int row) {
        main.findViewById(R.id.contents_list).performClick();
        AppStart.idle();
        ListView kinds = fragment(main, 1).getView().findViewById(R.id.upload_list);
        kinds.performItemClick(kinds.getAdapter().getView(row, null, kinds), row, row);
        AppStart.idle();
    }

    static WebView webView(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.webview_layout)).getChildAt(0);
    }

    static void typeAndGo(EditText e, String text) {
        e.setText(text);
        e.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppStart.idle();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppStart.idle();
    }

    File latestFrame() {
        return new File(frames, "latest.png");
    }

    /** The projector's latest frame, null while there is none (or it is being written). */
    java.awt.image.BufferedImage frame() {
        try {
            return latestFrame().exists() ? javax.imageio.ImageIO.read(latestFrame()) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** A settings row, tapped as a user would (the screen ignores taps within 600 ms of the last one). */
    static void tapSettingsRow(Activity settings, String key) {
        AppStart.runFor(650);
        ListView list = settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((ArrayList<CusPreferenceItem>) listField(settings)).get(i).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppStart.idle();
                return;
            }
        }
        throw new AssertionError("no settings row " + key);
    }

    @SuppressWarnings("unchecked")
    static Object listField(Activity settings) {
        try {
            java.lang.reflect.Field f = settings.getClass().getDeclaredField("preferenceList");
            f.setAccessible(true);
            return f.get(settings);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The web screen with a page loaded from a typed address. */
    ContentsWebSelectActivity webWithPage(String path) throws Exception {
        MainViewGroupActivity main = connectedMain();
        chooseKind(main, 2);
        ContentsWebSelectActivity web = open(main, shadowOf(main).getNextStartedActivity());
        shadowOf(webView(web)).performSuccessfulPageLoadClientCallbacks();
        typeAndGo(web.findViewById(R.id.address), pj.ip + path);
        return web;
    }

    /** Menu, "add bookmark", a title typed, save; returns the settings screen still open. */
    ContentsCommonViewSettingActivity addBookmark(ContentsWebSelectActivity web, String title) throws Exception {
        tap(web, R.id.toolbar_menu);
        ShadowActivity.IntentForResult menu = shadowOf(web).getNextStartedActivityForResult();
        ContentsCommonViewSettingActivity settings = open(web, menu.intent);
        tapSettingsRow(settings, "addBookmark");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.webtitle)).setText(title);
        dialog.findViewById(R.id.saveMark).performClick();
        AppStart.idle();
        return settings;
    }
}
