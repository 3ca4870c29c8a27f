/*
 * Drives the note screen of IxroZaMainActivity through a ClassroomSession, then checks that
 * session's server: its student events, the files in its FTP home, and which activities were
 * started. start() stores roster ID 3 before the activity is created, so that value is in place
 * when a note is built. tearDown stops the session.
 */
package ixroZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Menu;
import android.widget.EditText;

import com.velnedor.hiLearningProduct.ClassroomSession;
import com.velnedor.hiLearningProduct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import stubs.ClassroomServer;

/** J36: the note screen (P2) with its own settings, sending a note, its preference screen and menus. */
@RunWith(RobolectricTestRunner.class)
public class NoteScreenJobsTest {
	private ClassroomSession session;
	private IxroZaMainActivity activity;

	@After
	public void tearDown() {
		if (session != null)
			session.stop();
	}

	private void start() throws Exception {
		session = new ClassroomSession();
		MainPreferenceActivity.setRosterID(session.app, 3);
		activity = session.start(IxroZaMainActivity.class);
	}

	/** An empty note is not sent; a drawn and typed one goes up as PNG and XML by FTP, then the IRS answer and the notification. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void noteIsUploadedThenNotified() throws Exception {
		start();
		// The note is sent before anything is drawn or typed, and after 500 ms of running the
		// server must still have no events.
		activity.findViewById(R.id.sendIRSNoteBtn).performClick();
		session.run(500);
		assertTrue(session.server.getStudentEvents().isEmpty());

		activity.findViewById(R.id.redPenBtn).performClick();
		// The red stroke runs along y=80 and the blue one along y=120, both from x=20 to x=180, so
		// x=100 lies on each line.
		ClassroomSession.gesture(activity, activity.findViewById(R.id.scribbleView), 20, 80, 100, 80, 180, 80);
		activity.findViewById(R.id.bluePenBtn).performClick();
		ClassroomSession.gesture(activity, activity.findViewById(R.id.scribbleView), 20, 120, 100, 120, 180, 120);
		activity.findViewById(R.id.textBtn).performClick();
		((EditText) activity.findViewById(R.id.inputTextEdit)).setText("hello");
		activity.findViewById(R.id.sendIRSNoteBtn).performClick();
		// Four events are expected: the PNG and XML uploads, then the sendIRS and
		// sendIxroZaNotification calls.
		assertTrue(session.runUntil(() -> session.server.getStudentEvents().size() == 4, 10000));
		// The regex drops everything up to the last space, and the .png suffix. For example,
		// uploaded file K.png gives K, the key shared by the PNG and the XML.
		String key = session.server.getStudentEvents().get(0).replaceAll(".* |\\.png", "");
		assertEquals("[uploaded file " + key + ".png, uploaded file " + key + ".xml, "
				+ "device 1 sendIRS {OID=1, IRS=2}, device 1 sendIxroZaNotification {OID=1, IRS=2, FILE=" + key + ".xml}]",
				session.server.getStudentEvents().toString());
		Bitmap image = BitmapFactory.decodeFile(new File(session.server.getFtpHome(), key + ".png").getPath());
		// Native graphics mode, set on this test, draws real pixels, so the stroke colours can be
		// read back.
		assertEquals(Color.RED, image.getPixel(100, 80));
		assertEquals(Color.BLUE, image.getPixel(100, 120));
		String xml = new String(Files.readAllBytes(new File(session.server.getFtpHome(), key + ".xml").toPath()),
				StandardCharsets.UTF_8);
		// SID 3 comes from the roster ID stored in start(), and the typed text appears
		// Base64-encoded.
		assertTrue(xml, xml.contains("SID=\"3\"") && xml.contains(">2</IRSBUTTON>")
				&& xml.contains(Base64.getEncoder().encodeToString("hello".getBytes(StandardCharsets.UTF_8))));
	}

	/** Server and FTP settings changed while the screen is paused take effect for the next note. */
	@Test
	public void settingsChangedWhilePausedReachTheUpload() throws Exception {
		start();
		// moved is a second server with its own ports. The session's server stays up and must
		// receive nothing.
		ClassroomServer moved = ClassroomSession.startServer();
		try {
			session.controller.pause();
			MainPreferenceActivity.setServerPort(activity, Integer.toString(moved.getHttpPort()));
			MainPreferenceActivity.setFTPPort(activity, Integer.toString(moved.getFtpPort()));
			session.controller.resume();
			activity.findViewById(R.id.textBtn).performClick();
			((EditText) activity.findViewById(R.id.inputTextEdit)).setText("moved");
			activity.findViewById(R.id.sendIRSNoteBtn).performClick();
			assertTrue(session.runUntil(() -> moved.getStudentEvents().size() == 4, 10000));
			assertTrue(session.server.getStudentEvents().isEmpty());
		} finally {
			// Stopped even when an assertion fails.
			moved.stop();
		}
	}

	/** The options menu and a long press on the link button open the preference screen; a long press on send closes. */
	@Test
	public void preferenceScreenMenusAndExit() throws Exception {
		start();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Item 1 must be the About entry, and selecting it starts no activity. Item 0 opens
		// MainPreferenceActivity.
		assertEquals(activity.getString(R.string.about_menu_option_title), menu.getItem(1).getTitle().toString());
		activity.onOptionsItemSelected(menu.getItem(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onOptionsItemSelected(menu.getItem(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainPreferenceActivity.class.getName(), started.getComponent().getClassName());
		// performLongClick returns true only when a long-click listener consumed the press.
		assertTrue(activity.findViewById(R.id.linkBtn).performLongClick());
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainPreferenceActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.findViewById(R.id.sendIRSNoteBtn).performLongClick());
		assertTrue(activity.isFinishing());
	}
}
