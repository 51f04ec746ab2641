package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.util.Log;

/**
 * This class serves the purpose of logging messages. The logger singleton is a
 * convenient way to administer the logged messages, as it is automatically
 * appending the current threads name. Logging can be switched on or off with
 * {@link #setDebug(boolean)}.
 *
 */
public class Logger {

	/**
	 * Created lazily by getInstance; creating it deletes the folder at logPath.
	 */
	private static Logger instance = null;
	private static boolean debug = false;
	private String tag = "iPlay-plus";
	/**
	 * The constructor deletes whatever folder this holds on the first getInstance call.
	 * checkLogPath must run before that call to change which folder is cleared.
	 */
	private static  String logPath="/storage/emulated/0/Log";



	/**
	 * Constructor for Logger class.
	 */
	private Logger() {
		/**
		 * 清理sd卡上的Log文件夹
		 */

		FileUtil.deleteDir(logPath);



	}

	/**
	 * Returns the logger instance.
	 *
	 * @return The Logger instance
	 */
	public static Logger getInstance() {
		// The first call builds the instance, and building it clears the log folder.
		if (instance == null) {
			instance = new Logger();
		}

		return instance;
	}

	public void checkLogPath(Context context){
		logPath=CheckSdcard.getExtendStorage(context);
	}


	/**
	 * Returns the name of the function the log is being called from.
	 *
	 * @return The calling method and line
	 */
	private String getFunctionName() {
		// Skips native frames, Thread frames and this class's own frames, so the first frame left
		// is the code that called i, d, e and the rest. Example result: "[main(1): Foo.java:42]".
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			return "[" + Thread.currentThread().getName() + "("
					+ Thread.currentThread().getId() + "): "
					+ st.getFileName() + ":" + st.getLineNumber() + "]";
		}

		// Null when every frame was skipped; createMessage then logs the bare message.
		return null;
	}

	/**
	 * Returns the createMessage to be logged.
	 *
	 * @param msg
	 *            The message which has to be logged
	 * @return The message to be logged
	 */
	private String createMessage(String msg) {

		String functionName = getFunctionName();
		return (functionName == null) ? msg : (functionName + " - " + msg);

	}

	/**
	 * The I(NFO) log level should be used for informative messages, key events
	 *
	 * @param msg	The message that has to be logged
	 */
	public void i(String msg) {
		// All levels, e included, are gated by the static debug flag. It defaults to false, so
		// nothing is written until setDebug(true).
		if(debug){
			String message=createMessage(msg);
			Log.i(tag, message);
		}

	}
	/**
	 * The V(ERBOSE) log level should be used for informative messages, key events
	 *
	 * @param msg	The message that has to be logged
	 */
	public void v(String msg) {
		if(debug){
			String message=createMessage(msg);
			Log.v(tag, message);
		}

	}

	/**
	 * The D(DEBUG) log level should be used for logging info messages during
	 * development.
	 *
	 * @param msg
	 *            The message that has to be logged
	 *
	 */
	public void d(String msg) {
		if(debug){
			String message=createMessage(msg);
			Log.d(tag, message);
		}

	}

	/**
	 * The E(ERROR) log level should be used for error messages. Like the other
	 * levels, it is only logged when debug is enabled.
	 *
	 * @param msg
	 *            The message that has to be logged
	 *
	 */
	public void e(String msg) {
		if(debug){
			String message=createMessage(msg);
			Log.e(tag, message);
		}

	}

	/**
	 * The W(ARN) log level should be used for unexpected error messages.
	 *
	 * @param msg
	 *            The message that has to be logged
	 *
	 */
	public void w(String msg) {
		if(debug){
			String message=createMessage(msg);

			Log.w(tag, message);
		}
		

	}

	/**
	 * The E(ERROR) log level should be used for error messages. This variant
	 * uses an Exception passed. The stacktract is added to this exception too.
	 *
	 * @param e
	 *            The Exception that caused the error
	 */
	public void error(Exception e) {
		if(debug){
			StringBuffer sb = new StringBuffer();
			StackTraceElement[] stack = null;
			// The prefix names the caller of error, not where the exception was thrown.
			String functionName = getFunctionName();
			stack = e.getStackTrace();
			if (functionName != null) {
				sb.append(functionName + " - " + e + "\r\n");

			} else {
				sb.append(e + "\r\n");

			}
			// Adds one "[ File:line ]" line per frame, separated by \r\n.
			if (stack != null && stack.length > 0) {
				for (StackTraceElement s : stack) {
					if (s != null) {
						sb.append("[ " + s.getFileName() + ":" + s.getLineNumber()
								+ " ]" + "\r\n");

					}

				}

			}
			Log.e(tag, sb.toString());
		}

	}

	/**
	 * Sets the tag which has to be appended to each log message.
	 *
	 * @param tag
	 *            The tag which is appended to each log message.
	 */
	public void setTag(String tag) {
		// There is a single instance, so the tag changes for every caller.
		this.tag = tag;
	}

	/**
	 * Sets the debug status.
	 *
	 * @param debug
	 *            true will enable logging or false will disable logging
	 */
	public static void setDebug(boolean debug) {
		// Static, so it switches logging for all callers at once.
		Logger.debug = debug;
	}

}
