package prireto.samsung.galaxy.y;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/* One stored value: a private file named after the key. */
public class Settings {
	/**
	 * The key is used as the file name in the app's private files, so it must not contain path
	 * separators.
	 */
	private String key;

	public Settings(String key) {
		this.key = key;
	}

	// Gives the literal "" when nothing is stored: splash compares the answer with ==.
	public String ReadSettings(Context context) {
		try {
			FileInputStream fis = context.openFileInput(key);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int bytesRead;
			while ((bytesRead = fis.read(b)) != -1)
				bos.write(b, 0, bytesRead);
			fis.close();
			// The whole file is read and decoded as UTF-8.
			return new String(bos.toByteArray(), "utf8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Replaces the whole file. A failed write is only logged, and the caller is not told.
	 */
	public void WriteSettings(Context context, String data) {
		try {
			FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
			fos.write(data.getBytes("utf8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
