/*
 * Fetches an RSS feed for a given cache name and turns its items into a list of News. fetchXML
 * uses a per-name timestamp in preferences and the state of the cached file to decide whether
 * getFileFromLink must first download urlString into the app cache directory. The file is then
 * read by an XmlPullParser with namespace processing off, and parseXMLAndStoreIt walks its events
 * into News objects. Failures are caught and logged, so callers get a possibly empty list instead
 * of an exception.
 */
package com.mitario.baseapp.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads an RSS feed into the cache directory and parses its items into News objects.
 */

public class NewsXML {
	private static final String PREFMAIN_FILE = "prefs_file";
	private static final String XML_UPDATE_TIME = "XML_UPDATE_TIME";

    public volatile boolean parsingComplete = true;
    private String urlString = null;
    private XmlPullParserFactory xmlFactoryObject;

    public NewsXML(String url){
        this.urlString = url;
    }

	/**
	 * Reads the active network from the system connectivity service, which needs the network-state
	 * permission to query.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		return (activeNetwork != null && activeNetwork.isConnected());
	}

	/**
	 * Walks the whole document and builds one News per closing item tag. Text is routed by the
	 * most recent opening tag name; text that follows a closing tag is ignored. On a
	 * parse error the items gathered so far are returned, never null.
	 */
	private ArrayList<News> parseXMLAndStoreIt(XmlPullParser myParser) {
		ArrayList<News>
				xmlNewsList = new ArrayList<>();
		int event;
		String text = "";
		String currentTag = "";
		try {
			event = myParser.getEventType();
			// One News collects text across events, so channel-level text seen before the first
			// item goes into it and stays unless that item has its own tag.
			News news = new News();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = myParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					currentTag = myParser.getName();
					break;
				case XmlPullParser.TEXT:
					text = myParser.getText();
					if (currentTag.equalsIgnoreCase("title")) {
						news.setTitle(text);
					} else if (currentTag.equalsIgnoreCase("description")) {
						news.setSnippet(text);
					} else if (currentTag.equalsIgnoreCase("author") || currentTag.equalsIgnoreCase("atom:name")) {
						news.setOrg(text);
					} else if (currentTag.equalsIgnoreCase("link") || currentTag.equalsIgnoreCase("guid") || currentTag.equalsIgnoreCase("feedburner:origLink")) {
						// Several tags feed the link, so whichever of link, guid or origLink comes
						// last in an item wins.
						news.setLink(text);
					} else if (currentTag.startsWith("pubDate") || currentTag.startsWith("atom:publishDate")) {
						news.setDate(text);
					}
					break;

				case XmlPullParser.END_TAG:
					currentTag = "";
					break;
				}
				// Runs after the switch so all of the item's text is stored first; the END_TAG
				// test comes first because getName is null for text events.
				if (event == XmlPullParser.END_TAG && name.equals("item")) {
					Logs.logMsg("news found = " + news);
					News xmlNews = new News(news);
					xmlNewsList.add(xmlNews);
					news = new News();
				}
				event = myParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlNewsList;
	}

	public ArrayList<News> fetchXML(String _fileName) {
		ArrayList<News>
				xmlNewsList = new ArrayList<>();
		try {
			String filename = TextUtil.getFile(_fileName)+".xml";
			Logs.logMsg("filename to save:" + filename);
			// The key is per name, e.g. "sports" reads XML_UPDATE_TIMEsports; with nothing saved
			// it is 0L, older than any cutoff, so the first call downloads.
			Long updateTime = PrefUtils.loadFromPrefsLong(XML_UPDATE_TIME+_fileName, 0L);
			File file = new File(MainApplication.getAppContext().getCacheDir(), filename);
			// re-download when the cached copy is missing or older than ten minutes
			if (!file.exists() || updateTime < System.currentTimeMillis() - (TimeUtil.THIRTY_MIN_MS / 3L)) {
				getFileFromLink(file);
				// getFileFromLink reports no failure, so the time is stored even after a failed
				// download; a later fetch then happens only if the file is missing, empty or
				// stale.
				PrefUtils.saveToPrefsLong(XML_UPDATE_TIME+_fileName,System.currentTimeMillis());
			}

			InputStream inputStream = new FileInputStream(file);
			BufferedInputStream buf = new BufferedInputStream(inputStream);

			// An existing but zero-length cache file gets one more download before parsing.
			if (buf.available() < 1) {
				getFileFromLink(file);
				PrefUtils.saveToPrefsLong(XML_UPDATE_TIME+_fileName,System.currentTimeMillis());
				inputStream = new FileInputStream(file);
				buf = new BufferedInputStream(inputStream);
				Logs.logMsg("try again to get the data.");
			}

			xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser myParser = xmlFactoryObject.newPullParser();
			// With namespaces off, prefixed tags keep whole names such as "atom:name", which the
			// tag checks in parseXMLAndStoreIt match against.
			myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			myParser.setInput(buf, null);
			xmlNewsList.addAll(parseXMLAndStoreIt(myParser));

			inputStream.close();
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlNewsList;
	}

    private void getFileFromLink(File file) {
        try {
            HttpURLConnection conn;
            URL url = new URL(urlString);
            Logs.logMsg("urlString:" + urlString);

            InputStream inputStream;
            if (urlString.startsWith("https")) {
                HttpsURLConnection connHttps = (HttpsURLConnection) url.openConnection();
                connHttps.setReadTimeout(10000 /* milliseconds */);
                connHttps.setConnectTimeout(15000 /* milliseconds */);
                connHttps.setRequestMethod("GET");
                connHttps.setDoInput(true);
                connHttps.connect();
                inputStream = connHttps.getInputStream();
            } else {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();
            }

            // An error status makes getInputStream throw an IOException before this line; it is
            // only logged, so the old cache file stays as it was.
            copyInputStreamToFile(inputStream, file);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyInputStreamToFile(InputStream inputStream, File file) {
        try {
            // Opening without append empties the file before any byte is read, so a read failure
            // mid-copy leaves it empty or partial; fetchXML retries only the empty case.
            OutputStream out = new FileOutputStream(file, false);
            int read;
            byte[] buffer = new byte[1024];
            while ((read = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
