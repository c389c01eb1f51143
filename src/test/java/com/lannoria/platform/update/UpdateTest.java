/*
 * Robolectric tests of the game's update path and of FileDownload. The update tests start a local
 * GameServer through check, let LannoRiaPlatformJNI.update ask it, answer the dialogs, and then
 * play DownloadManager's part: they set a request's status in its shadow and broadcast completion
 * by id. That lets them check the receiver's install intent, renamed file and toasts. The
 * FileDownload tests run its threads against the game server or otherServer and record the
 * callback's outcomes in events. Each test starts a fresh activity, and tearDown stops whichever
 * GameServer the server field holds last.
 */
package com.lannoria.platform.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lannoria.Host;
import com.lannoria.basic.MainActivity;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.ZenHelper;
import com.lannoria.platform.common.BaseHelper;
import com.lannoria.sdk.Config;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Folder the servers serve packages from and the base of FileDownload; JUnit makes a new one
	 * per test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder apkDir = new TemporaryFolder();
	private MainActivity activity;
	/**
	 * Holds only the latest GameServer, so a test that starts a second one stops the first itself,
	 * as completionReachesOnlyItsOwnDownloadsReceiver does.
	 */
	private GameServer server;
	/**
	 * The package name expected for version 101 on channel 365you. It is made by the same helper
	 * the client uses, so path assertions hold whatever form that name takes.
	 */
	private String apkName;

	@Before
	public void setUp() {
		activity = Host.start();
		apkName = new ZenHelper(activity).buildApkName("101", "365you");
	}

	@After
	public void tearDown() {
		// Null when a test never started a game server, as in
		// progressMessagesDriveTheProgressDialog.
		if (server != null)
			server.stop();
	}

	/**
	 * newestVer, forced and auto shape the server's answer. It is ret 0 when the client's nowVer
	 * equals newestVer, otherwise ret 2 if forced or ret 1, with auto passed through as it stands.
	 */
	private void check(String newestVer, boolean forced, int auto) throws IOException {
		server = Host.server(newestVer, forced, auto, apkDir.getRoot());
		LannoRiaPlatformJNI.update(Config.webServer + GameServer.UPDATE_PATH, 30002);
	}

	/** What DownloadManager broadcasts when the download of that id ends. */
	private void complete(long id) {
		// The id picks which download ended; completionReachesOnlyItsOwnDownloadsReceiver relies
		// on a receiver acting only on its own id.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	private ShadowDownloadManager downloads() {
		// The shadow keeps every enqueued request and lets the test set its status, in place of
		// the system download service.
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private long downloadId() {
		// The helper keeps the id of its latest download here; after a second check it gives the
		// second request's id, which is why firstId is saved before that check.
		return Host.<Long>field(UpdateHelper.getInstance(), "downloadID");
	}

	private AlertDialog waitForDialog(String message) {
		// Polls until the latest alert's message starts with the text; only the prefix is fixed,
		// and a dialog left from an earlier step with another message does not count.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void write(File file, int size) throws IOException {
		// The download directory or the temp file's folder may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Zero bytes of the given size; only existence and length matter to the code under
			// test.
			out.write(new byte[size]);
		}
	}

	/** On wifi with an SD card the check shows the update dialog, whose confirm starts the download. */
	private DownloadManager.Request checkReachingDownload() throws IOException {
		// Wifi and a mounted SD card lead from the answer to a DownloadManager request. Without
		// wifi nothing happens (newestVersionOrRet1OffWifiDoesNothing), and a forced update
		// without a card ends in quitting.
		Host.network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// auto 0 makes the client ask first; with auto 1 it downloads quietly with no dialog
		// (autoOnWifiDownloadsQuietly).
		check("101", false, 0);
		waitForDialog("游戏有新版本，推荐您进行升级").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper, so the request is enqueued before
		// counting.
		Host.idle();
		assertEquals(1, downloads().getRequestCount());
		// The request under the helper's own id, so later status changes reach the download the
		// receiver waits for.
		return downloads().getRequest(downloadId());
	}

	@Test
	public void checkReachesDownloadManager() throws Exception {
		DownloadManager.Request request = checkReachingDownload();
		// The package URL is the server's newUrl (webServer + APK_PATH) with apkName appended.
		assertEquals(Config.webServer + GameServer.APK_PATH + apkName, shadowOf(request).getUri().toString());
		// The download goes to a temp name in which every ".apk" becomes "_temp.apk", for example
		// "a.apk" becomes "a_temp.apk". The receiver later moves it to the final name (see
		// receiverInstallsCompletedDownloadAndTellsOfOthers).
		assertEquals(new File(BaseHelper.getDownloadDirectory() + apkName.replace(".apk", "_temp.apk")),
				new File(shadowOf(request).getDestination().getPath()));
		// The toast tells the player the download has started and its progress is in the
		// notification bar.
		assertTrue(ShadowToast.showedToast("新版本开始下载, 可以到桌面的消息通知栏查看下载进度。"));
	}

	@Test
	public void receiverInstallsCompletedDownloadAndTellsOfOthers() throws Exception {
		DownloadManager.Request request = checkReachingDownload();
		// A notification click carries no download id; with the request still running it must open
		// the system downloads screen.
		Intent clicked = new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		activity.sendBroadcast(clicked);
		Host.waitForStarted(intent -> DownloadManager.ACTION_VIEW_DOWNLOADS.equals(intent.getAction()));

		// Completion of a failed download gives only the not-finished toast and no install.
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		complete(downloadId());
		Host.waitFor(() -> ShadowToast.showedToast("下载未完成"));

		File temp = new File(shadowOf(request).getDestination().getPath());
		// The receiver works on the file at the request's destination, so it must exist before
		// success is reported; 10 bytes suffice.
		write(temp, 10);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		complete(downloadId());
		// Success moves the temp file to apkName and starts the installer on it, as the next
		// asserts show.
		Intent install = Host.waitForStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
		File apk = new File(BaseHelper.getDownloadDirectory() + apkName);
		assertEquals(apk, new File(install.getData().getPath()));
		// Android's MIME type for APK packages, which the package installer handles.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(apk.isFile());
		assertFalse(temp.exists());
	}

	@Test
	public void completionReachesOnlyItsOwnDownloadsReceiver() throws Exception {
		DownloadManager.Request first = checkReachingDownload();
		long firstId = downloadId();
		// Stopped before the second check, since check overwrites the field and tearDown would
		// stop only the newer server.
		server.stop();
		// Version 102 with auto 1 gives a second, quiet download with no dialog.
		check("102", false, 1);
		// No dialog to answer, so the test waits for the second request to be enqueued.
		Host.waitFor(() -> downloads().getRequestCount() == 2);
		DownloadManager.Request second = downloads().getRequest(downloadId());
		for (DownloadManager.Request request : new DownloadManager.Request[] { first, second }) {
			// Both downloads get a finished file and success before either completion is sent, so
			// a receiver could act on either id.
			write(new File(shadowOf(request).getDestination().getPath()), 10);
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		}

		// downloadId now gives the second download's id.
		complete(downloadId());
		String secondApk = new ZenHelper(activity).buildApkName("102", "365you");
		// The quiet download still moves its file to the final name of version 102.
		Host.waitFor(() -> new File(BaseHelper.getDownloadDirectory() + secondApk).isFile());
		// Gives any install a receiver might start time to appear before asserting none did.
		Host.settle(100);
		// Completing the second id must start no installer and show no success toast. An install
		// here would mean the first check's receiver also took the second id.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertFalse(ShadowToast.showedToast("下载成功，请您体验新的版本"));

		// Only now does the first check's receiver act, installing apkName with the success toast.
		complete(firstId);
		Intent install = Host.waitForStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
		assertEquals(new File(BaseHelper.getDownloadDirectory() + apkName), new File(install.getData().getPath()));
		assertTrue(ShadowToast.showedToast("下载成功，请您体验新的版本"));
	}

	@Test
	public void fileDownloadOfGameUpdateFetchesFromServerAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server reads and writes this file in seven chunks of up to 8192 bytes: six full ones
		// and a last one of 848.
		write(new File(apkDir.getRoot(), "game.apk"), 50_000);
		server = Host.server("101", false, 0, apkDir.getRoot());
		// What the UPDATE message does on devices of SDK 8 and below.
		Method update = LannoRiaPlatform.class.getDeclaredMethod("update", String.class, boolean.class);
		// getDeclaredMethod finds the method whatever its access, and setAccessible lets invoke
		// call it if it is not public.
		update.setAccessible(true);
		update.invoke(LannoRiaPlatform.getInstance(), Config.webServer + GameServer.APK_PATH + "game.apk", false);
		// Confirming the prompt starts the download with a progress dialog, which is the latest
		// dialog right after.
		waitForDialog("检测到游戏有新版本，推荐您使用新版本进行游戏").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		Intent install = Host.waitForStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
		File apk = new File(BaseHelper.getDownloadDirectory() + "game.apk");
		assertEquals(apk, new File(install.getData().getPath()));
		// The whole 50_000-byte package arrived.
		assertEquals(50_000, apk.length());
		// At the end the dialog reached 100 and was dismissed, and the activity is finishing once
		// the installer is started.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Outcomes written by the callback on download threads, in order; tests poll it until it is
	 * non-empty.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Records only completion with its path and failure with its error code; the path and progress
	 * calls are ignored.
	 */
	private final FileDownload.IFileDownloadCallback callback = new FileDownload.IFileDownloadCallback() {
		public void setFilePath(String filePath) {
		}

		public void onComplete(int dID, String url, String filePath) {
			events.add("complete " + filePath);
		}

		public void onFaild(int dID, float percent, int errCode) {
			events.add("failed " + errCode);
		}

		public void onPercentage(int dID, long fileSize, int setSize) {
		}
	};

	private FileDownload fileDownload() throws IOException {
		// The trailing slash matters: tests build paths by appending file names to these strings,
		// as getDownloadDir() + "game.apk" does.
		FileDownload download = FileDownload.instance(apkDir.getRoot().getPath() + "/");
		// newFolder fails if the folder exists, so fileDownload is called at most once per test.
		download.setDownloadDir(apkDir.newFolder("download").getPath() + "/");
		return download;
	}

	@Test
	public void fileDownloadFollowsRedirectAndReportsFailure() throws Exception {
		write(new File(apkDir.getRoot(), "game.apk"), 3000);
		server = Host.server("101", false, 0, apkDir.getRoot());
		FileDownload download = fileDownload();
		// "game" has no .apk, so GameServer redirects with 302 to game.apk; completion must name
		// the redirected file.
		download.Download(Config.webServer + GameServer.APK_PATH + "game", callback);
		Host.waitFor(() -> !events.isEmpty());
		// remove leaves events empty, so the next wait sees only the second download's outcome.
		assertEquals("complete " + download.getDownloadDir() + "game.apk", events.remove(0));
		assertEquals(3000, new File(download.getDownloadDir(), "game.apk").length());

		// GameServer answers 404 for a file absent from apkDir; the test expects failure with
		// error code 0.
		download.Download(Config.webServer + GameServer.APK_PATH + "missing.apk", callback);
		Host.waitFor(() -> !events.isEmpty());
		assertEquals("failed 0", events.get(0));
	}

	/**
	 * A web server other than the game's: /301/game and /307/game redirect, /whole/game.apk sends the
	 * body whole with no length and no regard for Range, /stall/game.apk stops after 1000 bytes
	 * until released.
	 */
	private static HttpServer otherServer(byte[] body, CountDownLatch stall) throws IOException {
		// Port 0 lets the system pick a free port, read back to build base and the tests' URLs.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		String base = "http://localhost:" + http.getAddress().getPort();
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (!path.endsWith(".apk")) {
				// /301/... goes to /307/game and any other path without .apk to /whole/game.apk,
				// so /301/game takes two hops (301, then 307) before the body.
				ex.getResponseHeaders().set("Location", base + (path.startsWith("/301") ? "/307/game" : "/whole/game.apk"));
				// A length of -1 tells the JDK server there is no body.
				ex.sendResponseHeaders(path.startsWith("/301") ? 301 : 307, -1);
				ex.close();
				return;
			}
			boolean stalls = path.startsWith("/stall");
			// For the JDK server a length of 0 means chunked with no Content-Length, which is how
			// whole sends; stall declares the full length.
			ex.sendResponseHeaders(200, stalls ? body.length : 0);
			try (OutputStream out = ex.getResponseBody()) {
				// stall sends only the first 1000 bytes and flushes them, so they reach the client
				// while the rest waits.
				out.write(body, 0, stalls ? 1000 : body.length);
				out.flush();
				if (stalls) {
					// Waits for the test's release for at most 10 seconds; the latch is null for
					// whole, which never reaches this line.
					stall.await(10, TimeUnit.SECONDS);
					out.write(body, 1000, body.length - 1000);
				}
			} catch (InterruptedException e) {
				// Keeps the interrupt status of the server's thread.
				Thread.currentThread().interrupt();
			}
		});
		http.start();
		return http;
	}

	@Test
	public void fileDownloadTakesRedirectsAndBodiesWithoutLengthOrRange() throws Exception {
		byte[] body = new byte[5000];
		// The nonzero last byte makes the file's tail count, so a 5000-byte file of zeros would
		// not pass.
		body[4999] = 7;
		HttpServer http = otherServer(body, null);
		FileDownload download = fileDownload();
		// The server ignores Range and answers 200, so the 1200-byte leftover must not stay in
		// front of the body; keeping it would give 6200 bytes instead of 5000.
		write(new File(download.getDownloadDir(), "game.apk_tmp"), 1200); // left by an earlier try
		download.Download("http://localhost:" + http.getAddress().getPort() + "/301/game", callback);
		Host.waitFor(() -> !events.isEmpty());
		// Stopped only after the outcome, once the client has finished its reads.
		http.stop(0);
		File apk = new File(download.getDownloadDir(), "game.apk");
		assertEquals("complete " + apk.getPath(), events.get(0));
		assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void stoppedFileDownloadKeepsItsPartForResuming() throws Exception {
		// Holds back the stall server's second part until the test has stopped the download.
		CountDownLatch stall = new CountDownLatch(1);
		HttpServer http = otherServer(new byte[3000], stall);
		FileDownload download = fileDownload();
		String url = "http://localhost:" + http.getAddress().getPort() + "/stall/game.apk";
		download.Download(url, callback);
		File tmp = new File(download.getDownloadDir(), "game.apk_tmp");
		// Part of the first 1000 bytes has reached the part file, so the thread is inside its read
		// loop.
		Host.waitFor(() -> tmp.length() > 0);
		// downloadThreads maps each URL to its running thread.
		FileDownload.DownloadThread thread = download.downloadThreads.get(url);
		// Called from another thread so the test thread stays free to release the stalled server.
		new Thread(() -> download.stopDownload(url)).start();
		// bRun turning false marks the stop; the thread may still be waiting on the socket.
		Host.waitFor(() -> !thread.bRun);
		// Releases the remaining 2000 bytes, so a waiting read returns and the thread can see it
		// was stopped.
		stall.countDown();
		Host.waitFor(() -> !events.isEmpty());
		http.stop(0);
		// A stop is reported as a failure with ERR_USER_CANCEL, not as completion.
		assertEquals("failed " + FileDownload.IFileDownloadCallback.ERR_USER_CANCEL, events.get(0));
		assertFalse(new File(download.getDownloadDir(), "game.apk").exists());
		// The part stays, at more than 0 and fewer than 3000 bytes, for a later resume.
		assertTrue(tmp.length() > 0 && tmp.length() < 3000);
	}

	@Test
	public void progressMessagesDriveTheProgressDialog() {
		com.lannoria.platform.common.DialogHelper.showLoadingPercent(activity, "正在下载...");
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The percent travels as the message's last argument, 40 here.
		LannoRiaPlatform.getInstance().sendMessage(LannoRiaPlatform.ZenHandler.UPDATE_PROGRESS, null, 40);
		// The handler runs on the main looper, so idling is needed before each assert.
		Host.idle();
		assertEquals(40, progress.getProgress());
		LannoRiaPlatform.getInstance().sendMessage(LannoRiaPlatform.ZenHandler.UPDATE_FAILED, null);
		Host.idle();
		// UPDATE_FAILED dismisses the dialog and shows the "update file download failed" toast.
		assertFalse(progress.isShowing());
		assertTrue(ShadowToast.showedToast("更新文件下载失败"));
	}

	@Test
	public void newestVersionOrRet1OffWifiDoesNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// GameServer answers ret 0 when the client's nowVer equals newestVer; the test expects no
		// dialog and no download here.
		server = Host.server("100", false, 0, apkDir.getRoot());
		LannoRiaPlatformJNI.action(14, Config.webServer + GameServer.UPDATE_PATH);
		// Nothing is awaited, so the test just lets 300 ms pass for anything that might appear.
		Host.settle(300);
		server.stop();
		// Version 101 makes the server answer ret 1, but no wifi was set in this test, so again
		// nothing may follow.
		check("101", false, 0);
		Host.settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void apkAlreadyDownloadedShowsInstallDialog() throws Exception {
		Host.network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The package already lies at its final name, so the check offers to install it instead of
		// downloading.
		File apk = new File(BaseHelper.getDownloadDirectory() + apkName);
		write(apk, 10);
		check("101", false, 1);
		waitForDialog("海量话费券").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent install = Host.waitForStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
		assertEquals(apk, new File(install.getData().getPath()));
		// No download was enqueued.
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void autoOnWifiDownloadsQuietly() throws Exception {
		Host.network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		check("101", false, 1);
		Host.waitFor(() -> downloads().getRequestCount() == 1);
		DownloadManager.Request request = downloads().getRequest(downloadId());
		// A quiet download hides its notification and is allowed on wifi only.
		assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(request).getNotificationVisibility());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedWithoutSdCardTipsThenQuits() throws Exception {
		// Neither the network nor the SD card state is set, so the forced update cannot download.
		check("101", true, 0);
		waitForDialog("检测到该游戏版本过低").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Screen 9 follows, the function code that Matrix answers by default with the exit choice.
		Host.waitForScreen(9);
	}
}
