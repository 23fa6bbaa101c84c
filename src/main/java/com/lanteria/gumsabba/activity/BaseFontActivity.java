/*
 * Activity base that, after each layout-resource setContentView, walks the inflated content view
 * and sets the app typeface on every TextView found under it.
 */
package com.lanteria.gumsabba.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.lanteria.gumsabba.util.MatrixUtil;

/**
 * 화면들의 기반: setContentView 뒤에 앱 글꼴(MatrixUtil.setGlobalFont)을 적용한다.
 */
public class BaseFontActivity extends AppCompatActivity {
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyFont();
    }

    private void applyFont() {
        MatrixUtil.setGlobalFont(this, findViewById(android.R.id.content));
    }
}
