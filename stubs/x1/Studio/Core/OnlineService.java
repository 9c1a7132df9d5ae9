/*
 * Stand-in for the camera maker's SDK (package x1.Studio.Core), for running the app without
 * cameras. It simulates the account service and a few cameras from stub-data.txt (next to this
 * file), with only the members that the app calls.
 */
package x1.Studio.Core;

import android.media.AudioManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The account service and the cameras, on the cloud and on the LAN. Replies that the real SDK
 * sends as callbacks arrive on this service's own thread, replyDelayMs after the call returns;
 * direct results are returned. The data file is read once per instance, and what a set call
 * stores the next get returns, in memory.
 */
public class OnlineService {

	private static final Charset GB18030 = Charset.forName("GB18030");
	/** The thread every callback arrives on, one per class loader. */
	private static ScheduledExecutorService worker;
	private static OnlineService instance;

	/**
	 * The one service of this class loader. Making it reads the data file and, the first time,
	 * starts the callback thread and the HTTP server, which answers for the current service.
	 */
	public static synchronized OnlineService getInstance() {
		if (instance == null) {
			int port = Integer.getInteger("x1.stub.port", 18089);
			if (worker == null) {
				worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "x1-stub-callbacks");
						t.setDaemon(true);
						return t;
					}
				});
			}
			instance = new OnlineService(port);
			StubHttp.start(port);
		}
		return instance;
	}

	/** A reply to send to whoever is registered when it arrives. */
	private interface Reply {
		void to(IVideoDataCallBack cb);
	}

	/** A running video: live from a camera, or a recording of its SD card when file is set. */
	private static final class Stream {
		final String id;
		final StubData.Camera camera;
		final StubData.SdFile file;
		/** Frame size: the HD stream's or the standard one's. */
		final int w, h;
		final long started = System.currentTimeMillis();
		int frame;
		ScheduledFuture<?> future;

		Stream(String id, StubData.Camera camera, StubData.SdFile file, int w, int h) {
			this.id = id;
			this.camera = camera;
			this.file = file;
			this.w = w;
			this.h = h;
		}
	}

	private final StubData data;
	private final int width;
	private final int height;
	private final int hdWidth;
	private final int hdHeight;
	private final int fps;
	private final int delay;
	private volatile IVideoDataCallBack callBack;
	private StubData.Account user;
	private int nextCall = 1;
	private final Map<String, Stream> streams = new LinkedHashMap<String, Stream>();
	private final Set<String> audioCalls = new HashSet<String>();
	/** The last live frame sent and its size, for capture and recording. */
	private byte[] lastFrame;
	private int lastWidth, lastHeight;
	private File recordFile;
	private boolean recordVideo;
	private List<byte[]> recordFrames;

	private OnlineService(int port) {
		data = StubData.parse(readDataFile(), port);
		width = data.setting("videoWidth", 320);
		height = data.setting("videoHeight", 240);
		hdWidth = data.setting("videoHdWidth", 640);
		hdHeight = data.setting("videoHdHeight", 480);
		fps = Math.max(1, data.setting("videoFps", 10));
		delay = data.setting("replyDelayMs", 60);
		log(data.accounts.size() + " accounts, " + data.cameras.size() + " cameras");
	}

	public void setCallBackData(IVideoDataCallBack cb) {
		callBack = cb;
	}

	// ---------------------------------------------------------------- account service

	/** ComData(0, 0) when the password matches, ComData(0, 1) when not. */
	public synchronized int login(String userName, String password, String host) {
		StubData.Account a = userName == null ? null : data.accounts.get(userName.trim());
		user = a != null && a.password.equals(password) ? a : null;
		log("login " + userName + " at " + host + ": " + (user != null ? "ok" : "refused"));
		comData(0, user != null ? 0 : 1, "");
		return 0;
	}

	/** RegionMonServer(1) once logged in, 0 otherwise. */
	public synchronized int doRegWanService() {
		final int flag = user != null ? 1 : 0;
		reply(new Reply() {
			@Override
			public void to(IVideoDataCallBack cb) {
				cb.OnCallbackFunForRegionMonServer(flag);
			}
		});
		return 0;
	}

	/** ComData(0, 0) for a new account, ComData(0, 9) for a taken name. */
	public synchronized int doRegistrationUser(String userName, String password, String email, String host) {
		String name = userName == null ? "" : userName.trim();
		int result;
		if (name.length() == 0) {
			result = 1;
		} else if (data.accounts.containsKey(name)) {
			result = 9;
		} else {
			StubData.Account a = new StubData.Account(name);
			a.password = password;
			data.accounts.put(name, a);
			result = 0;
		}
		log("register " + name + ": " + result);
		comData(0, result, "");
		return 0;
	}

	/** Sends the reminder mail; returns when done, 0, or -1 for an unknown user. */
	public synchronized int doForgotPassword(String userName, String email, String host) {
		boolean known = userName != null && data.accounts.containsKey(userName.trim());
		log("password reminder for " + userName + (known ? " sent to " + email : ": no such user"));
		return known ? 0 : -1;
	}

	/** 0 and the logged-in account's password changed, or -1 with nobody logged in. */
	public synchronized int sysUpdatePasswd(String password) {
		if (user == null) {
			return -1;
		}
		user.password = password;
		return 0;
	}

	/** One GetItem per camera of the account, flag 0 on the last; one empty item for none. */
	public synchronized int getWanListItemEX() {
		final List<byte[]> items = new ArrayList<byte[]>();
		if (user != null) {
			for (Map.Entry<String, String[]> e : user.cameras.entrySet()) {
				StubData.Camera c = data.camera(e.getKey());
				if (c == null) {
					continue;
				}
				String item = "devid%equal%" + c.id + "%comma%DevFlag%equal%" + c.video + "%comma%audio%equal%"
						+ c.audio + "%comma%alias%equal%" + e.getValue()[0] + "%comma%status%equal%"
						+ (c.online ? "1" : "0") + "%comma%Count%equal%" + c.channels + "%comma%devAccess%equal%"
						+ c.access + "%comma%userAccess%equal%" + e.getValue()[1];
				items.add(item.getBytes(GB18030));
			}
		}
		if (items.isEmpty()) {
			items.add(new byte[0]);
		}
		reply(new Reply() {
			@Override
			public void to(IVideoDataCallBack cb) {
				for (int i = 0; i < items.size(); i++) {
					cb.OnCallbackFunForGetItem(items.get(i), i == items.size() - 1 ? 0 : 1);
				}
			}
		});
		return 0;
	}

	/** ComData(119, 0, n, "devid=..;pwd=..;status=1|0;"). */
	public synchronized int getState(String devid) {
		StubData.Camera c = data.camera(devid);
		comData(119, 0, "devid=" + devid + ";pwd=" + (c == null ? "" : c.access) + ";status="
				+ (c != null && c.online ? "1" : "0") + ";");
		return 0;
	}

	/** ComData(103, 1, n, text) and the camera joins the account; 2 no such camera; 5 wrong password. */
	public synchronized int doWanAddDev(String devid, String alias, String accessPwd) {
		StubData.Camera c = data.camera(devid);
		if (user == null) {
			comData(103, 0, "");
		} else if (c == null) {
			comData(103, 2, "");
		} else if (!c.access.equals(accessPwd)) {
			comData(103, 5, "");
		} else {
			user.cameras.put(c.id, new String[] { alias, accessPwd });
			comData(103, 1, "devid=" + c.id + ";DevFlag=" + c.video + ";audio=" + c.audio + ";Count=" + c.channels
					+ ";devAccess=" + c.access + ";userAccess=" + accessPwd + ";");
		}
		return 0;
	}

	/** 0 and the camera leaves the account, -1 when the account does not hold it. */
	public synchronized int doWanDeleteDev(String devid) {
		return user != null && user.cameras.remove(devid) != null ? 0 : -1;
	}

	/** 0 and the camera's alias in the account (or its own name) changes to the GB18030 name. */
	public synchronized int doWanUpdateDev(String devid, byte[] name, int length) {
		String alias = new String(name, 0, Math.min(length, name.length), GB18030);
		String[] entry = user == null ? null : user.cameras.get(devid);
		StubData.Camera c = data.camera(devid);
		if (entry != null) {
			entry[0] = alias;
		} else if (c != null) {
			c.name = alias;
		} else {
			return -1;
		}
		return 0;
	}

	/** 1 when the entered password is the camera's access password, 0 when not. */
	public int doCheckAccessPwd(String entered, String devAccess) {
		return entered != null && entered.equals(devAccess) ? 1 : 0;
	}

	/** Stores the access password the account gives for the camera (its userAccess). */
	public synchronized int setAccessPswd(String devid, String password) {
		String[] entry = user == null ? null : user.cameras.get(devid);
		if (entry == null) {
			return -1;
		}
		entry[1] = password;
		return 0;
	}

	/** ComData(115, 1) changed, (115, 0) wrong old password, (115, 2) camera not reachable. */
	public synchronized int SetAccessPwdEX(String devid, String newPwd, String oldPwd) {
		StubData.Camera c = data.camera(devid);
		if (c == null || !c.online) {
			comData(115, 2, "");
		} else if (!c.access.equals(oldPwd)) {
			comData(115, 0, "");
		} else {
			c.access = newPwd;
			setAccessPswd(devid, newPwd);
			comData(115, 1, "");
		}
		return 0;
	}

	// ---------------------------------------------------------------- LAN discovery and settings

	public synchronized int initLan() {
		return refreshLan();
	}

	/** One LanDate(devid, DevFlag, hkid, channels, 1, audio) per online LAN camera. */
	public synchronized int refreshLan() {
		for (StubData.Camera c : data.cameras.values()) {
			if (c.lan && c.online) {
				lanDate(c.id, c.video, c.hkid, c.channels, 1, c.audio);
			}
		}
		return 0;
	}

	/** The camera's settings of one info code as "key=value;...", "" when it has none or is offline. */
	public synchronized String getLanSysInfo(int code, String devid) {
		StubData.Camera c = data.camera(devid);
		return c == null || !c.online ? "" : c.text(code);
	}

	/** Asks the camera to refresh its info; the stand-in's is always fresh. */
	public int getLanSysDevInfo(int hkid, String devid) {
		return 0;
	}

	public int getWanSysDevInfo(String devid, int type) {
		return 0;
	}

	public synchronized int setLanSysInfo(int hkid, int code, String text) {
		return setInfo(data.cameraByHkid(hkid), code, text);
	}

	public synchronized int setWanSysInfo(String devid, int code, String text) {
		return setInfo(data.camera(devid), code, text);
	}

	/**
	 * 201, 202 and 106 with the camera's mac restart it, reset its settings or update its firmware;
	 * other codes store their pairs (108, the recording settings, are read back by 202).
	 */
	private int setInfo(StubData.Camera c, int code, String text) {
		if (c == null || !c.online) {
			return -1;
		}
		if (code == 201 || code == 202 || code == 106) {
			String mac = c.value(201, "mac");
			if (text == null || mac == null || !mac.equalsIgnoreCase(text.trim())) {
				return -1;
			}
			if (code == 202) {
				c.resetSettings();
			} else if (code == 106) {
				c.put(201, "ver", data.setting("latestFirmware", c.value(201, "ver")));
			}
			log(c.id + (code == 201 ? " restarts" : code == 202 ? " reset" : " firmware " + c.value(201, "ver")));
			return 0;
		}
		c.merge(code == 108 ? 202 : code, text);
		return 0;
	}

	/** Stores the Wi-Fi settings of the camera whose mac the text names (read back by 204). */
	public synchronized int setLanWifi(int type, int open, String text) {
		Map<String, String> pairs = StubData.pairs(text);
		StubData.Camera c = data.cameraByMac(pairs.get("mac"));
		if (c == null || !c.online) {
			return -1;
		}
		for (Map.Entry<String, String> e : pairs.entrySet()) {
			String key = e.getKey().equals("netwet") ? "wet" : e.getKey().equals("netmask") ? "mask" : e.getKey();
			c.put(204, key, e.getValue());
		}
		c.put(204, "open", String.valueOf(open));
		return 0;
	}

	/** LanDate("301", "ssid;entype;satyp:ssid;entype;satyp:...") with the networks in reach. */
	public synchronized int getLanGetWifiSid(int hkid, String mac, int type) {
		StubData.Camera c = data.cameraByHkid(hkid);
		if (c == null || !c.online) {
			return -1;
		}
		StringBuilder sb = new StringBuilder();
		for (String w : c.wifi) {
			sb.append(sb.length() == 0 ? "" : ":").append(w);
		}
		lanDate("301", sb.toString(), hkid, 0, 0, "");
		return 0;
	}

	public synchronized int getLanAlarmEmail(int hkid) {
		return getEmail(data.cameraByHkid(hkid));
	}

	public synchronized int getWanAlarmEmail(String devid) {
		return getEmail(data.camera(devid));
	}

	/** LanDate("305", "", hkid, 0, 0, "sedemail=..;pwd=..;smtpser=..;port=..;reemail=..;entype=..;..."). */
	private int getEmail(StubData.Camera c) {
		if (c == null || !c.online) {
			return -1;
		}
		lanDate("305", "", c.hkid, 0, 0, c.text(StubData.EMAIL));
		return 0;
	}

	public synchronized int setLanAlarmEmail(int hkid, String text) {
		return setEmail(data.cameraByHkid(hkid), text);
	}

	public synchronized int setWanAlarmEmail(String devid, String text) {
		return setEmail(data.camera(devid), text);
	}

	/** Stores the settings; flag=2 also sends a test mail. */
	private int setEmail(StubData.Camera c, String text) {
		if (c == null || !c.online) {
			return -1;
		}
		c.merge(StubData.EMAIL, text);
		if ("2".equals(StubData.pairs(text).get("flag"))) {
			log(c.id + " sends a test mail to " + c.value(StubData.EMAIL, "reemail"));
		}
		return 0;
	}

	public int doGetFtpInfo(String devid, int hkid) {
		return 0;
	}

	/** Stores the FTP settings (read back by 208). */
	public synchronized int doSetFtpInfo(String devid, int hkid, String text) {
		return setInfo(hkid != 0 ? data.cameraByHkid(hkid) : data.camera(devid), 208, text);
	}

	// ---------------------------------------------------------------- SD card

	public synchronized int doLanReadSdData(int hkid, int page, int pageSize) {
		return readSd(data.cameraByHkid(hkid), page, pageSize);
	}

	public synchronized int doWanSDReadData(String devid, int page, int pageSize) {
		return readSd(data.camera(devid), page, pageSize);
	}

	/**
	 * One LanDate("304", "name=..;nid=..;size=..;", files left in the page (1 on the last), page)
	 * per file of the page, or one with an empty name for an empty page.
	 */
	private int readSd(StubData.Camera c, int page, int pageSize) {
		if (c == null || !c.online) {
			return -1;
		}
		long from = (long) Math.max(0, page - 1) * Math.max(1, pageSize);
		int to = (int) Math.min(c.sd.size(), from + Math.max(1, pageSize));
		final List<String> files = new ArrayList<String>();
		for (int i = (int) Math.min(from, c.sd.size()); i < to; i++) {
			StubData.SdFile f = c.sd.get(i);
			files.add("name=" + f.name + ";nid=" + (i + 1) + ";size=" + f.size + ";");
		}
		final int pageNo = page;
		reply(new Reply() {
			@Override
			public void to(IVideoDataCallBack cb) {
				if (files.isEmpty()) {
					cb.OnCallbackFunForLanDate("304", "name=;nid=;size=0;", 0, pageNo, 0, "");
				}
				for (int i = 0; i < files.size(); i++) {
					cb.OnCallbackFunForLanDate("304", files.get(i), files.size() - i, pageNo, 0, "");
				}
			}
		});
		return 0;
	}

	public synchronized int doLanFormatSD(int hkid) {
		return formatSd(data.cameraByHkid(hkid));
	}

	public synchronized int doWanFormatSD(String devid) {
		return formatSd(data.camera(devid));
	}

	/** 0 and the card is empty; -1 without a card. */
	private int formatSd(StubData.Camera c) {
		if (c == null || !c.online || !c.hasCard()) {
			return -1;
		}
		c.sd.clear();
		c.put(202, "use", "0");
		c.put(202, "leftsize", c.value(202, "size"));
		return 0;
	}

	// ---------------------------------------------------------------- video

	public int regionVideoDataServer() {
		return 0;
	}

	public int regionSdDataServer() {
		return 0;
	}

	public int regionAudioDataServer() {
		return 0;
	}

	public synchronized String callLanVideo(String devid, int hkid, String devFlag, int channel, int stream) {
		StubData.Camera c = data.cameraByHkid(hkid);
		return startVideo(c != null ? c : data.camera(devid), false, null, stream);
	}

	public synchronized String callWanVideo(String devid, String devFlag, int channel, int stream) {
		return startVideo(data.camera(devid), false, null, stream);
	}

	public synchronized String callLanSdData(int hkid, String fileName, int channel) {
		StubData.Camera c = data.cameraByHkid(hkid);
		return startVideo(c, true, c == null ? null : c.file(fileName), 0);
	}

	public synchronized String callWanSdData(String devid, String fileName, int channel) {
		StubData.Camera c = data.camera(devid);
		return startVideo(c, true, c == null ? null : c.file(fileName), 0);
	}

	public synchronized int closeLanVideo(String callId) {
		return stopVideo(callId);
	}

	public synchronized int closeWanVideo(String devid, String callId) {
		return stopVideo(callId);
	}

	/**
	 * A call id, then frames several times a second until closed: live (file null) or the
	 * recording's frames, the last with encode -110. "" and ComData(105, 4) when the camera or the
	 * recording cannot be reached. Stream 1 is the HD stream, any other the standard one.
	 */
	private String startVideo(StubData.Camera c, boolean recording, StubData.SdFile file, int stream) {
		if (c == null || !c.online || (recording && file == null)) {
			comData(105, 4, "");
			return "";
		}
		final Stream s = new Stream((file == null ? "video-" : "sd-") + nextCall++, c, file,
				stream == 1 ? hdWidth : width, stream == 1 ? hdHeight : height);
		streams.put(s.id, s);
		s.future = worker.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				tick(s);
			}
		}, delay, 1000 / fps, TimeUnit.MILLISECONDS);
		log(s.id + " " + c.id + (file == null ? " live" : " " + file.name));
		return s.id;
	}

	private int stopVideo(String callId) {
		Stream s = streams.remove(callId);
		if (s == null) {
			return -1;
		}
		s.future.cancel(false);
		if (!hasLiveVideo()) {
			lastFrame = null;
		}
		return 0;
	}

	private boolean hasLiveVideo() {
		for (Stream s : streams.values()) {
			if (s.file == null) {
				return true;
			}
		}
		return false;
	}

	/** Number of frames of a recording: one per sdBytesPerFrame of its size, 10 to 100. */
	private int recordingFrames(StubData.SdFile f) {
		long n = f.size / Math.max(1, data.setting("sdBytesPerFrame", 131072));
		return (int) Math.max(10, Math.min(100, n));
	}

	/** Sends the stream's next frame, and a live camera's motion alarm once, at its fifth frame. */
	private void tick(final Stream s) {
		final byte[] pixels;
		final int encode;
		final int time;
		String alarm = null;
		synchronized (this) {
			if (streams.get(s.id) != s) {
				return;
			}
			StubData.Camera c = s.camera;
			int t = s.frame++;
			time = (int) (System.currentTimeMillis() - s.started);
			if (s.file != null) {
				int total = recordingFrames(s.file);
				pixels = StubMedia.frame(s.w, s.h, s.file.name.hashCode(), t, false, false, 0, 0);
				encode = t == total - 1 ? -110 : 0;
				if (encode == -110) {
					streams.remove(s.id);
					s.future.cancel(false);
				}
			} else {
				c.panX += c.panDir == 1 ? -4 : c.panDir == 2 ? 4 : 0;
				c.panY += c.panDir == 3 ? -4 : c.panDir == 4 ? 4 : 0;
				pixels = StubMedia.frame(s.w, s.h, c.id.hashCode(), t, c.flipV, c.flipH, c.panX, c.panY);
				encode = 0;
				lastFrame = pixels;
				lastWidth = s.w;
				lastHeight = s.h;
				if (recordVideo) {
					recordFrames.add(StubMedia.jpeg(pixels, s.w, s.h));
				}
				String sens = c.value(205, "sens");
				if (t == 4 && sens != null && !"".equals(sens) && !"0".equals(sens)) {
					alarm = alias(c) + ";" + c.id + ";motion;";
				}
			}
		}
		deliver(new Reply() {
			@Override
			public void to(IVideoDataCallBack cb) {
				cb.OnCallbackFunForDataServer(s.id, ByteBuffer.wrap(pixels), s.w, s.h, encode, time);
			}
		});
		if (alarm != null) {
			final String text = alarm;
			log("alarm " + text);
			deliver(new Reply() {
				@Override
				public void to(IVideoDataCallBack cb) {
					cb.OnCallbackFunForComData(107, 0, text.length(), text);
				}
			});
		}
	}

	/** The camera's alias in the logged-in account, or its own name. */
	private String alias(StubData.Camera c) {
		String[] entry = user == null ? null : user.cameras.get(c.id);
		return entry != null ? entry[0] : c.name;
	}

	/** Flips the picture: 1 upside down, 2 left to right; each call toggles. */
	public synchronized int doLanVideoReversal(int hkid, short direction) {
		return flip(data.cameraByHkid(hkid), direction);
	}

	public synchronized int doWanVideoReversal(String devid, short direction) {
		return flip(data.camera(devid), direction);
	}

	private int flip(StubData.Camera c, short direction) {
		if (c == null || !c.online) {
			return -1;
		}
		if (direction == 1) {
			c.flipV = !c.flipV;
		} else if (direction == 2) {
			c.flipH = !c.flipH;
		}
		return 0;
	}

	/**
	 * Pan, tilt and light: on a camera with a light (209 starttime), 3 switches it and 1 and 2
	 * lower and raise its level by one; otherwise 1 to 4 pan left, right, up and down; 0 stops.
	 */
	public synchronized int setLanPTZ(int hkid, int command, int speed) {
		return ptz(data.cameraByHkid(hkid), command);
	}

	public synchronized int setWanPTZ(String devid, int command, int speed) {
		return ptz(data.camera(devid), command);
	}

	private int ptz(StubData.Camera c, int command) {
		if (c == null || !c.online) {
			return -1;
		}
		String start = c.value(209, "starttime");
		String level = c.value(209, "lightLevel");
		if (start != null && command == 3) {
			setLight(c, !start.endsWith("=1"));
		} else if (level != null && (command == 1 || command == 2)) {
			String[] parts = level.split("=", 2);
			int max = parts.length > 1 ? Integer.parseInt(parts[1]) : 1000;
			int value = Math.max(0, Math.min(max, Integer.parseInt(parts[0]) + (command == 2 ? 1 : -1)));
			c.put(209, "lightLevel", value + (parts.length > 1 ? "=" + parts[1] : ""));
		} else {
			c.panDir = command;
		}
		return 0;
	}

	/** 209's starttime holds "time=state": the light is on when state is 1. */
	private static void setLight(StubData.Camera c, boolean on) {
		String start = c.value(209, "starttime");
		if (start != null) {
			int eq = start.lastIndexOf('=');
			c.put(209, "starttime", (eq < 0 ? start : start.substring(0, eq)) + "=" + (on ? "1" : "0"));
		}
	}

	/** Switches the light: state 0 off, others on. */
	public synchronized int SetLanLevel(int type, String devid, int hkid, int state) {
		StubData.Camera c = data.cameraByHkid(hkid);
		return level(c != null ? c : data.camera(devid), state);
	}

	public synchronized int setWanLevel(int type, String devid, int state) {
		return level(data.camera(devid), state);
	}

	private int level(StubData.Camera c, int state) {
		if (c == null || !c.online) {
			return -1;
		}
		setLight(c, state != 0);
		return 0;
	}

	// ---------------------------------------------------------------- audio

	public synchronized String callLanAudioListen(int hkid, AudioManager audioManager, String audioType) {
		return startAudio(data.cameraByHkid(hkid), "listen-");
	}

	public synchronized String callWanAudioListen(String devid, AudioManager audioManager, String audioType) {
		return startAudio(data.camera(devid), "listen-");
	}

	public synchronized String callLanAudioSay(int hkid, String audioType) {
		return startAudio(data.cameraByHkid(hkid), "say-");
	}

	public synchronized String callWanAudioSay(String devid, String audioType) {
		return startAudio(data.camera(devid), "say-");
	}

	private String startAudio(StubData.Camera c, String kind) {
		if (c == null || !c.online) {
			return "";
		}
		String id = kind + nextCall++;
		audioCalls.add(id);
		log(id + " " + c.id);
		return id;
	}

	public synchronized int closeLanAudio(String callId) {
		return audioCalls.remove(callId) ? 0 : -1;
	}

	public synchronized int closeWanAudio(String devid, String callId) {
		return closeLanAudio(callId);
	}

	public synchronized int closeLanAudioSay(String callId) {
		return closeLanAudio(callId);
	}

	public synchronized int closeWanAudioSay(String devid, String callId) {
		return closeLanAudio(callId);
	}

	// ---------------------------------------------------------------- snapshot and recording

	/** Writes the current live frame as a JPEG to dir+name, then RegionMonServer(0), or (-1) without one. */
	public synchronized int capture(String dir, String name) {
		int result = -1;
		if (lastFrame != null) {
			try {
				write(new File(dir, name), StubMedia.jpeg(lastFrame, lastWidth, lastHeight));
				result = 0;
			} catch (IOException e) {
				log("capture failed: " + e);
			}
		}
		final int flag = result;
		reply(new Reply() {
			@Override
			public void to(IVideoDataCallBack cb) {
				cb.OnCallbackFunForRegionMonServer(flag);
			}
		});
		return result;
	}

	/** Prepares a recording to dir+name; the frames come between aviRecordVideo and stopRecordClose. */
	public synchronized int initAviInfo(int videoType, int frameRate, int audioType, String dir, String name) {
		recordFile = new File(dir, name);
		recordFrames = new ArrayList<byte[]>();
		recordVideo = false;
		return 0;
	}

	/** Starts taking the live frames, beginning with the one on screen. */
	public synchronized int aviRecordVideo() {
		if (recordFile == null) {
			return -1;
		}
		if (!recordVideo && recordFrames.isEmpty() && lastFrame != null) {
			recordFrames.add(StubMedia.jpeg(lastFrame, lastWidth, lastHeight));
		}
		recordVideo = true;
		return 0;
	}

	/** The stand-in's cameras send no sound, so the file gets no audio stream. */
	public synchronized int aviRecordAudio() {
		return recordFile == null ? -1 : 0;
	}

	/** Writes the frames taken as an MJPEG AVI file. */
	public synchronized int stopRecordClose() {
		if (recordFile == null) {
			return -1;
		}
		int result = 0;
		try {
			write(recordFile, StubMedia.avi(recordFrames, lastWidth, lastHeight, fps, 0));
			log("recorded " + recordFrames.size() + " frames to " + recordFile);
		} catch (IOException e) {
			log("recording failed: " + e);
			result = -1;
		}
		recordFile = null;
		recordFrames = null;
		recordVideo = false;
		return result;
	}

	// ---------------------------------------------------------------- for the HTTP server

	/** The SD card file's bytes: its recording as an AVI, filled up to its listed size; null if none. */
	byte[] snapshot(String name) {
		StubData.SdFile file = null;
		synchronized (this) {
			for (StubData.Camera c : data.cameras.values()) {
				if (file == null && c.online && c.file(name) != null) {
					file = c.file(name);
				}
			}
		}
		if (file == null) {
			return null;
		}
		List<byte[]> frames = new ArrayList<byte[]>();
		for (int t = 0, n = recordingFrames(file); t < n; t++) {
			frames.add(StubMedia.jpeg(StubMedia.frame(width, height, file.name.hashCode(), t, false, false, 0, 0),
					width, height));
		}
		byte[] avi = StubMedia.avi(frames, width, height, fps, file.size);
		return avi.length > file.size ? Arrays.copyOf(avi, (int) file.size) : avi;
	}

	int snapshotBytesPerSecond() {
		return data.setting("snapshotBytesPerSecond", 0);
	}

	String latestAppVersion() {
		return data.setting("latestAppVersion", "");
	}

	// ---------------------------------------------------------------- plumbing

	private void comData(final int type, final int result, final String text) {
		reply(new Reply() {
			@Override
			public void to(IVideoDataCallBack cb) {
				cb.OnCallbackFunForComData(type, result, text.length(), text);
			}
		});
	}

	private void lanDate(final String devid, final String devType, final int hkid, final int channels,
			final int status, final String audio) {
		reply(new Reply() {
			@Override
			public void to(IVideoDataCallBack cb) {
				cb.OnCallbackFunForLanDate(devid, devType, hkid, channels, status, audio);
			}
		});
	}

	/** Sends the reply on the service's thread a moment from now, as a network reply arrives. */
	private void reply(final Reply r) {
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				deliver(r);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/** Hands the reply to the registered callback; what the callback throws is logged, not fatal. */
	private void deliver(Reply r) {
		IVideoDataCallBack cb = callBack;
		if (cb == null) {
			return;
		}
		try {
			r.to(cb);
		} catch (Throwable e) {
			log("callback threw " + e);
			e.printStackTrace();
		}
	}

	private static void write(File file, byte[] bytes) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/**
	 * The data file: the file the system property x1.stub.data names, else stub-data.txt on the
	 * class path next to this class, else stubs/x1/Studio/Core/stub-data.txt under the working
	 * directory.
	 */
	private static String readDataFile() {
		String path = System.getProperty("x1.stub.data");
		File local = new File("stubs/x1/Studio/Core/stub-data.txt");
		try {
			InputStream in = path != null ? new FileInputStream(path)
					: OnlineService.class.getResourceAsStream("stub-data.txt");
			if (in == null && local.isFile()) {
				in = new FileInputStream(local);
			}
			if (in == null) {
				log("stub-data.txt not found: no accounts, no cameras");
				return "";
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log("stub data not read: " + e);
			return "";
		}
	}

	static void log(String message) {
		System.out.println("x1-stub: " + message);
	}
}
