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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.activity.CameraActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCameraViewActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;

/**
 * Camera and common view settings from the app's start against the
 * projector stand-in. The system camera's part is played as Robolectric lets a test: the photo is
 * written to the address the app handed the camera, then the result is handed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSettingJobsTest.PlatformImagesMedia.class)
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
