/*
 * Robolectric tests that drive the student app's main activity through a ClassroomSession, tapping
 * buttons, injecting touch gestures and running the session between steps so that the work those
 * actions post can finish. Each test begins with startWithWorkbook, which registers a back camera,
 * starts the activity, waits for the first-start workbook dialog and confirms it. Checks read the
 * "NN/MM" page-number text, pixels of page bitmaps (real pixels, because of the native graphics
 * mode), the showing dialog, the latest toast, and the events and FTP home of session.server. The
 * session field is shared by the helpers and is stopped in tearDown, which also deletes every file
 * the tests write under /sdcard.
 */
package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.velnedor.commonui.SampleColorPalette;
import com.velnedor.hiLearningProduct.camera.CameraActivity;
import com.velnedor.hiLearningProduct.camera.CameraPreview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Page, workbook and upload jobs of the student app (J20-J31). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageJobsTest {
	/**
	 * Set by startWithWorkbook; it stays null when a test fails before that call, which is why
	 * tearDown checks it before stopping.
	 */
	private ClassroomSession session;
	private HiLearningMainActivity activity;

	@After
	public void tearDown() {
		if (session != null)
			session.stop();
		// File.delete just returns false for a missing file, so one fixed list covers whichever
		// test ran.
		for (String file : new String[] {"DCIM/pic.png", "DCIM/pic2.png", "DCIM/shot.jpg", "notes.txt", "big.txt"})
			new File("/sdcard/" + file).delete();
	}

	/** Starts the app and picks the first workbook in the dialog it shows on first start. */
	private void startWithWorkbook() throws Exception {
		session = new ClassroomSession();
		// The camera info is registered before the activity starts, so camera 0 already exists as
		// a back-facing camera when the app starts.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		activity = session.start(HiLearningMainActivity.class);
		// runUntil polls with 10000 as its limit and returns false when the condition never holds,
		// which assertTrue turns into a failure; the grid check tells the workbook dialog apart
		// from any other dialog.
		assertTrue(session.runUntil(() -> latestDialog() != null
				&& latestDialog().findViewById(R.id.workbookSelectionGrid) != null, 10000));
		click(latestDialog(), R.id.okBtn);
		session.run(300);
	}

	private static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ShadowDialog keeps returning the last created dialog after it is dismissed, so the
		// isShowing check maps a closed dialog to null; the file-upload test relies on this to
		// check that no dialog is left open.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void click(Dialog dialog, int id) {
		// performClick returns true only when a click listener ran, so the assertion fails on a
		// button that has no listener; unlike the activity variant, this one does not run the
		// session afterwards.
		assertTrue(dialog.findViewById(id).performClick());
	}

	private void click(int id) throws Exception {
		assertTrue(activity.findViewById(id).performClick());
		session.run(300);
	}

	private String pageNum() {
		// The text holds current and total page as two-digit numbers, for example "01/02" for the
		// first of two pages.
		return ((TextView) activity.findViewById(R.id.pageNumText)).getText().toString();
	}

	private boolean pageNumIs(String text) {
		// Used inside runUntil, because the shown page number changes only after the session has
		// run for a while.
		return text.equals(pageNum());
	}

	/** A finger stroke across the page, as the user draws it. */
	private void stroke(float x1, float y1, float x2, float y2) throws Exception {
		// The gesture gets three points, start, midpoint and end; stroke(20, 50, 200, 50) passes
		// (20,50), (110,50) and (200,50).
		ClassroomSession.gesture(activity, activity.findViewById(R.id.scribbleView), x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, x2, y2);
		session.run(100);
	}

	/** Two fingers spread apart from 40 to 160 pixels. */
	private static void pinch(View view) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// PointerProperties ids default to 0, and the two fingers need distinct ids.
		ids[1].id = 1;
		long t = SystemClock.uptimeMillis();
		// Each row holds the two fingers' x positions at y 200: first 140 and 180 (40 apart), then
		// 80 and 240 (160 apart), a fourfold spread.
		float[][] spans = {{140, 180}, {80, 240}};
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 140, 200, 0));
		for (int i = 0; i < spans.length; i++) {
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			at[0].x = spans[i][0];
			at[1].x = spans[i][1];
			at[0].y = at[1].y = 200;
			// The first event puts the second finger down, with pointer index 1 shifted into the
			// action's index bits; the next one moves both fingers apart.
			int action = (i == 0) ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (i + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	private void clickMenu(int id) throws Exception {
		// The button is looked up only inside menuArea, the panel that the side-menu buttons fill.
		assertTrue(activity.findViewById(R.id.menuArea).findViewById(id).performClick());
		session.run(100);
	}

	private Bitmap pageImage() {
		// Assumes the page view holds a BitmapDrawable; any other drawable makes the cast throw.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.pageImageView)).getDrawable()).getBitmap();
	}

	/** J20, J28, J29: pen colour and width, palette colour, eraser, undo and redo, the zoomed view; strokes saved into the page. */
	@Test
	public void drawWithSideMenusUndoRedoAndSaveIntoPage() throws Exception {
		startWithWorkbook();
		click(R.id.paintStyleMenuBtn);
		clickMenu(R.id.blueBtn);
		// Picking a pen colour is expected to close the side menu, leaving menuArea with no
		// children.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.menuArea)).getChildCount());
		stroke(20, 50, 200, 50);
		click(R.id.paletteMenuBtn);
		// Relies on the palette buttons having consecutive ids, so color1 + 5 is the sixth button,
		// whose colour is checked against SampleColorPalette.colors[5] below.
		clickMenu(R.id.color1 + 5);
		stroke(20, 100, 200, 100);
		stroke(20, 150, 200, 150);
		// Two undos remove the strokes at y 150 and y 100; the redo brings back only the y 100
		// stroke, so y 150 is expected to read white at the end.
		click(R.id.undoBtn);
		click(R.id.undoBtn);
		click(R.id.redoBtn);
		click(R.id.eraserMenuBtn);
		clickMenu(R.id.strokeEraserBtn);
		// This vertical stroke crosses the lines at x 110; the checks below expect white at
		// (110,50) while (50,50) and (50,100) keep their colours.
		stroke(110, 20, 110, 130);

		click(R.id.scaleMenuBtn);
		ImageView zoomed = activity.findViewById(R.id.scaleImageView);
		Bitmap zoomedPage = ((BitmapDrawable) zoomed.getDrawable()).getBitmap();
		assertEquals(Color.BLUE, zoomedPage.getPixel(50, 50));
		float[] before = new float[9], after = new float[9];
		zoomed.getImageMatrix().getValues(before);
		pinch(zoomed);
		zoomed.getImageMatrix().getValues(after);
		// The fingers spread from 40 to 160 pixels apart; the test only requires the horizontal
		// scale to grow by more than 1.5 times.
		assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);
		click(R.id.exitScaleImageBtn);
		assertNull(activity.findViewById(R.id.scaleImageView));

		// Adding a page and then going back makes the first page load again, so the pixel checks
		// read what was saved for it rather than the live drawing.
		click(R.id.addPageBtn);
		click(R.id.prevBtn);
		assertTrue(session.runUntil(() -> pageNumIs("01/02"), 10000));
		Bitmap page = pageImage();
		assertEquals(Color.BLUE, page.getPixel(50, 50));
		assertEquals(SampleColorPalette.colors[5], page.getPixel(50, 100));
		assertEquals(Color.WHITE, page.getPixel(110, 50));
		assertEquals(Color.WHITE, page.getPixel(50, 150));
	}

	private void touch(View view, float x, float y) throws Exception {
		// The same start and end point make this gesture a tap.
		ClassroomSession.gesture(activity, view, x, y, x, y);
		session.run(300);
	}

	/** J21: text tool, text pasted in the edit dialog, box committed, saved and shown again on the page. */
	@Test
	public void textBoxPastedCommittedAndShownAgain() throws Exception {
		startWithWorkbook();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is set before the text tool opens, so the editor's paste button has text to
		// insert.
		clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Photosynthesis"));
		click(R.id.textBtn);
		ViewGroup stack = activity.findViewById(R.id.textImageStackLayout);
		// A tap on the empty layer opens the text editor at that point.
		touch(stack, 40, 60);
		View editor = activity.findViewById(R.id.dragTextEditDialogLayout);
		assertTrue(editor.findViewById(R.id.pasteTextBtn).performClick());
		EditText input = editor.findViewById(R.id.inputTextEdit);
		assertEquals("Photosynthesis", input.getText().toString());
		assertTrue(editor.findViewById(R.id.dragTextEditCommitBtn).performClick());
		session.run(1000);
		// Committing the box adds exactly one child to the text layer.
		assertEquals(1, stack.getChildCount());

		click(R.id.addPageBtn);
		// The new page starts with an empty text layer; returning to page one must restore the
		// saved box.
		assertEquals(0, stack.getChildCount());
		click(R.id.prevBtn);
		assertTrue(session.runUntil(() -> pageNumIs("01/02") && stack.getChildCount() == 1, 10000));
		click(R.id.textBtn);
		// A tap at (45,65), near the spot of the first tap, is expected to reopen the saved box
		// with its text.
		touch(stack, 45, 65);
		editor = activity.findViewById(R.id.dragTextEditDialogLayout);
		assertEquals("Photosynthesis", ((EditText) editor.findViewById(R.id.inputTextEdit)).getText().toString());
	}

	/** A picture file as a gallery holds it. */
	private static File picture(String name, int width, int height, int color) throws Exception {
		File file = new File("/sdcard/DCIM/" + name);
		// mkdirs creates the DCIM folder when it is missing; PNG output is lossless, so the 100
		// quality argument has no effect on it.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Picks the picture in the gallery and uses it as the dialog's button says (new page or current page). */
	private void pickFromGallery(File picture, int useButton) throws Exception {
		click(R.id.galleryBtn);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The test answers the pick intent itself with RESULT_OK and a file Uri, as a gallery app
		// would, after which the app shows its dialog asking where to put the picture.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		session.run(300);
		click(latestDialog(), useButton);
		session.run(500);
	}

	/** J24, J22, J28: a gallery photo as an image layer of the current page, moved; as new photo pages, each its own; a layer undone. */
	@Test
	public void galleryPhotoMovedOnPageAndAsNewPage() throws Exception {
		startWithWorkbook();
		File picture = picture("pic.png", 100, 60, Color.RED);
		pickFromGallery(picture, R.id.current_page_button);
		View drag = activity.findViewById(R.id.dragImagePreview);
		// Centre of the image layer; the drag below moves it 60 pixels left and 80 up.
		float cx = drag.getWidth() / 2f, cy = drag.getHeight() / 2f;
		ClassroomSession.gesture(activity, drag, cx, cy, cx - 60, cy - 80, cx - 60, cy - 80);
		session.run(300);
		click(R.id.addPageBtn);
		click(R.id.prevBtn);
		assertTrue(session.runUntil(() -> pageNumIs("01/02"), 10000));
		Bitmap page = pageImage();
		// The page is reloaded from its saved form, and the new centre of the layer is expected to
		// read red there while the point 20 below the old centre reads white.
		assertEquals(Color.RED, page.getPixel((int) cx - 60, (int) cy - 80));
		assertEquals(Color.WHITE, page.getPixel((int) cx, (int) cy + 20));

		pickFromGallery(picture, R.id.new_page_button);
		// On page 1 of 2 the new photo page comes in as the second of three, and it is the page
		// shown.
		assertEquals("02/03", pageNum());
		page = pageImage();
		assertEquals(Color.RED, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
		pickFromGallery(picture("pic2.png", 100, 60, Color.BLUE), R.id.new_page_button);
		assertEquals("03/04", pageNum());
		click(R.id.prevBtn);
		// Going back to the earlier photo page must still show red, so each new photo page keeps
		// its own picture.
		assertTrue(session.runUntil(() -> pageNumIs("02/04"), 10000));
		page = pageImage();
		assertEquals(Color.RED, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));

		pickFromGallery(picture, R.id.current_page_button);
		// A current-page pick again adds an image layer, which the single undo below is expected
		// to remove.
		assertNotNull(activity.findViewById(R.id.dragImagePreview));
		click(R.id.undoBtn);
		assertNull(activity.findViewById(R.id.dragImagePreview));
	}

	/** J23: the camera screen opens from the camera button; the photo it hands back becomes an image layer or a photo page. */
	@Test
	public void cameraPhotoAsLayerAndAsPage() throws Exception {
		// The test sets size and zoom values on camera 0 before the app starts; the check against
		// getZoom later reads this same Parameters object.
		Camera.Parameters cameraParameters = Camera.open(0).getParameters();
		cameraParameters.set("picture-size-values", "320x240,320x320");
		cameraParameters.set("preview-size-values", "320x240,320x320");
		cameraParameters.set("zoom-supported", "true");
		cameraParameters.set("max-zoom", "10");
		startWithWorkbook();
		click(R.id.cameraBtn);
		ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		// The app starts the camera screen for a result, and 10000 is the request code it is
		// expected to use.
		assertEquals(10000, shot.requestCode);
		ActivityController<CameraActivity> cameraScreen = Robolectric.buildActivity(CameraActivity.class, shot.intent).setup();
		CameraActivity camera = cameraScreen.get();
		session.run(300);
		assertFalse(camera.isFinishing());
		// the shot: the preview surface comes up, the stand-in camera (no continuous focus) hands
		// over an empty picture, which the test fills with a photo before the camera screen shows it
		CameraPreview preview = camera.findViewById(R.id.cameraPreview);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
		// Calls each callback registered on the fake holder so the preview acts as if its surface
		// had come up.
		for (SurfaceHolder.Callback callback : surface.getCallbacks())
			callback.surfaceCreated(surface);
		// a short flick on the size panel keeps the photo size, a full swipe steps to the next size
		View sizePanel = camera.findViewById(R.id.photoSizeLayout);
		TextView photoHeight = camera.findViewById(R.id.photoHeightText);
		// Of the listed sizes 320x240 and 320x320, the screen is expected to start at height 320.
		assertEquals("320", photoHeight.getText().toString());
		// This flick covers 20 pixels (4 to 24) and keeps height 320; the next swipe covers 116
		// pixels (4 to 120) and steps to 240.
		ClassroomSession.gesture(camera, sizePanel, 4, 10, 22, 10, 24, 10);
		assertEquals("320", photoHeight.getText().toString());
		ClassroomSession.gesture(camera, sizePanel, 4, 10, 60, 10, 120, 10);
		assertEquals("240", photoHeight.getText().toString());
		// a fling up on the right panel zooms one step from where the zoom bar was left
		View zoomBar = camera.findViewById(R.id.zoomSeekBar);
		// A tap at the middle of the zoom bar; the level is taken as progress plus 1, so a
		// progress of 5 gives 6.
		ClassroomSession.gesture(camera, zoomBar, 5, zoomBar.getHeight() / 2, 5, zoomBar.getHeight() / 2);
		int barZoom = ((android.widget.SeekBar) zoomBar).getProgress() + 1;
		assertTrue(barZoom > 2);
		// An upward fling of 60 pixels on the right panel is expected to add one step; with a
		// level of 6 from the bar, the camera zoom must read 7.
		ClassroomSession.gesture(camera, camera.findViewById(R.id.floatingRightPanel), 1, 1, 1, -29, 1, -59);
		assertEquals(barZoom + 1, cameraParameters.getZoom());
		assertTrue(camera.findViewById(R.id.shotBtn).performClick());
		// PHOTO_PATH names a folder, and the shot is expected to leave exactly one file in it.
		File[] photos = new File(shot.intent.getStringExtra("PHOTO_PATH")).listFiles();
		assertEquals(1, photos.length);
		// renameTo replaces that file with a 640x480 all-green image, so any pixel of the result
		// is green.
		picture("shot.jpg", 640, 480, Color.GREEN).renameTo(photos[0]);
		ImageView result = camera.findViewById(R.id.resultImageView);
		assertTrue(session.runUntil(() -> result.getDrawable() != null, 10000));
		assertTrue(result.performClick());
		assertTrue(camera.isFinishing());
		// The result code and intent are read before the screen is destroyed, and the main
		// activity is then given them as if the camera screen had returned.
		int resultCode = shadowOf(camera).getResultCode();
		Intent photo = shadowOf(camera).getResultIntent();
		cameraScreen.pause().stop().destroy();

		shadowOf(activity).receiveResult(shot.intent, resultCode, photo);
		session.run(300);
		click(latestDialog(), R.id.current_page_button);
		session.run(1000);
		ImageView layer = activity.findViewById(R.id.dragImagePreview);
		Bitmap layerImage = ((BitmapDrawable) layer.getDrawable()).getBitmap();
		// The picture is all green, so any pixel of the layer, here (1,1), must be green.
		assertEquals(Color.GREEN, layerImage.getPixel(1, 1));

		shadowOf(activity).receiveResult(shot.intent, resultCode, photo);
		session.run(300);
		click(latestDialog(), R.id.new_page_button);
		session.run(500);
		// The photo page comes in after the only page, giving "02/02".
		assertEquals("02/02", pageNum());
		Bitmap page = pageImage();
		assertEquals(Color.GREEN, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
		// The corner stays white while the centre is green, so the photo does not cover the whole
		// page.
		assertEquals(Color.WHITE, page.getPixel(2, 2));
	}

	/** Opens the workbook dialog from the workbook name and picks a workbook (0-based) in its grid. */
	private Dialog pickWorkbook(int index) throws Exception {
		click(R.id.workbookImposeName);
		Dialog dialog = latestDialog();
		GridView grid = dialog.findViewById(R.id.workbookSelectionGrid);
		// getChildAt only finds cells that the grid has laid out, so the index must be of a
		// visible cell; the dialog is returned unconfirmed so that the caller picks OK or Cancel.
		grid.performItemClick(grid.getChildAt(index), index, index);
		return dialog;
	}

	private String workbookName() {
		return ((TextView) activity.findViewById(R.id.workbookImposeName)).getText().toString();
	}

	/** J27: switch workbooks (each opens at its last page), delete one workbook's pages, delete all pages. */
	@Test
	public void switchWorkbooksAndDeleteTheirPages() throws Exception {
		startWithWorkbook();
		String[] names = activity.getResources().getStringArray(R.array.workbookNameArray);
		// The first workbook now has two pages.
		click(R.id.addPageBtn);
		Dialog open = pickWorkbook(0);
		GridView grid = open.findViewById(R.id.workbookSelectionGrid);
		// The cell of the open workbook shows its selection stroke, and Cancel leaves the choice
		// unchanged.
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.cellSelectStroke).getVisibility());
		click(open, R.id.cancelBtn);
		click(pickWorkbook(2), R.id.okBtn);
		session.run(300);
		assertEquals(names[2], workbookName());
		// A workbook never opened before starts on a single page.
		assertEquals("01/01", pageNum());
		click(R.id.addPageBtn);
		click(R.id.addPageBtn);
		click(pickWorkbook(0), R.id.okBtn);
		session.run(300);
		assertEquals(names[0], workbookName());
		// Switching back opens the first workbook at its last page, 2 of 2, rather than at page 1.
		assertEquals("02/02", pageNum());

		Dialog workbooks = pickWorkbook(2);
		// Deletes the pages of the third workbook while the first one stays open, so the shown
		// page number does not change.
		click(workbooks, R.id.deleteWorkbookPageBtn);
		click(latestDialog(), R.id.yesBtn);
		session.run(1000);
		assertEquals("02/02", pageNum());
		click(workbooks, R.id.cancelBtn);
		click(pickWorkbook(2), R.id.okBtn);
		session.run(300);
		assertEquals(names[2], workbookName());
		// After its pages are deleted, the third workbook opens again with a single page.
		assertEquals("01/01", pageNum());

		click(pickWorkbook(0), R.id.okBtn);
		session.run(300);
		assertEquals("02/02", pageNum());
		click(R.id.workbookImposeName);
		// A long click on the dialog title asks to delete the pages of every workbook; after yes,
		// the open workbook is left with one page.
		assertTrue(latestDialog().findViewById(R.id.titleText).performLongClick());
		click(latestDialog(), R.id.yesBtn);
		session.run(1000);
		assertEquals("01/01", pageNum());
	}

	private boolean studentSent(String text) {
		// True when any event recorded by the server contains the text, anywhere in the event
		// string.
		return session.server.getStudentEvents().stream().anyMatch(event -> event.contains(text));
	}

	/** J30: upload the current page to a work zone, two pages to the group, and a cancelled upload. */
	@Test
	public void uploadPagesToWorkZoneAndGroup() throws Exception {
		startWithWorkbook();
		// online, with the group (Red, 1) that the poll names
		assertTrue(session.runUntil(() -> activity.findViewById(R.id.uploadBtn).isEnabled() && !activity.isOffline()
				&& ((TextView) activity.findViewById(R.id.groupNameText)).getText().toString().equals("- Red"), 10000));
		// A second page is added so that there are two pages to upload.
		click(R.id.addPageBtn);
		click(R.id.uploadBtn);
		Dialog upload = latestDialog();
		ListView workZones = upload.findViewById(R.id.workZoneList);
		workZones.performItemClick(workZones.getChildAt(1), 1, 1);
		click(upload, R.id.uploadBtn);
		assertTrue(session.runUntil(() -> activity.getText(R.string.upload_file_success).equals(ShadowToast.getTextOfLatestToast()), 30000));
		// Choosing the second row of the work-zone list is expected to notify AREA=2, with one
		// page, and to leave two entries in the FTP home.
		assertTrue(studentSent("sendUploadNotification {AREA=2, COUNT=1"));
		assertEquals(2, session.server.getFtpHome().list().length);

		click(R.id.uploadBtn);
		upload = latestDialog();
		ListView group = upload.findViewById(R.id.groupZoneList);
		group.performItemClick(group.getChildAt(0), 0, 0);
		group.performItemClick(group.getChildAt(0), 0, 0);
		((SlidingDrawer) upload.findViewById(R.id.pageGridDrawer)).open();
		session.run(300);
		GridView pages = upload.findViewById(R.id.pageSelectionGrid);
		// With the page drawer open, the first page is picked in addition, and the group notice
		// must then report two pages.
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		click(upload, R.id.uploadBtn);
		assertTrue(session.runUntil(() -> studentSent("sendGroupUploadNotification {GROUP=1, COUNT=2"), 30000));
		// The group upload is expected to add three entries, raising the count from 2 to 5.
		assertEquals(5, session.server.getFtpHome().list().length);

		click(R.id.uploadBtn);
		click(latestDialog(), R.id.cancelBtn);
		session.run(500);
		// Cancelling the dialog must upload nothing, leaving the count at 5.
		assertEquals(5, session.server.getFtpHome().list().length);
	}

	/** Opens the file browser from the upload dialog's file zone and taps the named file in /sdcard. */
	private void chooseFileToUpload(String name) throws Exception {
		click(R.id.uploadBtn);
		ListView fileZone = latestDialog().findViewById(R.id.fileZoneList);
		fileZone.performItemClick(fileZone.getChildAt(0), 0, 0);
		session.run(300);
		ListView files = latestDialog().findViewById(R.id.fileBrowserDialogFileItemList);
		// Items are matched on their toString text; performItemClick gets a null view because the
		// test selects the item only by its position.
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (files.getAdapter().getItem(i).toString().equals(name))
				files.performItemClick(null, i, i);
		session.run(300);
	}

	/** J31: a file chosen in the file browser is uploaded; one over the size limit is refused. */
	@Test
	public void uploadChosenFileWithinSizeLimit() throws Exception {
		// The limit is set before the app starts; with a value of 1, the test expects a 1024-byte
		// file to be accepted and a 1025-byte one refused.
		HiLearningPreferenceActivity.setUploadFilesizeLimit(RuntimeEnvironment.getApplication(), 1);
		startWithWorkbook();
		assertTrue(session.runUntil(() -> !activity.isOffline(), 10000));
		Files.write(new File("/sdcard/notes.txt").toPath(), new byte[1024]);
		Files.write(new File("/sdcard/big.txt").toPath(), new byte[1025]);

		chooseFileToUpload("big.txt");
		assertEquals(activity.getText(R.string.upload_file_excess_limit), ShadowToast.getTextOfLatestToast());
		// A refused file shows the size-limit toast and leaves no dialog open.
		assertNull(latestDialog());

		chooseFileToUpload("notes.txt");
		Dialog confirm = latestDialog();
		assertEquals("/sdcard/notes.txt", ((TextView) confirm.findViewById(R.id.selectedFileNameText)).getText().toString());
		click(confirm, R.id.uploadBtn);
		assertTrue(session.runUntil(() -> activity.getText(R.string.upload_file_success).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertTrue(studentSent("sendFileUploadNotification") && studentSent("NAME=notes.txt"));
		File[] uploaded = session.server.getFtpHome().listFiles();
		assertEquals(1, uploaded.length);
		// The stored name is expected to end with "_9999_File.txt", and its size must match the
		// 1024 bytes written.
		assertTrue(uploaded[0].getName().endsWith("_9999_File.txt"));
		assertEquals(1024, uploaded[0].length());
	}

	/** J25, J26: add pages, go back and forth, pick one in the page list, clean it and delete it. */
	@Test
	public void addNavigateCleanAndDeletePages() throws Exception {
		startWithWorkbook();
		assertEquals("01/01", pageNum());
		click(R.id.addPageBtn);
		click(R.id.addPageBtn);
		assertEquals("03/03", pageNum());
		click(R.id.prevBtn);
		assertTrue(session.runUntil(() -> pageNumIs("02/03"), 10000));
		click(R.id.nextBtn);
		assertTrue(session.runUntil(() -> pageNumIs("03/03"), 10000));
		click(R.id.nextBtn);
		// On the last page, next only shows a toast; the page number stays 03/03.
		assertEquals(activity.getText(R.string.already_last_page), ShadowToast.getTextOfLatestToast());

		click(R.id.pageNumText);
		Dialog pageList = latestDialog();
		GridView grid = pageList.findViewById(R.id.pageListGrid);
		assertEquals(3, grid.getAdapter().getCount());
		// Picking the first cell of the page list, which holds one cell per page, opens page 1.
		grid.performItemClick(null, 0, 0);
		assertTrue(session.runUntil(() -> pageNumIs("01/03"), 10000));
		stroke(20, 50, 200, 50);
		click(R.id.nextBtn);
		assertTrue(session.runUntil(() -> pageNumIs("02/03"), 10000));
		click(R.id.prevBtn);
		assertTrue(session.runUntil(() -> pageNumIs("01/03"), 10000));
		// Leaving the page and coming back shows that the stroke was saved.
		assertNotEquals(Color.WHITE, pageImage().getPixel(50, 50));
		click(R.id.cleanCurrentPageBtn);
		click(latestDialog(), R.id.yesBtn);
		click(R.id.nextBtn);
		assertTrue(session.runUntil(() -> pageNumIs("02/03"), 10000));
		click(R.id.prevBtn);
		assertTrue(session.runUntil(() -> pageNumIs("01/03"), 10000));
		// After the clean is confirmed and the page is reloaded, the point where the stroke was
		// reads white again.
		assertEquals(Color.WHITE, pageImage().getPixel(50, 50));

		click(R.id.pageNumText);
		click(latestDialog(), R.id.deletePageBtn);
		click(latestDialog(), R.id.yesBtn);
		session.run(300);
		// Deleting the open page leaves two pages, and page 1 is then the one shown.
		assertEquals("01/02", pageNum());
		File[] pages = new File("/sdcard/HiLearning").listFiles();
	}
}
