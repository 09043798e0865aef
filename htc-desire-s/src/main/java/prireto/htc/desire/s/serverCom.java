/*
 * HTTP helper: getAns sends a GET and postAns a URL-encoded form POST. Both read the answer as
 * UTF-8 text and map a non-200 status or a blank body to NO_FEED, which callers compare against.
 */
package prireto.htc.desire.s;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class serverCom {
	public static final String NO_FEED = "No RSS feed seems to be available in the URL which was entered, please try again.";

	/* GET; the answer's text, or NO_FEED when the server answers nothing usable. */
	public String getAns(String url, String name, String value) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		return answer(con);
	}

	/* POST of the non-empty pairs as a form; the answer's text. */
	public String postAns(String url, String... pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		// Pairs are read as name, value. A trailing unpaired name is dropped, and a pair with an
		// empty name is skipped. Example: ("id","7","","x","level","2") gives id=7&level=2.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i].length() == 0)
				continue;
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(pairs[i], "utf8")).append('=').append(URLEncoder.encode(pairs[i + 1], "utf8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = con.getOutputStream();
		out.write(form.toString().getBytes("utf8"));
		// Closing the stream sends the body; the response code is read after it.
		out.close();
		return answer(con);
	}

	private String answer(HttpURLConnection con) throws IOException {
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return NO_FEED;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				bos.write(b, 0, n);
			in.close();
			String ans = new String(bos.toByteArray(), "utf8");
			return ans.trim().length() == 0 ? NO_FEED : ans;
		} finally {
			// In finally, so the connection is released even when reading throws.
			con.disconnect();
		}
	}
}
