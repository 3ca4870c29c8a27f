/*
 * Exercises the side menu's PIN-guarded settings dialog, its session buttons and the version
 * dialog. Most tests first start the app and confirm the first-start workbook dialog. A test that
 * must change preferences before start makes the session itself; start() then reuses it. Dialogs
 * are found through the latest dialog that is showing and holds a given view. Clicks assert that a
 * listener ran.
 */
package com.velnedor.hiLearningProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.commonui.ScribbleDrawModeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J32-J34: the settings dialog behind the PIN, the side menu's session buttons, the version dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private ClassroomSession session;
	private HiLearningMainActivity activity;

	@After
	public void tearDown() {
		// The session is null when a test failed before making one.
		if (session != null)
			session.stop();
	}

	/** Starts the app (in a session made here unless the test made one) and picks the first workbook shown on first start. */
	private void start(String... overrides) throws Exception {
		// A test that set preferences on its own session keeps it; otherwise a new session takes
		// the overrides.
		if (session == null)
			session = new ClassroomSession(overrides);
		// Seat 0 is stored before start, which the commit test later expects to change to 2.
		HiLearningPreferenceActivity.setDeviceOID(session.app, 0);
		activity = session.start(HiLearningMainActivity.class);
		assertTrue(session.runUntil(() -> showing(R.id.workbookSelectionGrid) != null, 10000));
		click(showing(R.id.workbookSelectionGrid), R.id.okBtn);
		session.run(300);
	}

	/** The latest dialog when it is showing and holds the view. */
	private static Dialog showing(int viewID) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog may return a dismissed dialog, so it must also be showing and contain
		// the view to count.
		return dialog != null && dialog.isShowing() && dialog.findViewById(viewID) != null ? dialog : null;
	}

	private static void click(Dialog dialog, int id) {
		// performClick returns true only when a click listener ran, so a button with no handler
		// fails here.
		assertTrue(dialog.findViewById(id).performClick());
	}

	/** Opens the side menu and clicks one of its buttons. */
	private void menu(int buttonID) {
		assertTrue(activity.findViewById(R.id.settingMenuBtn).performClick());
		assertTrue(activity.findViewById(buttonID).performClick());
	}

	/** Side menu -> setting -> PIN; the settings dialog once the PIN is taken. */
	private Dialog openSettings() throws Exception {
		menu(R.id.settingBtn);
		Dialog pin = showing(R.id.pinCodeEdit);
		((EditText) pin.findViewById(R.id.pinCodeEdit)).setText("2468");
		click(pin, R.id.configPWDCommitBtn);
		assertTrue(session.runUntil(() -> showing(R.id.config_commitBtn) != null, 5000));
		return showing(R.id.config_commitBtn);
	}

	/** J32: a wrong PIN is refused; the right one opens the settings, whose roster refresh and commit seat the device anew. */
	@Test
	public void settingsBehindPinChangeTheSeat() throws Exception {
		start();
		menu(R.id.settingBtn);
		Dialog pin = showing(R.id.pinCodeEdit);
		assertNotNull(pin);
		((EditText) pin.findViewById(R.id.pinCodeEdit)).setText("1111");
		click(pin, R.id.configPWDCommitBtn);
		String refused = activity.getString(R.string.pin_code_error);
		// A wrong PIN shows pin_code_error inside the PIN dialog and leaves it open.
		assertTrue(session.runUntil(() -> refused.equals(
				((TextView) pin.findViewById(R.id.errorMessageText)).getText().toString()), 5000));
		assertTrue(pin.isShowing());

		Dialog config = openSettings();
		assertEquals(activity.getString(R.string.config_title),
				((TextView) config.findViewById(R.id.titleText)).getText().toString());
		assertEquals(View.VISIBLE, config.findViewById(R.id.wiFiStatusText).getVisibility());
		assertEquals("127.0.0.1", activity.getServerIP());

		click(config, R.id.updateRosterListBtn);
		Spinner roster = (Spinner) config.findViewById(R.id.rosterList);
		// After a roster refresh the spinner is enabled again with four entries.
		assertTrue(session.runUntil(() -> roster.isEnabled() && roster.getAdapter().getCount() == 4, 5000));
		roster.setSelection(2);
		session.run(200);
		click(config, R.id.config_commitBtn);
		assertFalse(config.isShowing());
		// Selecting position 2 and committing gives roster id 3 and seat 2.
		assertEquals(3, activity.getRosterID());
		assertEquals(2, activity.getDeviceOID());
		// An event with OID=2 shows the new seat reached the server.
		assertTrue(session.runUntil(() -> session.server.getStudentEvents().toString().contains("OID=2"), 10000));
	}

	/** J32: with Wi-Fi off the dialog offers to turn it on; the advanced part sets scribble mode, gallery path, gateway, workbook. */
	@Test
	public void wifiAndAdvancedSettings() throws Exception {
		session = new ClassroomSession();
		// The gateway option is stored before start, since it decides whether the gateway row
		// appears in the advanced part.
		HiLearningPreferenceActivity.setShowGateway(session.app, true);
		start();
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// An empty DhcpInfo is set while Wi-Fi is off; with Wi-Fi off the dialog shows its enable
		// button.
		shadowOf(wifi).setDhcpInfo(new DhcpInfo());
		Dialog config = openSettings();
		assertEquals(View.VISIBLE, config.findViewById(R.id.enableWiFiBtn).getVisibility());
		click(config, R.id.enableWiFiBtn);
		// Turning Wi-Fi on closes the dialog, so settings are reopened through the PIN afterwards.
		assertFalse(config.isShowing());
		assertTrue(session.runUntil(wifi::isWifiEnabled, 5000));

		config = openSettings();
		click(config, R.id.dropDownBtn);
		assertEquals(View.VISIBLE, config.findViewById(R.id.gatewayDNSLayout).getVisibility());
		assertTrue(((TextView) config.findViewById(R.id.gatewayDNSText)).getText().toString().startsWith("gateway"));
		click(config, R.id.updateGatewayBtn);

		boolean scribble = activity.isAlterScribbleDrawMode();
		config.findViewById(R.id.scribbleDrawModeTogBtn).performClick();
		assertEquals(!scribble, activity.isAlterScribbleDrawMode());
		// The toggle updates both the activity's flag and the stored preference, checked through
		// ScribbleDrawModeUtils.
		assertEquals(!scribble, ScribbleDrawModeUtils.valueToBoolean(HiLearningPreferenceActivity.getAlterScribbleDrawMode(activity)));

		((TextView) config.findViewById(R.id.configGalleryPathText)).setText("/sdcard/DCIM/a.jpg");
		// Setting a file path keeps only its parent folder: "/sdcard/DCIM/a.jpg" becomes
		// "/sdcard/DCIM".
		assertEquals("/sdcard/DCIM", activity.getGalleryPath());
		click(config, R.id.selectGalleryPathBtn);
		// Selecting the gallery path opens a second dialog over the settings.
		assertNotSame(config, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		click(config, R.id.pullUpBtn);
		// Pull-up empties the advanced area, so it must be dropped down again before the workbook
		// button exists.
		assertEquals(0, ((LinearLayout) config.findViewById(R.id.advancedConfigArea)).getChildCount());
		click(config, R.id.dropDownBtn);
		click(config, R.id.displayDeleteWorkbookDialogBtn);
		assertFalse(config.isShowing());
		// The workbook button closes settings and reopens the workbook selection dialog.
		assertNotNull(showing(R.id.workbookSelectionGrid));
	}

	/** J33: in a class the side menu logs out (back to the login dialog), logs in, and exits after the logout hint. */
	@Test
	public void sideMenuLogoutLoginAndExit() throws Exception {
		// Class mode opens the login dialog at start instead of the workbook dialog.
		session = new ClassroomSession("mode=Class");
		HiLearningPreferenceActivity.setDeviceOID(session.app, 0);
		activity = session.start(HiLearningMainActivity.class);
		assertTrue(session.runUntil(() -> showing(R.id.inputPasswordEdit) != null, 10000));
		Dialog login = showing(R.id.inputPasswordEdit);
		((EditText) login.findViewById(R.id.inputPasswordEdit)).setText("amy1");
		click(login, R.id.loginConfirmBtn);
		assertTrue(session.runUntil(activity::isLogin, 5000));

		activity.findViewById(R.id.settingMenuBtn).performClick();
		// The login button is hidden in the side menu while logged in.
		assertEquals(View.GONE, activity.findViewById(R.id.loginDialogBtn).getVisibility());
		menu(R.id.logoutBtn);
		click(showing(R.id.yesBtn), R.id.yesBtn);
		assertFalse(activity.isLogin());
		assertNotNull(showing(R.id.loginConfirmBtn));
		click(showing(R.id.loginConfirmBtn), R.id.closeLoginDialogBtn);

		menu(R.id.loginDialogBtn);
		assertNotNull(showing(R.id.loginConfirmBtn));
		click(showing(R.id.loginConfirmBtn), R.id.closeLoginDialogBtn);

		menu(R.id.exitBtn);
		// Exit while logged in first asks to log out, then asks to exit; two yes clicks finish the
		// activity.
		assertEquals(activity.getString(R.string.hint_to_logout),
				((TextView) showing(R.id.yesBtn).findViewById(R.id.titleText)).getText().toString());
		click(showing(R.id.yesBtn), R.id.yesBtn);
		assertEquals(activity.getString(R.string.confirm_to_exit_program),
				((TextView) showing(R.id.yesBtn).findViewById(R.id.titleText)).getText().toString());
		click(showing(R.id.yesBtn), R.id.yesBtn);
		assertTrue(activity.isFinishing());
	}

	/** J34 and J33's Back key: a long press on the settings button shows the version; Back asks before closing. */
	@Test
	public void versionDialogAndBackKey() throws Exception {
		start();
		assertTrue(activity.findViewById(R.id.settingMenuBtn).performLongClick());
		AlertDialog version = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(version.isShowing());
		assertTrue(shadowOf(version).getMessage().toString().contains("Version "));
		version.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		session.run(100);
		assertFalse(version.isShowing());

		// Back is sent as a down and an up event before the confirmation dialog appears; "no"
		// keeps the activity and "yes" finishes it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(showing(R.id.yesBtn), R.id.noBtn);
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(showing(R.id.yesBtn), R.id.yesBtn);
		assertTrue(activity.isFinishing());
	}
}
