/*
 * Stand-in for the Android device (the host, not part of the app and not a test): starts one of
 * the app's programs as Android would, with Robolectric building and setting up its activity,
 * next to the classroom-server stand-in on loopback, with the app's settings pointing at it. It
 * keeps the main looper going for a while so that the app's own threads talk to the server, then
 * saves a screen capture as a PNG under target/. Run by the README's start commands:
 *   -Dlaunch.activity=<activity class>  -Dlaunch.seconds=<seconds>
 */
package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velnedor.hiLearningProduct.HiLearningPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

import ixroZa.MainPreferenceActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		ClassroomServer server = new ClassroomServer(ClassroomServer.loadSettings(new File("stubs/classroom.properties")));
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			String port = Integer.toString(server.getHttpPort());
			String ftpPort = Integer.toString(server.getFtpPort());
			String ftpUser = server.text("ftpUser"), ftpPassword = server.text("ftpPassword");
			HiLearningPreferenceActivity.setServerIP(app, "127.0.0.1");
			HiLearningPreferenceActivity.setServerPort(app, port);
			HiLearningPreferenceActivity.setFTPPort(app, ftpPort);
			HiLearningPreferenceActivity.setFTPID(app, ftpUser);
			HiLearningPreferenceActivity.setFTPPWD(app, ftpPassword);
			HiLearningPreferenceActivity.setUDPPort(app, Integer.parseInt(server.text("udpPort")));
			MainPreferenceActivity.setServerIP(app, "127.0.0.1");
			MainPreferenceActivity.setServerPort(app, port);
			MainPreferenceActivity.setFTPPort(app, ftpPort);
			MainPreferenceActivity.setFTPID(app, ftpUser);
			MainPreferenceActivity.setFTPPWD(app, ftpPassword);

			String name = System.getProperty("launch.activity", "com.velnedor.hiLearningProduct.HiLearningMainActivity");
			Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
			System.out.println("Started " + activity.getClass().getName());

			int seconds = Integer.parseInt(System.getProperty("launch.seconds", "15"));
			for (int tick = 0; tick < seconds * 10; tick++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}

			View decor = activity.getWindow().getDecorView();
			Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screen);
			decor.draw(canvas);
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (!dialog.isShowing())
					continue;
				View dialogView = dialog.getWindow().getDecorView();
				canvas.save();
				canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
				dialogView.draw(canvas);
				canvas.restore();
			}
			File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen capture: " + png.getPath());
		} finally {
			server.stop();
		}
	}
}
