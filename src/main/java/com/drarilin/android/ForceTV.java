/*
 * Loads the native forcetv library and drives its local service through HTTP commands on
 * 127.0.0.1. initForceClient checks /proc/net/tcp and calls the native startWithLog only when no
 * live entry for the port is found. getPlayUrl stops every channel, sends a switch_chan command
 * and returns the local stream URL. Channel queries build cmd.xml URLs and pass them to
 * ForceTVxmlParser. The static port is shared by every command URL built at call time.
 */
package com.drarilin.android;

import android.text.TextUtils;
import android.util.Log;

import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.iplay.util.PreferencesUtils;

import ev.player.util.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;

public class ForceTV{
	static{
		// The native start, startWithLog and stop methods resolve only once this library is
		// loaded, so it loads when the class is initialised.
		System.loadLibrary("forcetv");
	}
	Logger logger = Logger.getInstance();
	public static final String SP_RATEKBPS = "sp_ratekbps";
	public final String XML_FORCETV_CHAN_DATA_INFO;
	private ForceTVxmlParser xmlParser;
	
	private boolean p2pIsStart = false;
	/**
	 * Changing this redirects every command URL built afterwards.
	 */
	public static int port = 9906;
	
	public ForceTV() {
		XML_FORCETV_CHAN_DATA_INFO = "http://127.0.0.1:9906/cmd.xml?cmd=query_chan_data_info&id=";
		xmlParser = new ForceTVxmlParser();
	}
	
	private String path = "";
	private byte[] pathbyte = new byte[path.length()+1];
	public native int start(int port,int size);
	public native int startWithLog(int port,int size,byte[] data);
	public native int stop();
	//打开底层服务
	public void initForceClient(){
		// Checking first keeps a second native service from being started while one is already
		// listening.
		boolean findTCP = findTCP();
		System.arraycopy(path.getBytes(), 0, pathbyte, 0, path.length());
		if(!findTCP){
			logger.i("ppshell is close -- ");
			Log.d("jni", ""+startWithLog(port, 41943040,pathbyte));
		}else{
			logger.i("ppshell is open -- ");
		}
		
	}
	
	// Looks in /proc/net/tcp for an active entry on port 9906 (hex 26B2)
	private boolean findTCP(){
		boolean isExist = false;
		File filePath = new File("/proc/net/tcp");
		FileInputStream in = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			in = new FileInputStream(filePath);
			inputStreamReader = new InputStreamReader(in,"UTF-8");
			bufferedReader= new BufferedReader(inputStreamReader);
			String str = "";
			// The loop ends when readLine returns null at end of file, or at the first matching
			// line.
			while (str != null) {
				str = bufferedReader.readLine();
				logger.e("findTCP="+str);
				if(!TextUtils.isEmpty(str))
				{
					if (str != null && str.contains(":26B2")) 
					{
						// Only lines longer than 81 characters are checked; the characters at 75
						// to 80, with spaces removed, must not be "0" for the port to count as
						// active.
						if (str.length() > 81) {
							String s = str.substring(75, 81).replace(" ", "");
							if (!s.equals("0")) {
								isExist = true;
								break;
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isExist;
	}
	
	/**
	 * 开始播放
	 * @param url   server
	 * @param chanid
	 * @return  http://127.0.0.1:port/chanid
	 */
	public String getPlayUrl(String url ,String chanid){
		// chanid must be non-null; a blank id returns "" without stopping any channel.
		if(TextUtils.isEmpty(chanid.trim())){
			return "";
		}
		// Every channel is stopped before the switch command is sent.
		stopAllChannels();
		StringBuilder builder = new StringBuilder();
		builder.append("http://127.0.0.1:"+port+"/cmd.xml?cmd=");
		builder.append("switch_chan");
		builder.append("&id=");
		builder.append(chanid);
		builder.append("&server=");
			builder.append(url);
		builder.append("&userid=");
		// The userid value is one string of $user=, $mac= and $key= fields; the mac field uses
		// getMac2, while the key is getStringMD5_32 applied to getMac.
		builder.append("$user=");
			builder.append("$mac=");
		builder.append(MACUtils.getMac2());
		builder.append("$key=");
		builder.append(MD5Util.getStringMD5_32(MACUtils.getMac()));
		int ratekbps = PreferencesUtils.getInstance().getInt(SP_RATEKBPS, 0);
		logger.e("ratekbps="+ratekbps);
		// A stored rate of 0, which is also the default when nothing is stored, leaves out the
		// ratekbps parameter.
		if(ratekbps!=0){
			builder.append("&ratekbps="+ratekbps);
		}
		switchChannel(builder.toString());
		return "http://127.0.0.1:"+port+"/"+chanid;
	}
	
	public void setBandWidth(){
		
	}
	/**
	 * 停止所有频道
	 */
	public static void stopAllChannels(){
		// Static, so it can run without an instance; errors are printed and swallowed.
		String urltemp ="http://127.0.0.1:"+port+"/";
		urltemp += "cmd.xml?cmd=stop_all_chan";
		URL url;
		try {
			url = new URL(urltemp);
			// Opening the stream sends the command. The response body is never parsed; the stream
			// is closed so its connection is released.
			InputSource is = new InputSource(new InputStreamReader(url.openStream(),"UTF-8"));
			is.getByteStream();
			is.getCharacterStream().close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 切换频道
	 */
	public void switchChannel(final String urltemp){
		// Only opening the URL matters; failures are printed and never reported to the caller.
		URL url;
		try {
			url = new URL(urltemp);
			InputSource is = new InputSource(new InputStreamReader(url.openStream(),"UTF-8"));
			is.getByteStream();
			is.getCharacterStream().close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//实时查询数据下载
	public void getChannelDataInfoListener(String channelId) {
		String urltemp = "http://127.0.0.1:"+port+"/";
		urltemp += "cmd.xml?cmd=query_chan_data_info&id="+channelId;
		xmlParser.decodeGetChanDataInfo(urltemp);
		// Reads the parser's status, type and channel values right after decoding this URL.
		Log.i("ForceTV", "ID = " + channelId + " , Status = " + xmlParser.getStatus() + " , VOD = " + xmlParser.get_type() + " , chanID =" + xmlParser.GetChanInfo());
	}
	
	//获取频道信息
	public ForceTVChannelInfo getChannelInfoListener(String channelId){
		String urltemp = "http://127.0.0.1:"+port+"/";
		urltemp += "cmd.xml?cmd=query_chan_info&id="+channelId;
		// Returns whatever ForceTVxmlParser decodes from the query_chan_info response.
		return xmlParser.decodeGetChannelInfo(urltemp);
	}

}
