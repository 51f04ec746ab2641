/*
 * Builds request parameter strings for HTTP calls. A shared map of device and app fields is merged
 * with caller parameters and signed with an MD5 digest over the sorted, non-empty entries plus a
 * suffix taken from DeviceUtil.launcherPkgName. The result is then serialized to JSON,
 * DES-encrypted and Base64-encoded. Separate helpers split a URL at '?' into page and query, parse
 * the query into a map, and rebuild a GET URL from a map. Instances come from a synchronized lazy
 * singleton, but the base parameter map is static, so every caller receives and mutates the same
 * map object.
 */
package eldenex.common.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.solvetia.ai.iplay.util.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Url构建类
 */

public class UrlBuilder {

    public static String TAG = "UrlBuilder";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UrlBuilder urlBuilder;
    private Logger logger = Logger.getInstance();
    /**
     * Built on the first getBaseParams call and reused afterwards; later calls refresh only
     * launcher, orderid and timemillis, so fields such as serial and mac keep their first values.
     */
    private static Map<String, String> baseParamMap;

    /**
     * Eight bytes, the DES block size, used as the IV by all four cipher methods.
     */
    private byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Format selectors for getRequestParams; PARAM_MAP has no branch there, so passing it yields
     * null.
     */
    public static final int PARAM_XML = 0;
    public static final int PARAM_TEXT = 1;
    public static final int PARAM_JSON = 2;
    public static final int PARAM_MAP = 3;

    private UrlBuilder() {

    }

    @SuppressWarnings("deprecation")
    public static synchronized UrlBuilder getInstance() {
        if (urlBuilder == null) {
            urlBuilder = new UrlBuilder();
        }
        return urlBuilder;
    }

    /**<p>
     *   Description:获取基础参数列表<br>
     *	</p>
     * @return
     */
    public static Map<String, String> getBaseParams() {
        // Reuses the cached map but overwrites the three fields that can change between requests;
        // an empty cached map falls through and is rebuilt.
        if (baseParamMap != null && baseParamMap.size() > 0) {
            baseParamMap.put("launcher", DeviceUtil.launcherPkgName);
            baseParamMap.put("orderid", DeviceUtil.orderid);
            baseParamMap.put("timemillis", String.valueOf(System.currentTimeMillis()));

            return baseParamMap;
        }

        baseParamMap = new HashMap<>();

        baseParamMap.put("brand", android.os.Build.BRAND);
        baseParamMap.put("system", android.os.Build.VERSION.RELEASE);
        baseParamMap.put("model", android.os.Build.MODEL);
        baseParamMap.put("launcher", DeviceUtil.launcherPkgName);//启动器包名
        baseParamMap.put("launches", AppUtil.getLauncherPkg());//默认启动器
        baseParamMap.put("serial", DeviceUtil.getSerial());
        baseParamMap.put("mac", DeviceUtil.getMac());
        baseParamMap.put("wifimac", DeviceUtil.getWifiMac());

        baseParamMap.put("versioncode", DeviceUtil.getVersionCode());
        baseParamMap.put("versionname", DeviceUtil.getVersionName());
        baseParamMap.put("pkgname", DeviceUtil.getPackageName());
        baseParamMap.put("orderid", DeviceUtil.orderid);
        baseParamMap.put("clienttype", "1");
        baseParamMap.put("timemillis", String.valueOf(System.currentTimeMillis()));

        return baseParamMap;
    }

    /**<p>
     *   Description:参数转换成字符串类型<br>
     *	</p>
     * @param parms 传入的请求参数
     * @param flag
     * @return
     */
    public String getRequestParams(Map<String, String> parms, int flag) {
        // Removes md5 from the caller's map itself, so the caller sees the change.
        parms.remove("md5");
        Set<String> keys = parms.keySet();
        // Stays null for any flag other than PARAM_XML, PARAM_TEXT or PARAM_JSON.
        String params = null;
        StringBuilder sb = new StringBuilder();
        if (flag == PARAM_XML) {
            sb.append("<xml version=\"1.0\" encoding=\"UTF-8\">");
            for (String k : keys) {
                sb.append("<").append(k).append("><![CDATA[");
                sb.append(parms.get(k)).append("]]></").append(k).append(">");
            }
            sb.append("</xml>");
            params = sb.toString();
        } else if (flag == PARAM_TEXT) {
            for (String k : keys) {
                sb.append(k).append("=");
                sb.append(parms.get(k)).append("&");
            }
            String temp = sb.toString();
            // Drops the trailing '&', so {a=1, b=2} gives "a=1&b=2&" and then "a=1&b=2", in map
            // iteration order; for an empty map lastIndexOf returns -1, Math.max clamps it to 0,
            // and the result is "".
            params = temp.substring(0, Math.max(0, temp.lastIndexOf("&")));
        } else if (flag == PARAM_JSON) {
            JSONObject jsonObject = new JSONObject(parms);
            params = jsonObject.toString();
        }
        return params;
    }

    /**<p>
     *   Description:获取秘钥参数<br>
     *	</p>
     * @return
     */
    public String getJsonSecretParam() {
        // Passes the shared base map itself, so the "sign" entry added later stays in that map.
        return getCryptString(getBaseParams());
    }

    /**<p>
     *   Description:获取秘钥参数<br>
     *	</p>
     * @param param
     * @return
     */
    public String getJsonSecretParam(Map<String, String> param) {

        if (param != null && param.size() != 0) {
            // putAll runs after the caller's entries are in place, so base fields overwrite caller
            // entries with the same key.
            param.putAll(getBaseParams());
        } else {
            // A null or empty map is replaced by the shared base map, which getCryptString then
            // writes "sign" into.
            param = getBaseParams();
        }

        return getCryptString(param);
    }

    /**<p>
     *   Description:获取加密串<br>
     *	</p>
     * @param param
     * @return
     */
    private String getCryptString(Map<String, String> param) {
        String content = "";
        // The signature is computed before "sign" is inserted, and getSignature also strips any
        // earlier "sign", so the digest never covers its own value.
        String signStr = getSignature(param);
        param.put("sign", signStr);
        String paramStr = getRequestParams(param, UrlBuilder.PARAM_JSON);

        try {
            String key = "YOUR_KEY";
            // Any exception is printed and content stays "", so callers get an empty string on
            // failure instead of an exception.
            content = encryptDESURL(paramStr, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**<p>
     *   Description:获得的页面字符串。<br>
     *	</p>
     * @param url
     * @return
     */
    public String UrlPage(String url) {
        String strPage = null;
        String[] arrSplit = null;
        url = url.trim();
        // split takes a regex, and "[?]" matches a literal question mark. For example, "a/b?x=1&y"
        // gives "a/b" and "x=1&y"; any pieces after the second are ignored.
        arrSplit = url.split("[?]");
        if (url.length() > 0) {
            // A URL without '?' splits into one element, so the result is null rather than the
            // whole URL.
            if (arrSplit.length > 1) {
                if (arrSplit[0] != null) {
                    strPage = arrSplit[0];
                }
            }
        }

        return strPage;
    }

    /**<p>
     *   Description:除去字符串及参数名称的字符串参数表<br>
     *	</p>
     * @param url
     * @return
     */
    public String TruncateUrlPage(String url) {
        String strAllParam = null;
        String[] arrSplit = null;
        url = url.trim();
        arrSplit = url.split("[?]");
        // split drops trailing empty strings, so "a?" gives just ["a"] and the result is null, the
        // same as a URL with no '?'.
        if (url.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**<p>
     *   Description:获得的url参数值<br>
     *	</p>
     * @param URL url
     * @return url请求参数部分
     */
    public Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        // Returns an empty mutable map rather than null.
        if (URL == null || "".equals(URL)) {
            return mapRequest;
        }
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");

        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            // "x=1=2" splits into three pieces and only "1" is kept as the value; "=5" stores the
            // key "" with the value "5".
            arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                // Both "flag" and "flag=" end up here and map to ""; the empty segment produced by
                // "a=1&&b=2" is skipped.
                if (!"".equals(arrSplitEqual[0])) {
                    //只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**<p>
     *   Description:获取sign签名参数
     *	</p>
     * @param url
     * @return
     */
    public String getSignature(String url) {

        Map<String, String> param = URLRequest(url);
        return getSignature(param);
    }

    /**<p>
     *   Description:获取Sign签名参数
     *	</p>
     * @param data
     * @return
     */
    public String getSignature(Map<String, String> data) {
        // Removes "sign" from the caller's map, not from a copy.
        data.remove("sign");
        final String KEY = "key=";
        byte[] bytes = null;
        try {
            // TreeMap sorts keys in natural String order, so the digest does not depend on the
            // iteration order of the input map.
            TreeMap<String, String> treeMap = new TreeMap<>(data);
            Set<Map.Entry<String, String>> entrys = treeMap.entrySet();
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : entrys) {
                String v = entry.getValue();

                // Null or blank values are left out completely, key included.
                if (v == null || v.trim().isEmpty()) {
                    continue;
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            // For example, {b=2, a=1, c=""} builds "a=1&b=2&key=" followed by
            // DeviceUtil.launcherPkgName.
            sb.append(KEY).append(DeviceUtil.launcherPkgName);

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                bytes = md.digest(sb.toString().getBytes("UTF-8"));
            } catch (java.security.GeneralSecurityException exception) {
                // Wrapped so the outer catch handles it; every failure in this method ends in
                // returning "".
                throw new IOException(exception);
            }

            return toHexString(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Masking with 0xFF avoids sign extension, so byte -1 becomes "ff" rather than "ffffffff", and
     * 0x0a is padded to "0a"; a 16-byte MD5 digest yields 32 characters.
     */
    public String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toLowerCase();
    }

    /**
     * 获得GET请求的URL
     *
     * @param url 访问的地址
     * @param params 传入的参数
     */
    public String getUrlByParams(String url, Map<String, String> params) {
        // Keys and values are appended without URL encoding.
        if (TextUtils.isEmpty(url) || params == null) {
            return "";
        }
        if (params.isEmpty()) {
            return url;
        }

        StringBuilder sb = new StringBuilder();

        for (String k : params.keySet()) {
            sb.append(k).append("=");
            sb.append(params.get(k)).append("&");
        }

        String temp = sb.toString();

        // params is known to be non-empty here, so at least one '&' exists and lastIndexOf is
        // never -1.
        temp = temp.substring(0, temp.lastIndexOf("&"));

        return url + "?" + temp;
    }

    /* 加密 */
    public String encryptDESURL(String data, String secretKey) throws Exception {
        // A null or empty input returns "" without creating a cipher.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        IvParameterSpec zeroIv = new IvParameterSpec(iv);

        // getBytes() without a charset uses the platform default encoding for the key bytes.
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        byte[] encrypt = cipher.doFinal(data.getBytes("utf-8"));
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. Without NO_WRAP the encoder inserts
        // line breaks, which the replaceAll removes; '=' padding remains.
        return Base64.encodeToString(encrypt, Base64.URL_SAFE).replaceAll("\n", "").trim();
    }

    /* 解密 */
    public String decryptDESURL(String data, String secretKey) throws Exception {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // Expects URL_SAFE input, so this pairs only with encryptDESURL under the same key.
        byte[] datas = Base64.decode(data, Base64.URL_SAFE);
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES");

        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        byte[] decrypt = cipher.doFinal(datas);
        return new String(decrypt, "utf-8");
    }

    /* 加密 */
    public String encryptDESContent(String data, String secretKey) throws Exception {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        IvParameterSpec zeroIv = new IvParameterSpec(iv);

        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        byte[] encrypt = cipher.doFinal(data.getBytes("utf-8"));
        // Same steps as encryptDESURL but with the standard Base64 alphabet, which can contain '+'
        // and '/'.
        return Base64.encodeToString(encrypt, Base64.DEFAULT).replaceAll("\n", "").trim();
    }

    /* 解密 */
    public String decryptDESContent(String data, String secretKey) throws Exception {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // Pairs with encryptDESContent; text from encryptDESURL uses a different alphabet and may
        // not decode correctly here.
        byte[] datas = Base64.decode(data, Base64.DEFAULT);
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES");

        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        byte[] decrypt = cipher.doFinal(datas);
        return new String(decrypt, "utf-8");
    }
}
