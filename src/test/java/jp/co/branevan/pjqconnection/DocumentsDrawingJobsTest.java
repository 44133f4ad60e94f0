package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.barteksc.pdfviewer.PDFView;

import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.data.LiveViewerDbHelper;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.DocInfo;
import jp.co.branevan.pjqconnection.model.PaintSettingInfo;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewDrawActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsDocPdfViewActivity2;
import jp.co.branevan.pjqconnection.ui.activity.ContentsDocSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.widget.PopPaintView;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import standin.ProjectorStandIn;

/**
 * Documents (import, list, sort, delete, open, page, present) and drawing over a PDF page, run
 * from the app's start against the projector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsDrawingJobsTest {
    /** Page colours of the PDFs the tests write (RGB). */
    private static final int CYAN = 0x00C8C8;
    private static final int OLIVE = 0xC8C800;
    private static final int MAGENTA = 0xC800C8;
    private static final int RED = PaintSettingInfo.COLORTYPE[2];

    private static int host = 10;

    private ProjectorStandIn pj;
    private File frames;
    private PJApplication app;

    /**
     * The system picker's documents provider: serves the files of one folder by name; a "name"
     * query parameter is the display name it reports instead of the file's.
     */
    public static class PickerProvider extends ContentProvider {
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            File f = new File(dir, uri.getLastPathSegment());
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            String shown = uri.getQueryParameter("name");
            c.addRow(new Object[] {shown != null ? shown : f.getName(), f.length()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppStart.mountStorage();
        app = (PJApplication) RuntimeEnvironment.getApplication();
        // the configuration singleton keeps the chosen document of an earlier test of this class
        jp.co.branevan.pjqconnection.setting.PJConfiguration.getInstance().loadConfiguration(app);
        jp.co.branevan.pjqconnection.setting.PJConfiguration.getInstance().setSelectDocName("");
        PickerProvider.dir = Files.createTempDirectory("pe-picker").toFile();
        Robolectric.setupContentProvider(PickerProvider.class, "pe.picker");
        frames = Files.createTempDirectory("pe-frames").toFile();
        pj = new ProjectorStandIn();
        pj.ip = "127.0.5." + host++;
        pj.name = "PE" + host;
        pj.networkPassword = "np";
        pj.framesDir = frames;
        pj.start();
    }

    @After
    public void tearDown() {
        // the screens are left open: end their frame timer as closing them would, so it does not
        // go on posting captures into the next test of this class
        app.cleanScreenShotTimerTask();
        AppStart.forgetProjectorListeners();
        PresentationManager.getPresentationManager().disconnectProjector();
        pj.stop();
    }

    // ---------------------------------------------------------------- jobs

    /** Job 4: import PDFs from the picker, list, sort, delete, open, turn and jump pages, present. */
    @Test
    public void documentsImportSortDeleteOpenAndPresent() throws Exception {
        pdf("beta.pdf", CYAN, OLIVE, MAGENTA);
        pdf("alpha.pdf", OLIVE);
        ActivityController<ContentsDocSelectActivity> docs = openDocuments(connect());
        ContentsDocSelectActivity doc = docs.get();

        pick(docs, "beta.pdf", "alpha.pdf");
        File folder = docsFolder();
        assertArrayEquals(Files.readAllBytes(new File(PickerProvider.dir, "beta.pdf").toPath()),
                Files.readAllBytes(new File(folder, "beta.pdf").toPath()));
        assertEquals(List.of("alpha.pdf", "beta.pdf"), rows(doc));

        // alpha was imported ten days ago: by date it comes under "Last month", beta under "Today"
        assertTrue(new File(folder, "alpha.pdf").setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
        sortBy(docs, 1);
        assertEquals(List.of("Today", "beta.pdf", "Last week", "Last month", "alpha.pdf", "Earlier"), rows(doc));
        sortBy(docs, 2);
        assertEquals(List.of("PDF", "alpha.pdf", "beta.pdf"), rows(doc));
        sortBy(docs, 0);
        assertEquals(List.of("alpha.pdf", "beta.pdf"), rows(doc));

        // delete alpha: long-press, confirm
        ListView list = doc.findViewById(R.id.doclist);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(new File(folder, "alpha.pdf").exists());
        assertEquals(List.of("beta.pdf"), rows(doc));

        // choose beta and display it
        ContentsDocPdfViewActivity2 viewer = display(docs, "beta.pdf");
        PDFView pdf = viewer.findViewById(R.id.pdf_image);
        assertEquals(3, pdf.getPageCount());
        assertEquals(0, pdf.getCurrentPage());
        assertFrameShows(pdf, CYAN);

        // a swipe to the left turns to page 2
        swipe(pdf, 0.8f, 0.2f);
        assertEquals(1, pdf.getCurrentPage());
        assertFrameShows(pdf, OLIVE);

        // a long press asks for the page: 3
        AlertDialog jump = longPress(pdf);
        EditText input = jump.findViewById(R.id.input_page);
        assertEquals("2", input.getText().toString());
        assertEquals("3", ((android.widget.TextView) jump.findViewById(R.id.max_page)).getText().toString());
        input.setText("3");
        positive(jump);
        AppStart.runFor(300);
        assertEquals(2, pdf.getCurrentPage());
        assertFrameShows(pdf, MAGENTA);
    }

    /** Job 7: draw over a PDF page: colour, line, undo/redo, eraser, clear, save; the drawing is presented. */
    @Test
    public void drawingOverPdfPageIsPresentedAndSaved() throws Exception {
        pdf("page.pdf", CYAN);
        ActivityController<ContentsDocSelectActivity> docs = openDocuments(connect());
        pick(docs, "page.pdf");
        ContentsDocPdfViewActivity2 viewer = display(docs, "page.pdf");
        assertFrameShows(viewer.findViewById(R.id.pdf_image), CYAN);

        viewer.findViewById(R.id.paint).performClick();
        ContentsCommonViewDrawActivity draw = (ContentsCommonViewDrawActivity) startNext(viewer, ContentsCommonViewDrawActivity.class);
        PopPaintView paper = draw.findViewById(R.id.popup_view);
        assertEquals("page.pdf", ((android.widget.TextView) draw.findViewById(R.id.page_num)).getText().toString());

        // red, then a horizontal line through the middle
        tool(draw, R.id.btn6, 2);
        stroke(paper, 0.2f, 0.5f, 0.8f, 0.5f);
        assertScreen(paper, 0.5f, 0.5f, RED);
        assertFrameShows(paper, RED);

        // undo takes it away, redo brings it back
        draw.findViewById(R.id.btn1).performClick();
        assertScreen(paper, 0.5f, 0.5f, CYAN);
        draw.findViewById(R.id.btn2).performClick();
        assertScreen(paper, 0.5f, 0.5f, RED);

        // the eraser wipes the stroke where it passes and leaves the page
        tool(draw, R.id.btn3, 0);
        stroke(paper, 0.5f, 0.3f, 0.5f, 0.7f);
        assertScreen(paper, 0.5f, 0.5f, CYAN);
        assertScreen(paper, 0.3f, 0.5f, RED);

        // save writes the picture as PNG in DCIM/Camera
        draw.findViewById(R.id.save_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppStart.idle();
        File saved = new File(paper.getPicture_name());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        byte[] head = java.util.Arrays.copyOf(Files.readAllBytes(saved.toPath()), 4);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        BufferedImage picture = ImageIO.read(saved);
        assertEquals(app.getDrawCache().getWidth(), picture.getWidth());
        assertTrue(count(picture, RED) > 100);
        // under the eraser the page's own colour, not a hole
        int erased = picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2);
        assertEquals(0xFF, erased >>> 24);
        assertTrue(near(erased, CYAN));

        // clear all, after the confirmation
        tool(draw, R.id.btn3, 1);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        AppStart.idle();
        assertScreen(paper, 0.3f, 0.5f, CYAN);
        assertFrameShows(paper, CYAN);
    }

    /**
     * Documents refuse what they cannot use: a picked name that leaves the folder, display with
     * nothing chosen, a long press on a date header, a page that is not there.
     */
    @Test
    public void documentsRefuseNamesPagesAndRowsTheyCannotUse() throws Exception {
        pdf("report.pdf", CYAN);
        ActivityController<ContentsDocSelectActivity> docs = openDocuments(connect());
        ContentsDocSelectActivity doc = docs.get();

        pick(docs, "report.pdf", "report.pdf?../escape.pdf");
        assertFalse(new File(docsFolder().getParentFile(), "escape.pdf").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("../escape.pdf"));
        assertEquals(List.of("report.pdf"), rows(doc));

        doc.findViewById(R.id.toolbar_display).performClick();
        AppStart.idle();
        assertEquals(doc.getString(R.string.no_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (Intent started = shadowOf(doc).getNextStartedActivity(); started != null;
                started = shadowOf(doc).getNextStartedActivity()) {
            assertFalse(ContentsDocPdfViewActivity2.class.getName().equals(started.getComponent().getClassName()));
        }
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // by date: the rows after the file are the headers of empty sections; a long press there deletes nothing
        sortBy(docs, 1);
        assertEquals(List.of("Today", "report.pdf", "Last week", "Last month", "Earlier"), rows(doc));
        ShadowAlertDialog.reset();
        ListView list = doc.findViewById(R.id.doclist);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        AppStart.idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(new File(docsFolder(), "report.pdf").exists());
        assertEquals(List.of("Today", "report.pdf", "Last week", "Last month", "Earlier"), rows(doc));

        // page 5 of 1: "no such page", whose OK asks again; the page stays
        ContentsDocPdfViewActivity2 viewer = display(docs, "report.pdf");
        PDFView pdf = viewer.findViewById(R.id.pdf_image);
        AlertDialog jump = longPress(pdf);
        ((EditText) jump.findViewById(R.id.input_page)).setText("5");
        positive(jump);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.page_error), shadowOf(error).getMessage().toString());
        positive(error);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != jump && again.isShowing());
        assertEquals("1", ((EditText) again.findViewById(R.id.input_page)).getText().toString());
        assertEquals(0, pdf.getCurrentPage());
        // a number too long for an int is no such page either
        ((EditText) again.findViewById(R.id.input_page)).setText("99999999999");
        positive(again);
        assertEquals(viewer.getString(R.string.page_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, pdf.getCurrentPage());
    }

    /**
     * Drawing tools keep their rules: the one-pen mark lasts until the next touch (undo, redo and
     * eraser off), a rectangle is an outline, the width setting widens the stroke, undo reaches
     * back ten shapes.
     */
    @Test
    public void drawingToolsKeepTheirRules() throws Exception {
        pdf("page.pdf", CYAN);
        ActivityController<ContentsDocSelectActivity> docs = openDocuments(connect());
        pick(docs, "page.pdf");
        ContentsDocPdfViewActivity2 viewer = display(docs, "page.pdf");
        viewer.findViewById(R.id.paint_single).performClick();
        ContentsCommonViewDrawActivity draw = (ContentsCommonViewDrawActivity) startNext(viewer, ContentsCommonViewDrawActivity.class);
        PopPaintView paper = draw.findViewById(R.id.popup_view);

        assertFalse(draw.findViewById(R.id.btn1).isEnabled());
        assertFalse(draw.findViewById(R.id.btn2).isEnabled());
        assertFalse(draw.findViewById(R.id.btn3).isEnabled());
        // the page fills the middle band of the picture (y about 0.3 to 0.7 of the view)
        tool(draw, R.id.btn6, 2);
        tool(draw, R.id.btn5, 0);
        stroke(paper, 0.2f, 0.42f, 0.8f, 0.42f);
        assertFalse(near(screen(paper, 0.5f, 0.42f), CYAN));
        stroke(paper, 0.2f, 0.58f, 0.8f, 0.58f);
        assertScreen(paper, 0.5f, 0.42f, CYAN);
        assertFalse(near(screen(paper, 0.5f, 0.58f), CYAN));

        // opaque pen; a rectangle (the next touch also takes the one-pen mark away)
        tool(draw, R.id.btn4, 0);
        assertTrue(draw.findViewById(R.id.btn1).isEnabled());
        tool(draw, R.id.btn5, 2);
        stroke(paper, 0.4f, 0.4f, 0.7f, 0.6f);
        assertScreen(paper, 0.4f, 0.5f, RED);
        assertScreen(paper, 0.55f, 0.6f, RED);
        assertScreen(paper, 0.55f, 0.5f, CYAN);
        assertScreen(paper, 0.3f, 0.58f, CYAN);

        // lines of width 0 and 4: 8 px beside the middle only the wide one covers
        tool(draw, R.id.btn5, 1);
        tool(draw, R.id.btn7, 0);
        stroke(paper, 0.05f, 0.45f, 0.3f, 0.45f);
        tool(draw, R.id.btn7, 4);
        stroke(paper, 0.05f, 0.55f, 0.3f, 0.55f);
        float beside = 8f / paper.getHeight();
        assertScreen(paper, 0.15f, 0.45f, RED);
        assertScreen(paper, 0.15f, 0.45f - beside, CYAN);
        assertScreen(paper, 0.15f, 0.55f + beside, RED);

        // 8 more shapes make 11: undo takes back the last 10, the rectangle stays
        for (int i = 0; i < 8; i++) {
            stroke(paper, 0.85f, 0.42f, 0.85f, 0.48f);
        }
        for (int i = 0; i < 11; i++) {
            draw.findViewById(R.id.btn1).performClick();
        }
        assertScreen(paper, 0.15f, 0.55f, CYAN);
        assertScreen(paper, 0.15f, 0.45f, CYAN);
        assertScreen(paper, 0.4f, 0.5f, RED);

        // with no projector the drawing screen closes at once, and cleanly
        app.setCurConnectDevice(null);
        ActivityController<ContentsCommonViewDrawActivity> alone = Robolectric.buildActivity(ContentsCommonViewDrawActivity.class).create();
        assertTrue(alone.get().isFinishing());
        alone.destroy();
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app with the projector known from an earlier run, reloads its status and connects. */
    private MainViewGroupActivity connect() throws Exception {
        LiveViewerDbHelper.getDatabaseMgr(app).openDB();
        DeviceTableMgr devicesTable = new DeviceTableMgr(app);
        devicesTable.deleteAllDevice(); // the database helper lives on from an earlier test of this class
        DeviceInfo d = new DeviceInfo();
        d.setIp(pj.ip);
        d.setName(pj.name);
        d.setNetworkPassword("np");
        d.setType(0);
        d.setPanel(0);
        devicesTable.save(d);
        MainViewGroupActivity main = (MainViewGroupActivity) AppStart.startApp();
        main.findViewById(R.id.toolbar_reload).performClick();
        assertTrue("status reloaded", waitFor(() -> app.getDeviceList().get(0).getStatus() == 1, 8000));
        ListView devices = main.findViewById(R.id.connection_list);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        assertTrue("connected", waitFor(() -> app.getCurConnectDevice() != null
                && PresentationManager.getPresentationManager().isConnected()
                && app.getCurConnectDevice().getStatus() == 2, 8000));
        return main;
    }

    /** Contents tab, row 0 (documents). */
    private ActivityController<ContentsDocSelectActivity> openDocuments(MainViewGroupActivity main) {
        main.findViewById(R.id.contents_list).performClick();
        AppStart.idle();
        ListView kinds = main.findViewById(R.id.upload_list);
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentsDocSelectActivity.class.getName(), next.getComponent().getClassName());
        cover(main);
        ActivityController<ContentsDocSelectActivity> c =
                Robolectric.buildActivity(ContentsDocSelectActivity.class, next).setup();
        AppStart.idle();
        AppStart.grantRequested(c.get());
        shadowOf(c.get()).getNextStartedActivity(); // the permission request, answered above
        return c;
    }

    /**
     * Taps add, and answers the system picker (which covered the screen) with the named files of
     * PickerProvider's folder.
     */
    private static void pick(ActivityController<ContentsDocSelectActivity> docs, String... names) {
        Activity doc = docs.get();
        doc.findViewById(R.id.addItem).performClick();
        docs.pause().stop();
        Intent chooser = shadowOf(doc).getNextStartedActivityForResult().intent;
        shadowOf(doc).getNextStartedActivity(); // the same start, in the list of all starts
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("application/pdf", request.getType());
        Intent answer = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ClipData clip = null;
        for (String name : names) {
            Uri uri = Uri.parse("content://pe.picker/" + name.replace("?", "?name="));
            if (clip == null) {
                clip = ClipData.newRawUri(name, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        answer.setClipData(clip);
        docs.restart();
        shadowOf(doc).receiveResult(chooser, Activity.RESULT_OK, answer);
        docs.resume();
        AppStart.idle();
    }

    /** Chooses the sort in the settings screen (its document sort dialog) and comes back. */
    private static void sortBy(ActivityController<ContentsDocSelectActivity> docs, int which) {
        docs.get().findViewById(R.id.toolbar_menu).performClick();
        Intent si = shadowOf(docs.get()).getNextStartedActivity();
        docs.pause();
        ActivityController<ContentsCommonViewSettingActivity> sc =
                Robolectric.buildActivity(ContentsCommonViewSettingActivity.class, si).setup();
        ListView settings = sc.get().findViewById(R.id.setting_list);
        // the row that shows the current sort ("By name", ...)
        List<String> modes = List.of(sc.get().getResources().getStringArray(R.array.sortMode_text_list));
        int row = -1;
        for (int i = 0; i < settings.getAdapter().getCount() && row < 0; i++) {
            if (shows(settings.getAdapter().getView(i, null, settings), modes)) {
                row = i;
            }
        }
        AppStart.runFor(650); // the screen drops taps within 600 ms of the last one
        settings.performItemClick(null, row, row);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().performItemClick(null, which, which);
        positive(choice);
        sc.get().finish();
        sc.pause().stop().destroy();
        docs.resume();
        AppStart.idle();
    }

    /** Chooses the row, taps display, confirms a switch to LAN if asked, and opens the viewer it starts. */
    private static ContentsDocPdfViewActivity2 display(ActivityController<ContentsDocSelectActivity> docs, String name) {
        ContentsDocSelectActivity doc = docs.get();
        ListView list = doc.findViewById(R.id.doclist);
        int row = 0;
        while (!name.equals(((DocInfo) list.getAdapter().getItem(row)).getFilename())) {
            row++;
        }
        if (!((DocInfo) list.getAdapter().getItem(row)).isChoosed()) {
            list.performItemClick(null, row, row);
        }
        doc.findViewById(R.id.toolbar_display).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppStart.runFor(50);
            Intent next = shadowOf(doc).getNextStartedActivity();
            // the list of starts is the whole app's: skip any other screen's start
            if (next != null && ContentsDocPdfViewActivity2.class.getName().equals(next.getComponent().getClassName())) {
                docs.pause();
                ContentsDocPdfViewActivity2 v = (ContentsDocPdfViewActivity2) AppStart.start(next);
                AppStart.runFor(300);
                return v;
            }
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && doc.getString(R.string.switch_to_lan).equals(shadowOf(d).getMessage().toString())) {
                positive(d);
            }
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        throw new AssertionError("no viewer opened; last dialog: " + (d == null ? null : shadowOf(d).getMessage()));
    }

    /** Another screen of the app comes over this one: it pauses (and so stops hearing the projector). */
    private static void cover(Activity a) {
        new android.app.Instrumentation().callActivityOnPause(a);
        AppStart.idle();
    }

    /** Opens the screen of that class that the app was asked to start. */
    private static Activity startNext(Activity from, Class<? extends Activity> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        cover(from);
        Activity a = AppStart.start(next);
        AppStart.runFor(300);
        return a;
    }

    /** Opens a tool's grid (tool button) and taps the item. */
    private static void tool(Activity draw, int button, int item) {
        draw.findViewById(button).performClick();
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.draw_tools);
        grid.performItemClick(null, item, item);
        AppStart.idle();
    }

    /** One finger from (x0,y0) to (x1,y1), as fractions of the view. */
    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        int w = v.getWidth();
        int h = v.getHeight();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    (x0 + (x1 - x0) * f) * w, (y0 + (y1 - y0) * f) * h, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        AppStart.idle();
    }

    private static void swipe(View v, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * v.getWidth(), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2 * v.getWidth(), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1 * v.getWidth(), y, 0));
        AppStart.idle();
    }

    /** Holds a finger on the view's middle until the long press is seen; returns the dialog it opens. */
    private static AlertDialog longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                v.getWidth() / 2f, v.getHeight() / 2f, 0));
        AppStart.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void positive(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    /** The list as the screen shows it: a header-only row gives its header, a file row its name. */
    private static List<String> rows(Activity doc) {
        ListView list = doc.findViewById(R.id.doclist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DocInfo d = (DocInfo) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.headl).getVisibility() == View.VISIBLE) {
                out.add(((android.widget.TextView) row.findViewById(R.id.header)).getText().toString());
            }
            if (d.getFilename() != null) {
                out.add(((android.widget.TextView) row.findViewById(R.id.content_text)).getText().toString());
            }
        }
        return out;
    }

    /** Whether a text view under the view shows one of the texts. */
    private static boolean shows(View v, List<String> texts) {
        if (v instanceof android.widget.TextView && texts.contains(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), texts)) {
                    return true;
                }
            }
        }
        return false;
    }

    private File docsFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "PJFiles/docs");
    }

    /** Writes a landscape PDF into the picker's folder, one page per colour, each page filled with it. */
    private static void pdf(String name, int... colours) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (int c : colours) {
                PDPage page = new PDPage(new PDRectangle(400, 300));
                doc.addPage(page);
                try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
                    s.setNonStrokingColor(new java.awt.Color(c));
                    s.addRect(0, 0, 400, 300);
                    s.fill();
                }
            }
            doc.save(new File(PickerProvider.dir, name));
        }
    }

    private static void assertScreen(View v, float fx, float fy, int rgb) {
        int px = screen(v, fx, fy);
        assertTrue(String.format("screen shows %06x, not %06x", px & 0xFFFFFF, rgb & 0xFFFFFF), near(px, rgb));
    }

    /** The colour the screen shows at a point of the view (fractions of its size). */
    private static int screen(View v, float fx, float fy) {
        View root = v.getRootView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return b.getPixel(loc[0] + (int) (fx * v.getWidth()), loc[1] + (int) (fy * v.getHeight()));
    }

    /** Waits for the projector's latest frame to show the colour at the view's middle. */
    private void assertFrameShows(View v, int rgb) throws Exception {
        File latest = new File(frames, "latest.png");
        View root = v.getRootView();
        int sw = root.getWidth() > root.getHeight() ? root.getWidth() : MainViewGroupActivity.NavBar_Width;
        int sh = root.getWidth() > root.getHeight() ? root.getHeight() : MainViewGroupActivity.NavBar_Height;
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f;
        float y = loc[1] + v.getHeight() / 2f;
        int seen = -1;
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            AppStart.runFor(200);
            BufferedImage img;
            try {
                img = ImageIO.read(latest);
            } catch (Exception e) {
                continue;
            }
            if (img == null) {
                continue;
            }
            float s = Math.min(img.getWidth() / (float) sw, img.getHeight() / (float) sh);
            int fx = (int) ((img.getWidth() - sw * s) / 2 + x * s);
            int fy = (int) ((img.getHeight() - sh * s) / 2 + y * s);
            seen = img.getRGB(fx, fy);
            if (near(seen, rgb)) {
                return;
            }
        }
        throw new AssertionError(String.format("frame shows %06x, not %06x", seen & 0xFFFFFF, rgb & 0xFFFFFF));
    }

    private static int count(BufferedImage img, int rgb) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if (near(img.getRGB(x, y), rgb)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static boolean near(int a, int b) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 12) {
                return false;
            }
        }
        return true;
    }

    private static boolean waitFor(java.util.function.BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cond.getAsBoolean()) {
                return true;
            }
            AppStart.runFor(50);
        }
        return cond.getAsBoolean();
    }
}
