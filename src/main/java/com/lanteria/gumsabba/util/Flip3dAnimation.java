/*
 * Rotates a view around its vertical axis from 0 to 180 degrees about the view's center.
 * applyPropertiesInRotation must run after the view is laid out and before the animation starts,
 * because it reads the width and height for the pivot and sets timing.
 */
package com.lanteria.gumsabba.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 카드를 Y 축으로 반 바퀴(0 -> 180도) 뒤집는 애니메이션. 중심은 view 의 가운데.
 */
public class Flip3dAnimation extends Animation {
    private final View view;
    private final Camera camera = new Camera();
    private float centerX;
    private float centerY;

    public Flip3dAnimation(View view) {
        this.view = view;
    }

    // 회전 중심, 시간, 보간을 정한다
    public void applyPropertiesInRotation() {
        centerX = view.getWidth() / 2.0f;
        centerY = view.getHeight() / 2.0f;
        setDuration(500);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(180.0f * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera's rotation and back after it turns the
        // view about its center; at interpolatedTime 0.5 the view is edge-on at 90 degrees.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
