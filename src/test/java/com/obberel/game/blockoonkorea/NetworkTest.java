/*
 * Robolectric tests of uploads and ranking boards against a local RankingServer. Each request goes
 * through that server as an HTTP proxy, so the app's own URLs reach it whatever host they name,
 * and each test picks the device by setting ANDROID_ID. upload presses the Statistics upload
 * button and returns the toast it shows; ranking opens a board from Statistics and waits for its
 * progress dialog to close. The last test calls the two web helpers directly for short replies and
 * refusals.
 */
package com.obberel.game.blockoonkorea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rankingserver.RankingServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private RankingServer server;
	private ApplicationDefine app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take a free port, read back with port().
		server = new RankingServer(0);
		// HttpURLConnection reads these properties, so each request is sent to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = (ApplicationDefine) RuntimeEnvironment.getApplication();
		device("device-1");
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so later tests do not route through the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void device(String androidId) {
		// The ANDROID_ID that getAndroidID reads; the board ranks players by it.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, androidId);
	}

	private Statistics statistics() {
		// newActivity(2) builds the Statistics intent with the upload button.
		return Robolectric.buildActivity(Statistics.class, app.newActivity(2, app, null, 0, 0, false)).setup().get();
	}

	private String upload() throws Exception {
		Statistics statistics = statistics();
		// Reset so waitFor sees only this upload's toast.
		ShadowToast.reset();
		statistics.findViewById(R.id.buttonLeft).performClick();
		Launch.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(app.getString(R.string.textMsgUploading), shadowOf(app.pDialog).getMessage());
		// The progress dialog is closed by the time the toast appears.
		assertFalse(app.pDialog.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	private Ranking ranking(int board) throws Exception {
		Statistics statistics = statistics();
		// Cleared so the wait below sees the dialog this request creates, not an earlier one.
		app.pDialog = null;
		statistics.findViewById(board).performClick();
		Ranking ranking = (Ranking) Launch.follow(statistics);
		Launch.waitFor(() -> app.pDialog != null && !app.pDialog.isShowing());
		return ranking;
	}

	private static String text(BaseFrame screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void uploadSendsTheRecords() throws Exception {
		app.userName = "Kim Jiwoo";
		app.mHiScoreTime = 51234;
		app.saveSettings();
		assertEquals(app.getString(R.string.textMsgUploadOk), upload());

		Ranking ranking = ranking(R.id.buttonBestRecordTime);
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) ((ListView) ranking.findViewById(R.id.listviewRanking)).getAdapter().getItem(0);
		assertEquals("1", first.get("rowid"));
		assertEquals("Kim Jiwoo", first.get("col_1"));
		assertEquals("51234", first.get("col_2"));
		assertEquals(android.os.Build.MODEL, first.get("col_3"));
	}

	@Test
	public void rankingShowsTheBoardAndThePlayersRank() throws Exception {
		for (int player = 1; player <= 3; player++) {
			device("device-" + player);
			app.userName = "P" + player;
			app.mHiScore = player * 100;
			app.saveSettings();
			upload();
		}
		device("device-2");
		Ranking ranking = ranking(R.id.buttonBestRecord);
		ListView list = (ListView) ranking.findViewById(R.id.listviewRanking);
		// The board holds 100 rows though three players uploaded; rows after them have empty
		// names.
		assertEquals(100, list.getAdapter().getCount());
		String[] names = { "P3", "P2", "P1", "" };
		for (int row = 0; row < names.length; row++)
			assertEquals(names[row], ((Map<?, ?>) list.getAdapter().getItem(row)).get("col_1"));
		// device-2 uploaded 200 and is second.
		assertTrue(text(ranking, R.id.textBottom).endsWith("Score: 200  Rank: 2"));

		device("device-4");
		ranking = ranking(R.id.buttonBestRecord);
		// A device that never uploaded gets Score 0 and Rank none.
		assertTrue(text(ranking, R.id.textBottom).endsWith("Score: 0  Rank: none"));
	}

	@Test
	public void withNoServerBothScreensSayServerError() throws Exception {
		// With the server stopped the proxy connection fails, and both screens report a server
		// error.
		server.stop();
		assertEquals(app.getString(R.string.textMsgServerError), upload());
		assertEquals(app.getString(R.string.textMsgServerError), text(ranking(R.id.buttonBestRecordNight), R.id.textCenter));
	}

	@Test
	public void shortRepliesAndRefusalsFail() {
		app.totalDisplay = 603;
		String board = "http://ranking.example/newblockoon/ranking.php?aid=x&tg=cl&pe=all&sum=";
		// sum=100 gives exactly 603 cells; sum=99 gives null, below totalDisplay or failed.
		assertEquals(603, app.getStringFromWeb(board + 100).length);
		assertNull(app.getStringFromWeb(board + 99));

		String upload = "http://scores.example/newblockoon/upload.php?aid=x&name=A";
		String scores = "&cl=" + app.encryption(5) + "&it=" + app.encryption(0) + "&ti=" + app.encryption(0) + "&ni=" + app.encryption(0)
				+ "&clto=" + app.encryption(5) + "&itto=" + app.encryption(0) + "&tito=" + app.encryption(0);
		assertNotNull(app.getResultFromWeb(upload + scores + "&nito=" + app.encryption(0)));
		// A score that isn't base 36 and a missing nito field both return null.
		assertNull(app.getResultFromWeb(upload + scores + "&nito=!"));
		assertNull(app.getResultFromWeb(upload + scores));
	}
}
