/*
 * Shows a titled list of strings and highlights and scrolls to the entry matching a preset text. A
 * tapped entry is reported to a listener, and then the dialog closes. Callers set the items, the
 * selected text, the return type and the listener after construction. The items are copied into
 * the adapter only in onStart, so they must be set before the dialog is shown. Each tap returns
 * both the return type and the tapped string, which lets one listener serve several dropdowns.
 */
package com.lanteria.gumsabba.item;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.DropDownAdapter;
import com.lanteria.gumsabba.interfaces.IDropdownDialogListener;

public class SuperDropdownDialog extends Dialog implements View.OnClickListener, ListView.OnItemClickListener {

    /**
     * Tags a caller can pass to setReturnType. They come back unchanged as the first argument of
     * onClickItem.
     */
    public static final int RETURN_GENDER       = 12299;
    public static final int RETURN_REGION       = 12301;
    public static final int RETURN_BLOOD        = 12401;
    public static final int RETURN_RELIGION     = 12402;
    public static final int RETURN_BODY         = 12403;
    public static final int RETURN_SMOKING      = 12404;
    public static final int RETURN_DRINKING     = 12405;
    public static final int RETURN_DATING_TIME  = 12406;


    private Context context;
    private int customType;
    private long delayTime;

    private ListView dropDownListview;
    private DropDownAdapter dropDownAdapter;

    private TextView txtTitle;
    private TextView txtSubTitle;

    /**
     * Held until onStart copies it into the adapter. If it is null, nothing is added.
     */
    private String[] itemList;

    private String selectedText;

    private IDropdownDialogListener listener;

    public SuperDropdownDialog(Context context) {
        super(context);

        customType   = 0;
        delayTime    = 0;

        listener     = null;
        itemList     = null;
        selectedText = "";

        this.context = context;

        try {
            Thread.sleep(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_downdown);

        dropDownAdapter = new DropDownAdapter(this.context);

        dropDownListview = (ListView)findViewById(R.id.dropList);
        dropDownListview.setAdapter(dropDownAdapter);
        dropDownListview.setOnItemClickListener(this);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");

        txtTitle    = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font);

        txtSubTitle = (TextView)findViewById(R.id.txtSubTitle);
        txtSubTitle.setTypeface(font);
        // Stays hidden until setCustomSubTitle supplies text, so a dialog without a subtitle
        // leaves no space for one.
        txtSubTitle.setVisibility(View.GONE);
    }

    public void setReturnType(int value) {
        customType = value;
    }

    public int getReturnType() {
        return customType;
    }

    public void setDelayShow(long value) {
        delayTime = value;
    }

    public void setDialogListener(IDropdownDialogListener value) {
        listener = value;
    }

    public void setItems(String[] values) {
        itemList = values;
    }

    public void setCustomTitle(String value) {
        txtTitle.setText(value);
    }

    public void setCustomSubTitle(String value) {
        txtSubTitle.setText(value);
        txtSubTitle.setVisibility(View.VISIBLE);
    }

    public void setSelectedText(String value) {
        selectedText = value;
    }

    /**
     * Scans the adapter from position 0 for the first item equal to selectedText. On a match, the
     * adapter marks that position and the list scrolls so it sits at the top. With items
     * {"A","B","C"} and selectedText "B", position 1 is marked and scrolled to. If nothing
     * matches, the list is left as it is.
     */
    protected void selectItem() {
        String stringTemp = "";
        for (int i = 0; i < dropDownAdapter.getCount(); i++) {
            stringTemp = (String)dropDownAdapter.getItem(i);
            if(stringTemp.equals(selectedText)){
                dropDownAdapter.setSelectedPostion(i);
                dropDownListview.setSelectionFromTop(i, 0);
                break;
            }
        }
    }
    
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading happens here rather than in setItems, so the item list and selected text can be
        // set in any order before show. selectItem has to follow addItems because it scans what
        // the adapter holds.
        if (itemList != null) {
            dropDownAdapter.addItems(itemList);
            selectItem();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the string by the tapped position in the adapter. The listener is called before
        // dismiss, while the dialog is still showing.
        String dropString = (String) dropDownAdapter.getItem(position);

        if(listener != null){
            listener.onClickItem(this.customType, dropString);
        }

        dismiss();
    }
}
