/*
 * Names in-app product ids as string constants and builds a developer payload string tied to a
 * user.
 */
package com.lanteria.gumsabba;

import android.util.Base64;

import com.lanteria.gumsabba.util.MatrixUtil;

public class BillingCode {
	
	public static String heart_1000 = "heart_1000";
	public static String heart_500 = "heart_500";
	public static String heart_300 = "heart_300";
	public static String heart_180 = "heart_180";
	public static String heart_90 = "heart_90";
	public static String heart_40 = "heart_40";
	public static String heart_sp = "heart_sp_vat";
	
	public static String getDeveloperPayload(String userIdx)
	{
		String padLoad = "";
		
		try
		{
			// For userIdx "42" the source is "[42]" followed by whatever getCurrentToday returns.
			// That source is Base64-encoded on one line because of NO_WRAP, and any exception
			// yields an empty payload.
			String source = String.format("[%s]%s", userIdx, MatrixUtil.getCurrentToday());
			padLoad = Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return padLoad;
	}

}
