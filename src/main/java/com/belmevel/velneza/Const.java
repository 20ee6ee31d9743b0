package com.belmevel.velneza;

/**
 * Keys and the addresses of the services the share screen uses. Each address has a plain default
 * and a system property of its own that points it elsewhere, such as at this machine in runs.
 */
public class Const {

	public static final String PREFERENCE_NAME = "twitter_preferences";
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// The FTP server that receives the pictures linked from tweets
	public static final String FTP_HOST = System.getProperty("velneza.ftp.host", "ftp.examplecorp.example");
	public static final int FTP_PORT = Integer.getInteger("velneza.ftp.port", 21);
	public static final String FTP_USER = System.getProperty("velneza.ftp.user", "YOUR_FTP_USER");
	public static final String FTP_PASSWORD = System.getProperty("velneza.ftp.password", "YOUR_FTP_PASSWORD");

	// The web address under which the uploaded pictures are served
	public static final String PICTURE_URL = System.getProperty("velneza.picture.url", "http://www.examplecorp.example/velneza/");

	// The URL shortener: create?url= gives a short address, which redirects to the long one
	public static final String SHORTENER_URL = System.getProperty("velneza.shortener.url", "http://short.examplecorp.example/");
}
