/*
 * Holds a HandlerThread supplied by the caller and declares a Handler subclass bound to a given
 * Looper, whose handleMessage only defers to Handler's own.
 */
package com.drarilin.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class ForceTVController{
	
	private ForceTVHandler forceTVHandler;
	private HandlerThread handlerThread;
	
	public ForceTVController(HandlerThread handlerThread) {
		this.handlerThread = handlerThread; 
	}
	
	class ForceTVHandler extends Handler{

		public ForceTVHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
		
		
	}

}
