package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.data.LiveViewerDbHelper;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.activity.DevicesPJSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.DevicesSearchActivity;
import jp.co.branevan.pjqconnection.ui.fragment.TabDevicesFragment;
import jp.co.branevan.projectorcommand.PJDiscovery;
import standin.ProjectorStandIn;

/**
 * Device-side jobs (search, add by IP, edit, long-press menu, reload), driven from the app's start
 * against projector stand-ins on 127.0.1.x, then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobsTest {

    private static int host = 10;

    private final List<ProjectorStandIn> projectors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Static state outlives a test within the class: the DB helper singleton would keep the
        // previous test's database, the devices tab's "reload running" flag its last value, the
        // configuration singleton its chosen projector, and the discovery singleton the listeners
        // of earlier tests' screens (Robolectric never pauses them), which a search still running
        // from the previous test would call.
        AppStart.forgetDatabaseHelper();
        // Reloaded from the application before the selection is cleared, so every test starts with
        // no selected projector (-1).
        PJConfiguration.getInstance().loadConfiguration(RuntimeEnvironment.getApplication());
        PJConfiguration.getInstance().setSelectDevice(-1);
        // join gives up after 10 s without failing, so a search thread that is still alive after
        // that is left running.
        if (PJDiscovery.receive2 != null) {
            PJDiscovery.receive2.join(10000);
        }
        // Called before the listener list is read, so the discovery singleton exists when its
        // listeners are cleared.
        PJDiscovery.getInstance();
        ((Vector<?>) staticField(PJDiscovery.class, "discoveryListeners").get(null)).clear();
        // Cleared so the start-up reload in this test actually runs; ipSortOrdersAddressesByNumber
        // sets it to true on purpose to make that reload bail out.
        reloadFlag().setBoolean(null, false);
        DevicesPJSettingActivity.ChangeSettingFlag = false;
    }

    @After
    public void tearDown() {
        for (ProjectorStandIn pj : projectors) {
            pj.stop();
        }
    }

    // ---- the jobs ----

    @Test
    public void searchListsProjectorAndSavingAddsIt() throws Exception {
        ProjectorStandIn pj = projector("Room Search");
        Activity main = AppStart.startApp();
        // With an empty device table the first screen started after the main screen is the search
        // screen.
        Intent next = nextStarted(main).intent;
        assertEquals("with no stored projector the search opens", DevicesSearchActivity.class.getName(),
                next.getComponent().getClassName());
        Activity search = AppStart.start(next);
        ListView found = waitInSearch(search, pj.ip);
        assertTrue(AppStart.texts(found).contains("Room Search"));

        int row = rowOf(found, pj.ip);
        // Tapping a found row opens the settings screen for that projector.
        found.performItemClick(rowView(found, row), row, row);
        Activity setting = openForResult(search);
        assertEquals(DevicesPJSettingActivity.class, setting.getClass());
        setting.findViewById(R.id.save_btn).performClick();
        // Saving talks to the projector, so the settings screen may need up to 10 s to finish.
        returnResult(search, setting, 10000);
        assertEquals("the saved projector leaves the search list", -1, rowOf(found, pj.ip));

        main.findViewById(R.id.device_list).performClick();
        AppStart.idle();
        assertTrue(AppStart.texts(devicesTab(main)).contains("Room Search"));
        // Status 1 is the value waitForReload treats as reachable, so the saved projector shows as
        // usable on the devices tab.
        assertEquals(1, row(devicesTab(main), pj.ip).getStatus());
        DeviceInfo stored = table().getDevice(pj.ip);
        assertNotNull(stored);
        assertEquals("Room Search", stored.getName());
    }

    /**
     * The checks on save come in a fixed order: empty name, then malformed IP, then an IP already
     * stored, then a projector that fails the support check. Each step fixes one field and expects
     * the next dialog in turn.
     */
    @Test
    public void addByIpChecksNameIpDuplicateAndSupport() throws Exception {
        ProjectorStandIn stored = projector("Stored");
        ProjectorStandIn unsupported = projector("Other make");
        unsupported.set(0x2892, 0);
        ProjectorStandIn added = projector("Added");
        store(new String[] {"Stored", stored.ip});
        Activity main = AppStart.startApp();
        main.findViewById(R.id.toolbar_search).performClick();
        Activity search = AppStart.start(nextStarted(main).intent);
        search.findViewById(R.id.addDevice).performClick();
        Activity setting = openForResult(search);
        View save = setting.findViewById(R.id.save_btn);

        assertEquals(text(R.string.name_empty), dialogAfterClick(save, 10000));
        typeName(setting, "Hall");
        // A trailing dot leaves the fourth field empty (see typeIp), which must be refused as an
        // invalid IP.
        typeIp(setting, "127.0.1.");
        assertEquals(text(R.string.ip_invalid), dialogAfterClick(save, 10000));
        typeIp(setting, stored.ip);
        assertEquals(text(R.string.ip_already_exists), dialogAfterClick(save, 10000));
        typeIp(setting, unsupported.ip);
        assertEquals(text(R.string.unsupported_projector), dialogAfterClick(save, 10000));
        // A refused projector must not be written to the table.
        assertNull(table().getDevice(unsupported.ip));

        typeIp(setting, added.ip);
        save.performClick();
        returnResult(search, setting, 10000);
        // A successful add finishes the settings screen with result code 7 and closes the search
        // screen as well.
        assertEquals(7, shadowOf(setting).getResultCode());
        assertTrue(search.isFinishing());
        DeviceInfo saved = table().getDevice(added.ip);
        assertNotNull(saved);
        assertEquals("Hall", saved.getName());
        main.findViewById(R.id.device_list).performClick();
        AppStart.idle();
        assertTrue(shownIps(devicesTab(main)).contains(added.ip));
    }

    @Test
    public void editRenamesSetsPasswordsNotificationsAndInputs() throws Exception {
        ProjectorStandIn pj = projector("Old name");
        store(new String[] {"Old name", pj.ip});
        Activity main = AppStart.startApp();
        ListView devices = devicesTab(main);
        // Waits for the reload to mark the projector reachable before its edit icon is tapped.
        waitForReload(main, pj.ip);
        rowView(devices, rowOf(devices, pj.ip)).findViewById(R.id.icon_enter).performClick();
        Activity setting = openForResult(main);
        ListView rows = setting.findViewById(R.id.decive_config_list);
        // Item 0 of the config list is the DeviceInfo being edited. The waits below read it, for
        // example its error status.
        DeviceInfo edited = (DeviceInfo) rows.getAdapter().getItem(0);

        typeName(setting, "Main hall");

        // Row 1 of the config list opens the password screen.
        rows.performItemClick(null, 1, 1);
        Activity passwords = openForResult(setting);
        ((EditText) passwords.findViewById(R.id.network_password)).setText("nw1234");
        ((EditText) passwords.findViewById(R.id.pjcontrol_password)).setText("pj5678");
        passwords.findViewById(R.id.back).performClick();
        // A wait of 0 becomes 1 ms in returnResult, so the password screen must be finishing right
        // after Back, or at most after one polling step.
        returnResult(setting, passwords, 0);

        rowView(rows, 2).findViewById(R.id.switch_button).performClick();
        waitFor("the stand-in's status.txt to be read", 10000, edited::getErrorStatus);
        // Once error status is on, row 2 opens the notification choices, unlike in
        // errorSwitchGoesBackOffWhenStatusCannotBeRead.
        rows.performItemClick(null, 2, 2);
        Activity notify = openForResult(setting);
        ListView notifyRows = notify.findViewById(R.id.error_notify_list_view);
        rowView(notifyRows, 1).performClick();
        // The last row of the notification list opens the time-cycle dialog. Its item 1 is the
        // choice later asserted as TIME_CYCLE_10s.
        notifyRows.performItemClick(null, notifyRows.getAdapter().getCount() - 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        notify.findViewById(R.id.back).performClick();
        returnResult(setting, notify, 0);

        rows.performItemClick(null, 3, 3);
        Activity inputs = openForResult(setting);
        ListView ports = inputs.findViewById(R.id.input_source_list_view);
        ((EditText) rowView(ports, 0).findViewById(R.id.port_name)).setText("Desk PC");
        // Tapping input row 2 selects that port, checked below through isSelect().
        rowView(ports, 2).performClick();
        inputs.findViewById(R.id.back).performClick();
        returnResult(setting, inputs, 0);

        setting.findViewById(R.id.save_btn).performClick();
        returnResult(main, setting, 10000);
        main.findViewById(R.id.device_list).performClick();
        AppStart.idle();

        assertTrue(AppStart.texts(devices).contains("Main hall"));
        DeviceInfo saved = table().getDevice(pj.ip);
        assertEquals("Main hall", saved.getName());
        assertEquals("nw1234", saved.getNetworkPassword());
        assertEquals("pj5678", saved.getPJControlPassword());
        assertTrue(saved.getErrorStatus());
        assertFalse(saved.getNotifylist().get(0).isSelect());
        assertTrue(saved.getNotifylist().get(1).isSelect());
        assertEquals("TIME_CYCLE_10s", saved.getTimeCycle());
        assertEquals("Desk PC", saved.getPortlist().get(0).getPortName());
        assertTrue(saved.getPortlist().get(2).isSelect());
        // Saving the edit must have requested the service timer for this IP with Timeflag 1.
        assertTrue(serviceTimerFlags(pj.ip).contains(1));
    }

    @Test
    public void longPressDeletesUnselectsAndSorts() throws Exception {
        // reachable.ip takes the lowest octet here, because projector() runs before far, near and
        // gone are numbered. Only bravo answers; the other three addresses stay unreachable.
        ProjectorStandIn reachable = projector("bravo");
        String far = "127.0.1." + (host++);
        String near = "127.0.1." + (host++);
        String gone = "127.0.1." + (host++);
        store(new String[] {"Charlie", far}, new String[] {"bravo", reachable.ip}, new String[] {"Alpha", near},
                new String[] {"Gone", gone});
        PJConfiguration.getInstance().loadConfiguration(RuntimeEnvironment.getApplication());
        // Selects row 1, which is bravo in the stored order Charlie, bravo, Alpha, Gone.
        PJConfiguration.getInstance().setSelectDevice(1);
        Activity main = AppStart.startApp();
        ListView devices = devicesTab(main);
        waitForReload(main, reachable.ip);
        assertEquals(View.VISIBLE, rowView(devices, 1).findViewById(R.id.selectDevice).getVisibility());

        // Menu item 0 deletes row 3 (Gone). It must leave both the list and the table, and the
        // service timer for it is requested with Timeflag 2.
        longPressAndChoose(devices, 3, 0);
        assertEquals(-1, rowOf(devices, gone));
        assertNull(table().getDevice(gone));
        assertTrue(serviceTimerFlags(gone).contains(2));

        // Menu item 1 on the selected row clears the selection, both in the configuration and in
        // the row's marker.
        longPressAndChoose(devices, 1, 1);
        assertFalse(row(devices, reachable.ip).isSelected());
        assertEquals(-1, PJConfiguration.getInstance().getSelectedDeviceNO());
        assertEquals(View.GONE, rowView(devices, 1).findViewById(R.id.selectDevice).getVisibility());

        // Each sort flips the direction for the next one: IP ascending, then status ascending,
        // then name ascending again.
        longPressAndChoose(devices, 0, 2);
        // Menu item 2 opens a second list dialog of sort keys, where 1 is IP. The expected order
        // compares the last octet as a number, because all three addresses share 127.0.1.; both
        // the list and the table must follow it.
        chooseInListDialog(1);
        List<String> byIp = new ArrayList<>(List.of(far, reachable.ip, near));
        byIp.sort(Comparator.comparingInt(ip -> Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1))));
        assertEquals(byIp, shownIps(devices));
        assertEquals(byIp, ips(table().getAllDevice()));

        longPressAndChoose(devices, 0, 2);
        // Sort key 2 is status. Only bravo has status 1 and the rest have 0, so an ascending sort
        // puts it last, at index 2.
        chooseInListDialog(2);
        assertEquals(reachable.ip, shownIps(devices).get(2));

        longPressAndChoose(devices, 0, 2);
        chooseInListDialog(0);
        // Alpha, bravo, Charlie is expected, which holds only if case is ignored: in plain
        // character order "Charlie" would come before "bravo".
        assertEquals(List.of(near, reachable.ip, far), shownIps(devices));
        assertEquals(List.of(near, reachable.ip, far), ips(table().getAllDevice()));
    }

    @Test
    public void selectionStaysOnItsProjectorWhenAnEarlierOneIsDeletedOrTheListSorted() throws Exception {
        ProjectorStandIn reachable = projector("bravo");
        String first = "127.0.1." + (host++);
        // Stored order is Zulu (first, unreachable), bravo (reachable, selected below as row 1),
        // Alpha.
        store(new String[] {"Zulu", first}, new String[] {"bravo", reachable.ip}, new String[] {"Alpha", "127.0.1." + (host++)});
        PJConfiguration.getInstance().setSelectDevice(1);
        Activity main = AppStart.startApp();
        ListView devices = devicesTab(main);
        waitForReload(main, reachable.ip);

        // Deleting row 0 moves bravo from row 1 to row 0, and the selected number must follow it
        // there.
        longPressAndChoose(devices, 0, 0);
        assertEquals(-1, rowOf(devices, first));
        assertEquals(rowOf(devices, reachable.ip), PJConfiguration.getInstance().getSelectedDeviceNO());

        longPressAndChoose(devices, 0, 2);
        // After the sort by name the list reads Alpha, bravo, so bravo and the selection must both
        // move to row 1.
        chooseInListDialog(0);
        assertEquals(1, rowOf(devices, reachable.ip));
        assertEquals(1, PJConfiguration.getInstance().getSelectedDeviceNO());
    }

    @Test
    public void reloadMarksReachableUsableAndUnreachableGrey() throws Exception {
        ProjectorStandIn up = projector("Up");
        String downIp = "127.0.1." + (host++);
        store(new String[] {"Up", up.ip}, new String[] {"Down", downIp});
        Activity main = AppStart.startApp();
        ListView devices = devicesTab(main);
        // Before the start-up reload has answered, even the reachable projector shows status 0.
        assertEquals(0, row(devices, up.ip).getStatus());
        waitForReload(main, up.ip);
        assertEquals(0, row(devices, downIp).getStatus());

        up.stop();
        ProjectorStandIn nowUp = new ProjectorStandIn();
        nowUp.ip = downIp;
        nowUp.start();
        projectors.add(nowUp);
        main.findViewById(R.id.toolbar_reload).performClick();
        // The reload button stays unclickable until the running reload ends, which waitForReload
        // also waits for.
        assertFalse("no second reload while one runs", main.findViewById(R.id.toolbar_reload).isClickable());
        waitForReload(main, downIp);
        assertEquals(0, row(devices, up.ip).getStatus());
        // A projector that has become reachable gets a service timer request with Timeflag 0.
        assertTrue(serviceTimerFlags(downIp).contains(0));

        int grey = rowOf(devices, up.ip);
        // Tapping the now-unreachable row must not select it.
        devices.performItemClick(rowView(devices, grey), grey, grey);
        AppStart.idle();
        assertEquals("a grey row ignores taps", -1, PJConfiguration.getInstance().getSelectedDeviceNO());
    }

    // ---- rules and error paths the jobs rest on ----

    @Test
    public void ipSortOrdersAddressesByNumber() throws Exception {
        // Numbers of 1, 2 and 4 digits (loopback ones all have 12), at addresses that can't be
        // reached; the start-up reload finds one already "running" if it comes early, and is
        // cancelled if it comes late.
        store(new String[] {"Ten", "0.0.0.10"}, new String[] {"Nine", "0.0.0.9"}, new String[] {"Big", "0.0.1.92"});
        // Set before start-up so that an early start-up reload sees one already running.
        reloadFlag().setBoolean(null, true);
        Activity main = AppStart.startApp();
        Field startReload = main.getClass().getDeclaredField("TimerScheduledService");
        startReload.setAccessible(true);
        ((java.util.concurrent.ExecutorService) startReload.get(main)).shutdownNow();
        ListView devices = devicesTab(main);
        longPressAndChoose(devices, 0, 2);
        chooseInListDialog(1);
        assertEquals(List.of("0.0.0.9", "0.0.0.10", "0.0.1.92"), shownIps(devices));
    }

    @Test
    public void searchLeavesOutStoredProjectors() throws Exception {
        ProjectorStandIn stored = projector("Stored one");
        ProjectorStandIn fresh = projector("New one");
        store(new String[] {"Stored one", stored.ip});
        Activity main = AppStart.startApp();
        main.findViewById(R.id.toolbar_search).performClick();
        Activity search = AppStart.start(nextStarted(main).intent);
        // Once the fresh projector is listed the search has answered, so the stored one's absence
        // is meaningful.
        ListView found = waitInSearch(search, fresh.ip);
        assertEquals(-1, rowOf(found, stored.ip));
    }

    @Test
    public void reloadGreysOutProjectorsThatFailTheMakeOrSupportCheck() throws Exception {
        ProjectorStandIn otherMake = projector("Other make");
        otherMake.set(0x1007, 0x0001);
        ProjectorStandIn unsupported = projector("Unsupported");
        unsupported.set(0x2892, 0);
        ProjectorStandIn fine = projector("Fine");
        store(new String[] {"Other make", otherMake.ip}, new String[] {"Unsupported", unsupported.ip},
                new String[] {"Fine", fine.ip});
        Activity main = AppStart.startApp();
        ListView devices = devicesTab(main);
        waitForReload(main, fine.ip);
        assertEquals(0, row(devices, otherMake.ip).getStatus());
        assertEquals(0, row(devices, unsupported.ip).getStatus());
    }

    @Test
    public void editRefusesAnotherProjectorsIpAndAsksBeforeDroppingChanges() throws Exception {
        ProjectorStandIn a = projector("A");
        ProjectorStandIn b = projector("B");
        store(new String[] {"A", a.ip}, new String[] {"B", b.ip});
        Activity main = AppStart.startApp();
        ListView devices = devicesTab(main);
        waitForReload(main, a.ip);
        rowView(devices, rowOf(devices, a.ip)).findViewById(R.id.icon_enter).performClick();
        Activity setting = openForResult(main);
        // In edit mode the duplicate check still refuses an IP that belongs to another stored
        // projector.
        typeIp(setting, b.ip);
        assertEquals(text(R.string.ip_already_exists), dialogAfterClick(setting.findViewById(R.id.save_btn), 10000));

        // Leaving with unsaved changes asks first. Confirming finishes the screen with result 0
        // and leaves the table unchanged, in its stored order.
        assertEquals(text(R.string.pj_setting_not_save), dialogAfterClick(setting.findViewById(R.id.back_cancel), 5000));
        assertTrue(setting.isFinishing());
        assertEquals(0, shadowOf(setting).getResultCode());
        assertEquals(List.of(a.ip, b.ip), ips(table().getAllDevice()));
    }

    @Test
    public void errorSwitchGoesBackOffWhenStatusCannotBeRead() throws Exception {
        // Nothing listens at this address, so there is no reload to wait for.
        String silent = "127.0.1." + (host++);
        store(new String[] {"Silent", silent});
        Activity main = AppStart.startApp();
        rowView(devicesTab(main), 0).findViewById(R.id.icon_enter).performClick();
        Activity setting = openForResult(main);
        ListView rows = setting.findViewById(R.id.decive_config_list);
        CompoundButton errorSwitch = rowView(rows, 2).findViewById(R.id.switch_button);
        // Reading the error status fails, so the switch shows error_status_invalid, turns itself
        // back off and keeps error status false in the edited device.
        assertEquals(text(R.string.error_status_invalid), dialogAfterClick(errorSwitch, 10000));
        assertFalse(errorSwitch.isChecked());
        waitFor("the switch state to be kept", 5000, () -> !((DeviceInfo) rows.getAdapter().getItem(0)).getErrorStatus());
        rows.performItemClick(null, 2, 2);
        // nextStarted returns null when nothing new was started.
        assertNull("no notification choices without error status", nextStarted(setting));
    }

    @Test
    public void addRefusesAnEleventhProjector() throws Exception {
        // Ten stored devices fill the table; the eleventh add must show Add_Projector_Error and
        // leave the count at 10.
        String[][] ten = new String[10][];
        for (int i = 0; i < 10; i++) {
            ten[i] = new String[] {"PJ " + i, "127.0.1." + (host++)};
        }
        store(ten);
        Activity main = AppStart.startApp();
        main.findViewById(R.id.toolbar_search).performClick();
        Activity search = AppStart.start(nextStarted(main).intent);
        search.findViewById(R.id.addDevice).performClick();
        Activity setting = openForResult(search);
        typeName(setting, "Eleventh");
        typeIp(setting, "127.0.1." + (host++));
        assertEquals(text(R.string.Add_Projector_Error), dialogAfterClick(setting.findViewById(R.id.save_btn), 5000));
        assertEquals(10, table().getAllDevice().size());
    }

    // ---- helpers ----

    private static Field staticField(Class<?> cls, String name) throws Exception {
        // Makes a private field readable, static or not, through reflection.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Field reloadFlag() throws Exception {
        return staticField(TabDevicesFragment.class, "isReloadProjector");
    }

    private static boolean reloading() {
        try {
            // Wraps the reflection exceptions in AssertionError so the check can be used inside a
            // BooleanSupplier lambda.
            return reloadFlag().getBoolean(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A projector stand-in on a fresh address of this class's range. */
    private ProjectorStandIn projector(String name) throws Exception {
        ProjectorStandIn pj = new ProjectorStandIn();
        pj.ip = "127.0.1." + (host++);
        pj.name = name;
        pj.start();
        projectors.add(pj);
        return pj;
    }

    /** Stores devices in DEVICE_TABLE before the app starts, as an earlier run would have. */
    private static void store(String[]... nameAndIp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opens the database before DeviceTableMgr is built on it.
        LiveViewerDbHelper.getDatabaseMgr(app).openDB();
        DeviceTableMgr table = new DeviceTableMgr(app);
        for (String[] d : nameAndIp) {
            DeviceInfo info = new DeviceInfo();
            info.setName(d[0]);
            info.setIp(d[1]);
            info.setMac(" ");
            info.setType(0);
            info.setPanel(1);
            table.save(info);
        }
    }

    /**
     * A new manager each call, so every check reads the current table contents.
     */
    private static DeviceTableMgr table() throws Exception {
        return new DeviceTableMgr(RuntimeEnvironment.getApplication());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitFor(String what, long ms, BooleanSupplier done) {
        // The condition is checked before the deadline, so a condition already true passes even
        // with a 1 ms limit. A wait can overrun its limit by about one 50 ms step.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            AppStart.runFor(50);
        }
    }

    /** Waits until a status reload has found the projector at ip reachable and has ended. */
    private static void waitForReload(Activity main, String ip) {
        ListView devices = devicesTab(main);
        // All three must hold: the row is reachable (status 1), the shared flag is cleared, and
        // the reload button is clickable again. Until then the reload may still change rows.
        waitFor("the status reload", 15000, () -> row(devices, ip).getStatus() == 1 && !reloading()
                && main.findViewById(R.id.toolbar_reload).isClickable());
    }

    /** Waits for ip in the search list, tapping refresh when a search ends without it (one search at a time per machine). */
    private static ListView waitInSearch(Activity search, String ip) {
        ListView found = search.findViewById(R.id.connection_search_list);
        View refresh = search.findViewById(R.id.refreshDev);
        waitFor(ip + " in the search list", 30000, () -> {
            if (rowOf(found, ip) >= 0) {
                return true;
            }
            // Refresh is only clickable after the previous search has ended, so no second search
            // is started over a running one.
            if (refresh.isClickable()) {
                refresh.performClick();
            }
            return false;
        });
        return found;
    }

    /**
     * The next activity the app asked for. Started intents sit in one queue for the whole app, and
     * the splash can start the main screen twice: a repeated main screen is skipped.
     */
    private static ShadowActivity.IntentForResult nextStarted(Activity from) {
        ShadowActivity.IntentForResult next;
        do {
            // Returns null once the queue is empty.
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next != null && next.intent.getComponent().getClassName().endsWith(".MainViewGroupActivity"));
        return next;
    }

    private static Activity openForResult(Activity from) {
        // Starts the next screen the app queued from this one.
        return AppStart.start(nextStarted(from).intent);
    }

    /** Waits for the opened screen to close and hands its result to the screen that opened it. */
    private static void returnResult(Activity from, Activity opened, long ms) {
        waitFor(opened.getClass().getSimpleName() + " to close", Math.max(ms, 1), opened::isFinishing);
        // Passes back the opened screen's own starting intent together with its result code and
        // result intent, then lets the opener handle it before returning.
        shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        AppStart.idle();
    }

    private static ListView devicesTab(Activity main) {
        return main.findViewById(R.id.connection_list);
    }

    private static int rowOf(ListView list, String ip) {
        // A list without an adapter counts as having no rows, so the result is -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (ip.equals(((DeviceInfo) list.getAdapter().getItem(i)).getIp())) {
                return i;
            }
        }
        return -1;
    }

    private static DeviceInfo row(ListView list, String ip) {
        return (DeviceInfo) list.getAdapter().getItem(rowOf(list, ip));
    }

    /** The row view the list shows for position i. */
    private static View rowView(ListView list, int i) {
        // A row that is on screen is the list's own child. Otherwise the adapter builds a fresh
        // view that is not attached to the list.
        View v = list.getChildAt(i - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(i, null, list);
    }

    private static List<String> shownIps(ListView list) {
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the IP text that freshly built row views display, so it checks what the list
            // shows rather than the DeviceInfo objects.
            ips.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ip_text)).getText().toString());
        }
        return ips;
    }

    private static List<String> ips(List<DeviceInfo> devices) {
        List<String> ips = new ArrayList<>();
        for (DeviceInfo d : devices) {
            ips.add(d.getIp());
        }
        return ips;
    }

    /** The Timeflag of every setServiceTimer request for the IP so far. */
    private static List<Integer> serviceTimerFlags(String ip) {
        List<Integer> flags = new ArrayList<>();
        Intent i;
        // Drains the app-wide queue of started services, so a later call sees only requests made
        // after this one. A request without a Timeflag extra is recorded as -1.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ip.equals(i.getStringExtra("IP Address"))) {
                flags.add(i.getIntExtra("Timeflag", -1));
            }
        }
        return flags;
    }

    /** Taps the view, waits for the dialog it leads to, taps OK and returns the dialog's message. */
    private static String dialogAfterClick(View v, long ms) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        v.performClick();
        // Requires a dialog other than the one that was latest before the click, so an old dialog
        // still showing does not count.
        waitFor("a dialog", ms, () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(d).getMessage());
        // Dismisses the dialog with its positive button before returning the message.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        return message;
    }

    /** Types the IP into the four fields of the settings screen. */
    private static void typeIp(Activity setting, String ip) {
        // The appended space keeps an empty last part, which split would otherwise drop. For
        // "127.0.1." the parts are "127", "0", "1" and " ", and trim leaves the fourth field
        // empty.
        String[] parts = (ip + " ").split("\\.");
        int[] ids = {R.id.device_ip1, R.id.device_ip2, R.id.device_ip3, R.id.device_ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) setting.findViewById(ids[i])).setText(parts[i].trim());
        }
    }

    /** Renames through the name dialog of the settings screen. */
    private static void typeName(Activity setting, String name) {
        // The name is not a plain field: tapping the name row opens a dialog with pj_name and a
        // confirm button.
        setting.findViewById(R.id.device_name_view).performClick();
        AppStart.idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.pj_name)).setText(name);
        d.findViewById(R.id.confirm_btn).performClick();
        AppStart.idle();
    }

    /** Long-presses a row of the devices tab and picks an item of its menu. */
    private static void longPressAndChoose(ListView devices, int row, int item) {
        // Calls the long-press listener directly with the row's view, position and id instead of
        // simulating a touch.
        devices.getOnItemLongClickListener().onItemLongClick(devices, rowView(devices, row), row, row);
        AppStart.idle();
        chooseInListDialog(item);
    }

    /** Taps an item of the latest list dialog. */
    private static void chooseInListDialog(int item) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The menu dialog must be showing; its item list is the first ListView found under the
        // dialog's window.
        assertTrue(d.isShowing());
        listIn(d.getWindow().getDecorView()).performItemClick(null, item, item);
        AppStart.idle();
    }

    private static ListView listIn(View v) {
        // Searches depth-first in child order and returns the first ListView found, or null if the
        // tree has none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = listIn(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
