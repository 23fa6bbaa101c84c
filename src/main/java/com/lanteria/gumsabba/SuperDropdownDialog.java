/*
 * Shows a list of strings in a transparent, title-less dialog. It reports the tapped item to an
 * IDropdownDialogListener along with the caller's return type, then dismisses. Items and the
 * preselected text are stored by setters and applied to the DropDownAdapter only in onStart, so
 * they must be set before show(). The subtitle stays hidden until setCustomSubTitle gives it text.
 */
package com.lanteria.gumsabba;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 드랍다운 메뉴 구현을 위한 클래스...
 */
public class SuperDropdownDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener 
{	
	public static final int RETURN_BLOOD = 12401;
	public static final int RETURN_RELIGION = 12402;
	public static final int RETURN_BODY = 12403;
	public static final int RETURN_SMOKING = 12404;
	public static final int RETURN_DRINKING = 12405;
	public static final int RETURN_DATING_TIME = 12406;
	
	public static final int RETURN_GENDER = 12299;
	public static final int RETURN_REGION = 12301;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public SuperDropdownDialog(Context context)
	{		
		super(context);		
		
		this.context = context;		
		
		try
		{
			// As in SuperCalendarDialog, this sleep runs before setDelayShow can be called, so
			// only onStart uses the caller's delay.
			Thread.sleep(delayTime);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 없애기
    	
    	getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));// 다이얼로그를 투명으로 설정
    	
    	setContentView(R.layout.dialog_downdown);    	
    	
    	dropDownAdapter = new DropDownAdapter(this.context);
    	
    	dropDownListview = (ListView)findViewById(R.id.dropList);
    	dropDownListview.setAdapter(dropDownAdapter);
    	dropDownListview.setOnItemClickListener(this);
    	
    	Typeface commonFont = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
    	
    	txtTitle = (TextView)findViewById(R.id.txtTitle);
    	txtTitle.setTypeface(commonFont);
    	
    	txtSubTitle = (TextView)findViewById(R.id.txtSubTitle);
    	txtSubTitle.setTypeface(commonFont);
    	// Hidden by default so the layout shows only the title unless setCustomSubTitle is called.
    	txtSubTitle.setVisibility(View.GONE);
	}	
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Data
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private Context context = null;
	
	// UI...
	private TextView txtTitle = null;
	private TextView txtSubTitle = null;
	
	private ListView dropDownListview = null;
	private DropDownAdapter dropDownAdapter = null;
	
	// data...
	private int customType = 0;
	private long delayTime = 0;
	
	/**
	 * Held until onStart passes it to the adapter; if it stays null, no items are added.
	 */
	private String[] itemList = null;
	private String selectedText = "";
	
	private IDropdownDialogListener listener = null;   // callback 설정
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void setReturnType(int customType)
	{
		this.customType = customType;
	}
	
	public int getReturnType() { return this.customType; }
	
	public void setDelayShow(long delay) { delayTime = delay; }
	
	public void setDialogListener(IDropdownDialogListener listener) { this.listener = listener; }
	
	public void setItems(String[] temp) {this.itemList = temp; }
	
	public void setCustomTitle(String title) { txtTitle.setText(title); }
	
	public void setCustomSubTitle(String subTitle)
	{
		txtSubTitle.setText(subTitle);
		txtSubTitle.setVisibility(View.VISIBLE);
	}
	
	public void setSelectedText(String text)
	{
		selectedText = text;
	}
	
	/**
	 * Scans the adapter in order, marks the first item equal to selectedText and scrolls that row
	 * to the top of the list. With no match nothing is marked; for items {"A","B"} and text "C"
	 * the loop ends without a selection.
	 */
	protected void selectItem()
	{
		String item_text = "";
		
		for(int i=0; i < dropDownAdapter.getCount(); i++)
		{
			item_text = (String)dropDownAdapter.getItem(i);
			
			if(item_text.equals(selectedText))
			{
				dropDownAdapter.setSelectedPostion(i);
				dropDownListview.setSelectionFromTop(i, 0);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
	}	
	
	@Override
	protected void onStart()
	{		
		try
		{
			Thread.sleep(delayTime);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		super.onStart();
		
		// Selection is applied only after the items are in the adapter, because selectItem
		// searches the adapter's contents rather than itemList.
		if(itemList != null)
		{
			dropDownAdapter.addItems(itemList);
			selectItem();
		}			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The text is taken from the adapter at the tapped position, so the listener gets exactly
		// the string shown in that row.
		String item = (String)dropDownAdapter.getItem(position);
		
		if (listener != null)
			listener.onClickItem(customType, item);
		
		dismiss();
	}
}
