package jp.co.branevan.projector.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.projector.sdkmanager.ProjectorListener.ProjectorNoticeCode;
import standin.ProjectorStandIn;

/**
 * Presenting to the projector stand-in through PresentationManager, the SDK and its native
 * stand-in, with PJApplication as the running application.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationManagerTest
{
	/** Each test gets its own projector address. */
	private static int host = 0;

	/**
	 * The listener fills this queue on whatever thread the manager calls it from, and the test
	 * thread reads it; poll with a timeout makes that hand-off wait.
	 */
	private final BlockingQueue<ProjectorNoticeCode> notices = new LinkedBlockingQueue<ProjectorNoticeCode>();
	/**
	 * Gets the result codes handed to startCaptureResult; presenterModeIsOk reads the
	 * presenter-mode answer from here.
	 */
	private final BlockingQueue<Integer> captureResults = new LinkedBlockingQueue<Integer>();
	private final ProjectorListener listener = new ProjectorListener() {
		public void projectorConnectionEstablished(String ipAddress) {
		}

		public void projectorConnectionFailed(String ipAddress) {
		}

		public void projectorNotice(String ipAddress, ProjectorNoticeCode noticeCode) {
			notices.add(noticeCode);
		}

		public void updatePortionMode(int inPortionMode) {
		}

		public void startCaptureResult(int nRet) {
			captureResults.add(nRet);
		}

		public void updatePresenterMode(boolean isOnPresenterMode) {
		}
	};

	private ProjectorStandIn pj;
	private File frames;
	private PJApplication app;
	private PresentationManager pm;

	@Before
	public void setUp() throws IOException {
		frames = Files.createTempDirectory("frames").toFile();
		pj = new ProjectorStandIn();
		pj.ip = "127.0.0." + (200 + host++);
		pj.networkPassword = "secret";
		pj.framesDir = frames;
		pj.start();
		// PJApplication.onCreate has made the manager; MainViewGroupActivity.presentInit starts it
		app = (PJApplication) RuntimeEnvironment.getApplication();
		pm = PresentationManager.getPresentationManager();
		// The manager must report 1 from start before any connect or send in the tests.
		assertEquals(1, pm.start());
		pm.addProjectorListener(listener);
	}

	@After
	public void tearDown() {
		pm.disconnectProjector();
		pm.removeProjectorListener(listener);
		pj.stop();
	}

	private void connect(String password) throws InterruptedException {
		pm.connectProjector(pj.ip, password, 0);
		// poll returns null after five seconds, so a missing notice fails this assertion instead
		// of hanging the test. The first notice must be CONNECTION_SUCCEED, even when the password
		// is wrong.
		assertEquals(ProjectorNoticeCode.CONNECTION_SUCCEED, notices.poll(5, TimeUnit.SECONDS));
	}

	private BufferedImage frame(String name) throws Exception {
		File f = new File(frames, name);
		for (int i = 0; i < 100 && !f.exists(); i++) {
			Thread.sleep(50);
		}
		return ImageIO.read(f);
	}

	private static Bitmap red() {
		// The bitmap has a 2:1 aspect, so it scales to 1024 × 512 on the 1024 × 768 frame and
		// leaves 128 rows above and 128 below.
		Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		return bmp;
	}

	@Test
	public void connectReachesListeners() throws Exception {
		connect("secret");
		assertTrue(pm.isConnected());
	}

	@Test
	public void sentBitmapArrivesAsFrame() throws Exception {
		connect("secret");
		app.sendBitmap(red());
		BufferedImage img = frame("latest.png");
		assertEquals(1024, img.getWidth());
		assertEquals(768, img.getHeight());
		assertEquals(0xFFFF0000, img.getRGB(512, 384));
		// 400x200 fills 1024x512; the bars above and below are black
		assertEquals(0xFF000000, img.getRGB(512, 10));
	}

	@Test
	public void presenterModeIsOk() throws Exception {
		connect("secret");
		app.getPresenterMode();
		assertEquals(Integer.valueOf(PresentationManager.GET_PRESENTMODE_OK), captureResults.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void wrongNetworkPasswordIsInvalid() throws Exception {
		connect("wrong");
		// The wrong network password still connects; its rejection arrives afterwards as a
		// separate notice.
		assertTrue(app.projectorPWDRFBAuth());
		assertEquals(ProjectorNoticeCode.SET_NWPASSWORD_INVALID, notices.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void disconnectEndsSession() throws Exception {
		connect("secret");
		pm.disconnectProjector();
		// After the disconnect there is no session, so sendImage must return a negative code.
		assertTrue(pm.sendImage(red(), false) < 0);
	}

	@Test
	public void blackEndFrameIsSentEachTime() throws Exception {
		connect("secret");
		DeviceInfo device = new DeviceInfo();
		device.setIp(pj.ip);
		device.setStatus(2);
		app.setCurConnectDevice(device);
		app.cleanScreenShotTimerTask();
		app.cleanScreenShotTimerTask();
		assertEquals(0xFF000000, frame("frame_0002.png").getRGB(512, 384));
	}
}
