package com.lanteria.gumsabba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartReceiver extends BroadcastReceiver 
{
	// 서비스 재시작을 알리는 메세지
	public static final String ACTION_RESTART_SERVICE = "RestartReceiver.restart";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The action is checked, but no further work is done
		intent.getAction().equals(ACTION_RESTART_SERVICE);
	}
}
