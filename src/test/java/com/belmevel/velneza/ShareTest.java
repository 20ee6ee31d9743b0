/*
 * Runs the share screen under Robolectric against a loopback Twitter server, a loopback URL
 * shortener and an Apache FtpServer whose one user writes into a temporary directory. The three
 * services start once for the class from system properties and stop after all tests. Each test
 * gets a fresh picture file and a share activity built for it. Helpers click views, poll a
 * condition while draining the main looper, count analytics log lines, read a redirect target
 * without following it and fetch the latest confirmation dialog. The tests check saved and
 * uploaded bytes, started intents, tweets received, Facebook requests logged and tracked actions.
 */
package com.belmevel.velneza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.ShortenerServer;
import stubs.TwitterServer;

/** The share screen, with the Twitter, shortener and FTP servers on loopback (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Shared by every test in the class, so the Twitter server's statuses build up across tests;
	 * only the Twitter test posts, which is why tweet expects counts 1 and 2.
	 */
	private static TwitterServer twitterServer;
	private static ShortenerServer shortener;
	private static FtpServer ftpServer;
	private static File ftpHome;
	private Activity share;
	private String picture;

	@BeforeClass
	public static void startServices() throws Exception {
		// Only the port of each configured URL is used, since both servers bind 127.0.0.1.
		twitterServer = new TwitterServer(URI.create(System.getProperty("twitter4j.restBaseURL")).getPort());
		shortener = new ShortenerServer(URI.create(System.getProperty("velneza.shortener.url")).getPort());
		// The FTP user's home; tweet resolves the uploaded file's path against it.
		ftpHome = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Integer.getInteger gives null when the property is absent, and unboxing that for setPort
		// throws NullPointerException.
		listener.setPort(Integer.getInteger("velneza.ftp.port"));
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(System.getProperty("velneza.ftp.user"));
		user.setPassword(System.getProperty("velneza.ftp.password"));
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		// WritePermission lets the user store files in the home directory.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		ftpServer = factory.createServer();
		// Binds the listener; if the port is taken, the whole class fails here.
		ftpServer.start();
	}

	@AfterClass
	public static void stopServices() {
		twitterServer.stop();
		shortener.stop();
		ftpServer.stop();
	}

	@Before
	public void openShareScreen() throws Exception {
		// Writes a 300 by 400 picture at the path Utils gives and passes that path to the activity
		// as its IMAGE_FILE_NAME extra.
		picture = Pictures.write(new File(Utils.getDistortedImageFileName()), 300, 400, -1);
		// setup drives create, start and resume, so the views exist before any click.
		share = Robolectric.buildActivity(ShareDistortedImageActivity.class,
				new Intent().putExtra("IMAGE_FILE_NAME", picture)).setup().get();
	}

	private void click(int id) {
		share.findViewById(id).performClick();
	}

	/**
	 * Up to 200 rounds of 50 ms, about ten seconds. Each round idles the main looper so that
	 * callbacks posted from background threads run. The last check turns a timeout into a failed
	 * assertion.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	/**
	 * Counts only exact matches under the GoogleAnalytics tag; two taps on the email button give
	 * 2.
	 */
	private static int tracked(String label) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			count += item.msg.equals("Tracked the action " + label) ? 1 : 0;
		}
		return count;
	}

	/** Where a server sends a GET of the address, as a browser would be sent. */
	private static String redirect(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// If redirects were followed, the response would come from the target and its Location
		// header would be lost.
		connection.setInstanceFollowRedirects(false);
		// Sends the request; the method returns null when the reply has no Location.
		connection.getResponseCode();
		return connection.getHeaderField("Location");
	}

	private AlertDialog confirmDialog(String title) {
		// Fails unless the newest dialog's title is "Share via " followed by the given title.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Share via " + title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void saveCopiesThePictureIntoTheGalleryFolder() throws Exception {
		click(R.id.save_image_button);
		Thread.sleep(5);
		click(R.id.save_image_button);

		// Two saves must leave two files, and the second one listed must match the picture byte
		// for byte.
		String[] saved = Utils.getImageFilePathFromSDCard();
		assertEquals(2, saved.length);
		assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), Files.readAllBytes(new File(saved[1]).toPath()));
		assertEquals("file saved to" + Utils.getAppDirectory(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailGoesToTheAppLabelledGmail() {
		click(R.id.email_share_button);
		// With no app resolving the send intent, the first tap starts nothing, yet it is still
		// tracked, giving the final count of 2.
		assertNull(shadowOf(share).getNextStartedActivity());

		ResolveInfo gmail = new ResolveInfo();
		gmail.nonLocalizedLabel = "Gmail";
		gmail.activityInfo = new ActivityInfo();
		gmail.activityInfo.name = "com.google.android.gm.ComposeActivity";
		gmail.activityInfo.applicationInfo = new ApplicationInfo();
		gmail.activityInfo.applicationInfo.packageName = "com.google.android.gm";
		shadowOf(share.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/*"), gmail);
		click(R.id.email_share_button);

		Intent mail = shadowOf(share).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivity", mail.getComponent().getClassName());
		// The stream points at FusionFace.jpg in external storage, not at the picture file itself.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "FusionFace.jpg")),
				mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Check out my Fusion Face!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Examplecorp"));
		assertEquals(2, tracked("Gmail"));
	}

	@Test
	public void twitterSignsInOnceAndTweetsALinkToTheUploadedPicture() throws Exception {
		click(R.id.twitter_share_button);
		// The login screen may be started from a background step, so the test polls for it.
		waitFor(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
		Intent login = shadowOf(share).getNextStartedActivityForResult().intent;
		Activity loginActivity = Robolectric.buildActivity(TwitterLogin.class, login).setup().get();
		WebView page = (WebView) loginActivity.findViewById(R.id.twitterlogin);
		// the browser's part: the authorisation page sends the user on to the callback
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				redirect(shadowOf(page).getLastLoadedUrl()));
		// Loading the callback URL has to finish the login screen.
		assertTrue(loginActivity.isFinishing());
		// Robolectric does not pass the result back by itself, so the test hands the login's
		// result to the share screen.
		shadowOf(share).receiveResult(login, shadowOf(loginActivity).getResultCode(),
				shadowOf(loginActivity).getResultIntent());
		// The prefix shows that the token came from the server's access_token exchange.
		assertTrue(share.getSharedPreferences(Const.PREFERENCE_NAME, 0).getString("oauth_token", "")
				.startsWith("access-"));
		tweet(1);

		click(R.id.twitter_share_button);
		// With a stored token, the second tap skips sign-in.
		assertNull(shadowOf(share).getNextStartedActivityForResult());
		tweet(2);
		assertEquals(2, tracked("Twitter"));
	}

	/**
	 * The count is how many statuses the server should hold after this post.
	 */
	private void tweet(int count) throws Exception {
		AlertDialog dialog = confirmDialog("Twitter");
		String text = ((EditText) shadowOf(dialog).getView()).getText().toString();
		// The last word of the text is a short address; the shortener redirects it to the
		// picture's long URL under the HTTP base.
		String pictureUrl = redirect(text.substring(text.lastIndexOf(' ') + 1));
		assertTrue(pictureUrl.startsWith(Utils.getHttpUrl("")));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> twitterServer.getStatuses().size() == count);
		assertEquals(text, twitterServer.getStatuses().get(count - 1));
		assertEquals("Successfully shared", ShadowToast.getTextOfLatestToast());
		// The URL path after the HTTP base is read relative to the FTP home, so the HTTP base and
		// the FTP root must name the same files.
		File uploaded = new File(ftpHome, pictureUrl.substring(Utils.getHttpUrl("").length()));
		assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), Files.readAllBytes(uploaded.toPath()));
	}

	@Test
	public void facebookSignsInAndPostsThePicture() throws Exception {
		click(R.id.facebook_share_button);
		confirmDialog("Facebook").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Your Fusion Face is now posted to your Facebook wall".equals(ShadowToast.getTextOfLatestToast()));

		// Facebook's token is kept under the preferences name "preferences", not
		// Const.PREFERENCE_NAME.
		assertTrue(share.getSharedPreferences("preferences", 0).contains("access_token"));
		// what the stand-in was handed
		String posted = ShadowLog.getLogsForTag("Facebook").get(1).msg;
		assertTrue(posted, posted.startsWith("POST me/photos message=Check out my Fusion Face!"));
		// The byte count must equal the file's length, so the whole picture was posted.
		assertTrue(posted, posted.endsWith(" picture=" + new File(picture).length() + " bytes"));
		assertEquals(1, tracked("Facebook"));
	}

	@Test
	public void websiteTogglesTheWebViewAndBackGoesHome() {
		View image = share.findViewById(R.id.distorted_image);
		WebView web = (WebView) share.findViewById(R.id.webview);
		click(R.id.visit_website);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, image.getVisibility());
		assertEquals("http://www.examplecorp.example", shadowOf(web).getLastLoadedUrl());
		// A second tap hides the web view again and shows the image.
		click(R.id.visit_website);
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, image.getVisibility());

		// Back goes to FusionFaceActivity and also finishes the share screen.
		click(R.id.back_button);
		assertEquals(FusionFaceActivity.class.getName(),
				shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		assertTrue(share.isFinishing());
	}
}
