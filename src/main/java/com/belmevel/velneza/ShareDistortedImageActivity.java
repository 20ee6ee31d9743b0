/*
 * Shows the distorted image whose path arrives in the IMAGE_FILE_NAME extra, and lets the user
 * save a copy, toggle an embedded web page, or share the image by email, Twitter or Facebook.
 * Email shares launch the first installed send-image activity whose label matches. Twitter and
 * Facebook first obtain a stored or fresh access token, then open showDialogBox, whose OK button
 * runs SocialMediaShare to upload and post. The twitter, twitterRequestToken and facebook fields
 * are set by connectTwitter and shareViaFacebook and read later by onActivityResult and
 * SocialMediaShare. The static ftpFileName must be set by showDialogBox before SocialMediaShare
 * uploads.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class ShareDistortedImageActivity extends Activity {
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String PREFS_NAME = "preferences";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String FACEBOOK_APP_LABEL = "Facebook";
	private static final String EMAIL_APP_LABEL = "Gmail";
	private static final String TWITTER_APP_LABEL = "Twitter";
	private static final String DEFAULT_EMAIL_MESSAGE = "I've experienced the \"aha\" moment of <a href=\"http://www.examplecorp.example/\">Examplecorp</a>.";
	private static final String DEFAULT_TWITTER_SHARE_MESSAGE = "Check out my Fusion Face! I've experienced the \"aha\" moment of @Examplecorp. #fusionface";
	private static final String DEFAULT_FACEBOOK_SHARE_MESSAGE = "Check out my Fusion Face! I've experienced the \"aha\" moment of @Examplecorp \n\nhttp://www.facebook.com/examplecorp";
	/**
	 * Lets onActivityResult tell the Twitter login result apart; every other request code is
	 * handed to the Facebook callback.
	 */
	private static final int TWITTER_SHARE_REQUEST_CODE = 45647;
	
	private Button facebookShare;
	private Button twitterShare;
	private Button emailShare;
	private Button backButton;
	private Button buttonSaveImage;
	private Context shareDistortedImageContext;
	private Button visitWebsiteButton;
	private ImageView distortedImage;
	private String imageFilePath; /* The file name of the distorted image selected*/
	private Facebook facebook;
	/**
	 * Rebuilt in every onCreate and its session stopped in onDestroy; static so the inner
	 * ShareClickListener can record which share button was pressed.
	 */
	static ShareAnalyticsTracker tracker; 
	private WebView webView;
	private Twitter twitter = null;
	private RequestToken twitterRequestToken = null;
	private Configuration conf;
	/**
	 * Both are set together by showDialogBox and derive from the same timestamp name, so the
	 * shortened link placed in a tweet and the name SocialMediaShare uploads under match.
	 */
	private static String ftpFileName;
	private static String shortenedUrl;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		tracker = new ShareAnalyticsTracker(getApplicationContext());
		shareDistortedImageContext = this;
		final Context context = getApplicationContext();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_distorted_image_activity);
		// The extra is cast to String and used both as the displayed image URI and as the source
		// for every copy the buttons make.
		imageFilePath = (String) getIntent().getExtras().get("IMAGE_FILE_NAME");
		facebookShare = (Button)findViewById(R.id.facebook_share_button);
		twitterShare = (Button)findViewById(R.id.twitter_share_button);
		emailShare = (Button)findViewById(R.id.email_share_button);
		backButton = (Button)findViewById(R.id.back_button);
		distortedImage = (ImageView) findViewById(R.id.distorted_image);
		distortedImage.setImageURI(Uri.parse(imageFilePath));
		visitWebsiteButton = (Button) findViewById(R.id.visit_website);
		webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.INVISIBLE);


		/* Setting the listeners for buttons */
		facebookShare.setOnClickListener(new ShareClickListener(imageFilePath, FACEBOOK_APP_LABEL, DEFAULT_FACEBOOK_SHARE_MESSAGE, getApplicationContext()));
		// Each listener receives the label constant itself, which is what the reference
		// comparisons in shareIfAppExists and SocialMediaShare depend on.
		twitterShare.setOnClickListener(new ShareClickListener(imageFilePath, TWITTER_APP_LABEL, DEFAULT_TWITTER_SHARE_MESSAGE, getApplicationContext()));
		emailShare.setOnClickListener(new ShareClickListener(imageFilePath, EMAIL_APP_LABEL, DEFAULT_EMAIL_MESSAGE, getApplicationContext()));
		
		buttonSaveImage = (Button) findViewById(R.id.save_image_button);
		buttonSaveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new file is created on each press, so repeated saves add copies rather than
				// overwrite one.
				File imageFile = Utils.createNewImageFile();

				Utils.copyFile(imageFilePath, imageFile.getAbsolutePath());

				// Registers the copy with the media scanner so it can show up in gallery apps; a
				// null MIME type leaves the scanner to infer it.
				scanFile(context, imageFile.getAbsolutePath(), null);
				Toast.makeText(context, "file saved to" + Utils.getAppDirectory(), Toast.LENGTH_SHORT).show();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareDistortedImageActivity.this.onBackPressed();		
			}
		});

		visitWebsiteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press swaps which of the image and the web page is visible.
				if (distortedImage.getVisibility() == View.VISIBLE) {
					distortedImage.setVisibility(View.INVISIBLE);
					webView.setVisibility(View.VISIBLE);
					// The URL is null only until the first load, so settings are applied and the
					// page is requested once; later presses just swap visibility.
					if (webView.getUrl() == null) { // Being called for the first time
						webView.getSettings().setJavaScriptEnabled(true);
						webView.getSettings().setLoadWithOverviewMode(true);
						webView.getSettings().setUseWideViewPort(true);
						webView.loadUrl("http://www.examplecorp.example");
					}
				} else {
					webView.setVisibility(View.INVISIBLE);
					distortedImage.setVisibility(View.VISIBLE);
				}
			}

		});
	}    

	
	/* Listener class for different types of sharings listeners */
	private class ShareClickListener implements View.OnClickListener {
		private String sharingApp; /* Share via Twitter, Facebook etc */
		private String textToBeShared;
		private String filePath;
		private File imageFileToBeShared; /* The copy of the distorted image that gets attached when sharing */
		private static final String DEFAULT_EMAIL_SUBJECT = "Check out my Fusion Face!";
		private Context context;

		public ShareClickListener(String imageFilePath, String sharingApp, String textToBeShared, Context context) {
			this.filePath = imageFilePath;
			this.sharingApp = sharingApp;
			this.context = context;
			this.textToBeShared = textToBeShared;
		}

		/**
		 * Asks the package manager for every activity that accepts an image send and returns the
		 * first whose label contains sharingApp as a case-sensitive substring, or null if none
		 * does. With sharingApp "Gmail", an activity labelled "Gmail" matches.
		 */
		private ActivityInfo getShareApp() {
			ActivityInfo activity = null;
			Intent intent = new Intent(Intent.ACTION_SEND);  
			// Uses imageFileToBeShared, so onClick must have set it before this runs.
			final Uri screenshotUri = Uri.fromFile(imageFileToBeShared);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			PackageManager pm = context.getPackageManager();
			List<?> activityList = pm.queryIntentActivities(intent, 0);
			for(int i=0;i<activityList.size();i++) {
				ResolveInfo app = (ResolveInfo) activityList.get(i);
				String label = app.loadLabel(pm).toString();
				if (label.contains(sharingApp)) {
					activity = app.activityInfo;
					break;
				}
			}
			return activity;
		}

		/* This method is used to share image through different mediums
		 * It decides on the type of app to share through */
		private void shareIfAppExists() {
			try {
				// Email is matched case-insensitively, while Twitter and Facebook are matched by
				// reference to the label constants passed from onCreate.
				if (sharingApp.equalsIgnoreCase(EMAIL_APP_LABEL)) {
					ActivityInfo activity = getShareApp();
					if (activity != null) {
						// Targets the resolved activity directly, so no chooser appears.
						ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
						Intent intent = new Intent(Intent.ACTION_SEND);
						final Uri screenshotUri = Uri.fromFile(imageFileToBeShared);
						intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						intent.setComponent(name);
						intent.putExtra(Intent.EXTRA_SUBJECT, DEFAULT_EMAIL_SUBJECT);
						// Overrides the image type used during lookup; the attachment still goes
						// in EXTRA_STREAM and the HTML message is converted to styled text for
						// EXTRA_TEXT.
						intent.setType("text/html");
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(textToBeShared)); 
						context.startActivity(intent);
					} else {
						Log.i("Twitter intent","no twitter native");
					}
				} else if (sharingApp == TWITTER_APP_LABEL) {
					connectTwitter();
				} else if (sharingApp == FACEBOOK_APP_LABEL) {
					shareViaFacebook();
				}
				

			} catch (ActivityNotFoundException e) {
				// If app is not installed
				Log.i("Twitter intent","no twitter native",e);
			}
		}

		@Override
		public void onClick(View v) {
			// Every share copies the image to this one fixed external-storage path, replacing the
			// copy left by any earlier share.
			final String attachedFilePath = Environment.getExternalStorageDirectory() + "/FusionFace.jpg";

			Utils.copyFile(filePath, attachedFilePath);
			imageFileToBeShared = new File(attachedFilePath);
			shareIfAppExists();
			// Runs after the share attempt regardless of whether an app was found or a login
			// started.
			trackShareWithGoogleAnalytics();
		}

		/* This method is utilised for tracking user activity.
		 * It tracks which sharing option the user picked */
		private void trackShareWithGoogleAnalytics() {
			tracker.trackAction(sharingApp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* The result code will be RESULT_OK for success or RESULT_CANCELED*/
		if (resultCode == RESULT_OK) {
			// The superclass and both branches below run only on RESULT_OK; a cancelled Twitter or
			// Facebook login is ignored.
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case TWITTER_SHARE_REQUEST_CODE:
				try {
					// Exchanges the request token from TwitterConnector plus the oauth_verifier
					// extra returned by TwitterLogin for an access token.
					final AccessToken accessToken = twitter
							.getOAuthAccessToken(
									twitterRequestToken,
									data.getExtras().getString(
											"oauth_verifier"));

					final SharedPreferences pref = this
							.getSharedPreferences(Const.PREFERENCE_NAME, 0);
					final SharedPreferences.Editor editor = pref.edit();
					// Saved under the keys connectTwitter reads, so later Twitter shares skip the
					// login activity.
					editor.putString("oauth_token",
							accessToken.getToken());
					editor.putString("oauth_token_secret",
							accessToken.getTokenSecret());
		            editor.commit();
					showDialogBox(DEFAULT_TWITTER_SHARE_MESSAGE,TWITTER_APP_LABEL);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				break;

			default:
				// Any other code is treated as the Facebook authorization started in
				// shareViaFacebook, the only place the facebook field is assigned.
				facebook.authorizeCallback(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * Builds a client from the consumer key and secret, then either starts the login flow in the
	 * background or reuses the stored token pair and goes straight to the confirmation dialog.
	 */
	public void connectTwitter() {
		conf = new ConfigurationBuilder().setOAuthConsumerKey(Const.CONSUMER_KEY)
		.setOAuthConsumerSecret(Const.CONSUMER_SECRET).build();
		twitter = new TwitterFactory(conf).getInstance();
		final SharedPreferences pref = ShareDistortedImageActivity.this
		.getSharedPreferences(Const.PREFERENCE_NAME, 0);
		final String token = pref.getString("oauth_token", "");
		final String secret = pref.getString("oauth_token_secret", "");
		if (token == "" || secret == "") {
			new TwitterConnector().execute();
		} else {
			// The stored access token pair is reused to fill twitterRequestToken as well as the
			// access token.
			twitterRequestToken = new RequestToken(token, secret);
			twitter.setOAuthAccessToken(new AccessToken(token, secret));
			showDialogBox(DEFAULT_TWITTER_SHARE_MESSAGE,TWITTER_APP_LABEL);
		}
	}

	/**
	 * The client needs the connection before connect is called, because onMediaScannerConnected
	 * uses it to request the scan.
	 */
	private static void scanFile(Context context, String path, String mimeType) {
		final Client client = new Client(path, mimeType);
		final MediaScannerConnection connection = new MediaScannerConnection(context, client);
		client.connection = connection;
		connection.connect();
	}

	private static final class Client implements MediaScannerConnection.MediaScannerConnectionClient {
		MediaScannerConnection connection;

		private final String path;
		private final String mimeType;

		public Client(String path, String mimeType) {
			this.path = path;
			this.mimeType = mimeType;
		}

		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(path, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// Disconnects once the single requested file has been scanned.
			connection.disconnect();
		}

	}

	@Override
	public void onBackPressed() {
		// CLEAR_TOP plus REORDER_TO_FRONT brings the existing home activity forward, and finish
		// removes this screen from the back stack.
		final Intent homeScreenIntent = new Intent(getApplicationContext(), FusionFaceActivity.class);
		homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(homeScreenIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before the superclass call and cleared so the listeners cannot
		// reach it afterwards.
		webView.destroy();
		webView = null;
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.share_distorted_image_view));
		System.gc();
        tracker.stopTracking();
	}


	/* An inner class for tracking event using google analytics */
	private static class ShareAnalyticsTracker {

		private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
		private static final String TRACK_CATEGORY = "FusionFace";
		//Google analytics track id
		private static final String GOOGLE_ANALYTICS_ACCOUNT = "UA-XXXXXXX-X";

		public ShareAnalyticsTracker(Context context){
			tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(GOOGLE_ANALYTICS_ACCOUNT, context);
		}


		public void trackAction(String action){     
			// Records one event, with an empty label and value 1, and dispatches at once instead
			// of waiting for a batch.
			tracker.trackEvent(TRACK_CATEGORY, action, "", 1);
			tracker.dispatch();
			Log.d("GoogleAnalytics", "Tracked the action " + action);
		}

		public void stopTracking() {
			tracker.stopSession();
		}
	}

	// To show confirmationdialog to user before shareing via twitter or facebook
	public void showDialogBox(String textToBeShared, final String sharingApp) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Share via " + sharingApp);
		final EditText input = new EditText(this);
		// Regenerated on every dialog, so each share uses a fresh upload name and link.
		ftpFileName = Utils.getTimeStampAsFileName();
		shortenedUrl = Utils.shortenURL(Utils.getHttpUrl(ftpFileName));
		input.setText(textToBeShared);
		if(sharingApp == TWITTER_APP_LABEL) {
			input.setText(textToBeShared + " " + shortenedUrl);
		}
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				new SocialMediaShare().execute(sharingApp, value);
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	// To initiate facebook sharing
	public void shareViaFacebook() {
		facebook = new Facebook(ShareDistortedImageActivity.FACEBOOK_APP_ID);
		// Calls the private two-String overload below, which returns the stored token or null, not
		// the Context method taking a mode.
		final String tokenId = getSharedPreferences(PREFS_NAME,
				ACCESS_TOKEN);
		if (tokenId != null) {
			facebook.setAccessToken(tokenId);
		}

		// A valid session goes straight to the dialog. Otherwise the authorize flow saves the new
		// token under the same preference key before showing it. Errors and cancellation are only
		// logged.
		if (facebook.isSessionValid()) {
			Log.d("Error", "session is valid");
			showDialogBox(DEFAULT_FACEBOOK_SHARE_MESSAGE, FACEBOOK_APP_LABEL);
		} else {
			facebook.authorize(this, new String[] { "publish_stream" },
					-1, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					setPreferences(PREFS_NAME, ACCESS_TOKEN,
							facebook.getAccessToken());
					showDialogBox(DEFAULT_FACEBOOK_SHARE_MESSAGE,
							FACEBOOK_APP_LABEL);
				}

				public void onFacebookError(FacebookError e) {
					Log.d("Error", e.toString());
				}

				public void onError(DialogError e) {
					Log.d("Error", e.toString());
				}

				public void onCancel() {
					Log.d("Error", "onCancel");
				}
			});
		}
	}

	private void setPreferences(String preferenceName, String key, String value) {
		final SharedPreferences settings = getSharedPreferences(preferenceName, 0);
		final SharedPreferences.Editor editor = settings.edit();        
		editor.putString(key, value);
		editor.commit();
	}
	
	private String getSharedPreferences(String preferenceName, String key) {
		SharedPreferences settings = getSharedPreferences(preferenceName, 0);
		return settings.getString(key, null);
	}

	// Interface to interact with FaceBook request layer
	public void postMessageOnWall(String msg) {
		Bundle parameters = new Bundle();
		parameters.putString("message", msg);
		File file = new File(Utils.getDistortedImageFileName());
		try {
			FileInputStream fis = new FileInputStream(file);
			// Reads the whole file into memory in one array sized from its length.
			byte[] data = new byte[(int)file.length()];
			new DataInputStream(fis).readFully(data);
			fis.close();
			parameters.putByteArray("picture", data);
			// A picture that can't be read is reported like a failed request, and nothing is posted.
			facebook.request("me/photos", parameters, "POST");
			Toast.makeText(this, "Your Fusion Face is now posted to your Facebook wall", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(shareDistortedImageContext, "Share via facebook failed",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches a Twitter request token off the UI thread and launches TwitterLogin for a result;
	 * the token exchange then happens in onActivityResult. Exceptions are only printed, and the
	 * progress dialog is dismissed when the task finishes.
	 */
	private class TwitterConnector extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(shareDistortedImageContext);
			progressDialog.setMessage("Contacting Twitter...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling with false lets a running network call finish rather than
					// interrupting it.
					TwitterConnector.this.cancel(false);
				}
			});
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clears any access token so the request token call starts a fresh authorization.
			twitter.setOAuthAccessToken(null);
			try {
				twitterRequestToken = twitter.getOAuthRequestToken("myapp://oauth");
				final Intent loginIntent = new Intent(
						getApplicationContext(), TwitterLogin.class);

				loginIntent.putExtra("auth_url",
						twitterRequestToken.getAuthorizationURL());
				((Activity) shareDistortedImageContext).startActivityForResult(loginIntent,
						TWITTER_SHARE_REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {			
			progressDialog.dismiss();
		}
	}

	/**
	 * Takes the label and the edited text. The background step uploads the image only for Twitter,
	 * and onPostExecute then posts to the wall or updates the status on the UI thread.
	 */
	private class SocialMediaShare extends AsyncTask<String, Void, Void> {
		private String textToBeShared;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... value) {
			sharingApp = value[0];
			textToBeShared = value [1];
			// showDialogBox passes the label constant itself, so this reference comparison matches.
			if (sharingApp == TWITTER_APP_LABEL) {
				// Uploads under the name chosen in showDialogBox, so the shortened link in the
				// tweet refers to this upload.
				Utils.uploadImageToFTPServer(imageFilePath, ftpFileName);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {						
			if (sharingApp == FACEBOOK_APP_LABEL) {
				postMessageOnWall(textToBeShared);
			} else if (sharingApp == TWITTER_APP_LABEL) {
				try { 
					twitter.updateStatus(textToBeShared);
					Toast.makeText(shareDistortedImageContext,
							"Successfully shared", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(shareDistortedImageContext,
							"Share via twitter failed", Toast.LENGTH_SHORT).show();
					Log.e("ShareTwitter","Share via twitter failed");
					e.printStackTrace();
				}
			}
		}

		/**
		 * Written in doInBackground and read in onPostExecute, which the task runs after the
		 * background step finishes.
		 */
		private String sharingApp;
	}

}
