/*
 * Full-screen image viewer that reads a list of image URLs from the launching intent under
 * KEY_IMAGES and adds one slider page per URL to a SliderLayout. On creation it also logs a screen
 * view to the analytics tracker. Auto-cycling is stopped after setup, so the user moves between
 * pages. The exit button and the back key both close the screen with the same slide-out-right
 * animation.
 */
package com.lanteria.gumsabba;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class ImageSliderActivity extends Activity implements View.OnClickListener, BaseSliderView.OnSliderClickListener {

	/**
	 * Extra key under which callers pass an ArrayList<String> of image URLs to show.
	 */
	public static String KEY_IMAGES = "IMAGE_URL";
	
	private SuperApplication myApplication = null;
	private ImageButton btnExit = null;
	private SliderLayout mDemoSlider = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageslider);
		
		
		myApplication = SuperApplication.getInstance();
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("이미지 뷰화면");
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
		btnExit = (ImageButton) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		
		mDemoSlider = (SliderLayout)findViewById(R.id.slider);
		
		// The intent must carry extras, because getExtras is dereferenced directly; a missing
		// image list under that key only leaves the slider empty.
		Bundle b = getIntent().getExtras();
		ArrayList<String> images = b.getStringArrayList(KEY_IMAGES);
		if (images != null){
			for(int i = 0; i < images.size(); i++){
				
				TextSliderView textSliderView = new TextSliderView(this);
	            // Each URL becomes a TextSliderView scaled with CenterInside, so the whole image
	            // fits inside the page without cropping.
	            textSliderView
	                .image(images.get(i))
	                .setScaleType(BaseSliderView.ScaleType.CenterInside)
	                .setOnSliderClickListener(this);
	            
	            mDemoSlider.addSlider(textSliderView);
	            
			}
		}
		
		mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(5000);
        mDemoSlider.stopAutoCycle();
		
	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnExit:
			
			finish();
			// Calling overridePendingTransition right after finish() replaces the default exit
			// animation with the slide to the right.
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Taps on a slide do nothing.
	 */
	@Override
    public void onSliderClick(BaseSliderView slider) {
    }
}
