package com.raltafen.tenacioussales;

import android.app.Application;
import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class GlobalApplicationClass extends Application {

	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";// GCM sender id	
	public static int count = 0;
	public static int map_count = 0;
	public static String notiVenue = "";
	public static String notiPush = "";
	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	public static String registrationId = "";			
	public static boolean notificationReceived =false;	
	public static Context detailScreenContext = null;
	public static Context confirmationScreenContext = null;
	/**
	 * A copy of LoginUser.daycount taken once, when this class is first initialized; the time-zone
	 * route reads LoginUser.daycount itself, the trial age that login stored.
	 */
	public static String days = LoginUser.daycount; 
	
	public static Context dashboardContext = null;
	
	// used to copy input stream to output stream
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    try
	    {
	        final int buffer_size=1024;
	        byte[] bytes=new byte[buffer_size];
	        for(;;)
	        {
	          // Copies in 1024-byte chunks until read returns -1. Neither stream is closed here,
	          // and any exception ends the copy and is thrown on, so the caller sees the failure.
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex){ throw new RuntimeException(ex); }
	}
	
}
