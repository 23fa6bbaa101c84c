/*
 * Shows image URLs, passed in the launching intent as a string list under KEY_IMAGES, as slides
 * that do not advance on their own. Each URL becomes one slide, and both the exit button and the
 * back key close the screen with a right-slide transition.
 */
package com.lanteria.gumsabba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.util.SuperApplication;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;

public class ImageSliderActivity extends Activity implements BaseSliderView.OnSliderClickListener, View.OnClickListener {

    private SliderLayout mDemoSlider;
    /**
     * Extras key that callers use to pass the image URL list; the intent must carry an ArrayList
     * of strings under it for any slide to appear.
     */
    public static String KEY_IMAGES = "IMAGE_URL";

    private SuperApplication myApplication = null;

    private ImageButton btnExit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageslider);

        myApplication = SuperApplication.getInstance();

        btnExit = findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);

        mDemoSlider = findViewById(R.id.slider);

        //get list data from bundle intent
        Bundle getBundle = this.getIntent().getExtras();
        // A missing extras bundle or list leaves the slider empty instead of throwing.
        ArrayList<String> image_url = getBundle != null ? getBundle.getStringArrayList(KEY_IMAGES) : null;

        if(image_url != null) {
            for (int i = 0; i < image_url.size(); i++) {
                TextSliderView textSliderView = new TextSliderView(this);
                // set up one slide per image url
                textSliderView
                        .image(image_url.get(i))
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);

                mDemoSlider.addSlider(textSliderView);
            }
        }

        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // The 5000 ms duration is set, but stopAutoCycle right after turns automatic cycling off,
        // so slides change only when the user swipes.
        mDemoSlider.setDuration(5000);
        mDemoSlider.stopAutoCycle();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * 뒤로가기 버튼 클릭
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btnExit:
                finish();
                overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
                break;
        }
    }
}
