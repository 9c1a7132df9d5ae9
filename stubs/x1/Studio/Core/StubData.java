/*
 * Stand-in for the camera maker's SDK (package x1.Studio.Core), for running the app without
 * cameras. The accounts and cameras it simulates, as read from stub-data.txt.
 */
package x1.Studio.Core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The simulated world: service settings, accounts and cameras. Not thread-safe; OnlineService
 * guards it.
 */
final class StubData {

	/** Info code under which a camera keeps its e-mail alarm settings (the code of their reply). */
	static final int EMAIL = 305;

	static final class Account {
		final String user;
		String password = "";
		/** Camera id to {alias, access password this account last gave for it}. */
		final Map<String, String[]> cameras = new LinkedHashMap<String, String[]>();

		Account(String user) {
			this.user = user;
		}
	}

	static final class SdFile {
		final String name;
		final long size;

		SdFile(String name, long size) {
			this.name = name;
			this.size = size;
		}
	}

	static final class Camera {
		final String id;
		String name;
		String video = "H264";
		String audio = "G711";
		int channels = 1;
		String access = "";
		boolean online;
		boolean lan;
		/** LAN handle, not 0 for LAN cameras. */
		int hkid;
		/** Settings per info code as the data file gives them, for a reset. */
		final Map<Integer, String> original = new LinkedHashMap<Integer, String>();
		/** Current settings per info code. */
		final Map<Integer, Map<String, String>> info = new HashMap<Integer, Map<String, String>>();
		/** Wi-Fi networks in reach, each "ssid;entype;satyp". */
		final List<String> wifi = new ArrayList<String>();
		final List<SdFile> sd = new ArrayList<SdFile>();
		boolean flipV;
		boolean flipH;
		int panDir;
		int panX;
		int panY;

		Camera(String id) {
			this.id = id;
			this.name = id;
		}

		/** The settings of one code as "key=value;key=value;", or "" when it has none. */
		String text(int code) {
			Map<String, String> m = info.get(code);
			if (m == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : m.entrySet()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
			}
			return sb.toString();
		}

		String value(int code, String key) {
			Map<String, String> m = info.get(code);
			return m == null ? null : m.get(key);
		}

		void put(int code, String key, String value) {
			Map<String, String> m = info.get(code);
			if (m == null) {
				m = new LinkedHashMap<String, String>();
				info.put(code, m);
			}
			m.put(key, value);
		}

		/** Stores each key=value pair of text under code, keeping the other keys. */
		void merge(int code, String text) {
			for (Map.Entry<String, String> e : pairs(text).entrySet()) {
				put(code, e.getKey(), e.getValue());
			}
		}

		/** Puts every code's settings back to the data file's. */
		void resetSettings() {
			info.clear();
			for (Map.Entry<Integer, String> e : original.entrySet()) {
				merge(e.getKey(), e.getValue());
			}
			flipV = false;
			flipH = false;
		}

		SdFile file(String fileName) {
			for (SdFile f : sd) {
				if (f.name.equals(fileName)) {
					return f;
				}
			}
			return null;
		}

		/** True when the camera reports an SD card (202 size present and not 0). */
		boolean hasCard() {
			String size = value(202, "size");
			return size != null && !"".equals(size) && !"0".equals(size);
		}
	}

	final Map<String, String> service = new HashMap<String, String>();
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();

	/** Splits "k=v;k=v;" at each ';' and at the first '=' of each piece; keys are kept as sent. */
	static Map<String, String> pairs(String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (text == null) {
			return m;
		}
		for (String piece : text.split(";")) {
			if (piece.trim().length() == 0) {
				continue;
			}
			int eq = piece.indexOf('=');
			if (eq < 0) {
				m.put(piece.trim(), "");
			} else {
				m.put(piece.substring(0, eq), piece.substring(eq + 1).trim());
			}
		}
		return m;
	}

	String setting(String key, String fallback) {
		String v = service.get(key);
		return v == null || v.length() == 0 ? fallback : v;
	}

	int setting(String key, int fallback) {
		try {
			return Integer.parseInt(setting(key, String.valueOf(fallback)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	Camera camera(String id) {
		return id == null ? null : cameras.get(id.trim());
	}

	Camera cameraByHkid(int hkid) {
		for (Camera c : cameras.values()) {
			if (c.hkid != 0 && c.hkid == hkid) {
				return c;
			}
		}
		return null;
	}

	Camera cameraByMac(String mac) {
		for (Camera c : cameras.values()) {
			String m = c.value(201, "mac");
			if (m != null && mac != null && m.equalsIgnoreCase(mac.trim())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Reads the data file's text: "[service]", "[account <user>]" and "[camera <id>]" sections of
	 * "key = value" lines; '#' starts a comment line; "{port}" stands for the HTTP port.
	 */
	static StubData parse(String text, int port) {
		StubData d = new StubData();
		Account account = null;
		Camera camera = null;
		int nextHkid = 1001;
		String[] lines = text.replace("{port}", String.valueOf(port)).split("\r?\n");
		for (int n = 0; n < lines.length; n++) {
			String line = lines[n].trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String[] head = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
				account = null;
				camera = null;
				if (head[0].equals("account") && head.length == 2) {
					account = new Account(head[1]);
					d.accounts.put(account.user, account);
				} else if (head[0].equals("camera") && head.length == 2) {
					camera = new Camera(head[1]);
					d.cameras.put(camera.id, camera);
				} else if (!head[0].equals("service")) {
					throw new IllegalArgumentException("stub data line " + (n + 1) + ": unknown section " + line);
				}
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("stub data line " + (n + 1) + ": no '=' in " + line);
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (account != null) {
				if (key.equals("password")) {
					account.password = value;
				} else if (key.equals("camera")) {
					String[] f = value.split("\\|", -1);
					account.cameras.put(f[0].trim(), new String[] { f.length > 1 ? f[1].trim() : f[0].trim(),
							f.length > 2 ? f[2].trim() : "" });
				} else {
					throw new IllegalArgumentException("stub data line " + (n + 1) + ": unknown key " + key);
				}
			} else if (camera != null) {
				if (key.equals("name")) {
					camera.name = value;
				} else if (key.equals("video")) {
					camera.video = value;
				} else if (key.equals("audio")) {
					camera.audio = value;
				} else if (key.equals("channels")) {
					camera.channels = Integer.parseInt(value);
				} else if (key.equals("access")) {
					camera.access = value;
				} else if (key.equals("online")) {
					camera.online = value.equals("yes");
				} else if (key.equals("lan")) {
					camera.lan = value.equals("yes");
					camera.hkid = camera.lan ? nextHkid++ : 0;
				} else if (key.equals("wifi")) {
					camera.wifi.add(value);
				} else if (key.equals("sd")) {
					String[] f = value.split("\\s+");
					camera.sd.add(new SdFile(f[0], Long.parseLong(f[1])));
				} else if (key.equals("email")) {
					camera.original.put(EMAIL, value);
				} else if (key.matches("\\d+")) {
					camera.original.put(Integer.valueOf(key), value);
				} else {
					throw new IllegalArgumentException("stub data line " + (n + 1) + ": unknown key " + key);
				}
			} else {
				d.service.put(key, value);
			}
		}
		for (Camera c : d.cameras.values()) {
			c.resetSettings();
		}
		return d;
	}
}
