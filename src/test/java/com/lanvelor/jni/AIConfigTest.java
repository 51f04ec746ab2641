/*
 * Checks under Robolectric how AIConfig.getErrorCodeDes builds text from string resources. The
 * result is a message, then an optional contact hint after a comma, then the numeric code in
 * parentheses.
 */
package com.lanvelor.jni;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.solvetia.aitv.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AIConfigTest {

    @Test
    public void errorCodesJoinTheirMessagesAndTheCode() {
        Context context = RuntimeEnvironment.getApplication();
        String contact = context.getString(R.string.contact_agent);
        assertEquals(context.getString(R.string.pwd_incorrect) + "(206)",
                AIConfig.getErrorCodeDes(context, AIConfig.ErrorCode.LOGIN_ERR_USER_PWD));
        assertEquals(context.getString(R.string.streaming_service_initialize_failed) + "," + contact + "(111)",
                AIConfig.getErrorCodeDes(context, AIConfig.ErrorCode.NET_ERR_TVBUNAME));
        // RET_LOGIN_USER yields only the bracketed code, with no message and no contact hint
        // before it.
        assertEquals("(10)", AIConfig.getErrorCodeDes(context, AIConfig.ErrorCode.RET_LOGIN_USER));
        // An unmapped code such as 999 falls back to the unknown-error message plus the contact
        // hint.
        assertEquals(context.getString(R.string.unknown_error) + "," + contact + "(999)",
                AIConfig.getErrorCodeDes(context, 999));
    }
}
