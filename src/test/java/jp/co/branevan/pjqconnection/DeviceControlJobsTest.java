/*
 * Runs the app under Robolectric from its start against a ProjectorStandIn listening on a loopback
 * address of its own, and checks connecting by a row tap, the status, error history and lamp time
 * screens, the remote control and the error notifications that PJStatusService raises. Each test
 * stores the projector in the app's database, starts the app through AppStart, taps the row to
 * connect, then builds every further screen from the intent the previous screen started, keeping
 * its controller in screens. Waiting is by polling: waitFor advances the app in 50 ms steps until
 * a condition holds or 15 s pass. The PresentationManager singleton, the app's shared handler
 * thread and a static flag of TabDevicesFragment outlive a test, so setUp and tearDown reset them.
 */
package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.data.LiveViewerDbHelper;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.PortItem;
import jp.co.branevan.pjqconnection.service.PJStatusService;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.activity.DevicesPJSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.activity.PasswordSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.ProjectorStatusActivity;
import jp.co.branevan.pjqconnection.ui.activity.ProjectorStatusTimeActivity;
import jp.co.branevan.pjqconnection.ui.activity.UtilRemoteControlActivity;
import jp.co.branevan.pjqconnection.ui.fragment.TabDevicesFragment;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projectorcommand.ProjectorProtocol;
import standin.ProjectorStandIn;

/**
 * Device jobs from the app's start against the projector stand-in: connecting by tapping a row,
 * the status, error history and lamp time screens, the remote control and the background error
 * notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlJobsTest {
    /** Each test gets its own projector address in 127.0.2.x. */
    private static int host = 10;

    /**
     * The projector the test talks to; its ip differs in each test because host is
     * post-incremented in setUp.
     */
    private ProjectorStandIn pj;
    private PJApplication app;
    /**
     * Controllers of the screens open() built, paused in tearDown; a test that closes a screen
     * itself removes its controller first.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Set only by the notification test, which builds the service by hand; null elsewhere, so
     * tearDown checks before destroying it.
     */
    private ServiceController<PJStatusService> service;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetDatabaseHelper();
        // a reload still running when the previous test ended keeps this static flag set
        Field reload = TabDevicesFragment.class.getDeclaredField("isReloadProjector");
        reload.setAccessible(true);
        // The target is null because the field is static.
        reload.set(null, false);
        app = (PJApplication) RuntimeEnvironment.getApplication();
        pj = new ProjectorStandIn();
        pj.ip = "127.0.2." + host++;
        // The name carries the address so that the two projectors' notification titles can be told
        // apart.
        pj.name = "Room " + pj.ip;
        pj.start();
    }

    @After
    public void tearDown() throws Exception {
        // Screens are paused first, before the connection and handler thread go, so that no poll
        // keeps sending to a projector about to stop.
        for (ActivityController<? extends Activity> c : screens) {
            c.pause(); // the remote control's poll timer stops here
        }
        if (service != null) {
            service.destroy();
        }
        PresentationManager.getPresentationManager().disconnectProjector();
        AppStart.forgetProjectorListeners();
        // quitSafely lets messages already due run but drops delayed ones, so no queued work from
        // this test reaches the next.
        PJApplication.getMyHandlerThread().quitSafely();
        pj.stop();
    }

    @Test
    public void tapRowConnectsAndTapAgainDisconnects() throws Exception {
        ListView list = connect("").findViewById(R.id.connection_list);
        DeviceInfo row = app.getDeviceList().get(0);
        assertTrue(PresentationManager.getPresentationManager().isConnected());
        assertEquals(pj.ip, app.getCurConnectDevice().getIp());
        // Looks up the drawable by name: a row of type 1 must show R.drawable.pj1_select while
        // connected.
        assertEquals(R.drawable.class.getField("pj" + row.getType() + "_select").getInt(null), iconOf(list, 0));

        // Tapping the connected row again disconnects: the row falls back to status 1 (reachable)
        // and the plain icon.
        tapRow(list, 0);
        AppStart.idle();
        assertEquals(1, row.getStatus());
        assertNull(app.getCurConnectDevice());
        assertFalse(PresentationManager.getPresentationManager().isConnected());
        assertEquals(R.drawable.class.getField("pj" + row.getType()).getInt(null), iconOf(list, 0));
    }

    @Test
    public void statusScreenAfterPasswordCheckShowsProjectorValuesAndReloads() throws Exception {
        pj.pjControlPassword = "secret";
        // The stored password differs from the projector's, so the status button must ask for it.
        MainViewGroupActivity main = connect("wrong");

        // the stored password is refused: the password dialog asks again
        main.findViewById(R.id.toolbar_status).performClick();
        // Any dialog is accepted here, as null matches every message.
        AlertDialog dialog = waitForDialog(null);
        ((TextView) dialog.findViewById(R.id.password_auth_text)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity status = open(waitForStarted(main, ProjectorStatusActivity.class));
        // The accepted password replaces the stored one in the device table.
        assertEquals("secret", new DeviceTableMgr(app).getDevice(pj.ip).getPJControlPassword());

        ListView rows = status.findViewById(R.id.projector_status_list);
        // Row 14 holds the serial number; waiting on it lets the rows above fill before they are
        // checked.
        waitFor("status rows", () -> row(rows, 14).contains(pj.serialNumber));
        assertEquals("Power On", row(rows, 1));
        assertEquals("Lamp 1 time 1200 h", row(rows, 3));
        assertEquals("Error status Normal", row(rows, 6));

        // Both the lamp value and the power change must show after the reload, proving the screen
        // reads the projector again rather than reusing its rows.
        pj.set(0x1090, 1500);
        pj.set(ProjectorStandIn.POWER, 0);
        status.findViewById(R.id.reload).performClick();
        waitFor("reloaded rows", () -> row(rows, 3).equals("Lamp 1 time 1500 h"));
        assertEquals("Power Standby", row(rows, 1));
    }

    @Test
    public void errorRowOpensHistoryAndNotifiedCloseRefreshesStatus() throws Exception {
        // history No.1: a cover error with its lamp time
        pj.set(0x6041 | 1 << 16, 0x01);
        // Shift binds tighter than OR: 0x6041 | 1 << 16 is 0x16041, the key of history entry No.1,
        // as the comment above says.
        pj.set(0x6046 | 1 << 16, 77);
        Activity status = openStatus(connect(""));
        ListView rows = status.findViewById(R.id.projector_status_list);

        // A null view is enough for the row click; position 6 is the error status row checked in
        // the previous test.
        rows.performItemClick(null, 6, 6);
        // The status screen starts the error screen for a result; the intent is kept so the result
        // can be handed back below.
        Intent toError = shadowOf(status).getNextStartedActivityForResult().intent;
        Activity error = open(toError);
        ListView history = error.findViewById(R.id.projector_error_status_list);
        // Row 3 holds No.1, so row 12 starting with No.10 means the whole history has arrived.
        waitFor("history", () -> row(history, 12).startsWith("No.10"));
        assertTrue(row(history, 1), row(history, 1).startsWith("Error status Normal"));
        assertTrue(row(history, 3), row(history, 3).startsWith("No.1 Error status Cover error"));
        assertTrue(row(history, 3), row(history, 3).contains(" 77 h"));

        // a notification for this projector closes the error screen; back on the status screen
        // the values are read again
        drainAsync();
        // setPackage limits delivery to the app; the extras name this projector and error status
        // 0.
        app.sendBroadcast(new Intent(Constants.ACTION_SERVICE_NOTIFICATION).setPackage(app.getPackageName())
                .putExtra("IP Address", pj.ip).putExtra("Error Status", 0));
        AppStart.idle();
        assertTrue(error.isFinishing());
        drainAsync();
        AppStart.idle();
        // The lamp value changes only after the error screen is gone, so seeing 1500 proves the
        // status screen read again on getting the result.
        pj.set(0x1090, 1500);
        // Hands the error screen's result to the status screen, as the system does once a screen
        // finishes.
        shadowOf(status).receiveResult(toError, shadowOf(error).getResultCode(), shadowOf(error).getResultIntent());
        waitFor("status read again", () -> row(rows, 3).equals("Lamp 1 time 1500 h"));
    }

    @Test
    public void lampRowOpensLampTimeScreen() throws Exception {
        // These four values, set before connecting, must come back in the lamp rows below.
        pj.set(0x330D, 24);
        pj.set(0x109B, 2 * 3600);
        pj.set(0x330B, 3);
        pj.set(0x330E, 1);
        Activity status = openStatus(connect(""));
        ListView rows = status.findViewById(R.id.projector_status_list);

        // Position 10 is the lamp row of the status list.
        rows.performItemClick(null, 10, 10);
        Activity lamp = open(waitForStarted(status, ProjectorStatusTimeActivity.class));
        ListView times = lamp.findViewById(R.id.status_time);
        // the list has the "current" header at 0
        waitFor("lamp rows", () -> times.getAdapter() != null && times.getAdapter().getCount() == 5);
        assertEquals("Lamp cycle time 22 h0 m / 24 h", row(times, 1));
        assertEquals("Lamp mode Alternate", row(times, 2));
        assertEquals("Alternate mode Auto", row(times, 3));
        assertEquals("Lamp status Lamp-1:ON/Lamp-2:OFF", row(times, 4));
    }

    @Test
    public void remoteControlChangesProjectorAndShowsRefusals() throws Exception {
        pj.set(0x2000, 0); // Computer 1
        MainViewGroupActivity main = connect("");
        main.findViewById(R.id.toolbar_control).performClick();
        UtilRemoteControlActivity remote = (UtilRemoteControlActivity) open(
                waitForStarted(main, UtilRemoteControlActivity.class));
        View power = remote.findViewById(R.id.power_btn);
        // The power button turning selected marks the first poll's answer on screen.
        waitFor("first poll", power::isSelected);

        // input: the grid holds the device's selected ports; HDMI 1 is the fifth
        ViewGroup ports = remote.findViewById(R.id.port_list);
        // Position 4 is the fifth port; the test expects the projector's input key to change from
        // 0 to 3 when it is tapped.
        PortItem hdmi = (PortItem) ((AdapterView<?>) ports).getAdapter().getItem(4);
        assertEquals("HDMI1", hdmi.getType());
        portImage(ports, 4).performClick();
        waitFor("input HDMI 1", () -> pj.get(0x2000) == 3);

        click(remote, R.id.freeze_btn);
        waitFor("freeze", () -> pj.get(0x3002) == 1);
        click(remote, R.id.blank_btn);
        waitFor("blank", () -> pj.get(0x3020) == 1);

        SeekBar volume = remote.findViewById(R.id.volume_bar);
        // setProgress alone is followed by a touch release; the wait after it checks that the
        // projector received 20.
        volume.setProgress(20);
        long now = SystemClock.uptimeMillis();
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("volume", () -> pj.get(0x2001) == 20);

        click(remote, R.id.mute_btn);
        waitFor("mute", () -> pj.get(0x2002) == 1);
        // With mute on the volume bar is disabled.
        assertFalse("muted, the volume cannot be set", volume.isEnabled());

        // power off asks first
        click(remote, R.id.power_btn);
        waitForDialog(remote.getString(R.string.close_power)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("power off", () -> pj.get(ProjectorStandIn.POWER) == 0);

        // a projector in standby answers ERROR
        click(remote, R.id.mute_btn);
        waitForDialog(remote.getString(R.string.remote_control_error)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a command the projector does not know is answered NAK
        pj.set(ProjectorStandIn.POWER, 1);
        pj.set(0x2002, -1);
        click(remote, R.id.mute_btn);
        waitForDialog(remote.getString(R.string.remote_control_nak));
    }

    @Test
    public void errorChangeRaisesNotificationAndRefreshesStatusScreen() throws Exception {
        // a second projector: both probes of the start-up reload end in one main-loop turn
        ProjectorStandIn pj2 = new ProjectorStandIn();
        pj2.ip = "127.0.2." + host++;
        pj2.name = "Room " + pj2.ip;
        pj2.start();
        // pj2 is stopped in finally, so its listener ends even when an assertion fails.
        try {
            errorChangesOfTwoProjectors(pj2);
        } finally {
            pj2.stop();
        }
    }

    private void errorChangesOfTwoProjectors(ProjectorStandIn pj2) throws Exception {
        for (ProjectorStandIn p : new ProjectorStandIn[] {pj, pj2}) {
            // Every stored projector gets error status reporting on and a 1 s timer cycle before
            // the app starts, so the start-up reload reads them.
            DeviceInfo device = storeDevice(p, "");
            device.setErrorStatus(true);
            device.setTimeCycle("TIME_CYCLE_1s");
            new DeviceTableMgr(app).updateDevice(p.ip, device);
        }
        MainViewGroupActivity main = startAndWaitReachable(2);
        // the host runs the service the app starts
        service = Robolectric.buildService(PJStatusService.class).create();
        // Each poll hands the service all pending start intents; the condition needs a timer for
        // pj (the method's result) and for pj2.
        waitFor("timers of both reachable projectors", () -> deliverServiceIntents() && timers.contains(pj2.ip));
        Activity status = openStatus(connectFrom(main));
        ListView rows = status.findViewById(R.id.projector_status_list);
        waitFor("status rows", () -> row(rows, 6).equals("Error status Normal"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        pj.errorCode = 0x01; // cover error
        waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(pj.name, shadowOf(n).getContentTitle().toString());
        assertEquals("Cover error", shadowOf(n).getContentText().toString());
        boolean broadcast = false;
        // Any matching broadcast among all those sent is enough; |= keeps a hit once found.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            broadcast |= Constants.ACTION_SERVICE_NOTIFICATION.equals(i.getAction()) && pj.ip.equals(i.getStringExtra("IP Address"))
                    && i.getIntExtra("Error Status", -1) == 0;
        }
        assertTrue("broadcast", broadcast);
        waitFor("status screen refreshed", () -> row(rows, 6).equals("Error status Cover error"));
        // Notifications are posted with the projector's address as tag and id 0, so each projector
        // has its own.
        assertEquals(n, shadowOf(nm).getNotification(pj.ip, 0));

        // the second projector's error change posts its own notification
        pj2.errorCode = 0x01;
        waitFor("second notification", () -> shadowOf(nm).getNotification(pj2.ip, 0) != null);
        assertEquals(pj2.name, shadowOf(shadowOf(nm).getNotification(pj2.ip, 0)).getContentTitle().toString());

        // tapping the first notification opens the status screen and clears that notification only
        open(shadowOf(n.contentIntent).getSavedIntent());
        assertNull(shadowOf(nm).getNotification(pj.ip, 0));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void rejectedPortTapShowsTheProjectorsInputAgain() throws Exception {
        // Input 3 puts port 4 on, as the first poll's wait below checks.
        pj.set(0x2000, 3); // HDMI 1, fifth of the selected ports
        MainViewGroupActivity main = connect("");
        main.findViewById(R.id.toolbar_control).performClick();
        UtilRemoteControlActivity remote = (UtilRemoteControlActivity) open(
                waitForStarted(main, UtilRemoteControlActivity.class));
        ViewGroup ports = remote.findViewById(R.id.port_list);
        Adapter adapter = ((AdapterView<?>) ports).getAdapter();
        waitFor("first poll", () -> ((PortItem) adapter.getItem(4)).isStatusOn());

        // the projector goes away: the next poll greys the remote out, a port tap is not sent
        pj.stop();
        View power = remote.findViewById(R.id.power_btn);
        // The power button's disabled drawable marks the poll that found the projector gone.
        waitFor("lost connection", () -> shadowOf(((ImageView) power).getDrawable()).getCreatedFromResId() == R.drawable.power_disable);
        portImage(ports, 1).performClick();
        // Only port 4 stays on: the tap on port 1 did not move the highlight while the connection
        // was lost.
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("port " + i, i == 4, ((PortItem) adapter.getItem(i)).isStatusOn());
        }
    }

    @Test
    public void newPasswordForTheConnectedProjectorReportsNothingOnceItsScreenIsGone() throws Exception {
        MainViewGroupActivity main = connect("");
        ListView list = main.findViewById(R.id.connection_list);
        // The row's enter icon opens the device settings screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon_enter).performClick();
        Activity setting = open(waitForStarted(main, DevicesPJSettingActivity.class));
        // Its controller leaves screens because the test destroys it itself, and tearDown must not
        // pause a destroyed screen.
        ActivityController<? extends Activity> settingScreen = screens.remove(screens.size() - 1);
        ((ListView) setting.findViewById(R.id.decive_config_list)).performItemClick(null, 1, 1);
        Activity passwords = open(waitForStarted(setting, PasswordSettingActivity.class));
        ((EditText) passwords.findViewById(R.id.network_password)).setText("nw1234");
        passwords.findViewById(R.id.back).performClick();
        // Hands the password screen's result back, as the system does after back.
        shadowOf(setting).receiveResult(passwords.getIntent(), shadowOf(passwords).getResultCode(), shadowOf(passwords).getResultIntent());
        setting.findViewById(R.id.save_btn).performClick();
        waitFor("the settings screen closed", setting::isFinishing);
        settingScreen.pause().stop().destroy();
        // the 3 s password timeout would have reported to the closed screen
        AppStart.runFor(3500);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf lets a dialog without a message compare without failing.
        assertTrue(d == null || !app.getString(R.string.change_password_fail).equals(String.valueOf(shadowOf(d).getMessage())));
    }

    /** Builds the screen an intent names, as AppStart.start does, and keeps it for tearDown. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        // setup() takes the screen through create, start and resume; the screen below is not
        // paused and no permission request is answered here.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.add(c);
        AppStart.idle();
        return c.get();
    }

    /** Stores the stand-in, starts the app and connects to it by tapping its row. */
    private MainViewGroupActivity connect(String pjControlPassword) throws Exception {
        storeDevice(pjControlPassword);
        return connectFrom(startAndWaitReachable());
    }

    private MainViewGroupActivity connectFrom(MainViewGroupActivity main) {
        tapRow(main.findViewById(R.id.connection_list), 0);
        // Connected means a current device is set and the row's status is 2.
        waitFor("connected", () -> app.getCurConnectDevice() != null && app.getDeviceList().get(0).getStatus() == 2);
        return main;
    }

    /** The status toolbar button, with the stored password right. */
    private Activity openStatus(MainViewGroupActivity main) throws ClassNotFoundException {
        // No password dialog is waited for, so the stored password must match the projector's.
        main.findViewById(R.id.toolbar_status).performClick();
        return open(waitForStarted(main, ProjectorStatusActivity.class));
    }

    /** The projectors whose status timer the app has set. */
    private final java.util.Set<String> timers = new java.util.HashSet<>();

    /** Hands the service the intents the app started it with, as the system does; true once this projector's timer is set. */
    private boolean deliverServiceIntents() {
        // n numbers the start ids 1, 2, ... as the system would.
        int n = 0;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            service.withIntent(i).startCommand(0, ++n);
            // Default 3 keeps intents without a Timeflag extra out; only Timeflag 0 counts as a
            // timer set.
            if (i.getIntExtra("Timeflag", 3) == 0) {
                timers.add(i.getStringExtra("IP Address"));
            }
        }
        return timers.contains(pj.ip);
    }

    private static Intent waitForStarted(Activity from, Class<? extends Activity> cls) {
        // One-element array so the lambda can hand the found intent out.
        Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            // Each poll takes one started intent off the queue; one of another class is dropped,
            // not kept for later.
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && cls.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    /** The latest dialog once it shows; message null: any. */
    private static AlertDialog waitForDialog(String message) {
        waitFor("dialog " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The message is compared only when one was given.
            return d != null && d.isShowing() && (message == null || message.equals(shadowOf(d).getMessage().toString()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until the work queued on the app's shared handler thread has run. */
    private static void drainAsync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch is posted behind the queued work; the looper runs it in order, so the count
        // falls once earlier messages have run, or the assertion fails after 30 s.
        new Handler(PJApplication.getMyHandlerThread().getLooper()).post(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** A tap on a remote control button, after the screen's double-tap guard. */
    private static void click(Activity activity, int id) {
        // 950 ms passes the screen's guard against quick repeated taps before each tap.
        AppStart.runFor(950);
        activity.findViewById(id).performClick();
    }

    private static View portImage(ViewGroup ports, int position) {
        AdapterView<?> grid = (AdapterView<?>) ports;
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.port_img);
    }

    /** The visible texts of a list row, joined by blanks. */
    private static String row(ListView list, int position) {
        List<String> out = new ArrayList<>();
        collect(list.getAdapter().getView(position, null, list), out);
        // A row with texts "Power" and "On" gives "Power On".
        return String.join(" ", out).trim();
    }

    private static void collect(View v, List<String> out) {
        // Hidden views and all their children are left out, so rows hold only what a user sees.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so the join has no double blanks.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Stores the stand-in as DevicesPJSettingActivity does after reading its model. */
    private DeviceInfo storeDevice(String pjControlPassword) throws Exception {
        return storeDevice(pj, pjControlPassword);
    }

    private DeviceInfo storeDevice(ProjectorStandIn pj, String pjControlPassword) throws Exception {
        // The database is opened before the device is saved.
        LiveViewerDbHelper.getDatabaseMgr(app).openDB();
        DeviceInfo d = new DeviceInfo();
        d.setIp(pj.ip);
        d.setName(pj.name);
        d.setMac(" ");
        d.setPJControlPassword(pjControlPassword);
        // Panel, model flag and type are asked of ProjectorProtocol for the projector's address,
        // so the stored row matches what it reports.
        d.setPanel(ProjectorProtocol.getProjectorResolution(pj.ip).ordinal());
        d.setModelFlg(ProjectorProtocol.getProjectorModelValue(pj.ip));
        d.setType(ProjectorProtocol.getProjectorModel(pj.ip).ordinal());
        new DeviceTableMgr(app).save(d);
        return d;
    }

    private MainViewGroupActivity startAndWaitReachable() {
        return startAndWaitReachable(1);
    }

    /** Starts the app and waits for the reload that follows the main screen's start to find each stored projector usable. */
    private MainViewGroupActivity startAndWaitReachable(int stored) {
        MainViewGroupActivity main = (MainViewGroupActivity) AppStart.startApp();
        // Waits until exactly the stored number of rows exist and each has status 1.
        waitFor("rows usable", () -> app.getDeviceList().size() == stored
                && app.getDeviceList().stream().allMatch(d -> d.getStatus() == 1));
        return main;
    }

    private static void tapRow(ListView list, int position) {
        // The view comes fresh from the adapter, so taps work on rows that are not laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int iconOf(ListView list, int position) {
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.icon);
        // The resource id the icon's drawable was made from, compared against R.drawable fields.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // 15 s bound, longer than the 10 s the base class's waits use.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            // Each step advances the app 50 ms so its queued and timed work runs while waiting.
            AppStart.runFor(50);
        }
    }
}
