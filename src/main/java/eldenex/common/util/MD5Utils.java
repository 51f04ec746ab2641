/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, two characters per byte.
 */
package eldenex.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 计算传进来的key的MD5值，并以小写十六进制字符串返回；算法不可用时返回空串。
     */
    public static String getMd5Value(String key) {
        try {
            // 生成一个MD5计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算MD5函数
            md.update(key.getBytes());
            // 将摘要的每个字节转换成两位十六进制字符
            StringBuffer buf = new StringBuffer();
            byte b[] = md.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so -1 becomes 255, which is written as "ff".
                if (i < 0) i += 256;
                // Values below 16 get a leading zero, so 10 becomes "0a" and the 16-byte digest
                // always gives 32 characters.
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Only reached when the MD5 algorithm is unavailable.
        return "";
    }
}
