/*
 * Runs the app's HTTP, FTP and UDP client classes against a ClassroomServer bound to loopback, and
 * checks what they return and what they post to a handler. Each test first calls startServer with
 * a mode, which rewrites the loaded settings and reads back the real ports, and only then points
 * clients at those ports. The handler never dispatches anything: it keeps copies of every posted
 * message, and await picks them out by their what code. tearDown stops the poll thread and the
 * server however far a test got.
 */
package com.velnedor.hiteachclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnedor.commonsecurity.hash.HashUtils;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.metadata.EBookServerMessage;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteachclient.core.CheckServerStatusThread;
import com.velnedor.hiteachclient.core.GetPinCodeThread;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.network.metadata.HostServiceInfoCollector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import stubs.ClassroomServer;

/**
 * The network classes against the classroom-server stand-in (stubs/), on 127.0.0.1 only.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomServerConnectionTest {

	/**
	 * Gives each test a fresh folder for the server's FTP home and for download targets, removed
	 * after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClassroomServer server;
	/**
	 * Kept as strings because the HTTP and FTP clients take the port as text.
	 */
	private String httpPort;
	private String ftpPort;
	private int udpPort;
	private CheckServerStatusThread checkThread;
	/**
	 * The check thread delivers pushed-page messages into this queue rather than to the handler,
	 * so the first test reads the push from here.
	 */
	private final BlockingQueue<EBookServerMessage> pagePushQueue = new ArrayBlockingQueue<EBookServerMessage>(10);

	/* Records what the network classes post to the activity's handler. */
	private final Queue<Message> messages = new ConcurrentLinkedQueue<Message>();
	/**
	 * Handler's sendMessage, sendEmptyMessage and delayed variants all end in sendMessageAtTime,
	 * so this override catches every post before it can reach the main looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			// Message.obtain(msg) copies what, arg1, arg2 and obj, so the record keeps its values
			// even if the sender reuses or recycles its own message.
			messages.add(Message.obtain(msg));
			// Reporting success keeps the posting code on its normal path.
			return true;
		}
	};

	private void startServer(String mode) throws Exception {
		Properties settings = ClassroomServer.loadSettings(new File("stubs/classroom.properties"));
		// Binding port 0 lets the system choose a free UDP port. The socket is closed at once so
		// that the server's sender can target that port and UDPAccess can bind it later.
		DatagramSocket freePort = new DatagramSocket(0);
		udpPort = freePort.getLocalPort();
		freePort.close();
		settings.setProperty("mode", mode);
		// Port 0 makes the server bind free HTTP and FTP ports. The real ports are read back after
		// start().
		settings.setProperty("httpPort", "0");
		settings.setProperty("ftpPort", "0");
		// An empty dscPort makes start() skip the directory server.
		settings.setProperty("dscPort", "");
		settings.setProperty("udpPort", Integer.toString(udpPort));
		// With a 100 ms period, the discovery test gets its two datagrams quickly.
		settings.setProperty("udpPeriod", "100");
		// Puts pushed and uploaded files in the temporary folder, which getFtpHome() then returns.
		settings.setProperty("ftpHome", folder.newFolder("ftp").getPath());
		server = new ClassroomServer(settings);
		server.start();
		httpPort = Integer.toString(server.getHttpPort());
		ftpPort = Integer.toString(server.getFtpPort());
	}

	@After
	public void tearDown() {
		// Either may still be null when a test fails before starting it.
		if (checkThread != null)
			checkThread.shutdown();
		if (server != null)
			server.stop();
	}

	/** The first message "what" posted since the last await of it; others stay to be awaited. */
	private Message await(int what) throws InterruptedException {
		// Gives up after 15 seconds, checking every 20 ms. fail throws, so the null return is
		// never reached.
		long end = System.currentTimeMillis() + 15000;
		do {
			for (Message msg : messages) {
				// Removing the match makes each message count once, so two awaits of the same code
				// need two posts. The concurrent queue lets handler posts from other threads
				// arrive while this loop iterates.
				if (msg.what == what && messages.remove(msg))
					return msg;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		fail("no message " + what);
		return null;
	}

	/** Starts the poll as the activity does, for device OID 1 (Ben Lin, SID 2). */
	private void startCheckThread() {
		// Results go to the recording handler and pushed pages to pagePushQueue. The server is
		// reached at loopback on the HTTP port found by startServer.
		checkThread = new CheckServerStatusThread(null, handler, pagePushQueue, 200, 2);
		checkThread.setHiTeachClientInfo(new HiTeachClientInfo());
		checkThread.setHiTeachServerInfo(new HiTeachServerInfo());
		checkThread.setDownloadFileKeySet(new HashSet<String>());
		checkThread.setRequestScreenShotMsgQueue(new ArrayBlockingQueue<EBookServerMessage>(10));
		checkThread.initializeThreadAndServerStatus("127.0.0.1", httpPort, 1, 1000, false);
		checkThread.setEnableProcessCommand(true);
		checkThread.start();
	}

	private EBookHTTPClient httpClient() {
		EBookHTTPClient client = new EBookHTTPClient();
		client.setServerIP("127.0.0.1", httpPort);
		client.setConnectionTimeout(1000);
		client.setReadTimeout(3000);
		// This is the same OID the poll thread uses, so the token the server stores under this OID
		// at login is the one it checks on polls.
		client.setDeviceOID(1);
		return client;
	}

	@Test
	public void pollTurnsTeacherCommandsIntoMessagesAndPushedPagesDownloadByFtp() throws Exception {
		startServer("Fixed");
		startCheckThread();
		assertEquals(51801, await(53504).arg1);
		Message init = await(52501);
		assertEquals(62001, init.arg1);
		assertEquals(51401, init.arg2);
		Message online = await(2000);
		assertEquals(2, online.arg2);
		assertEquals("Ben Lin", online.obj);

		// Each command appends a record that later polls return. Because await searches all queued
		// messages, the awaits below need not follow the order of these commands.
		server.command("beam open");
		server.command("screen black");
		server.command("text hello");
		// push 2 serves key_0.png and key_1.png, where the key is the current time plus _9999, and
		// records key.png with count 2. That is why the file count is 2 and the sender is 9999
		// below.
		server.command("push 2");
		await(1001);
		await(1007);
		// The server sends the text Base64-encoded, and the posted message must still carry it
		// encoded.
		assertEquals(Base64.getEncoder().encodeToString("hello".getBytes("UTF-8")), await(1104).obj);
		EBookServerMessage push = pagePushQueue.poll(15, TimeUnit.SECONDS);
		assertEquals(1101, push.getMessageType());
		assertEquals(2, push.getFileCount());
		assertEquals(9999, push.getSenderID());

		// The download thread fetches <key>_<n>.png of the push
		String page = push.getFileKey().substring(0, push.getFileKey().indexOf('.')) + "_1.png";
		File downloadFolder = folder.newFolder("download");
		EBookFTPClient ftpClient = new EBookFTPClient("127.0.0.1", ftpPort, "hiteach", "ebook");
		ftpClient.setDownloadPath(downloadFolder.getPath() + "/");
		assertTrue(ftpClient.accessFile(EBookFTPClient.DOWNLOAD_FILE, page, true));
		assertEquals(53006, ftpClient.getMessageID());
		// The downloaded bytes must equal the page the server wrote into its FTP home.
		assertArrayEquals(Files.readAllBytes(new File(server.getFtpHome(), page).toPath()),
				Files.readAllBytes(new File(downloadFolder, page).toPath()));

		// Server down: after two failed polls the activity hears 2001 with the connection result
		server.stop();
		assertEquals(51002, await(2001).arg2);
	}

	@Test
	public void uploadArrivesAndIsAnnouncedAndWrongFtpPasswordIsRefused() throws Exception {
		startServer("Fixed");
		// The file is named like a pushed page. The server stores the upload in its FTP home under
		// this bare name, not under the local path.
		File page = folder.newFile("20260101000000000_1_9999_PageCollection_0.png");
		Files.write(page.toPath(), new byte[] { 1, 2, 3 });

		EBookFTPClient ftpClient = new EBookFTPClient("127.0.0.1", ftpPort, "hiteach", "ebook");
		assertTrue(ftpClient.accessFile(EBookFTPClient.UPLOAD_FILE, page.getPath(), false));
		assertEquals(53004, ftpClient.getMessageID());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(server.getFtpHome(), page.getName()).toPath()));

		EBookHTTPClient httpClient = httpClient();
		// The server logs any call starting with send as a student event. In Fixed mode it asks
		// for no token when none is sent.
		httpClient.sendUploadNotification("20260101000000000_1_9999_PageCollection.apack", 1, 2);
		assertEquals(52000, httpClient.getMessageID());
		assertTrue(server.getStudentEvents().toString().contains("sendUploadNotification"));

		// Same user, wrong password: the server's user manager compares clear-text passwords and
		// refuses the login.
		EBookFTPClient refused = new EBookFTPClient("127.0.0.1", ftpPort, "hiteach", "wrong");
		assertFalse(refused.accessFile(EBookFTPClient.UPLOAD_FILE, page.getPath(), false));
		assertEquals(53001, refused.getMessageID());
	}

	@Test
	public void discoveryDatagramIsCollectedIntoTheServiceList() throws Exception {
		startServer("Fixed");
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		UDPAccess listener = new UDPAccess(udpPort, 10, 2000, wifiManager, handler, false);
		// A second listener on the same port must report a different message ID from the first.
		UDPAccess second = new UDPAccess(udpPort, 10, 2000, wifiManager, handler, false);
		try {
			listener.listenUDPData();
			assertEquals(58100, listener.getMessageID());
			second.listenUDPData();
			assertEquals(58102, second.getMessageID());

			// Adding the same datagram text twice must leave a single entry, held in the list
			// object obtained before the adds.
			HostServiceInfoCollector collector = new HostServiceInfoCollector(false);
			List<HostServiceInfo> list = collector.getServiceInfoList();
			collector.addServiceInfo((String) await(82201).obj);
			collector.addServiceInfo((String) await(82201).obj);
			assertSame(list, collector.getServiceInfoList());
			assertEquals(1, list.size());
			assertEquals("Class-A1", list.get(0).getClassName());
			assertEquals("127.0.0.1", list.get(0).getHostIP());
			assertEquals(httpPort, list.get(0).getListenPort());
		} finally {
			// Both listeners are stopped even after a failed assertion, which frees the port.
			listener.stopListenUDP();
			second.stopListenUDP();
		}
	}

	@Test
	public void classModeLoginTokenAndPinCode() throws Exception {
		startServer("Class");
		EBookHTTPClient client = httpClient();
		// The server compares the SHA-1 hex of the roster password with PWD, ignoring case. On a
		// mismatch it answers ERROR,3300, which the client reports as its message ID while
		// returning a null token.
		assertNull(client.login(HashUtils.computeSHA1Hash("wrong")));
		assertEquals(3300, client.getMessageID());
		String token = client.login(HashUtils.computeSHA1Hash("ben2"));
		assertEquals(51501, client.getMessageID());
		// The server answers USERID=S plus the first field of the roster row, so the row for OID 1
		// starts with 2.
		assertEquals("S2", client.getDeviceOwnerUserID());

		// After the login the poll runs with the token; one that the server does not hold is refused
		startCheckThread();
		// In Class mode arg1 must differ from the 62001 that the Fixed-mode test expects.
		assertEquals(62003, await(52501).arg1);
		// In Class mode the server refuses checkServerStatus without the token stored for OID 1,
		// so the student name arrives only after the token is set.
		checkThread.setRequireAuth(true, token);
		checkThread.authPassed();
		assertEquals("Ben Lin", await(2000).obj);
		// The server answers ERROR,4000 to a token that differs from the stored one, and this
		// reaches the handler as arg2 of 2001.
		checkThread.setRequireAuth(true, "expired" + token);
		assertEquals(4000, await(2001).arg2);

		// The PIN frame compares the typed PIN with the server's: 65331 with the PIN, 65332 when none came
		new GetPinCodeThread("127.0.0.1", httpPort, 1000, handler, 999104, false, false).run();
		Message pin = await(53503);
		assertEquals(65331, pin.arg1);
		assertEquals("2468", pin.obj);
		server.stop();
		// With the server stopped the request fails, so no PIN arrives.
		new GetPinCodeThread("127.0.0.1", httpPort, 1000, handler, 999104, false, false).run();
		assertEquals(65332, await(53503).arg1);
	}
}
