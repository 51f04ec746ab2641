/*
 * Builds signed, encrypted request parameters, and parses or assembles URL query strings.
 * getBaseParams gathers device and app fields into one shared static map. getCryptString signs
 * that map with getSignature, turns it into JSON through getRequestParams, encrypts it with
 * encryptContent and URL-encodes the result. getSignature sorts the entries by key, joins the
 * non-blank ones as key=value&, appends the launcher package name as key and returns a lowercase
 * hex MD5. Separate DES helpers encrypt and decrypt strings with URL-safe or default Base64 text,
 * and all of them use the one iv field.
 */
package com.solvetia.ai.iplay.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvelor.model.UserInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.common.util.CryptUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class UrlBuilder {
	public static String TAG = UrlBuilder.class.getSimpleName();
	// 使用XML格式 
	public static final int PARAM_XML = 0;
	// 使用文本Text格式 
	public static final int PARAM_TEXT = 1;
	// 使用Json格式
	public static final int PARAM_JSON = 2;
	// 使用Map格式
	public static final int PARAM_MAP = 3;
	
	/**
	 * Lazily created instance; getInstance is synchronized, so concurrent first calls still create
	 * only one.
	 */
	private static UrlBuilder urlBuilder;
	/**
	 * Once filled, later getBaseParams calls reuse this map, so every caller gets the same mutable
	 * object; getCryptString adds a "sign" entry to it, which getSignature strips again before the
	 * next signing.
	 */
	private static Map<String, String> baseParamMap;
	/*
	 * 加解密偏移量，双向加解密时，必须使用同一个iv
	 */
	private byte[] iv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	
	private UrlBuilder() {
	}

	public static synchronized UrlBuilder getInstance() {
		if (urlBuilder == null) {
			urlBuilder = new UrlBuilder();
		}

		return urlBuilder;
	}	
	
	/**
	 * 通过map来获取基本参数
	 */
	public static Map<String, String> getBaseParams(String packageName) {
		// Fast path: device fields are read only once, and only the values that can change between
		// calls (launcher package, requested package, signed-in user) are rewritten; a null or
		// empty map falls through and is rebuilt.
		if(baseParamMap != null && baseParamMap.size() > 0){
			baseParamMap.put("launcher", DeviceUtil.launcherPkgName);
			baseParamMap.put("pkgname", packageName);
			UserInfo user = MyApplication.getInstance().getUserInfo();
			// A missing user becomes "" rather than null, so the entry is always a string;
			// getSignature skips blank values, so an empty user does not enter the signed text.
			baseParamMap.put("user", user != null ? user.getUsername() : "");
			return baseParamMap;
		}
		baseParamMap = new HashMap<String, String>();
		baseParamMap.put("brand", Build.BRAND);
		baseParamMap.put("system", Build.VERSION.RELEASE);
		baseParamMap.put("model", Build.MODEL);
		baseParamMap.put("launcher", DeviceUtil.launcherPkgName);
		baseParamMap.put("launches", AppUtil
				.getLauncherPkg());
		baseParamMap.put("serial", DeviceUtil.getSerial());
		baseParamMap.put("mac", DeviceUtil.getMac());
		baseParamMap.put("wifimac", DeviceUtil.getWifiMac());
		baseParamMap.put("versioncode", DeviceUtil.getVersionCode());
		baseParamMap.put("versionname", DeviceUtil.getVersionName());
		baseParamMap.put("pkgname", packageName);
		baseParamMap.put("clienttype", "1");
		UserInfo userInfo = MyApplication.getInstance().getUserInfo();
		if (userInfo != null) {
			baseParamMap.put("user", userInfo.getUsername());
		} else {
			baseParamMap.put("user", "");
		}
		return baseParamMap;
	}

	/**
	 * Serializes entries in the map's own iteration order into an XML wrapper, a key=value& string
	 * or JSON, depending on paramType; PARAM_MAP and any other value return null. The "md5" entry
	 * is removed from the caller's map first.
	 */
	public String getRequestParams(Map<String, String> map, int paramType) {
		map.remove("md5");
		Set<String> key = map.keySet();
		StringBuilder sb = new StringBuilder();
		String paramsStr = null;
		if (paramType == PARAM_XML) {
			sb.append("<xml version=\"1.0\" encoding=\"UTF-8\">");

			for (String name : key) {
				sb.append("<");
				sb.append(name);
				sb.append("><![CDATA[");
				sb.append(map.get(name.toString()));
				sb.append("]]></");
				sb.append(name);
				sb.append(">");
			}
			sb.append("</xml>");

			paramsStr = sb.toString();
		} else if (paramType == PARAM_TEXT) {
			String temp = null;
			for (String name : key) {
				sb.append(name);
				sb.append("=");
				sb.append(map.get(name.toString()));
				sb.append("&");
			}
			temp = sb.toString();
			// Cuts off the trailing '&', and Math.max keeps an empty map from calling substring(0,
			// -1); entries a=1 and b=2 build "a=1&b=2&", lastIndexOf gives 7, and the result is
			// "a=1&b=2".
			paramsStr = temp.substring(0, Math.max(0, temp.lastIndexOf("&")));
		} else if (paramType == PARAM_JSON) {
			JSONObject jsonObject = new JSONObject(map);
			paramsStr = jsonObject.toString();
		}

		return paramsStr;
	}
	
	public String getJsonSecretParam() {
		return getCryptString(getBaseParams(DeviceUtil.getPackageName()));
	}
	
	public String getOtherAppJsonSecretParam(String packageName) {
		return getCryptString(getBaseParams(packageName));
	}
	
	/**
	 * Order matters: the sign is computed before it is put into the map, so it covers every other
	 * field and then travels inside the same JSON; if URL encoding throws, the encrypted text is
	 * returned unencoded.
	 */
	private String getCryptString(Map<String, String> map){
		String sign = getSignature(map);
		map.put("sign", sign);
		String jsonParam = getRequestParams(map, PARAM_JSON);
		jsonParam = encryptContent(jsonParam);
		String reqParams = jsonParam;
		try {
			reqParams = URLEncoder.encode(jsonParam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reqParams = jsonParam;
		}
		return reqParams;
	}

	/**
	 * Delegates to CryptUtil.ifc_encrypt; empty input and any exception both yield an empty
	 * string.
	 */
	public String encryptContent(String content) {
		if(TextUtils.isEmpty(content)) {
			return "";
		}
		String encryptStr = null;
		try {
			CryptUtil cryptUtil = new CryptUtil();
			encryptStr = cryptUtil.ifc_encrypt(content);
		} catch (Exception e) {
			e.printStackTrace();
			encryptStr = "";
		}
		return encryptStr;
	}

	public String UrlPage(String strURL) {
		String strPage = null;
		strURL = strURL.trim();
		String[] arrSplit = strURL.split("[?]");

		if (strURL.length() > 0) {
			if (arrSplit.length > 1) {
				if (arrSplit[0] != null) {
					strPage = arrSplit[0];
				}
			}
		}
		return strPage;
	}

	/**
	 * Returns the query after the first '?', stopping at any later '?': "p?a=1?b=2" gives only
	 * "a=1", and a URL without a query gives null.
	 */
	public String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		strURL = strURL.trim();
		String[] arrSplit = strURL.split("[?]");

		if (strURL.length() > 1) {
			if (arrSplit.length > 1) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}
		return strAllParam;
	}

	/**
	 * A pair without '=' such as "flag" maps to "", empty segments from "&&" are skipped, a
	 * repeated key keeps its last value, and "a=b=c" keeps only a→b; null or empty input gives an
	 * empty map.
	 */
	public Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		if(URL == null || "".equals(URL)) {
			return mapRequest;
		}
		String strUrlParam = TruncateUrlPage(URL);

		if (strUrlParam == null) {
			return mapRequest;
		}
		String[] arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = strSplit.split("[=]");

			if (arrSplitEqual.length > 1) {
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
			} else {
				if (!arrSplitEqual[0].isEmpty()) {
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}
	
	/***
	 * 根据URL获取签名
	 */
	public String getSignature(String strURL){
		// The URL's signature is that of its parsed query, so the order of parameters in the URL
		// does not change it.
		Map<String, String> map = URLRequest(strURL);
		return getSignature(map);
	}
	
	/***
	 * 根据Map获取签名
	 */
	public String getSignature(Map<String, String> map){
		String sign = "";
		
		// This also removes "sign" from the caller's map, which is why getCryptString puts the new
		// sign back only after this call.
		map.remove("sign");//签名不应包含该字段
		try {
			// TreeMap sorts keys in natural String order, so the signed text does not depend on
			// the source map's order; a null key throws here and leaves sign empty.
			Map<String, String> treeMap = new TreeMap<String, String>(map);
			Set<Map.Entry<String, String>> set = treeMap.entrySet();
			StringBuilder sb = new StringBuilder();
			for (Iterator<Map.Entry<String, String>> it = set.iterator(); it
					.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				String value = entry.getValue();
				// Blank values are dropped: b=2, a=1, c="" becomes "a=1&b=2&key=" followed by the
				// launcher package name.
				if (value != null && !value.trim().isEmpty() ) {
					sb.append(entry.getKey());
					sb.append("=");
					sb.append(entry.getValue());
					sb.append("&");
				}

				
			}
			//末尾拼上key
			sb.append("key=").append(DeviceUtil.launcherPkgName);//签名与launcher包名有关系，与app包名无关
			byte[] digest;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				
				digest = md.digest(sb.toString().getBytes("UTF-8"));
				
			} catch (GeneralSecurityException gse) {
				// A missing MD5 provider is rethrown as IOException so the outer catch handles it;
				// any failure returns the empty string.
				throw new IOException(gse);
			}
			sign = toHexString(digest);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return sign;
	}
	
	/**
	 * Each byte is masked to 0..255 and written as two hex digits, padding single digits with '0':
	 * 0x0A gives "0a" and -1 gives "ff", so a 16-byte MD5 digest becomes 32 characters.
	 */
	public String toHexString(byte[] digest) {
		StringBuilder hexString = new StringBuilder();
		for(int i = 0; i < digest.length; i ++){
			String temp = Integer.toHexString(0xFF & digest[i]);
			if(temp.length() == 1){
				hexString.append("0");
			}
			hexString.append(temp);
		}
		return hexString.toString().toLowerCase();
	}

	/***
	 * 根据url和map组成新的url
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public String getUrlByParams(String url, Map<String, String> params) {
		// Empty url or null params give ""; empty params return url unchanged; values are appended
		// without URL encoding.
		if(TextUtils.isEmpty(url) || null == params) {
			return "";
		}
		if (params.isEmpty()) {
			return url;
		}
		Set<String> keys = params.keySet();
		StringBuilder sb = new StringBuilder();
		for (String name : keys) {
			sb.append(name);
			sb.append("=");
			sb.append(params.get(name));
			sb.append("&");
		}

		String paramsStr = sb.toString();
		return url + "?" + paramsStr.substring(0, paramsStr.lastIndexOf("&"));
	}
	
	/**
	 * 加密，结果使用URL安全的Base64编码
	 * 
	 * @param message 
	 * @param key 
	 * @return Base64().encode(String)
	 */
	public String encryptDESURL(String message, String key) throws Exception {
		// key.getBytes() uses the platform default charset; the output is URL-safe Base64 ('-' and
		// '_') with line breaks removed, and decryptDESURL reverses it only with the same key and
		// iv.
		if(TextUtils.isEmpty(message)) return "";
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
		byte[] encryptedData = cipher.doFinal(message.getBytes("utf-8"));
		
		// 这里使用URL的base64编码
		String encryptStr = Base64.encodeToString(encryptedData, Base64.URL_SAFE);
		// 去掉换行
		encryptStr = encryptStr.replaceAll("\n", "").trim();
		return encryptStr;
	}

	/**
	 * 解密，输入为URL安全的Base64编码
	 * 
	 * @param message 
	 * @param key 
	 * @return Base64().decode(String)
	 */
	public String decryptDESURL(String message, String key) throws Exception {
		// Mirror of encryptDESURL: it decodes URL-safe Base64, decrypts with the same key and iv,
		// and reads the bytes as UTF-8; a wrong key or altered text makes doFinal throw to the
		// caller.
		if(TextUtils.isEmpty(message)) return "";
		// 加密时使用译了Base64编码，则解密时去掉Base64编码
		byte[] bytesrc = Base64.decode(message, Base64.URL_SAFE);
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
		byte[] retByte = cipher.doFinal(bytesrc);
		return new String(retByte, "utf-8");
	}
	/**
	 * 加密，结果使用默认的Base64编码
	 * 
	 * @param message 
	 * @param key 
	 * @return Base64().encode(String)
	 */
	public String encryptDESContent(String message, String key) throws Exception {
		// Same as encryptDESURL but with the default Base64 alphabet ('+' and '/'), so the result
		// needs URL encoding before it goes in a query; pair it with decryptDESContent.
		if(TextUtils.isEmpty(message)) return "";
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
		byte[] encryptedData = cipher.doFinal(message.getBytes("utf-8"));
		
		// 这里使用默认的base64编码
		String encryptStr = Base64.encodeToString(encryptedData,  Base64.DEFAULT);
		// 去掉换行
		encryptStr = encryptStr.replaceAll("\n", "").trim();
		return encryptStr;
	}

	/**
	 * 解密，输入为默认的Base64编码
	 * 
	 * @param message 
	 * @param key 
	 * @return Base64().decode(String)
	 */
	public String decryptDESContent(String message, String key) throws Exception {
		// Inverse of encryptDESContent; any decode or cipher failure propagates to the caller.
		if(TextUtils.isEmpty(message)) return "";
		// 加密时使用译了Base64编码，则解密时去掉Base64编码
		byte[] bytesrc = Base64.decode(message, Base64.DEFAULT);
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
		byte[] retByte = cipher.doFinal(bytesrc);
		return new String(retByte, "utf-8");
	}


}
