/*
 * Runs a local HTTP server for the marketing downloads and checks what the engine receives. The
 * before-method serves only mpgurl.xml. Each test adds marketing.xml or leaves it missing, then
 * counts failures through the "bse" log.
 */
package com.sylarix.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The settings' host xml.games.example is pointed at a local server through the JVM's proxy settings. */
public class MarketingTest extends WithGame {
	/**
	 * Used twice: as the body served for mpgurl.xml and as the argument the engine must receive.
	 */
	static final String MPG = "<mpg url=\"http://xml.games.example/mpg.html\"/>";
	private HttpServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the proxy port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/android/mpgurl.xml", MPG);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void finish() throws Exception {
		// stop(0) closes the server without waiting. The proxy properties are JVM-wide, so they
		// are cleared for tests that follow.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve(String path, String text) {
		server.createContext(path, exchange -> {
			byte[] body = text.getBytes("UTF-8");
			// The declared length matches the UTF-8 bytes, not the character count.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	/** Waits until that many downloads have failed in all. */
	private void awaitFailures(int count) throws Exception {
		// The count is cumulative over every "bse" log of the test, not per download round.
		Game.until("downloads never failed", () -> ShadowLog.getLogsForTag("bse").stream()
				.filter(log -> log.msg.startsWith("download failed")).count() == count);
	}

	@Test
	public void bothFilesReachTheEngine() throws Exception {
		serve("/android/marketing.xml", "<marketing>\n</marketing>");
		EngineProxy.dlMarketingXML();
		// The Java "\\n" is a literal backslash and n, so the engine line is expected with the
		// newline written as those two characters.
		String lines = game.await("nativeOnMarketingXMLDownloadComplete(<marketing>\\n</marketing>)");
		assertTrue(lines, lines.contains("nativeOnMpgUrlDownloadComplete(" + MPG + ")\n"));
	}

	@Test
	public void missingFileOrServerDeliversNothing() throws Exception {
		EngineProxy.dlMarketingXML();
		game.await("nativeOnMpgUrlDownloadComplete(" + MPG + ")");
		// First round: mpgurl.xml is served but marketing.xml is not, giving one failure.
		awaitFailures(1);
		server.stop(0);
		EngineProxy.dlMarketingXML();
		// With the server stopped, both files fail, so 1 + 2 = 3 failures in all.
		awaitFailures(3);
		game.settle();
		assertEquals("", game.engine());
	}
}
