/*
 * Downloads files over HTTP to paths under splash.PATH, and trims a folder down to its newest
 * files.
 */
package prireto.samsung.galaxy.y;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

public class downloadMan {
	/* Saves the file at url as splash.PATH + fileName; false when it can't be had. */
	public boolean DownloadFromUrl(String url, String fileName) {
		File file = new File(splash.PATH + fileName);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 gives false before anything is written.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// Creates missing folders, for example the thumbnail folder on first use.
			file.getParentFile().mkdirs();
			InputStream in = con.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				fos.write(b, 0, n);
			fos.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/* Keeps the newest splash.KeepLastThumbnailsInCache files of folder. */
	public static void deleteThumbnailsKeepLast(String folder) {
		File[] files = new File(folder).listFiles();
		// listFiles gives null when the folder is missing or unreadable.
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				// Newest first, so indexes from KeepLastThumbnailsInCache on are the oldest: with
				// 50 kept and 60 files, the 10 oldest are deleted.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (int i = splash.KeepLastThumbnailsInCache; i < files.length; i++)
			files[i].delete();
	}
}
