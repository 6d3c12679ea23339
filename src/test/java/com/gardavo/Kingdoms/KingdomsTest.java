/*
 * Checks the game's lifecycle, HTTP POSTs through HttpRequestManager, and the back button. The
 * POST tests use a local JDK HttpServer or a socket that accepts but never answers. Each result is
 * read from the "Unity" log with Host.await, keyed by the id CreatePostRequest returned. The
 * back-button test calls from another thread and checks that nothing starts until the main looper
 * runs.
 */
package com.gardavo.Kingdoms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start, HTTP POST and the back button. */
@RunWith(RobolectricTestRunner.class)
public class KingdomsTest {
	/**
	 * A result arrives as this prefix followed by "id:status:base64 body". For example, request 1
	 * answered 200 with "ok" gives "1:200:b2s=".
	 */
	private static final String HTTP_RESULT = "MMAndroidWebRequestManager.OnPluginHttpResult: ";

	@Test
	public void startMakesGameCurrentAndForegroundUntilPaused() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		assertSame(game.get(), UnityPlayer.currentActivity);
		assertTrue(MainActivity.isInForeground());
		game.pause();
		assertFalse(MainActivity.isInForeground());
	}

	@Test
	public void postRequestDeliversStatusAndBodyIncludingErrorBody() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /ok answers 200; any other path gets 404. The reply echoes the request body, so
			// "gold=5" comes back as "200 for gold=5", proving the body was sent.
			int status = exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404;
			byte[] reply = (status + " for " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			int ok = HttpRequestManager.CreatePostRequest(url + "/ok", "gold=5");
			assertEquals("200:" + base64("200 for gold=5"), Host.await(HTTP_RESULT + ok + ":"));
			int missing = HttpRequestManager.CreatePostRequest(url + "/missing", "x=1");
			// Ids are expected to grow by one per request.
			assertEquals(ok + 1, missing);
			// A 404 still delivers its body, not an empty one.
			assertEquals("404:" + base64("404 for x=1"), Host.await(HTTP_RESULT + missing + ":"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void postRequestToMalformedUrlReturnsMinusOne() {
		assertEquals(-1, HttpRequestManager.CreatePostRequest("no scheme", "x=1"));
	}

	@Test
	public void postRequestWithoutAnswerGivesUpAfterRetriesWithEmptyBody() throws Exception {
		List<Socket> attempts = new ArrayList<>();
		// The socket accepts connections but never reads or writes, so each attempt times out
		// while reading.
		ServerSocket silent = new ServerSocket(0, 10, java.net.InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			// The loop ends when close() makes accept throw.
			try {
				while (true) attempts.add(silent.accept());
			} catch (Exception closed) {
			}
		});
		acceptor.start();
		int readTimeout = HttpRequestManager.READ_TIMEOUT;
		// The 300 ms timeout keeps every retry well inside await's 15 s. The finally block
		// restores it because the field is static and later tests share it.
		HttpRequestManager.READ_TIMEOUT = 300;
		try {
			int id = HttpRequestManager.CreatePostRequest("http://127.0.0.1:" + silent.getLocalPort() + "/", "x=1");
			// After the last retry, the result is status 0 with an empty body.
			assertEquals("0:", Host.await(HTTP_RESULT + id + ":"));
			// Each retry opens one connection, so the accepted count must equal RETRY_COUNT.
			assertEquals(HttpRequestManager.RETRY_COUNT, attempts.size());
		} finally {
			HttpRequestManager.READ_TIMEOUT = readTimeout;
			silent.close();
		}
	}

	@Test
	public void backButtonStartsHomeScreenOnUiThread() throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The call comes from another thread, as from Unity's script thread. Nothing starts until
		// the main looper runs what was posted to it.
		Thread unity = new Thread(BackButtonBinding::OnBackPressed);
		unity.start();
		unity.join();
		assertNull(shadowOf(game).getNextStartedActivity());
		shadowOf(getMainLooper()).idle();
		Intent home = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The home intent carries exactly NEW_TASK. The game is not finishing, because it only
		// goes to the background.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
		assertFalse(game.isFinishing());
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes());
	}
}
