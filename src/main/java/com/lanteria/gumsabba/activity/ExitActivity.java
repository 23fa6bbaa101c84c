package com.lanteria.gumsabba.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 로그아웃/탈퇴 후 NEW_TASK|CLEAR_TASK 로 열려 앱의 화면을 모두 닫는다: 곧바로 끝난다.
 */
public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
