/*
 * Stand-in for the camera maker's SDK (package x1.Studio.Core), for running the app without
 * cameras. The HTTP side on 127.0.0.1: the LAN cameras' web server and the app's update server.
 */
package x1.Studio.Core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GET /snapshot/&lt;name&gt; returns that SD card file; GET /VersionControl/ returns the latest app
 * version as plain text.
 */
final class StubHttp {

	private static boolean started;

	private StubHttp() {
	}

	/**
	 * Starts the server on 127.0.0.1:port once per class loader; when the port is taken (by the
	 * server of another class loader, which serves the same data), logs it and carries on.
	 */
	static synchronized void start(int port) {
		if (started) {
			return;
		}
		started = true;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/snapshot/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					String name = ex.getRequestURI().getPath().substring("/snapshot/".length());
					OnlineService service = OnlineService.getInstance();
					byte[] body = service.snapshot(name);
					if (body == null) {
						OnlineService.log("HTTP 404 /snapshot/" + name);
						ex.sendResponseHeaders(404, -1);
						ex.close();
						return;
					}
					ex.getResponseHeaders().set("Content-Type", "video/x-msvideo");
					send(ex, body, service.snapshotBytesPerSecond());
				}
			});
			server.createContext("/VersionControl", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
					send(ex, OnlineService.getInstance().latestAppVersion().getBytes("UTF-8"), 0);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "x1-stub-http");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
			OnlineService.log("HTTP server on http://127.0.0.1:" + port + "/");
		} catch (BindException e) {
			OnlineService.log("port " + port + " already in use, the server there answers (" + e.getMessage() + ")");
		} catch (IOException e) {
			OnlineService.log("HTTP server not started: " + e);
		}
	}

	/** Sends the body, at most bytesPerSecond when that is above 0, as a camera over Wi-Fi would. */
	private static void send(HttpExchange ex, byte[] body, int bytesPerSecond) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		try {
			int chunk = 32768;
			for (int off = 0; off < body.length; off += chunk) {
				int n = Math.min(chunk, body.length - off);
				out.write(body, off, n);
				if (bytesPerSecond > 0) {
					out.flush();
					Thread.sleep(n * 1000L / bytesPerSecond);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			OnlineService.log("HTTP client went away: " + e.getMessage());
		} finally {
			ex.close();
		}
	}
}
