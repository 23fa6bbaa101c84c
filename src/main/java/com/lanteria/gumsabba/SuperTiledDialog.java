/*
 * Shows a grid of toggle buttons built from a string array, and accepts Yes only once exactly
 * three are picked. setColumnCount must run first to create the buttons. setSelectedItems then
 * preselects by text through the same click path, so the three-item cap and selectedItemCount stay
 * consistent. Each button's tag holds 0 for off and 1 for on. Yes joins the labels that are on
 * with commas and hands them to the ITiledDialogListener with the return code.
 */
package com.lanteria.gumsabba;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SuperTiledDialog extends Dialog implements android.view.View.OnClickListener{
	public static final int RETURN_STYLE 	 	= 5000;
	
	private Context context 						= null;
	
	private TextView txtTitle						= null;
	private GridLayout layoutGrid					= null;
	
	private LinearLayout layoutOk					= null;
	
	private LinearLayout layoutConfirm				= null;
	private Button btnConfirmNo 					= null;
	private Button btnConfirmYes					= null;
	
	private int customType 							= 0;
	private long delayTime							= 0;
	
	private String[] itemList						= null;
	/**
	 * Number of buttons currently tagged 1. It is changed only by styleButtonClickListener, which
	 * caps it at 3.
	 */
	private int selectedItemCount					= 0;
	
	private Typeface typeface						= null;
	
	private ITiledDialogListener listener			= null;
	
	public SuperTiledDialog(Context context) {
		super(context);
		this.context = context;
		
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_titled);
		
		typeface = MatrixUtil.changeFont(context);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(typeface);
		
		layoutGrid = (GridLayout) findViewById(R.id.layoutGrid);
		
		layoutOk = (LinearLayout) findViewById(R.id.layoutOk);
		
		layoutConfirm = (LinearLayout) findViewById(R.id.layoutConfirm);
		btnConfirmNo = (Button) findViewById(R.id.btnConfirmNo);
		btnConfirmNo.setTypeface(typeface);
		btnConfirmNo.setOnClickListener(this);
		
		btnConfirmYes = (Button) findViewById(R.id.btnConfirmYes);
		btnConfirmYes.setTypeface(typeface);
		btnConfirmYes.setOnClickListener(this);
		
	}
	
	public void setReturnType(int type){
		customType = type;
	}
	
	public int getReturnType(){
		return customType;
	}

	public void setOnTiledListener(ITiledDialogListener listener){
		this.listener = listener;
	}
	
	public void setTxtTitle(String msg){
		txtTitle.setText(msg);
	}
	
	public void setDelayShow(long t){
		delayTime = t;
	}
	
	public void setConfirmYesText(String msg){
		btnConfirmYes.setText(msg);
	}
	
	public void setConfirmNoText(String msg){
		btnConfirmNo.setText(msg);
	}
	
	public void setColumnCount(int columnCnt, String[] mStringArray){
		itemList = mStringArray;
		
		// Ceiling division: 7 items in 3 columns gives 7/3 = 2 rows, plus 1 for the remainder, so
		// 3 rows. A columnCnt of 0 throws ArithmeticException.
		int rowCount = itemList.length / columnCnt;
		
		if(itemList.length % columnCnt > 0){
			rowCount++;
		}
		
		layoutGrid.setColumnCount(columnCnt);
		layoutGrid.setRowCount(rowCount);
		
		// Buttons are appended to whatever the grid already holds, and each starts unselected with
		// tag 0.
		for(int i = 0 ; i < mStringArray.length; i++){
			String item = mStringArray[i];
			Button button = new Button(context);
			button.setTypeface(typeface);
			button.setBackgroundResource(R.drawable.style_bg_off);
			button.setText(item);
			button.setTextSize(15);
			button.setTextColor(Color.parseColor("#999999"));
			button.setOnClickListener(styleButtonClickListener);
			button.setTag(0);
			layoutGrid.addView(button);

		}
		
	}
	
	public void setSelectedItems(List<String> styleList){
		if(styleList == null){
			return;
		}
		
		// Walks the grid children in insertion order. A fourth match is ignored because the click
		// listener refuses a selection beyond three. A null list leaves everything unselected.
		for (int i = 0; i < layoutGrid.getChildCount(); i++) {
			Button selectedButton = (Button) layoutGrid.getChildAt(i);
			if(styleList.contains(selectedButton.getText().toString())){
				selectedButton.performClick();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnConfirmNo:
			this.dismiss();
			break;
		case R.id.btnConfirmYes:
			int selectedCount = 0;
			String strSelectedStyles = "";
			for (int i = 0; i < layoutGrid.getChildCount(); i++) {
				Button selectedButton = (Button) layoutGrid.getChildAt(i);
				// A comma follows only the first and second picks, so picks A, B and C become
				// "A,B,C" with no trailing comma.
				if(((Integer)selectedButton.getTag()) == 1){
					strSelectedStyles += selectedButton.getText();
					if(selectedCount == 0 || selectedCount == 1){
						strSelectedStyles += ",";
					}

					selectedCount++;
				}
			}
			
			// With fewer than three picks, a short toast is shown and the method returns without
			// dismissing, so the user can keep choosing.
			if(selectedCount < 3){
				Toast.makeText(context, "스타일 3가지를 선택하세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(listener != null){
				listener.onTitledClickYes(customType, strSelectedStyles);
			}
			this.dismiss();
			break;
		}
	}
	
	private View.OnClickListener styleButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles by tag. An off button turns on only while fewer than three are selected;
			// otherwise the click is ignored. An on button always turns off and frees a slot.
			if((Integer)v.getTag() == 0){
				if(selectedItemCount >= 3){
					return;
				}
				
				v.setTag(1);
				v.setBackgroundResource(R.drawable.style_bg_on);
				((Button)(v)).setTextColor(Color.parseColor("#ffffff"));
				selectedItemCount++;
			}
			else{
				v.setTag(0);
				v.setBackgroundResource(R.drawable.style_bg_off);
				((Button)(v)).setTextColor(Color.parseColor("#999999"));
				selectedItemCount--;
			}
		}
    };
	
	@Override
	protected void onStart() {
		// Blocks the calling thread for the delay from setDelayShow before the dialog starts; 0
		// returns at once.
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		super.onStart();
	}
	
}
