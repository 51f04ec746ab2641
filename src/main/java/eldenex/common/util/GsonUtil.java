/*
 * Parses auth JSON into Model_Auth with Gson and returns null when parsing throws.
 */
package eldenex.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import eldenex.common.model.Model_Auth;

public class GsonUtil {
    /**
     * 将鉴权json数据解析到Model_Auth中，解析失败返回null
     */
    public static Model_Auth getAuthModel (String json){
        try {
            Model_Auth model_auth = new Model_Auth();
            Gson gson= new Gson();
            Type type = new TypeToken<Model_Auth>(){}.getType();
            // Gson returns null for null or empty input without throwing, so the caller also gets
            // null in that case.
            model_auth = gson.fromJson(json, type);
            return model_auth;
        } catch (Exception e) {
            return null;
        }
    }
}
