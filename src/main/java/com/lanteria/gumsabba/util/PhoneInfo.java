/*
 * Static helpers that read device, SIM, package and process details from Android system services,
 * the package manager and one run of the top command. The methods keep no state and do not depend
 * on each other, except that the CPU and memory readers share release to close the process output
 * and end the process. Several catch their own failures and fall back to an empty string, 0 or
 * another source rather than throwing.
 */
package com.lanteria.gumsabba.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimeZone;

public class PhoneInfo {

	/**
	 * 타임존을 얻어낸다.
	 * @return
	 */
	public static String getTimeZone() {
		// Returns the default zone's ID string as Java's TimeZone reports it, not a numeric
		// offset.
		return TimeZone.getDefault().getID();
	}

	/**
	 * 단말의 전화번호를 얻어낸다
	 * @param strContext
	 * @return
	 */
	public static String GetPhoneNumber(Context strContext) {
		TelephonyManager tManager = (TelephonyManager)strContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number may be null or empty when it is not stored on the SIM.
		return tManager.getLine1Number();
	}
	
	/**
	 * 단말의 고유번호를 얻어낸다
	 * @param strContext
	 * @return
	 */
	public static String GetDeviceID(Context strContext) {
		TelephonyManager tManager = (TelephonyManager)strContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Tries the telephony device id first; a SecurityException leaves it empty, and a null or
		// empty id falls back to Settings.Secure.ANDROID_ID.
		String deviceId = "";
		
		try {
			deviceId = tManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		// 단말 고유번호가 없으면 ANDROID_ID를 사용한다
		if (deviceId == null || deviceId.equals("")) {
			deviceId = Settings.Secure.getString(strContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		return deviceId;
	}

	/**
	 * SIM Card 일련번호를 얻어낸다
	 * @param strContext
	 * @return
	 */
	public static String GetSimSerialNumber(Context strContext) {
		TelephonyManager tManager = (TelephonyManager)strContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getSimSerialNumber();
	}
	
	/**
	 * SIM 회사를 얻어낸다
	 * @param strContext
	 * @return
	 */
	public static String GetSimOperatorName(Context strContext) {
		
		String operaterName = "";
		
		try{
			TelephonyManager tManager = (TelephonyManager)strContext.getSystemService(Context.TELEPHONY_SERVICE);
			operaterName = tManager.getSimOperatorName();
			// An empty SIM operator name falls back to the network operator name; any exception
			// leaves the empty string.
			if(operaterName.equals("")){
				operaterName = tManager.getNetworkOperatorName();
			}
			
		}catch(Exception e ){
			e.printStackTrace();
		}
		
		return operaterName;	
	}
	
	/**
	 * 디바이스 명을 얻어낸다
	 * @return
	 */
	public static String getDeviceName() { 
	    // Formats as MANUFACTURER[MODEL]; for example manufacturer "acme" with model "X1" gives
	    // "acme[X1]".
	    return String.format("%s[%s]"
   ,   
	       Build.MANUFACTURER   
	                   ,   Build.MODEL); 
	} 
	
	/**
	 * 버전코드 추출 
	 * @param strContext
	 * @return
	 */
	public static int getVersionCode(Context strContext){
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
    	PackageManager pm = strContext.getPackageManager();
		try {
			PackageInfo i = pm.getPackageInfo(strContext.getPackageName(), 0);
			versionCode = i.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	/**
	 * 버전명 추출
	 * @param sContext
	 * @return
	 */
	public static String getVersionName(Context sContext) {

		String sVersion = "";

		PackageManager pm = sContext.getPackageManager();
		try {
			PackageInfo i = pm.getPackageInfo(sContext.getPackageName(), 0);

			sVersion = i.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sVersion;
	}
	
	/**
	 * 버전 코드[버전명]
	 * @param sContext
	 * @return
	 */
	public static String getVersion(Context sContext) {

		String sVersion = "";

		PackageManager pm = sContext.getPackageManager();
		try {
			PackageInfo i = pm.getPackageInfo(sContext.getPackageName(), 0);

			int versionCode = i.versionCode;
			String versionName = i.versionName;

			// Formats as code[name]: versionCode 12 with versionName "1.3" gives "12[1.3]"; any
			// failure leaves the empty string.
			sVersion = String.format("%d[%s]", versionCode, versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sVersion;
	}
	
	/**
	 * CPU 사용량을 얻는다.
	 * 	
	 * @return
	 */
	public static String GetCpuUsage() {
		
		// Runs top once and takes the second column of the row whose first column is this
		// process's pid. Which column holds the CPU value depends on the device's top output
		// layout, and when no row matches the empty string is returned.
		String result="";
		
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		InputStream is = null;
		try {

			proc = runtime.exec("top -n 1");
			is = proc.getInputStream();
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			
			String line;						
			while ((line = br.readLine()) != null) {

				// Trimming before splitting on runs of spaces keeps a leading space from making an
				// empty first token: "  1234  5% S" gives 1234, 5% and S.
				String [] arrayToken = line.trim().split("[ ]+");
				if (arrayToken[0].equalsIgnoreCase(Integer.toString(android.os.Process.myPid()))) {
					result = arrayToken[1];
					break;
				}
			}

		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally so the stream is closed and the top process destroyed whether a row
			// matched, none did, or reading failed.
			release(proc, is);
		}
		
		return result;
	}
	
	/**
	 * 메모리 사용량을 얻는다.
	 * 	
	 * @return
	 */
	public static String GetMemoryUsage(String keyName) {
		
		// Same scan as GetCpuUsage, but it returns the sixth field (index 5) of the matching top
		// row.
		String result="";
		
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		InputStream is = null;
		try {

			proc = runtime.exec("top -n 1");
			is = proc.getInputStream();
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			
			String line;						
			while ((line = br.readLine()) != null) {

				String [] arrayToken = line.trim().split("[ ]+");
				if (arrayToken[0].equalsIgnoreCase(Integer.toString(android.os.Process.myPid()))) {
					result = arrayToken[5];
					break;
				}
			}

		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			release(proc, is);
		}
		
		return result;
	}
	
	/** Closes the output of a finished "top" run and ends the process. */
	private static void release(Process proc, InputStream is) {
		// Either argument may be null when exec failed; a close failure is logged and does not
		// stop the destroy call.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (proc != null) {
			proc.destroy();
		}
	}
	
	public static int audioRingMode(Context sContext){
		AudioManager myAudioManager = null;
		myAudioManager = (AudioManager)sContext.getSystemService(Context.AUDIO_SERVICE);
		// Returns one of AudioManager's RINGER_MODE constants: silent, vibrate or normal.
		return myAudioManager.getRingerMode();
	}
}
