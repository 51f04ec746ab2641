/*
 * Holds numeric status codes reported to the client and formats a code with its message, e.g.
 * getStatusMsg(601, "x") gives "[code:601]  x".
 */
package com.solvetia.ai.iplay.util;

public class StatusCodeMoon {
	//网络不通通知客户端
	public static int NETWORK_NOT_CONNECT = 601;
	//鉴权失败通知客户端
	public static int AUTH_FAIL = 701;
	//业务暂停
	public static int AUTH_STOP = 701;
	//内容为空时返回该错误码
	public static int CONTENT_IS_NULL = 801;
	public static String getStatusMsg(int code,String err_msg){
		StringBuilder builder= new StringBuilder();
		builder.append("[code:");
		builder.append(code);
		builder.append("]");
		builder.append("  ");
		builder.append( err_msg);
		return builder.toString();
		
	}
}
