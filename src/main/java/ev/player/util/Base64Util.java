/*
 * Provides a lazily created single instance that wraps android.util.Base64 with DEFAULT flags. The
 * String overloads convert text through UTF-8.
 */
package ev.player.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
	
	private static Base64Util instance;
	
	public static Base64Util getInstance(){
		if (instance == null){
			instance = new Base64Util();
		}
		return instance;
	}
	
	public String encode(String str){
		String result = null;
		try {
			// Base64 output is ASCII, so building the String with the platform charset gives the
			// same text.
			result = new String(encode(str.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public byte[] encode(byte[] bytes){
		// With DEFAULT flags, the output is padded and has line breaks inserted.
		return Base64.encode(bytes, Base64.DEFAULT);
	}
	
	
	public String decode(String str){
		String result = null;
		try {
			// Returns null only on UnsupportedEncodingException. Input that is not valid Base64
			// makes android.util.Base64 throw IllegalArgumentException.
			result = new String(decode(str.getBytes()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public byte[] decode(byte[] bytes) {
		return Base64.decode(bytes, Base64.DEFAULT);
	}

}
