package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import javax.imageio.ImageIO;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.branevan.pjqconnection.data.BookmarkTableMgr;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsWebBookmarkActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewDrawActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsWebSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsWebViewActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;

/**
 * Web jobs from the app's start against the projector stand-in: addresses and
 * searches, back/forward/reload, presenting the page, bookmarks. Under Robolectric a WebView loads
 * nothing; the test checks what the app asks it to load and lets it report loads as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest extends ContentsJobsBase {

    @Override
    int firstHost() {
        return 1;
    }

    @Test
    public void webPageIsLoadedSearchedAndPresented() throws Exception {
        MainViewGroupActivity main = connectedMain();
        chooseKind(main, 2);
        ContentsWebSelectActivity web = open(main, shadowOf(main).getNextStartedActivity());
        WebView wv = webView(web);
        shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
        EditText address = web.findViewById(R.id.address);

        String page = "http://" + pj.ip + "/page.html";
        typeAndGo(address, pj.ip + "/page.html");
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).pushEntryToHistory(page);
        typeAndGo(address, "projector manual");
        String search = app.getString(R.string.google_search_before) + "projector%20manual" + app.getString(R.string.google_search_after);
        assertEquals(search, shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).pushEntryToHistory(search);
        assertEquals(search, app.getCurBookmark().getUrl());

        tap(web, R.id.toolbar_go_back);
        assertEquals(page, wv.getUrl());
        tap(web, R.id.toolbar_go_forward);
        assertEquals(search, wv.getUrl());
        tap(web, R.id.reload_btn);
        assertEquals(1, shadowOf(wv).getReloadInvocations());

        tap(web, R.id.toolbar_display);
        ContentsWebViewActivity viewer = open(web, AppStart.waitForStarted(web, 10000));
        assertEquals(search, shadowOf(webView(viewer)).getLastLoadedUrl());
        waitFor("a frame at the projector", () -> latestFrame().exists(), 5000);
        // the frame is the viewer's screen: its light page in the middle, not the black of an empty frame
        assertTrue((ImageIO.read(latestFrame()).getRGB(640, 400) & 0xFFFFFF) > 0xE0E0E0);

        // a page that never finished loading has no title: the draw screen opens all the same
        tap(viewer, R.id.paint);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent draw = AppStart.waitForStarted(viewer, 3000);
        assertEquals(ContentsCommonViewDrawActivity.class.getName(), draw.getComponent().getClassName());
        open(viewer, draw);
    }

    @Test
    public void bookmarkAddedFromSettingsIsOpenedFromList() throws Exception {
        ContentsWebSelectActivity web = webWithPage("/manual.html");
        String url = "http://" + pj.ip + "/manual.html";
        tap(web, R.id.toolbar_menu);
        ShadowActivity.IntentForResult menu = shadowOf(web).getNextStartedActivityForResult();
        ContentsCommonViewSettingActivity settings = open(web, menu.intent);
        tapSettingsRow(settings, "addBookmark");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(url, ((EditText) dialog.findViewById(R.id.url)).getText().toString());
        ((EditText) dialog.findViewById(R.id.webtitle)).setText("Manual");
        dialog.findViewById(R.id.saveMark).performClick();
        AppStart.idle();
        BookmarkTableMgr marks = new BookmarkTableMgr(app);
        assertEquals("Manual", marks.searchBookmark(url).getTitle());
        tap(settings, R.id.back_cancel);
        closed(settings, web, menu.intent);

        typeAndGo(web.findViewById(R.id.address), pj.ip + "/other.html");
        tap(web, R.id.toolbar_bookmark);
        ShadowActivity.IntentForResult list = shadowOf(web).getNextStartedActivityForResult();
        ContentsWebBookmarkActivity bookmarks = open(web, list.intent);
        ListView rows = bookmarks.findViewById(R.id.bookmarks);
        assertEquals(1, rows.getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        closed(bookmarks, web, list.intent);
        assertEquals(url, shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void bookmarkRulesDuplicateEditDelete() throws Exception {
        ContentsWebSelectActivity web = webWithPage("/a.html");
        String url = "http://" + pj.ip + "/a.html";
        ContentsCommonViewSettingActivity settings = addBookmark(web, "A");
        // the same address again is reported and not stored twice
        tapSettingsRow(settings, "addBookmark");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.webtitle)).setText("A again");
        dialog.findViewById(R.id.saveMark).performClick();
        AppStart.idle();
        assertEquals(app.getString(R.string.bookMark_already_exist),
                ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        BookmarkTableMgr marks = new BookmarkTableMgr(app);
        assertEquals(1, marks.getAllBookmark().size());

        // edit mode: a tap edits title and address, the delete mark removes the row
        ContentsWebBookmarkActivity bookmarks = open(settings, new Intent(app, ContentsWebBookmarkActivity.class));
        tap(bookmarks, R.id.editmark);
        ListView rows = bookmarks.findViewById(R.id.bookmarks);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.webtitle)).setText("B");
        ((EditText) edit.findViewById(R.id.url)).setText(url + "?b");
        edit.findViewById(R.id.saveMark).performClick();
        AppStart.idle();
        assertEquals("B", marks.searchBookmark(url + "?b").getTitle());
        assertEquals(null, marks.searchBookmark(url));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("B", ((TextView) row.findViewById(R.id.webtitle)).getText().toString());
        row.findViewById(R.id.delete).performClick();
        AppStart.idle();
        assertEquals(0, marks.getAllBookmark().size());
        assertEquals(0, rows.getAdapter().getCount());
    }
}
