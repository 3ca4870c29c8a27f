/*
 * Stand-in for the teacher's classroom server (a plain replacement, not the real server): it
 * commands the students' tablets running this app, for trying the app and for the tests, on this
 * machine's loopback only. It answers the app's HTTP calls and the directory-server request (JDK
 * HttpServer), serves pushed pages and takes uploads by FTP (Apache MINA FtpServer), sends the
 * discovery datagram to 127.0.0.1, prints what the students send, and takes the teacher's
 * commands as lines on standard input ("help" lists them). Wire shape: shared PROTOCOL.md.
 * Ports, roster, PIN and passwords come from stubs/classroom.properties.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

/**
 * Settings load once. The constructor reads student.0, student.1 and so on, and group.N, up to the
 * first missing index, splitting each on commas and keeping empty fields. start() must run before
 * getHttpPort(), because that method reads the live HTTP server. Teacher commands turn into
 * records of the form "type,timestamp,0,0,payload". The timestamps always rise, even within one
 * millisecond, and only the last recordHistory records are kept. Each checkServerStatus answer
 * sends MODE, CLASSNAME, an optional GROUPNAME and NAME_COUNT, then every kept record. Login
 * checks the SHA-1 hex of the student row's fifth field against PWD and stores a fresh token for
 * that OID. A request must carry a matching token whenever it sends any TOKEN; in Class mode,
 * checkServerStatus and send calls also need one. Otherwise it gets ERROR,4000. Pushed pages are
 * written into the FTP home as key_i.png, under the names the matching FILE record gives.
 */
public class ClassroomServer {

	private static final String HOST_IP = "127.0.0.1";

	private final Properties settings;
	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private HttpServer httpServer;
	private HttpServer dscServer;
	private FtpServer ftpServer;
	private int ftpPort;
	private File ftpHome;
	private ScheduledExecutorService udpSender;

	private volatile String mode;
	private final List<String[]> students = new ArrayList<String[]>();
	private final List<String[]> groups = new ArrayList<String[]>();
	private final Map<Integer, String> tokens = Collections.synchronizedMap(new HashMap<Integer, String>());
	private final LinkedList<String> records = new LinkedList<String>();
	private final AtomicLong lastTimestamp = new AtomicLong();
	private final List<String> studentEvents = Collections.synchronizedList(new ArrayList<String>());

	public ClassroomServer(Properties settings) {
		this.settings = settings;
		mode = settings.getProperty("mode", "Fixed");
		for (int i = 0; settings.getProperty("student." + i) != null; i++)
			students.add(settings.getProperty("student." + i).split(",", -1));
		for (int i = 0; settings.getProperty("group." + i) != null; i++)
			groups.add(settings.getProperty("group." + i).split(",", -1));
	}

	public static Properties loadSettings(File file) throws IOException {
		Properties settings = new Properties();
		FileInputStream in = new FileInputStream(file);
		try {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		return settings;
	}

	/** Starts HTTP, directory server, FTP and the datagram sender. */
	public void start() throws IOException, FtpException {
		httpServer = HttpServer.create(new InetSocketAddress(loopback, intSetting("httpPort")), 0);
		httpServer.createContext("/", this::handleCall);
		httpServer.start();

		if (settings.getProperty("dscPort", "").length() > 0) {
			dscServer = HttpServer.create(new InetSocketAddress(loopback, intSetting("dscPort")), 0);
			dscServer.createContext("/server_state.php", this::handleDirectory);
			dscServer.start();
		}

		String home = settings.getProperty("ftpHome", "");
		ftpHome = home.length() > 0 ? new File(home) : Files.createTempDirectory("classroom-ftp").toFile();
		ftpHome.mkdirs();
		startFtp();

		int udpPort = intSetting("udpPort");
		if (udpPort > 0) {
			final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(loopback, 0));
			final byte[] datagram = (text("className") + "/" + text("computerName") + "/" + text("userName")
					+ "/" + HOST_IP + "/" + getHttpPort()).getBytes(StandardCharsets.UTF_8);
			udpSender = Executors.newSingleThreadScheduledExecutor();
			udpSender.scheduleAtFixedRate(() -> {
				try {
					socket.send(new DatagramPacket(datagram, datagram.length, loopback, udpPort));
				} catch (IOException e) {
					System.out.println("UDP send failed: " + e.getMessage());
				}
			}, 0, intSetting("udpPeriod"), TimeUnit.MILLISECONDS);
		}
	}

	private void startFtp() throws FtpException {
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress(HOST_IP);
		listenerFactory.setPort(intSetting("ftpPort"));
		DataConnectionConfigurationFactory dataFactory = new DataConnectionConfigurationFactory();
		dataFactory.setPassiveAddress(HOST_IP);
		dataFactory.setPassiveExternalAddress(HOST_IP);
		listenerFactory.setDataConnectionConfiguration(dataFactory.createDataConnectionConfiguration());

		PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
		userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		BaseUser user = new BaseUser();
		user.setName(text("ftpUser"));
		user.setPassword(text("ftpPassword"));
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		user.setAuthorities(Arrays.asList(new WritePermission()));

		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.addListener("default", listenerFactory.createListener());
		serverFactory.setUserManager(userManagerFactory.createUserManager());
		serverFactory.getUserManager().save(user);
		serverFactory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("report", new DefaultFtplet() {
			@Override
			public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) {
				report("uploaded file " + request.getArgument());
				return FtpletResult.DEFAULT;
			}
		})));
		ftpServer = serverFactory.createServer();
		ftpServer.start();
		ftpPort = serverFactory.getListener("default").getPort();
	}

	public void stop() {
		if (udpSender != null)
			udpSender.shutdownNow();
		if (ftpServer != null)
			ftpServer.stop();
		if (dscServer != null)
			dscServer.stop(0);
		if (httpServer != null)
			httpServer.stop(0);
		udpSender = null;
		ftpServer = null;
		dscServer = null;
		httpServer = null;
	}

	public int getHttpPort() {
		return httpServer.getAddress().getPort();
	}

	public int getFtpPort() {
		return ftpPort;
	}

	public File getFtpHome() {
		return ftpHome;
	}

	/** What the students sent, in order, as printed. */
	public List<String> getStudentEvents() {
		return studentEvents;
	}

	/*
	 * Teacher's commands
	 */

	public void command(String line) throws IOException {
		String[] words = line.trim().split("\\s+", 2);
		String arg = words.length > 1 ? words[1].trim() : "";
		switch (words[0]) {
		case "push":
			String key = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_9999";
			int count = pagesToServe(key, arg);
			addRecord("FILE", key + ".png,PAGE_PUSH," + count);
			break;
		case "grouppush":
			String groupKey = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_0";
			addRecord("FILE", groupKey + ".png,GROUP_PAGE_PUSH," + pagesToServe(groupKey, arg));
			break;
		case "part":
			String partName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_part.png";
			servePage(new File(ftpHome, partName), arg.length() > 0 ? new File(arg) : null, 0);
			addRecord("FILE", partName + ",PART_PUSH,0");
			break;
		case "irs":
			addRecord("CMD", "IRS_" + arg.toUpperCase());
			break;
		case "text":
			addRecord("TEXT", Base64.getEncoder().encodeToString(arg.getBytes(StandardCharsets.UTF_8)));
			break;
		case "beam":
			addRecord("CMD", "BEAM_PAGE_" + arg.toUpperCase());
			break;
		case "screen":
			addRecord("CMD", "SCREEN_" + arg.toUpperCase());
			break;
		case "internet":
			addRecord("CMD", "INTERNET_" + arg.toUpperCase());
			break;
		case "screenshot":
			addRecord("CMD", "CLIENT_SCREEN_" + arg.toUpperCase());
			break;
		case "mode":
			mode = arg;
			break;
		default:
			System.out.println("Commands: push [count | png files...], grouppush [count | png files...] (from device 0), part [png file], irs single|multi|text|exit,"
					+ " text <message>, beam open|exit, screen black|freeze|free, internet lock|free,"
					+ " screenshot full|small, mode Fixed|TBL_Fixed|Class, quit");
			return;
		}
		System.out.println("ok");
	}

	/** Puts key_0.png... into the FTP folder: the given PNG files, or count plain pages. */
	private int pagesToServe(String key, String arg) throws IOException {
		String[] files = arg.length() > 0 && !arg.matches("\\d+") ? arg.split("\\s+") : new String[0];
		int count = files.length > 0 ? files.length : (arg.length() > 0 ? Integer.parseInt(arg) : 1);
		for (int i = 0; i < count; i++)
			servePage(new File(ftpHome, key + "_" + i + ".png"), files.length > 0 ? new File(files[i]) : null, i);
		return count;
	}

	private void servePage(File target, File source, int number) throws IOException {
		if (source != null) {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		BufferedImage page = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = page.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 400, 300);
		graphics.setColor(Color.getHSBColor(number * 0.15f, 0.8f, 0.9f));
		graphics.fillRect(50, 50, 300, 200);
		graphics.dispose();
		ImageIO.write(page, "png", target);
	}

	private void addRecord(String type, String payload) {
		long now = System.currentTimeMillis();
		long ts = lastTimestamp.updateAndGet(last -> Math.max(last + 1, now));
		synchronized (records) {
			records.add(type + "," + ts + ",0,0," + payload);
			while (records.size() > intSetting("recordHistory"))
				records.removeFirst();
		}
	}

	/*
	 * HTTP
	 */

	private void handleCall(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int split = pair.indexOf('=');
				if (split > 0)
					params.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
			}
		}
		reply(exchange, answer(call, params));
	}

	private String answer(String call, Map<String, String> params) {
		int oid = -1;
		try {
			oid = Integer.parseInt(params.get("OID"));
		} catch (NumberFormatException e) {
			return error(700);
		}
		String token = params.get("TOKEN");
		boolean needsToken = call.equals("checkServerStatus") || call.startsWith("send");
		if ((token != null || (needsToken && mode.equals("Class"))) && (token == null || !token.equals(tokens.get(oid))))
			return error(4000);

		String[] student = oid >= 0 && oid < students.size() ? students.get(oid) : null;
		String[] group = oid >= 0 && oid < groups.size() ? groups.get(oid) : null;
		switch (call) {
		case "getServerInitialInfo":
			return ok("MODE," + mode + ",CLASSNAME," + text("className") + ",HITEACH," + text("hiteachVersion")
					+ ",EBOOKSERVER," + text("ebookServerVersion") + ",RESOLUTION," + text("resolution")
					+ ",COMPUTERNAME," + text("computerName") + ",USERNAME," + text("userName"));
		case "setClientInfo":
			report("device " + oid + " " + params);
			return Arrays.asList(text("softwareTypes").split(",")).contains(params.get("SOFTTYPE")) ? ok() : error(700);
		case "getDynamicPinCode":
			return ok(text("pinCode"));
		case "login":
			if (student == null)
				return error(51402);
			if (!sha1(student[4]).equalsIgnoreCase(params.get("PWD")))
				return error(3300);
			String newToken = UUID.randomUUID().toString().replace("-", "");
			tokens.put(oid, newToken);
			report("device " + oid + " logged in as " + student[2]);
			return ok("TOKEN=" + newToken + ",USERID=S" + student[0]);
		case "getFixedModeStudentInfo":
		case "getStudentInfo":
			return student == null ? error(51402) : ok(student[0] + "," + student[2]);
		case "getGroupInfo":
			return group == null ? error(51402) : ok(group[0] + "," + group[1]);
		case "getFixedModeStudentList":
		case "getStudentList":
			List<String> studentRows = new ArrayList<String>();
			for (String[] row : students)
				studentRows.add(row[0] + "," + row[1] + "," + row[2]);
			return ok(studentRows.toArray(new String[0]));
		case "getTBLFixedModeGroupList":
			List<String> groupRows = new ArrayList<String>();
			for (String[] row : groups)
				groupRows.add(row[0] + "," + row[1]);
			return ok(groupRows.toArray(new String[0]));
		case "checkServerStatus":
			List<String> poll = new ArrayList<String>();
			poll.add("MODE,0," + oid + ",0," + mode);
			poll.add("CLASSNAME,0," + oid + ",0," + text("className"));
			String[] ownGroup = findGroup(mode.equals("TBL_Fixed") ? group : student);
			if (ownGroup != null)
				poll.add("GROUPNAME,0," + oid + "," + ownGroup[0] + "," + ownGroup[1]);
			poll.add("NAME_COUNT,0," + oid + ",0," + students.size());
			synchronized (records) {
				poll.addAll(records);
			}
			return ok(poll.toArray(new String[0]));
		default:
			if (call.startsWith("send")) {
				report("device " + oid + " " + call + " " + params);
				return ok();
			}
			return "<br>FAIL";
		}
	}

	/** The group of a TBL_Fixed group row, or of a student row (its 4th field). */
	private String[] findGroup(String[] row) {
		if (row == null)
			return null;
		String groupID = row.length == 2 ? row[0] : (row.length > 3 ? row[3] : "");
		for (String[] group : groups) {
			if (group[0].equals(groupID))
				return group;
		}
		return null;
	}

	private void handleDirectory(HttpExchange exchange) throws IOException {
		Base64.Encoder base64 = Base64.getEncoder();
		reply(exchange, "x," + text("classNo") + ",online,"
				+ base64.encodeToString(text("className").getBytes(StandardCharsets.UTF_8)) + ","
				+ base64.encodeToString(text("pinCode").getBytes(StandardCharsets.UTF_8)) + ","
				+ HOST_IP + "," + getHttpPort() + "<br>");
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String ok(String... data) {
		StringBuilder reply = new StringBuilder("<br>SUCCESS");
		for (String record : data)
			reply.append("<br>").append(record);
		return reply.toString();
	}

	private static String error(int code) {
		return "<br>ERROR," + code;
	}

	private void report(String event) {
		studentEvents.add(event);
		System.out.println("[student] " + event);
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String text(String name) {
		return settings.getProperty(name, "");
	}

	private int intSetting(String name) {
		return Integer.parseInt(text(name).trim());
	}

	/**
	 * Usage: ClassroomServer [settings file], default stubs/classroom.properties. Reads the
	 * teacher's commands from standard input until "quit" or its end.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File settingsFile = new File(args.length > 0 ? args[0] : "stubs/classroom.properties");
		ClassroomServer server = new ClassroomServer(loadSettings(settingsFile));
		server.start();
		System.out.println("Classroom server stand-in: HTTP 127.0.0.1:" + server.getHttpPort() + ", FTP port "
				+ server.getFtpPort() + " (" + server.getFtpHome() + "), PIN " + server.text("pinCode"));
		System.out.println("QR code text: " + server.text("className") + "/" + server.text("computerName") + "/"
				+ server.text("userName") + "/" + HOST_IP + "/" + server.getHttpPort() + "/" + server.text("pinCode") + "/-1");
		server.command("help");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			if (line.trim().length() > 0)
				server.command(line);
		}
		server.stop();
		System.exit(0);
	}
}
