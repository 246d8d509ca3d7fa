/*
 * Reads a whole file from the app's assets as bytes or as UTF-8 text, and returns null if opening
 * or reading throws an IOException.
 */
package com.evtetec.mobilenetwork.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {
	public static byte[] loadByteArrayFromAsset(Context context, String filename) {
		byte[] buffer = null;
		try {
			InputStream inStream = context.getAssets().open(filename);
			if (inStream != null) {
				// The buffer is sized from available() and filled by a single read, so its length
				// is that estimate rather than a count of the bytes actually read.
				buffer = new byte[inStream.available()];
				inStream.read(buffer);
				inStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer;
	}

	public static String loadTextFromAsset(Context context, String filename) {
		String text = null;
		try {
			InputStream inStream = context.getAssets().open(filename);
			if (inStream != null) {
				byte[] buffer = new byte[inStream.available()];
				inStream.read(buffer);
				inStream.close();
				text = new String(buffer, "UTF-8");
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return text;
	}
}
