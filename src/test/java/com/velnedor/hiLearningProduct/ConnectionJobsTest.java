/*
 * Drives the student app under Robolectric against a local classroom server through start, server
 * discovery, PIN, roster, group and password login, QR scanning, the directory server, polling and
 * screenshots. Each test builds a ClassroomSession, and in two tests a second server, then steers
 * the app by clicking views inside whichever dialog is showing and letting session.run and
 * runUntil advance it between steps. Results are read back from the activity's views, toasts,
 * stored preferences and the student events the server records. dialogWith finds the newest
 * showing dialog that holds a view, which is how each step finds the frame it expects.
 */
package com.velnedor.hiLearningProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ClassroomServer;

/** Start and connection jobs J1-J9 of the student app against the classroom-server stand-in, and J19 after a server change. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
	/**
	 * Set by each test before its first step; events() and the helpers read it, and tearDown stops
	 * it.
	 */
	private ClassroomSession session;
	/**
	 * Only the UDP discovery and polling tests start a second server; elsewhere it stays null,
	 * which tearDown checks.
	 */
	private ClassroomServer secondServer;

	/**
	 * The second server is stopped before the session, and either one is skipped when the test
	 * never created it.
	 */
	@After
	public void tearDown() {
		if (secondServer != null)
			secondServer.stop();
		if (session != null)
			session.stop();
	}

	/** J1: the main screen comes up, the handshake reports the device and the seat is shown online. */
	@Test
	public void startShowsMainScreenAndHandshakes() throws Exception {
		session = new ClassroomSession();
		HiLearningMainActivity activity = startAndOpenWorkbook();
		assertNotNull(activity.findViewById(R.id.scribbleView));
		assertTrue(new File("/sdcard/HiLearning/workbook").isDirectory());
		// The device handshake must be the first event the server recorded, and it must carry the
		// SOFTTYPE field with that value.
		assertTrue(events().get(0).startsWith("device 0 {") && events().get(0).contains("SOFTTYPE=HLSTD"));
		assertFalse(activity.isOffline());
		// Seat "01" and the first roster name show that the default seat is taken right after the
		// handshake.
		assertEquals("01", text(activity.findViewById(R.id.sidText)));
		assertEquals("Amy Chen", text(activity.findViewById(R.id.nameText)));
	}

	/**
	 * J2, J3: with no server reachable the unconnectable notice leads to the setting frame; the
	 * datagrams of two servers list both there, a tap fills IP and port, and the next step's
	 * handshake brings the PIN frame with the class shown; back on the setting frame both are listed again.
	 */
	@Test
	public void serverFoundByUdpAndConfirmed() throws Exception {
		int udpPort;
		// Opening port 0 lets the system choose a free UDP port; the socket closes at once so both
		// servers and the app can use that number.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			udpPort = socket.getLocalPort();
		}
		// Both servers announce on the same UDP port every 200 ms, so the setting frame can see
		// two entries within a few rounds.
		session = new ClassroomSession("udpPort=" + udpPort, "udpPeriod=200");
		secondServer = ClassroomSession.startServer("udpPort=" + udpPort, "udpPeriod=200", "className=Class-B2");
		// The app is set to the port the servers announce on before it starts, so discovery uses
		// that port from its first scan.
		HiLearningPreferenceActivity.setUDPPort(session.app, udpPort);
		startUnreachable();
		Dialog login = dialogWith(R.id.serviceList);
		ListView list = login.findViewById(R.id.serviceList);
		// Two items means both announcements arrived; the 5000 ms budget spans about 25
		// announcement periods.
		assertTrue(session.runUntil(() -> list.getCount() == 2, 5000));
		// The two entries can arrive in either order, so items are tapped from index 0 until the
		// class shown is the first server's; the loop has no bound of its own.
		for (int i = 0; !text(login.findViewById(R.id.serviceClassNameText)).equals("Class-A1"); i++)
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Tapping an entry copies that server's address and HTTP port into the edit fields.
		assertEquals("127.0.0.1", text(login.findViewById(R.id.ipPart1Edit)));
		assertEquals(Integer.toString(session.server.getHttpPort()), text(login.findViewById(R.id.portEdit)));

		login.findViewById(R.id.nextstepBtn).performClick();
		assertTrue(session.runUntil(() -> dialogWith(R.id.inputPinCodeEdit) != null, 8000));
		Dialog pin = dialogWith(R.id.inputPinCodeEdit);
		assertEquals("Class-A1", text(pin.findViewById(R.id.serviceClassNameText)));
		// events() reads the first server, so a handshake recorded there shows that the tapped
		// entry was the right server.
		assertTrue(events().get(0).startsWith("device 0 {"));

		// Going back from the PIN frame returns to the setting frame, which must list the servers
		// again.
		pin.findViewById(R.id.backstepBtn).performClick();
		assertTrue(session.runUntil(() -> dialogWith(R.id.serviceList) != null, 3000));
		ListView again = dialogWith(R.id.serviceList).findViewById(R.id.serviceList);
		assertTrue(session.runUntil(() -> again.getCount() == 2, 3000));
		// After one more second, about five more announcements at 200 ms each, the count must
		// still be 2, so repeated datagrams from a known server are not listed twice.
		session.run(1000);
		assertEquals(2, again.getCount());
	}

	/**
	 * J19: the student types the server's port on the setting frame and logs in with PIN and seat;
	 * the teacher's full and small screenshot requests are then uploaded and notified to that server.
	 */
	@Test
	public void screenshotsGoToServerSetOnSettingFrame() throws Exception {
		// The server is running, but startUnreachable stores a closed port, so the app first fails
		// to connect.
		session = new ClassroomSession();
		HiLearningMainActivity activity = startUnreachable();
		Dialog setting = dialogWith(R.id.serviceList);
		((EditText) setting.findViewById(R.id.portEdit)).setText(Integer.toString(session.server.getHttpPort()));
		// Only the port is typed; the address already on the setting frame is used for the
		// handshake.
		setting.findViewById(R.id.nextstepBtn).performClick();
		assertTrue(session.runUntil(() -> dialogWith(R.id.inputPinCodeEdit) != null, 8000));
		Dialog pin = dialogWith(R.id.inputPinCodeEdit);
		((EditText) pin.findViewById(R.id.inputPinCodeEdit)).setText("2468");
		pin.findViewById(R.id.nextstepBtn).performClick();
		// The roster spinner fills only after the server replies, so the test waits for both the
		// dialog and its four entries.
		assertTrue(session.runUntil(() -> dialogWith(R.id.rosterList) != null
				&& ((Spinner) dialogWith(R.id.rosterList).findViewById(R.id.rosterList)).getCount() == 4, 5000));
		// Confirming without touching the spinner takes its default entry, the first seat.
		dialogWith(R.id.rosterList).findViewById(R.id.loginConfirmBtn).performClick();
		assertTrue(session.runUntil(() -> text(activity.findViewById(R.id.nameText)).equals("Amy Chen") && !activity.isOffline(), 8000));
		openWorkbook();

		// The request goes to the server; the app's notification is then searched for in all
		// recorded events, not only the latest one.
		session.server.command("screenshot full");
		assertTrue(session.runUntil(() -> events().stream().anyMatch(e -> e.contains("SCREEN_SEND_FULL")), 10000));
		session.server.command("screenshot small");
		assertTrue(session.runUntil(() -> events().stream().anyMatch(e -> e.contains("SCREEN_SEND_SMALL")), 10000));
		assertTrue(events().stream().anyMatch(e -> e.contains("640X480")));
		// Both screenshot requests together leave exactly two files in the FTP home.
		assertEquals(2, session.server.getFtpHome().list().length);
	}

	/** J4, J5: a wrong PIN is refused, the right one opens the roster; the chosen seat goes online. */
	@Test
	public void pinThenRosterSeatLogsIn() throws Exception {
		session = new ClassroomSession();
		HiLearningMainActivity activity = startAndOpenWorkbook();
		// The PIN frame is opened directly while the app is already online, so no unreachable
		// start is needed.
		activity.displayLoginDialog("PINCODE_FRAME");
		Dialog login = dialogWith(R.id.inputPinCodeEdit);
		((EditText) login.findViewById(R.id.inputPinCodeEdit)).setText("1111");
		login.findViewById(R.id.nextstepBtn).performClick();
		// After a refusal the same dialog stays open and shows the error in its own text view,
		// which is why login is reused for the second try.
		assertTrue(session.runUntil(() -> text(login.findViewById(R.id.errorMessageText)).equals("Wrong PIN code."), 5000));

		((EditText) login.findViewById(R.id.inputPinCodeEdit)).setText("2468");
		login.findViewById(R.id.nextstepBtn).performClick();
		assertTrue(session.runUntil(() -> dialogWith(R.id.rosterList) != null
				&& ((Spinner) dialogWith(R.id.rosterList).findViewById(R.id.rosterList)).getCount() == 4, 5000));
		Dialog roster = dialogWith(R.id.rosterList);
		((Spinner) roster.findViewById(R.id.rosterList)).setSelection(1);
		// The spinner's selection is given 200 ms to take effect before confirm reads it.
		session.run(200);
		roster.findViewById(R.id.loginConfirmBtn).performClick();
		// Index 1 gives the second roster name, seat "02" and handshake "device 1 {": the index
		// counts from 0 and the seat number from 1.
		assertTrue(session.runUntil(() -> text(activity.findViewById(R.id.nameText)).equals("Ben Lin"), 8000));
		assertEquals("02", text(activity.findViewById(R.id.sidText)));
		assertFalse(activity.isOffline());
		assertTrue(events().stream().anyMatch(e -> e.startsWith("device 1 {")));
	}

	/** J5 in group mode: the authentication frame lists the groups and the chosen one goes online. */
	@Test
	public void groupChosenInGroupModeLogsIn() throws Exception {
		// TBL_Fixed puts the server in group mode, so the name view shows a group and not a
		// student right after start.
		session = new ClassroomSession("mode=TBL_Fixed");
		HiLearningMainActivity activity = startAndOpenWorkbook();
		assertEquals("Red", text(activity.findViewById(R.id.nameText)));
		activity.displayLoginDialog("AUTHENTICATION_FRAME");
		assertTrue(session.runUntil(() -> dialogWith(R.id.rosterList) != null
				&& ((Spinner) dialogWith(R.id.rosterList).findViewById(R.id.rosterList)).getCount() == 2, 5000));
		Dialog roster = dialogWith(R.id.rosterList);
		((Spinner) roster.findViewById(R.id.rosterList)).setSelection(1);
		session.run(200);
		roster.findViewById(R.id.loginConfirmBtn).performClick();
		assertTrue(session.runUntil(() -> text(activity.findViewById(R.id.nameText)).equals("Blue"), 8000));
		assertEquals("02", text(activity.findViewById(R.id.sidText)));
		assertFalse(activity.isOffline());
	}

	/**
	 * J6: class mode asks for a password; a wrong one is refused, the right one logs in with the
	 * user's workspace, and the remembered password logs in by itself on the next start.
	 */
	@Test
	public void classModePasswordLogin() throws Exception {
		session = new ClassroomSession("mode=Class");
		// Remember-password is stored before the first start, so the second start below can log in
		// without the frame.
		HiLearningPreferenceActivity.setRememberPWD(session.app, true);
		// In class mode the password frame opens on its own at start, before any workbook dialog.
		HiLearningMainActivity activity = session.start(HiLearningMainActivity.class);
		assertTrue(session.runUntil(() -> dialogWith(R.id.rosterList) != null
				&& ((Spinner) dialogWith(R.id.rosterList).findViewById(R.id.rosterList)).getCount() == 4, 8000));
		Dialog login = dialogWith(R.id.rosterList);
		((Spinner) login.findViewById(R.id.rosterList)).setSelection(2);
		session.run(200);
		((EditText) login.findViewById(R.id.inputPasswordEdit)).setText("wrong");
		login.findViewById(R.id.loginConfirmBtn).performClick();
		assertTrue(session.runUntil(() -> text(login.findViewById(R.id.errorMessageText)).equals("Wrong password."), 5000));
		// A refused password leaves the app offline, with the frame and its error still showing.
		assertTrue(activity.isOffline());

		((EditText) login.findViewById(R.id.inputPasswordEdit)).setText("cara3");
		login.findViewById(R.id.loginConfirmBtn).performClick();
		assertTrue(session.runUntil(() -> text(activity.findViewById(R.id.nameText)).equals("Cara Wu"), 8000));
		assertFalse(activity.isOffline());
		// Index 2 logs in as device 2, and the server records a login line with the user's name.
		assertTrue(events().contains("device 2 logged in as Cara Wu"));
		// The user's workbook folder follows the seat number: index 2 gives folder S3.
		assertTrue(session.runUntil(() -> new File("/sdcard/HiLearning/user/S3/workbook").isDirectory(), 5000));
		// the user's workbook space is ready once its workbook dialog shows
		assertTrue(session.runUntil(() -> dialogWith(R.id.okBtn) != null, 8000));

		// A fresh session and server; no frame is touched after this, so the login that follows
		// comes from the remembered password.
		session.stop();
		session = new ClassroomSession("mode=Class");
		HiLearningMainActivity again = session.start(HiLearningMainActivity.class);
		assertTrue(session.runUntil(() -> text(again.findViewById(R.id.nameText)).equals("Cara Wu"), 8000));
		// events() now reads the new server, so this line was sent by the automatic login.
		assertTrue(events().contains("device 2 logged in as Cara Wu"));

		// J9: the teacher's switch from Class to Fixed takes the app offline and asks to log in again
		session.server.command("mode Fixed");
		// The app first goes offline, then the latest toast must give the mode-change reason.
		assertTrue(session.runUntil(again::isOffline, 8000));
		assertEquals(again.getString(R.string.relogin_for_mode_changed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * J7: a scanned URL with the right PIN connects and skips the PIN frame; a plain code with a
	 * wrong PIN stops at the PIN frame, where a plain code fills the PIN in.
	 */
	@Test
	public void qrCodeFillsServerAndPin() throws Exception {
		session = new ClassroomSession();
		// A resolver is registered for the scan intent so the package manager finds an activity
		// for it; scan() then takes the intent the app started for result.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(session.app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		HiLearningMainActivity activity = startAndOpenWorkbook();
		String port = Integer.toString(session.server.getHttpPort());
		activity.displayLoginDialog("SETTING_FRAME");

		// The scanned URL carries this JSON in Base64 in its s parameter: address, port, the
		// correct PIN and the class name.
		String json = "{\"IP\":\"127.0.0.1\",\"CPOT\":\"" + port + "\",\"PIN\":\"2468\",\"HN\":\"Class-A1\"}";
		scan(activity, dialogWith(R.id.qrcodeBtn), "http://api.classroom-service.example/connect?s="
				+ Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
		// With the right PIN inside the code, the app skips the PIN frame and lands on the roster.
		assertTrue(session.runUntil(() -> dialogWith(R.id.rosterList) != null, 8000));
		assertEquals(port, activity.getServerPort());

		Dialog login = dialogWith(R.id.rosterList);
		// The roster, PIN and setting frames share this one dialog, so two back steps return it to
		// the setting frame, whose scan button scan() presses next.
		login.findViewById(R.id.backstepBtn).performClick();
		login.findViewById(R.id.backstepBtn).performClick();
		// A plain code: slash-separated fields led by a byte-order mark, carrying address, port
		// and PIN 1357, which the server refuses, so the app stops at the PIN frame.
		scan(activity, login, "\uFEFFClass-A1/TEACHER-PC/teacher/127.0.0.1/" + port + "/1357/-1");
		assertTrue(session.runUntil(() -> dialogWith(R.id.inputPinCodeEdit) != null, 8000));
		Dialog pin = dialogWith(R.id.inputPinCodeEdit);
		// On the PIN frame a plain code only fills the PIN field; with 2468 in the code, that
		// field must then hold 2468.
		scan(activity, pin, "Class-A1/TEACHER-PC/teacher/127.0.0.1/" + port + "/2468/-1");
		assertEquals("2468", text(pin.findViewById(R.id.inputPinCodeEdit)));
	}

	/** J8: the directory server lists the class; its PIN (a wrong one refused) leads to the login. */
	@Test
	public void directoryServerClassLogin() throws Exception {
		// The session also serves the directory service on port 8080, which the DSC frame queries.
		session = new ClassroomSession("dscPort=8080");
		HiLearningMainActivity activity = startAndOpenWorkbook();
		activity.displayLoginDialog("DSC_FRAME");
		Dialog login = dialogWith(R.id.dsc_address);
		((EditText) login.findViewById(R.id.dsc_address)).setText("127.0.0.1");
		login.findViewById(R.id.dsc_confirm).performClick();
		ListView list = login.findViewById(R.id.dsc_class_list);
		assertTrue(session.runUntil(() -> list.getCount() == 1, 5000));
		// Each entry shows a number and the class name joined by " / ".
		assertEquals("101 / Class-A1", list.getAdapter().getItem(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		login.findViewById(R.id.dsc_nextstepBtn).performClick();
		// The PIN field appears inside the same dialog after the next step, so the search is on
		// login and not through dialogWith.
		assertTrue(session.runUntil(() -> login.findViewById(R.id.inputPinCodeEdit) != null, 8000));

		((EditText) login.findViewById(R.id.inputPinCodeEdit)).setText("1111");
		login.findViewById(R.id.dsc_nextstepBtn).performClick();
		// The refusal is checked right after the click, with no wait, and it shows as a toast and
		// not as the frame's error text.
		assertEquals("Wrong PIN code.", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.inputPinCodeEdit)).setText("2468");
		login.findViewById(R.id.dsc_nextstepBtn).performClick();
		Spinner roster = login.findViewById(R.id.rosterList);
		assertTrue(session.runUntil(() -> roster.getCount() == 4, 5000));
		// Index 3 is the fourth roster entry, whose name must show after confirm.
		roster.setSelection(3);
		session.run(200);
		login.findViewById(R.id.dsc_confirmBtn).performClick();
		assertTrue(session.runUntil(() -> text(activity.findViewById(R.id.nameText)).equals("Dan Ho"), 8000));
		assertEquals("62004", HiLearningPreferenceActivity.getHiTeachDSCMode(activity));
	}

	/** J9: the poll shows the group, goes offline and online with the server, and offline on a mode change. */
	@Test
	public void pollingFollowsServer() throws Exception {
		session = new ClassroomSession();
		// A 1-second HTTP timeout lets a failed poll end well inside the 10-second waits below.
		HiLearningPreferenceActivity.setHTTPTimeout(session.app, 1000);
		HiLearningMainActivity activity = startAndOpenWorkbook();
		assertTrue(session.runUntil(() -> text(activity.findViewById(R.id.groupNameText)).equals("- Red"), 5000));

		// The port is kept so a new server can take the same address the app already has stored.
		int port = session.server.getHttpPort();
		session.server.stop();
		assertTrue(session.runUntil(activity::isOffline, 10000));
		secondServer = ClassroomSession.startServer("httpPort=" + port);
		assertTrue(session.runUntil(() -> !activity.isOffline(), 10000));

		// Commands go to the running second server, because session.server is stopped.
		secondServer.command("mode TBL_Fixed");
		assertTrue(session.runUntil(activity::isOffline, 5000));
	}

	/** Starts the app with the stored server's port closed; the unconnectable notice leads to the setting frame. */
	private HiLearningMainActivity startUnreachable() throws Exception {
		// Port 0 gives a free TCP port; closing the socket leaves a port nobody listens on, and
		// the app is set to use it.
		try (ServerSocket socket = new ServerSocket(0)) {
			HiLearningPreferenceActivity.setServerPort(session.app, Integer.toString(socket.getLocalPort()));
		}
		HiLearningMainActivity activity = session.start(HiLearningMainActivity.class);
		// The unconnectable notice is the first AlertDialog; its positive button opens the setting
		// frame.
		assertTrue(session.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 8000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(session.runUntil(() -> dialogWith(R.id.serviceList) != null, 5000));
		return activity;
	}

	/**
	 * Starts the app with default settings and closes the workbook dialog, so the test begins
	 * online with a workbook open.
	 */
	private HiLearningMainActivity startAndOpenWorkbook() throws Exception {
		HiLearningMainActivity activity = session.start(HiLearningMainActivity.class);
		openWorkbook();
		return activity;
	}

	/** Picks the first workbook in the dialog shown on first start; the server's commands are taken from then on. */
	private void openWorkbook() throws Exception {
		// OK alone opens the workbook the grid selects by default.
		assertTrue(session.runUntil(() -> dialogWith(R.id.okBtn) != null, 8000));
		dialogWith(R.id.okBtn).findViewById(R.id.okBtn).performClick();
		session.run(300);
	}

	/**
	 * Presses the dialog's scan button, takes the intent the app started for result and answers it
	 * with RESULT_OK and the content as SCAN_RESULT. Taking the intent consumes it, so each call
	 * needs the button to start a new request.
	 */
	private void scan(HiLearningMainActivity activity, Dialog login, String content) throws Exception {
		login.findViewById(R.id.qrcodeBtn).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
		session.run(100);
	}

	/** The showing dialog that holds the view. */
	private static Dialog dialogWith(int id) {
		// Shown dialogs are walked from the newest down, so the latest showing dialog with the
		// view wins; null when none has it, which the runUntil conditions rely on.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null)
				return dialogs.get(i);
		}
		return null;
	}

	/**
	 * Always the current session's server, so after J6 replaces the session it reads the new
	 * server's list.
	 */
	private List<String> events() {
		return session.server.getStudentEvents();
	}

	/**
	 * The view must be a TextView or a subclass; EditText fields are read the same way.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}
}
