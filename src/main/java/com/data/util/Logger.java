/*
 * Writes Android log entries under one tag through a single shared instance, each prefixed with
 * the calling thread and source location. Every public log method checks the static debug flag
 * first, so nothing is logged and no stack walk is done until setDebug(true) is called.
 * createMessage and error both use getFunctionName to find the caller.
 */
package com.data.util;

import android.util.Log;

public class Logger
{
  /**
   * Static, so one setDebug call switches logging for every caller; off by default.
   */
  private static boolean debug=false;
  private String tag="socketService";
  private static Logger instance=new Logger();
  private Logger()
  {
    
  }
  public static Logger getInstance()
  {
    
    return instance;
  }
  
  /**
   * Walks the current stack and formats the first frame that is kept, e.g. "[main(1):
   * Foo.java:42]"; returns null if every frame is skipped.
   */
  private  String getFunctionName() 
  { 
  
    StackTraceElement[] sts = Thread.currentThread().getStackTrace(); 
  
    if (sts == null) 
    { 
      return null; 
    } 
  
    for (StackTraceElement st : sts) 
    { 
      if (st.isNativeMethod()) 
      { 
        continue; 
      } 
  
      if (st.getClassName().equals(Thread.class.getName())) 
      { 
        continue; 
      } 
  
      // Frames from Thread (the getStackTrace call) and from Logger itself are skipped so the
      // reported location is the caller's.
      if (st.getClassName().equals(this.getClass().getName())) 
      { 
        continue; 
      }
  
      return "[" + Thread.currentThread().getName() 
          + "(" + Thread.currentThread().getId()
          + "): " + st.getFileName() 
          + ":" + st.getLineNumber() + "]";
    } 
  
    return null; 
  } 
  private String createMessage(String msg)
  {
    String functionName = getFunctionName(); 
    String message = (functionName == null ? msg : (functionName + " - " + msg)); 
  return message;
  }
  public void i(String message)
  {
    if(debug)
    {
    String msg=createMessage(message);
    Log.i(tag, msg);
    }
  }
  public void v(String message)
  {
    if(debug)
    {
    String msg=createMessage(message);
    Log.v(tag, msg);
    }
  }
  public void d(String message)
  {
    if(debug)
    {
  
      String msg=createMessage(message);
      Log.d(tag, msg);
    }
  }
  public void e(String message)
  {
    if(debug)
    {
      String msg=createMessage(message);
      Log.e(tag, msg);
    }
  }
  
  /**
   * Puts the exception text and one "[ file:line ]" line per non-null frame into a single Log.e
   * entry.
   */
  public void error(Exception e)
  {
    if(debug)
    {
    StringBuffer sb = new StringBuffer(); 
    String name = getFunctionName(); 
    StackTraceElement[] sts = e.getStackTrace();
  
    if (name != null)
    {
      sb.append(name + " - " + e + "\r\n");
    }
    else        
    { 
      sb.append(e + "\r\n"); 
    } 
    if (sts != null && sts.length > 0)
    { 
      for (StackTraceElement st : sts) 
      { 
        if (st != null) 
        { 
          sb.append("[ " + st.getFileName() + ":" + st.getLineNumber() +" ]\r\n"); 
        } 
      } 
    } 
  
    Log.e(tag, sb.toString());
    }
  }
  
  public void w(String message)
  {
    if(debug)
    {
    String msg=createMessage(message);
    Log.w(tag, msg);
    }
  }
  
  /**
   * The tag belongs to the one shared instance, so changing it affects every caller.
   */
  public void setTag(String tag) {
    this.tag = tag;
  }
  
  public static void setDebug(boolean debugTemp) {
    debug = debugTemp;
  }
}
