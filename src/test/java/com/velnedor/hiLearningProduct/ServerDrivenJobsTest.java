/*
 * Drives the student activity from the classroom server's side. Each test issues a command string
 * through session.server, then polls session.runUntil until the screen or the server's recorded
 * student events show the outcome. Before each test a fresh ClassroomSession starts the main
 * activity, the first-start workbook dialog is confirmed, and the test waits for seat "01" and
 * page "01/01". After each test the session is stopped. Helpers read a TextView's text, search the
 * student events for a substring, and list files in the server's FTP home by suffix.
 */
package com.velnedor.hiLearningProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Jobs set off by the teacher's server (J10-J18; J19 in ConnectionJobsTest): the student app online in fixed mode with
 * workbook 1 opened from the first-start workbook dialog, then the stand-in's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDrivenJobsTest {
	/**
	 * Created anew before every test and stopped after it, so no server state or uploaded files
	 * carry over between tests.
	 */
	private ClassroomSession session;
	private HiLearningMainActivity activity;

	@Before
	public void openWorkbookOnline() throws Exception {
		session = new ClassroomSession();
		// Set on the application before the activity starts, so the value is already stored when
		// the activity first downloads.
		HiLearningPreferenceActivity.setDownloadRetryDelay(session.app, 100);
		activity = session.start(HiLearningMainActivity.class);
		// The latest dialog is checked for null before its grid, since no dialog may exist yet
		// while startup is still running.
		assertTrue(session.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.workbookSelectionGrid) != null, 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		// Both texts must match, so each test begins with workbook 1 open on its only page and
		// seat 01 assigned.
		assertTrue(session.runUntil(() -> text(R.id.sidText).equals("01") && text(R.id.pageNumText).equals("01/01"), 10000));
	}

	@After
	public void stop() {
		session.stop();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean sent(String event) {
		// Holds the event list's monitor for the whole scan. A match is any event containing the
		// text, so "FILE=x}" matches the tail of a longer event line.
		synchronized (session.server.getStudentEvents()) {
			for (String sent : session.server.getStudentEvents())
				if (sent.contains(event))
					return true;
		}
		return false;
	}

	private List<String> uploaded(String suffix) {
		List<String> names = new ArrayList<>();
		// File.list returns names in no set order, so callers that take get(0) rely on exactly one
		// file matching the suffix.
		for (String name : session.server.getFtpHome().list())
			if (name.endsWith(suffix))
				names.add(name);
		return names;
	}

	/** Gives the stand-in the teacher's command and waits for its result. */
	private boolean commandDone(String command, BooleanSupplier result) throws Exception {
		// Returns false rather than throwing when the result stays false for 10000 ms, so every
		// caller wraps it in assertTrue.
		session.server.command(command);
		return session.runUntil(result, 10000);
	}

	/** J10: a teacher's push and a group push are downloaded, appended, the first shown and acknowledged. */
	@Test
	public void pushedPagesAreAppendedShownAndAcknowledged() throws Exception {
		// "push 2" adds two pages to the single opened one, and the first pushed page is shown:
		// 01/01 becomes 02/03.
		assertTrue(commandDone("push 2", () -> text(R.id.pageNumText).equals("02/03")));
		// The acknowledged key is the upload name without its "_0.png" tail, e.g. "k_9999_0.png"
		// gives "k_9999".
		String key = uploaded("_9999_0.png").get(0).replace("_0.png", "");
		assertTrue(session.runUntil(() -> sent("sendDownloadFinishNotification {OID=0, FILE=" + key + "}"), 5000));

		// "grouppush 1" appends one page after the three, and it is shown as 04/04.
		assertTrue(commandDone("grouppush 1", () -> text(R.id.pageNumText).equals("04/04")));
		String groupKey = uploaded("_0_0.png").get(0).replace("_0.png", "");
		assertTrue(session.runUntil(() -> sent("FILE=" + groupKey + "}"), 5000));
	}

	/** J11: a partial push becomes a new page of its own; one whose file is gone from the server fails without a notice. */
	@Test
	public void partialPushBecomesNewPage() throws Exception {
		assertTrue(commandDone("part", () -> text(R.id.pageNumText).equals("02/02")));
		String part = uploaded("_part.png").get(0);
		assertTrue(session.runUntil(() -> sent("FILE=" + part + "}"), 5000));

		// The second partial push is issued, then every "_part.png" other than the first is
		// deleted so the new download cannot find its file.
		session.server.command("part");
		uploaded("_part.png").stream().filter(name -> !name.equals(part))
				.forEach(name -> new File(session.server.getFtpHome(), name).delete());
		assertTrue(session.runUntil(() -> activity.getString(R.string.connect_failure).equals(ShadowToast.getTextOfLatestToast()), 10000));
		session.run(500);
		// The failed part adds no page and sends no second finish notice, so exactly one notice
		// stays counted.
		assertEquals("02/02", text(R.id.pageNumText));
		synchronized (session.server.getStudentEvents()) {
			assertEquals(1, session.server.getStudentEvents().stream().filter(e -> e.contains("sendDownloadFinishNotification")).count());
		}
	}

	/** J12: beam open shows the demo-upload button, which sends the current page; beam exit hides it. */
	@Test
	public void beamPageShowsDemoUploadThatSendsCurrentPage() throws Exception {
		View demoUpload = activity.findViewById(R.id.demoUploadCircleBtn);
		assertTrue(commandDone("beam open", () -> demoUpload.getVisibility() == View.VISIBLE));
		demoUpload.performClick();
		assertTrue(session.runUntil(() -> sent("sendDemoUploadNotification"), 10000));
		// The demo upload leaves one page image and one apack file in the FTP home.
		assertEquals(1, uploaded("_PageCollection_0.png").size());
		assertEquals(1, uploaded("_PageCollection.apack").size());
		assertTrue(commandDone("beam exit", () -> demoUpload.getVisibility() == View.GONE));
	}

	/** J13: the server's IRS command opens the keypad, the digit is sent, IRS_EXIT closes it. */
	@Test
	public void irsKeypadSendsDigitAndClosesOnExit() throws Exception {
		// The keypad's presence is judged by its digit button existing in the layout; "irs exit"
		// removes it, so the lookup returns null.
		assertTrue(commandDone("irs single", () -> activity.findViewById(R.id.digit3_btn) != null));
		activity.findViewById(R.id.digit3_btn).performClick();
		assertTrue(session.runUntil(() -> sent("sendIRS {OID=0, IRS=3}"), 5000));
		assertTrue(commandDone("irs exit", () -> activity.findViewById(R.id.digit3_btn) == null));
	}

	/** J14: the IRS note sends its image (strokes and text) and XML by FTP, then the answer and the note notice. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void irsNoteSendsImageAndXmlThenAnswer() throws Exception {
		assertTrue(commandDone("irs text", () -> activity.findViewById(R.id.showIRSNoteBtn) != null));
		// The first click opens the note and the second closes it (noteLayout is null); the third
		// reopens it for the checks below.
		activity.findViewById(R.id.showIRSNoteBtn).performClick();
		session.run(200);
		activity.findViewById(R.id.showIRSNoteBtn).performClick();
		session.run(200);
		assertNull(activity.findViewById(R.id.noteLayout));
		activity.findViewById(R.id.showIRSNoteBtn).performClick();
		session.run(200);
		View send = activity.findViewById(R.id.sendIRSNoteBtn);
		assertNotNull(send);
		send.performClick();
		// Sending with no answer digit gives no_irs_input; after digit 2 but no strokes or text it
		// gives text_or_stroke_required.
		session.run(300);
		assertEquals(activity.getString(R.string.no_irs_input), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.digit2_btn).performClick();
		send.performClick();
		session.run(300);
		assertEquals(activity.getString(R.string.text_or_stroke_required), ShadowToast.getTextOfLatestToast());

		View note = activity.findViewById(R.id.noteLayout);
		note.findViewById(R.id.redPenBtn).performClick();
		// Each gesture draws a horizontal stroke through three points, red at y=80 and blue at
		// y=120. The pixel checks at x=100 hit each stroke's middle, which needs native graphics
		// mode to be drawn.
		ClassroomSession.gesture(activity, note.findViewById(R.id.scribbleView), 20, 80, 100, 80, 180, 80);
		note.findViewById(R.id.bluePenBtn).performClick();
		ClassroomSession.gesture(activity, note.findViewById(R.id.scribbleView), 20, 120, 100, 120, 180, 120);
		note.findViewById(R.id.textBtn).performClick();
		((EditText) activity.findViewById(R.id.inputTextEdit)).setText("x = 2");
		send.performClick();
		assertTrue(session.runUntil(() -> sent("sendIxroZaNotification"), 10000));
		assertTrue(sent("sendIRS {OID=0, IRS=2}"));
		// Exactly one image is expected, since this test pushed no pages and so uploaded nothing
		// else.
		assertEquals(1, uploaded(".png").size());
		Bitmap image = BitmapFactory.decodeFile(new File(session.server.getFtpHome(), uploaded(".png").get(0)).getPath());
		assertEquals(Color.RED, image.getPixel(100, 80));
		assertEquals(Color.BLUE, image.getPixel(100, 120));
		String xml = uploaded(".xml").get(0);
		// The XML's uploaded file name must appear in some sent event.
		assertTrue(sent(xml));
		assertTrue(session.runUntil(() -> activity.getString(R.string.send_irs_note_success)
				.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** J15: a message is sent trimmed, an empty or too long one refused; the teacher's is received and pasted. */
	@Test
	public void textMessagesAreSentReceivedAndPasted() throws Exception {
		activity.findViewById(R.id.sendTextDialogBtn).performClick();
		session.run(100);
		EditText input = activity.findViewById(R.id.inputMessageEdit);
		View send = activity.findViewById(R.id.sendMessageBtn);
		input.setText("   ");
		send.performClick();
		// 451 characters is one past the limit, and the refusal dialog's title ends in "451/450".
		char[] tooLong = new char[451];
		Arrays.fill(tooLong, 'a');
		input.setText(new String(tooLong));
		send.performClick();
		session.run(300);
		// Neither the blank message nor the too-long one reached the server.
		assertFalse(sent("sendTextMessage"));
		Dialog limit = ShadowDialog.getLatestDialog();
		assertTrue(limit.isShowing());
		assertTrue(((TextView) limit.findViewById(R.id.titleText)).getText().toString().endsWith("451/450"));
		limit.dismiss();

		input.setText("  see you  ");
		send.performClick();
		// The message is trimmed before sending and travels Base64-encoded from UTF-8, so "  see
		// you  " is expected as the encoding of "see you".
		String base64 = Base64.getEncoder().encodeToString("see you".getBytes(StandardCharsets.UTF_8));
		assertTrue(session.runUntil(() -> sent("sendTextMessage") && sent("TEXT=" + base64), 5000));

		ListView history = activity.findViewById(R.id.historyMessageList);
		// The history then holds the sent message and the teacher's; the received text loses its
		// url tags, giving "read page 5".
		assertTrue(commandDone("text read <url>page 5</url>", () -> history.getCount() == 2));
		assertEquals("read page 5", ((com.velnedor.hiteachclient.metadata.TextMessage) history.getItemAtPosition(1)).getText());
		// Clicking row 1 with a freshly built row view selects the received message before it is
		// pasted.
		history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
		activity.findViewById(R.id.pasteMessageBtn).performClick();
		session.run(300);
		// Pasting closes the message panel, so its history list is gone from the layout.
		assertNull(activity.findViewById(R.id.historyMessageList));
		ArrayList<View> pasted = new ArrayList<>();
		activity.findViewById(R.id.textImageStackLayout).findViewsWithText(pasted, "read page 5", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, pasted.size());
	}

	/** J16: understand and not-understand send their control commands. */
	@Test
	public void understandButtonsSendFeedback() throws Exception {
		activity.findViewById(R.id.understandBtn).performClick();
		assertTrue(session.runUntil(() -> sent("KNOW_CLEAR"), 5000));
		activity.findViewById(R.id.notUnderstandBtn).performClick();
		assertTrue(session.runUntil(() -> sent("KNOW_UNCLEAR"), 5000));
	}

	/** J17: black screen and freeze cover the screen in their colours; free uncovers it. */
	@Test
	public void blackScreenFreezeAndFree() throws Exception {
		View cover = activity.findViewById(R.id.blackScreenLayout);
		assertTrue(commandDone("screen black", () -> cover.getVisibility() == View.VISIBLE));
		// Black screen and freeze share one cover view and differ only in its background colour.
		assertEquals(activity.getColor(R.color.blackScreenColor), ((ColorDrawable) cover.getBackground()).getColor());
		assertTrue(commandDone("screen free", () -> cover.getVisibility() == View.GONE));
		assertTrue(commandDone("screen freeze", () -> cover.getVisibility() == View.VISIBLE));
		assertEquals(activity.getColor(R.color.freezeScreenColor), ((ColorDrawable) cover.getBackground()).getColor());
		assertTrue(commandDone("screen free", () -> cover.getVisibility() == View.GONE));
	}

	/** J18: internet lock saves the Wi-Fi network's address settings and gateway before changing them and reconnects; free restores and forgets them. */
	@Test
	public void internetLockAndFree() throws Exception {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration classroom = new WifiConfiguration();
		// WifiConfiguration wants the SSID quoted, while the shadow WifiInfo takes it bare; the
		// backup files are named after the quoted form.
		classroom.SSID = "\"classroom\"";
		int networkId = wifi.addNetwork(classroom);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("classroom");
		shadowOf(wifi).setConnectionInfo(info);
		File assignment = activity.getFileStreamPath("\"classroom\".ipAssignment");
		File gateway = activity.getFileStreamPath("\"classroom\".routes");

		assertTrue(commandDone("internet lock", () -> shadowOf(wifi).getLastEnabledNetwork() != null));
		// Lock must re-enable the same configured network by its id, i.e. reconnect to it.
		assertEquals(networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertTrue(assignment.exists() && gateway.exists());
		// Free restores the settings and deletes both backup files, so polling until they are gone
		// marks it done.
		assertTrue(commandDone("internet free", () -> !assignment.exists() && !gateway.exists()));
	}
}
