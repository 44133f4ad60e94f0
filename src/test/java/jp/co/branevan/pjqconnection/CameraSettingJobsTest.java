package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.activity.CameraActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCameraSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCameraViewActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import cn.com.talvilor.lib.ui.widget.ImageGallery;

/**
 * Camera and common view settings from the app's start against the
 * projector stand-in. The system camera's part is played as Robolectric lets a test: the photo is
 * written to the address the app handed the camera, then the result is handed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraSettingJobsTest.PlatformImagesMedia.class, CameraSettingJobsTest.ZoomCamera.class})
public class CameraSettingJobsTest extends ContentsJobsBase {
    /** MediaStore.Images.Media.getBitmap decoding the file as the platform does (Robolectric's own hands back a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The platform camera as Robolectric plays it, with the smooth zoom calls written down. */
    @Implements(Camera.class)
    public static class ZoomCamera extends ShadowCamera {
        static final List<String> zoom = new ArrayList<>();

        @Implementation
        protected void startSmoothZoom(int value) {
            zoom.add("start " + value);
        }

        @Implementation
        protected void stopSmoothZoom() {
            zoom.add("stop");
        }
    }

    private static final int SLIDESHOW = 0x285A;

    @Override
    int firstHost() {
        return 50;
    }

    /** Contents tab, camera row; the camera app answers with a landscape photo (left red, right blue) taken upright (EXIF: rotate 90). */
    ContentsCameraViewActivity photoViewer(MainViewGroupActivity main) throws Exception {
        chooseKind(main, 3);
        CameraActivity camera = open(main, AppStart.waitForStarted(main, 10000));
        allow(camera); // storage, asked once the camera is allowed
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, 100, 100, p);
        p.setColor(Color.BLUE);
        c.drawRect(100, 0, 200, 100, p);
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        File file = photoFile(out);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppStart.idle();
        return open(camera, shadowOf(camera).getNextStartedActivity());
    }

    /** Two fingers on one line at y 200, at x0 and x1. */
    static MotionEvent twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].y = 200;
        }
        coords[0].x = x0;
        coords[1].x = x1;
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static File photoFile(Uri uri) {
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        return new File(new File(dcim, ".Camera"), uri.getLastPathSegment());
    }

    static boolean reddish(int rgb) {
        return ((rgb >> 16) & 0xFF) > 200 && (rgb & 0xFF) < 60;
    }

    static boolean bluish(int rgb) {
        return (rgb & 0xFF) > 200 && ((rgb >> 16) & 0xFF) < 60;
    }

    @Test
    public void cameraPhotoIsShownUprightAndPresented() throws Exception {
        MainViewGroupActivity main = connectedMain();
        ContentsCameraViewActivity viewer = photoViewer(main);
        // the file is rewritten upright: portrait, the left (red) side on top
        File file = photoFile(CameraActivity.cameraUri);
        Bitmap upright = BitmapFactory.decodeFile(file.getPath());
        assertEquals(100, upright.getWidth());
        assertEquals(200, upright.getHeight());
        assertTrue(reddish(upright.getPixel(50, 20)));
        assertTrue(bluish(upright.getPixel(50, 180)));
        // the camera screen's black end frame comes first; then the viewer's frames show the photo upright
        waitFor("the photo at the projector", () -> {
            java.awt.image.BufferedImage f = frame();
            return f != null && reddish(f.getRGB(f.getWidth() / 2, f.getHeight() / 3))
                    && bluish(f.getRGB(f.getWidth() / 2, f.getHeight() * 2 / 3));
        }, 5000);

        // pinching: the picture grows from the screen's size, and pinching in never takes it to zero or below
        ImageGallery gallery = viewer.findViewById(R.id.cameraData);
        Point screen = new Point();
        viewer.getWindowManager().getDefaultDisplay().getSize(screen);
        viewer.onTouch(gallery, twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 200));
        viewer.onTouch(gallery, twoFingers(MotionEvent.ACTION_MOVE, 100, 300));
        float scale = 1.0f + 100f / screen.y;
        assertEquals((int) (screen.x * scale), gallery.getSelectedView().getLayoutParams().width);
        for (int i = 0; i < 2; i++) {
            viewer.onTouch(gallery, twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 560));
            viewer.onTouch(gallery, twoFingers(MotionEvent.ACTION_MOVE, 100, 106));
        }
        assertTrue(gallery.getSelectedView().getLayoutParams().width > 0);
        assertTrue(gallery.getSelectedView().getLayoutParams().height > 0);
    }

    @Test
    public void cameraScreenAppliesFlashZoomsWhilePinchingTakesPicturesAndSwitches() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        PJConfiguration.getInstance().setPreviewMode(false);
        ContentsCameraSelectActivity screen = Robolectric.buildActivity(ContentsCameraSelectActivity.class).setup().get();
        SurfaceView preview = screen.findViewById(R.id.cameraPreview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        }
        java.lang.reflect.Field opened = ContentsCameraSelectActivity.class.getDeclaredField("mCamera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(screen);

        // the flash button sets the next mode of off, on, auto on the camera
        List<String> modes = Arrays.asList(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO);
        int mode = modes.indexOf(camera.getParameters().getFlashMode());
        screen.findViewById(R.id.flash).performClick();
        assertEquals(modes.get((mode + 1) % 3), camera.getParameters().getFlashMode());

        // a pinch zooms at each move and stops when a finger lifts
        Camera.Parameters params = camera.getParameters();
        params.set("smooth-zoom-supported", "true");
        params.set("max-zoom", 30);
        camera.setParameters(params);
        ZoomCamera.zoom.clear();
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 200));
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 300));
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 700));
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 100, 700));
        assertEquals(Arrays.asList("start 2", "start 2", "start 3", "stop"), ZoomCamera.zoom);

        // the capture button takes the picture, which opens the viewer
        screen.findViewById(R.id.pic_capture).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContentsCameraViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("back", viewer.getStringExtra("face"));

        // the camera button opens the front camera
        screen.findViewById(R.id.camera_device).performClick();
        AppStart.idle();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void slideshowInterruptConfirmSwitchesToLan() throws Exception {
        pj.set(SLIDESHOW, 1);
        pj.set(0x2000, 0); // input: computer 1
        MainViewGroupActivity main = connectedMain();
        photoViewer(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.interrupt_slideshow), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the input switched to LAN", () -> pj.get(0x2000) == INPUT_LAN, 5000);
        assertFalse(ask.isShowing());
    }

    @Test
    public void viewSettingsAreSavedAndSentWhilePresenting() throws Exception {
        MainViewGroupActivity main = connectedMain();
        ContentsCameraViewActivity viewer = photoViewer(main);
        waitFor("presenting", () -> frame() != null && reddish(frame().getRGB(frame().getWidth() / 2, frame().getHeight() / 3)), 5000);
        tap(viewer, R.id.setting_btn);
        ContentsCommonViewSettingActivity settings = open(viewer, shadowOf(viewer).getNextStartedActivity());
        ListView list = settings.findViewById(R.id.setting_list);

        // illustrate mode: the row's switch
        CompoundButton illustrate = list.getAdapter().getView(0, null, list).findViewById(R.id.selected);
        boolean on = !illustrate.isChecked();
        illustrate.performClick();
        waitFor("illustrate mode at the projector", () -> pj.illustrate == on && pj.userName != null, 5000);

        tapSettingsRow(settings, "illustrateUsername");
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.name)).setText("Alice");
        nameDialog.findViewById(R.id.confirmName).performClick();
        AppStart.idle();
        assertEquals("Alice", PJConfiguration.getInstance().getUserName());
        waitFor("the user name at the projector", () -> "Alice".equals(pj.userName), 5000);

        // display area 2 of 0..4: sent as its portion while presenting
        tapSettingsRow(settings, "DisplayMode");
        AlertDialog area = ShadowAlertDialog.getLatestAlertDialog();
        ListView areas = area.getListView();
        areas.getAdapter().getView(2, null, areas).findViewById(R.id.setting_rl).performClick();
        area.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(2, PJConfiguration.getInstance().getDisplayMode());
        waitFor("the portion at the projector", () -> pj.portion == app.transDisplayMode(2), 5000);

        tap(settings, R.id.back_cancel);
        closed(settings, viewer, null);
        assertEquals(on, PJConfiguration.getInstance().isIllustrateMode());
    }

    /** The settings screen as the content screen of a kind (0 documents, 1 images) opens it. */
    ContentsCommonViewSettingActivity settingsFor(int category) throws Exception {
        PJConfiguration.getInstance().setDisplayCategory(category);
        return open(null, new Intent(app, ContentsCommonViewSettingActivity.class));
    }

    void typeName(ContentsCommonViewSettingActivity settings, String name) {
        tapSettingsRow(settings, "illustrateUsername");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.confirmName).performClick();
        AppStart.idle();
    }

    @Test
    public void userNameLimits() throws Exception {
        ContentsCommonViewSettingActivity settings = settingsFor(0);
        typeName(settings, "Bob");
        assertEquals("Bob", PJConfiguration.getInstance().getUserName());
        typeName(settings, "abcdefghijklmnopqrstu"); // 21
        assertEquals(app.getString(R.string.user_name_count_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        typeName(settings, "Bob\u00e9");
        assertEquals(app.getString(R.string.user_name_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Bob", PJConfiguration.getInstance().getUserName());
        typeName(settings, "abcdefghijklmnopqrst"); // 20, printable ASCII only
        assertEquals("abcdefghijklmnopqrst", PJConfiguration.getInstance().getUserName());
        typeName(settings, "");
        assertEquals("User", PJConfiguration.getInstance().getUserName());
    }

    @Test
    public void documentSortAndSlideshowOptions() throws Exception {
        ContentsCommonViewSettingActivity docs = settingsFor(0);
        tapSettingsRow(docs, "docSort");
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        sort.getListView().performItemClick(null, 2, 2);
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(2, PJConfiguration.getInstance().getSortType());

        ContentsCommonViewSettingActivity images = settingsFor(1);
        tapSettingsRow(images, "ppt");
        Dialog ppt = ShadowDialog.getLatestDialog();
        ((CompoundButton) ppt.findViewById(R.id.pptSwitch)).setChecked(true);
        ((CompoundButton) ppt.findViewById(R.id.repeatSwitch)).setChecked(true);
        ((EditText) ppt.findViewById(R.id.ppt_interval)).setText("3");
        ppt.findViewById(R.id.confirm).performClick();
        AppStart.idle();
        assertTrue(PJConfiguration.getInstance().isUsingPPT());
        assertTrue(PJConfiguration.getInstance().isRepeatPPT());
        assertEquals(5, PJConfiguration.getInstance().getPPTInterval());

        // 12 seconds saved: the dialog opened again shows and keeps 12
        tapSettingsRow(images, "ppt");
        ppt = ShadowDialog.getLatestDialog();
        ((EditText) ppt.findViewById(R.id.ppt_interval)).setText("12");
        ppt.findViewById(R.id.confirm).performClick();
        AppStart.idle();
        tapSettingsRow(images, "ppt");
        ppt = ShadowDialog.getLatestDialog();
        assertEquals("12", ((EditText) ppt.findViewById(R.id.ppt_interval)).getText().toString());
        assertEquals(12, PJConfiguration.getInstance().getPPTInterval());
    }
}
