package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import cn.com.talvilor.lib.task.CustomQueueableTask;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.data.ImgFloderTableMgr;
import jp.co.branevan.pjqconnection.data.ImgTableMgr;
import jp.co.branevan.pjqconnection.data.LiveViewerDbHelper;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.PJItem;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.activity.ContentsImageSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsImageSelectAlbumAddActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsImageViewActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.activity.StartSplashActivity;
import jp.co.branevan.projectorcommand.PJRemoteControlConstants;
import standin.ProjectorStandIn;

/**
 * Albums and the image viewer, driven from the app's start against the projector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesJobsTest {

    private static int host = 10;

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private ProjectorStandIn pj;
    private File frames;

    @Before
    public void setUp() throws Exception {
        frames = Files.createTempDirectory("frames").toFile();
        pj = new ProjectorStandIn();
        pj.ip = "127.0.4." + (host++);
        pj.framesDir = frames;
        pj.start();
        // The DB helper and the settings are app singletons that outlive a test within this class: start empty.
        PJApplication app = (PJApplication) RuntimeEnvironment.getApplication();
        LiveViewerDbHelper.getDatabaseMgr(app).openDB();
        ImgFloderTableMgr folders = new ImgFloderTableMgr(app);
        for (PJItem f : folders.getFolderList()) {
            folders.deleteFolder(f.getContent());
            new ImgTableMgr(app).deleteFolder(albumPath(f.getContent()));
        }
        new DeviceTableMgr(app).deleteAllDevice();
        PJConfiguration.getInstance().setUsingPPT(false);
    }

    @After
    public void tearDown() {
        // Close the screens still open: the presentation manager outlives the test and must not call them.
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        while (!screens.isEmpty()) {
            screens.pop().stop().destroy();
        }
        pj.stop();
    }

    /** Runs the main looper and the app's clock along with real time, so delayed posts and timers fire. */
    static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A picture as the system picker hands it: a file the user has on the device. */
    static Uri picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** The app's start as the launcher does it: the splash, then the main screen. */
    Activity startApp() throws Exception {
        AppStart.mountStorage();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartSplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(StartSplashActivity.class, launch).setup().get();
        return open(AppStart.waitForStarted(splash, 8000));
    }

    /** The projector the user added before (a row in the device table), connected by a tap in the devices tab. */
    Activity startConnected() throws Exception {
        DeviceInfo dev = new DeviceInfo();
        dev.setIp(pj.ip);
        dev.setName("Room " + pj.ip);
        dev.setNetworkPassword(pj.networkPassword);
        dev.setPJControlPassword("");
        dev.setType(0);
        dev.setPanel(0);
        LiveViewerDbHelper.getDatabaseMgr(RuntimeEnvironment.getApplication()).openDB();
        new DeviceTableMgr(RuntimeEnvironment.getApplication()).save(dev);
        Activity main = startApp();
        PJApplication app = (PJApplication) main.getApplication();
        ListView devices = main.findViewById(R.id.connection_list);
        until("device reachable", () -> devices.getAdapter().getCount() == 1
                && ((DeviceInfo) devices.getAdapter().getItem(0)).getStatus() == 1);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        until("connected", () -> app.getCurConnectDevice() != null);
        return main;
    }

    /** Opens the screen the intent names over the current one (which pauses), granting what it asks for. */
    Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        ActivityController<? extends Activity> ctrl = Robolectric.buildActivity(cls, intent).setup();
        screens.push(ctrl);
        AppStart.idle();
        AppStart.grantRequested(ctrl.get());
        return ctrl.get();
    }

    /** The top screen has closed: it goes, the one below comes back. */
    void back() {
        screens.pop().pause().stop().destroy();
        screens.peek().resume();
        AppStart.idle();
    }

    /** Waits (bounded) for the app to start the screen of the given class (others, as the device search, are let be). */
    static Intent started(Activity a, Class<?> screen) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
            pass(50);
        }
        throw new AssertionError(a.getClass().getSimpleName() + " started no " + screen.getSimpleName());
    }

    static void until(String what, java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pass(50);
        }
    }

    /** The background threads that each picture grid starts under this name. */
    static java.util.Set<Thread> gridThreads() {
        java.util.Set<Thread> threads = new java.util.HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(cn.com.talvilor.project.draggablegrid.constants.Constants.ASYNC_TRREAD_NAME)) {
                threads.add(t);
            }
        }
        return threads;
    }

    static String albumPath(String name) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/PJFiles/MyPictures/" + name + "/";
    }

    /** The contents tab's images row opens the album list. */
    Activity openImages(Activity main) throws Exception {
        main.findViewById(R.id.contents_list).performClick();
        AppStart.idle();
        ListView kinds = main.findViewById(R.id.upload_list);
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        return open(started(main, ContentsImageSelectActivity.class));
    }

    @Test
    public void albumCreateFillArrangeDelete() throws Exception {
        Activity main = startApp();
        PJApplication app = (PJApplication) main.getApplication();
        ImgTableMgr imgs = new ImgTableMgr(app);
        ImgFloderTableMgr folders = new ImgFloderTableMgr(app);
        Activity select = openImages(main);

        // an empty name is refused: the dialog stays, no album
        select.findViewById(R.id.addItem).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.albumName);
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(folders.getFolderList().isEmpty());
        name.setText("Trip");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(new File(albumPath("Trip"), "Thumbnail").isDirectory());
        assertEquals("Trip", folders.getFolderList().get(0).getContent());

        // the add screen opens the system picker; the user picks three pictures
        Activity add = open(started(select, ContentsImageSelectAlbumAddActivity.class));
        until("picker", () -> shadowOf(add).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent answer = new Intent();
        ClipData clip = ClipData.newRawUri("pictures", picture("red.png", Color.RED));
        clip.addItem(new ClipData.Item(picture("green.png", Color.GREEN)));
        clip.addItem(new ClipData.Item(picture("blue.png", Color.BLUE)));
        answer.setClipData(clip);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, answer);
        until("pictures copied", add::isFinishing);
        List<ImgInfo> rows = imgs.getFolder(albumPath("Trip"));
        assertEquals(3, rows.size());
        for (ImgInfo row : rows) {
            assertTrue(new File(row.getFolderName() + row.getImgName()).isFile());
            assertTrue(new File(row.getFolderName() + "Thumbnail/" + row.getImgName()).isFile());
        }
        back();

        // back on the list, the same name again is reported
        ListView albums = select.findViewById(R.id.album);
        assertEquals(1, albums.getAdapter().getCount());
        select.findViewById(R.id.addItem).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.albumName)).setText("Trip");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(select.getString(R.string.folder_already_exist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, folders.getFolderList().size());

        // tapping the album (no picture chosen yet) opens it
        albums.getChildAt(0).performClick();
        Intent enter = shadowOf(select).getNextStartedActivityForResult().intent;
        java.util.Set<Thread> before = gridThreads();
        Activity album = open(enter);
        java.util.Set<Thread> gridThread = gridThreads();
        gridThread.removeAll(before);
        assertEquals(1, gridThread.size());
        GridView grid = album.findViewById(R.id.folder_picGrid);
        AppStart.idle();
        assertEquals(3, grid.getAdapter().getCount());
        // choose the first and the last picture
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.selectPic).getVisibility());
        // drag the last picture to the front: every picture keeps its choice
        String first = ((ImgInfo) grid.getAdapter().getItem(0)).getImgName();
        String last = ((ImgInfo) grid.getAdapter().getItem(2)).getImgName();
        drag(grid, 2, 0);
        assertEquals(last, ((ImgInfo) grid.getAdapter().getItem(0)).getImgName());
        for (int i = 0; i < 3; i++) {
            ImgInfo img = (ImgInfo) grid.getAdapter().getItem(i);
            boolean chosen = img.getImgName().equals(first) || img.getImgName().equals(last);
            assertEquals(img.getImgName(), chosen, img.isSelected());
            assertEquals(img.getImgName(), chosen ? View.VISIBLE : View.INVISIBLE,
                    grid.getChildAt(i).findViewById(R.id.selectPic).getVisibility());
        }
        // delete mode: the middle picture (not chosen, now last) goes, its file and thumbnail too
        album.findViewById(R.id.deleteItem).performClick();
        AppStart.idle();
        ImgInfo gone = (ImgInfo) grid.getAdapter().getItem(2);
        grid.getChildAt(2).findViewById(R.id.deletePic).performClick();
        AppStart.idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(!new File(gone.getFolderName() + gone.getImgName()).exists());
        assertTrue(!new File(gone.getFolderName() + "Thumbnail/" + gone.getImgName()).exists());
        album.findViewById(R.id.back).performClick();
        assertTrue(album.isFinishing());
        // saved: the dragged picture first, both chosen, the album marked for showing
        rows = imgs.getFolder(albumPath("Trip"));
        assertEquals(2, rows.size());
        assertEquals(last, rows.get(0).getImgName());
        assertEquals(first, rows.get(1).getImgName());
        assertTrue(rows.get(0).isSelected() && rows.get(1).isSelected());
        assertEquals(2, imgs.getSelectPictureByFolder(albumPath("Trip")).size());
        assertTrue(folders.getFolderList().get(0).isSelect());
        back();
        // the closed album's grid leaves no background thread behind
        until("the grid's thread to end", () -> !gridThread.iterator().next().isAlive());

        // long-press the album, confirm: files and rows are gone
        albums.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(0, albums.getAdapter().getCount());
        assertTrue(!new File(albumPath("Trip")).exists());
        assertTrue(imgs.getFolder(albumPath("Trip")).isEmpty());
        assertTrue(folders.getFolderList().isEmpty());
    }

    /** An album the user filled before (rows through the app's managers); pictures with a chosen flag set are to be shown. */
    static void album(String name, boolean selectAlbum, int[] colors, boolean... chosen) throws Exception {
        PJApplication app = (PJApplication) RuntimeEnvironment.getApplication();
        LiveViewerDbHelper.getDatabaseMgr(app).openDB();
        File dir = new File(albumPath(name));
        new File(dir, "Thumbnail").mkdirs();
        ImgTableMgr imgs = new ImgTableMgr(app);
        for (int n = 0; n < colors.length; n++) {
            Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colors[n]);
            String file = "PJPicture-" + n + ".jpg";
            try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            ImgInfo info = new ImgInfo();
            info.setFolderName(dir.getAbsolutePath() + "/");
            info.setImgName(file);
            info.setNumber(n);
            info.setSelected(chosen[n]);
            imgs.saveImgInfo(info);
        }
        PJItem folder = new PJItem();
        folder.setContent(name);
        folder.setSelect(selectAlbum);
        new ImgFloderTableMgr(app).saveImgFloderInfo(folder);
    }

    /** The colour in the middle of the projector's latest frame, once it is the wanted one (bounded wait). */
    int frameCentre(int want) throws Exception {
        File f = new File(frames, "latest.png");
        int rgb = 0;
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            if (f.exists()) {
                try {
                    BufferedImage img = ImageIO.read(f);
                    rgb = img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
                    if (near(rgb, want)) {
                        return rgb;
                    }
                } catch (Exception e) {
                    // being written
                }
            }
            pass(100);
        }
        return rgb;
    }

    static boolean near(int a, int b) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 40) {
                return false;
            }
        }
        return true;
    }

    /** A quick swipe to the left over the gallery: the next page. */
    static void swipeLeft(View v) {
        float y = v.getHeight() / 2f;
        float x0 = v.getWidth() * 0.8f;
        float x1 = v.getWidth() * 0.2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y, 0));
        // the page glides into place: let the glide's time pass before it runs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Long-press on a cell, move onto another, release: as a finger does. */
    static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        float ax = a.getLeft() + a.getWidth() / 2f;
        float ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f;
        float by = b.getTop() + b.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        pass(800);
        for (int i = 1; i <= 5; i++) {
            float f = i / 5f;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    ax + (bx - ax) * f, ay + (by - ay) * f, 0));
            pass(100);
        }
        pass(500);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bx, by, 0));
        pass(1500);
    }

    @Test
    public void viewerPagesSlidesAndPresents() throws Exception {
        album("Show", true, new int[] {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE}, true, false, true, true);
        PJConfiguration cfg = PJConfiguration.getInstance();
        cfg.setUsingPPT(true);
        cfg.setRepeatPPT(false);
        cfg.setPptInterval(5);
        pj.networkPassword = "pw";
        pj.set(0x2000, PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal());
        Activity main = startConnected();
        Activity select = openImages(main);
        select.findViewById(R.id.toolbar_display).performClick();
        Activity viewer = open(started(select, ContentsImageViewActivity.class));
        TextView page = viewer.findViewById(R.id.page_num);
        assertEquals("1/3", page.getText().toString());
        assertTrue("red page presented", near(frameCentre(Color.RED), Color.RED));
        swipeLeft(viewer.findViewById(R.id.gallery));
        pass(100);
        assertEquals("2/3", page.getText().toString());
        assertTrue("green page presented", near(frameCentre(Color.GREEN), Color.GREEN));
        // the bars hide after 5 s, then the slideshow moves on every 5 s and, not repeating, ends after the last
        until("slide to 3/3", () -> "3/3".equals(page.getText().toString()));
        assertTrue("blue page presented", near(frameCentre(Color.BLUE), Color.BLUE));
        until("slideshow ends", viewer::isFinishing);
    }

    @Test
    public void albumDisplayWithoutProjectorKeepsTheChoice() throws Exception {
        album("Walk", false, new int[] {Color.RED, Color.GREEN}, false, false);
        Activity main = startApp();
        PJApplication app = (PJApplication) main.getApplication();
        Activity select = openImages(main);
        ListView albums = select.findViewById(R.id.album);
        albums.getChildAt(0).findViewById(R.id.icon_enter).performClick();
        Activity album = open(shadowOf(select).getNextStartedActivityForResult().intent);
        GridView grid = album.findViewById(R.id.folder_picGrid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        album.findViewById(R.id.toolbar_display).performClick();
        // no projector: back to the main screen, which is to say so; the choice is kept and marks the album
        // (updateImgInfo marks the album itself)
        started(album, MainViewGroupActivity.class);
        assertTrue(album.isFinishing());
        assertTrue(app.isShowDisConnectDailog());
        ImgTableMgr imgs = new ImgTableMgr(app);
        List<ImgInfo> shown = imgs.getSelectPictureByFolder(albumPath("Walk"));
        assertEquals(1, shown.size());
        assertEquals("PJPicture-1.jpg", shown.get(0).getImgName());
        assertTrue(new ImgFloderTableMgr(app).getFolderList().get(0).isSelect());
    }

    /** Stands for the load of an earlier page that is still running (a big photo being decoded). */
    static class Busy extends CustomQueueableTask {
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                done.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    @Test
    public void albumDisplayOpensViewerAndPagesLoadWhileBusy() throws Exception {
        album("Park", false, new int[] {Color.RED, Color.GREEN, Color.BLUE}, false, false, false);
        pj.networkPassword = "pw";
        pj.set(0x2000, PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal());
        Activity main = startConnected();
        Activity select = openImages(main);
        // nothing chosen yet: nothing to show
        select.findViewById(R.id.toolbar_display).performClick();
        AppStart.idle();
        assertEquals(select.getString(R.string.has_no_picture),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // choose two pictures in the album and present from there: the list comes back and opens the viewer
        ListView albums = select.findViewById(R.id.album);
        albums.getChildAt(0).findViewById(R.id.icon_enter).performClick();
        Activity album = open(shadowOf(select).getNextStartedActivityForResult().intent);
        GridView grid = album.findViewById(R.id.folder_picGrid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        album.findViewById(R.id.toolbar_display).performClick();
        until("album closes", album::isFinishing);
        back();
        Activity viewer = open(started(select, ContentsImageViewActivity.class));
        TextView page = viewer.findViewById(R.id.page_num);
        assertEquals("1/2", page.getText().toString());
        assertTrue("red page presented", near(frameCentre(Color.RED), Color.RED));
        // the next page is chosen while an earlier load still runs: it loads once that one is done
        Busy busy = new Busy();
        PJApplication.getAppQueue().addQueue(busy);
        swipeLeft(viewer.findViewById(R.id.gallery));
        pass(2000);
        assertEquals("2/2", page.getText().toString());
        busy.done.countDown();
        assertTrue("green page presented", near(frameCentre(Color.GREEN), Color.GREEN));
    }
}
