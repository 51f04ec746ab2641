/*
 * Key strings, one per stored value, shared by the code that reads and writes the app's saved
 * settings. Changing a value loses anything saved under the old key.
 */
package com.solvetia.ai.iplay.constant;

public class SharedPreferencesConstant {

    public static final String USER_ACCOUNT = "user_account";

    public static final String USER_PWD = "user_pwd";

    //保存当前频道的分类ID
    public static final String SAVE_CHANNEL_CLASSIFYID = "channel_classifyid";

    //保存当前频道分类的索引
    public static final String SAVE_CHANNEL_INDEX = "channel_index";

    //保存当前频道的解码
    public static final String SAVE_CHANNEL_DECODEPOS = "channel_decodepos";

    public static final String HISTORY_CHANNEL_CLASSIFY_ID = "history_channel_classify_id";

    public static final String HISTORY_CHANNEL_NAME = "history_channel_channel_name";


    public static final String VOD_PLAYER_TYPE = "vod_player_type";

    public static final String FAVORITE_CHANNEL_KEY_SET = "favorite_channel_key_set";
}
