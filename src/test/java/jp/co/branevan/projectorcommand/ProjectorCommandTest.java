package jp.co.branevan.projectorcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.service.PJStatusService;
import jp.co.branevan.pjqconnection.ui.event.PJDiscoveryListener;
import jp.co.branevan.projectorcommand.PJRemoteControlConstants.INPUT_SOURCE_VALUE_E;
import jp.co.branevan.projectorcommand.PJRemoteControlConstants.POWER_VALUE_E;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ProjectorStandIn;

/**
 * The command layer against a projector stand-in on a loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectorCommandTest {
	private static final String IP = "127.0.0.61";
	/** Nothing listens here. */
	private static final String NO_PROJECTOR = "127.0.0.62";
	private static final String PASSWORD = "secret77";

	private ProjectorStandIn pj;

	@Before
	public void startProjector() throws Exception {
		pj = new ProjectorStandIn();
		pj.ip = IP;
		pj.name = "Room 61";
		pj.pjControlPassword = PASSWORD;
		pj.start();
	}

	@After
	public void stopProjector() {
		pj.stop();
	}

	@Test
	public void discoveryFindsProjectorWithModelAndPanel() throws Exception {
		pj.set(0x1005, 0x41D1);
		pj.setPanel(5);
		final AtomicReference<List<DeviceInfo>> found = new AtomicReference<List<DeviceInfo>>();
		PJDiscoveryListener listener = new PJDiscoveryListener();
		// found stays null until the discovery callback delivers its device list, which ends the
		// wait loop below.
		listener.setOnDiscoveryListener(found::set);
		PJDiscovery discovery = PJDiscovery.getInstance();
		discovery.addDiscoveryListener(listener);
		try {
			discovery.startDiscovery();
			long end = System.currentTimeMillis() + 20000;
			// Polls for up to 20 seconds. Each round idles the Robolectric main looper so that
			// tasks posted to it, such as the discovery callback, get to run.
			while (found.get() == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		} finally {
			// PJDiscovery is a shared instance, so the listener is removed even when the wait
			// throws. This keeps it from outliving the test.
			discovery.removeDiscoveryListener(listener);
		}
		assertNotNull("no discovery result", found.get());
		DeviceInfo device = null;
		for (DeviceInfo d : found.get()) {
			if (IP.equals(d.getIp())) {
				device = d;
			}
		}
		assertNotNull("stand-in not found", device);
		assertEquals("Room 61", device.getName());
		assertEquals(ProjectorProtocol.PJ_MODEL_TYPE_E.PJ_MODEL_SUPER_SHORT_PJ.ordinal(), device.getType());
		assertEquals(ProjectorProtocol.PJ_RESOLUTION_E.PJ_RESOLUTION_HD.ordinal(), device.getPanel());
	}

	@Test
	public void commandsSetGetIncDecExe() {
		PJRemoteControl remote = new PJRemoteControl(IP, "");
		assertEquals(1, remote.setVolume(20));
		assertEquals(1, remote.setInputSource(INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI2.ordinal()));
		HashMap<String, Integer> map = remote.getAllPJCommand();
		assertEquals(POWER_VALUE_E.POWER_ON.ordinal(), (int) map.get(PJRemoteControl.POWER));
		assertEquals(INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI2.ordinal(), (int) map.get(PJRemoteControl.INPUT_SOURCE));
		assertEquals(20, (int) map.get(PJRemoteControl.VOLUME));

		assertTrue(ProjectorProtocol.prepareCommandSocket(IP, ""));
		int[] value = new int[1];
		// The results show 0x2001 holds the volume set above: inc turns 20 into 21 and dec brings
		// it back to 20.
		assertTrue(ProjectorProtocol.commandInc(0x2001, value));
		assertEquals(21, value[0]);
		assertTrue(ProjectorProtocol.commandDec(0x2001, value));
		assertEquals(20, value[0]);
		assertTrue(ProjectorProtocol.commandExe(0x2001));
		assertTrue(ProjectorProtocol.closeCommandSocket());
	}

	@Test
	public void authPasswordRightAndWrong() {
		// The results are 1 for the right control password and 2 for a wrong one.
		assertEquals(1, new PJRemoteControl(IP, PASSWORD).commandAuthPassword());
		assertEquals(2, new PJRemoteControl(IP, "wrong-password").commandAuthPassword());
	}

	@Test
	public void statusServiceReadsStatusText() {
		pj.errorCode = 0x0001;
		String status = PJStatusService.getPJStatus(IP);
		assertNotNull(status);
		// Passing status as the message shows the actual text when the match fails. The ERR field
		// carries the 0x0001 set above.
		assertTrue(status, status.matches("VER:0x[0-9A-F]{3} MAN:HM ERR:0x0001 0x[0-9A-F]{8}"));
	}

	@Test
	public void nakAndErrorRepliesReachCallers() {
		assertTrue(ProjectorProtocol.prepareCommandSocket(IP, ""));
		assertEquals(-1, ProjectorProtocol.commandSetWithResult(0x7777, 1));
		int[] value = {5};
		assertTrue(ProjectorProtocol.commandGet(0x7777, value));
		assertEquals(-1, value[0]);
		ProjectorProtocol.closeCommandSocket();

		PJRemoteControl remote = new PJRemoteControl(IP, "");
		assertEquals(1, remote.setPower(POWER_VALUE_E.POWER_OFF.ordinal()));
		assertEquals(-2, remote.setInputSource(INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal()));
	}

	@Test
	public void unreachableProjectorFailsFast() {
		// Nothing answers at NO_PROJECTOR: prepare fails and the command without a socket returns
		// false. The remote-control calls give an empty map and auth code 0, and the model lookup
		// returns 0.
		assertFalse(ProjectorProtocol.prepareCommandSocket(NO_PROJECTOR, ""));
		int[] value = {5};
		assertFalse(ProjectorProtocol.commandGet(0x6000, value));
		assertTrue(new PJRemoteControl(NO_PROJECTOR, "").getAllPJCommand().isEmpty());
		assertEquals(0, new PJRemoteControl(NO_PROJECTOR, PASSWORD).commandAuthPassword());
		assertEquals(0, ProjectorProtocol.getProjectorModelValue(NO_PROJECTOR));
	}
}
