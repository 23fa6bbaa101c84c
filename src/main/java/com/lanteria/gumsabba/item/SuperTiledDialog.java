package com.lanteria.gumsabba.item;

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

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.ITiledDialogListener;
import com.lanteria.gumsabba.util.MatrixUtil;

import java.util.List;

/**
 * 스타일 선택 팝업 다이얼로그 클래스
 */
public class SuperTiledDialog extends Dialog implements View.OnClickListener{
    /**
     * Passed to setReturnType and returned as the first listener argument, like the return types
     * of the number picker dialog.
     */
    public static final int RETURN_STYLE = 5000;

    private Context context = null;

    // 타이틀 텍스트
    private TextView txtTitle = null;

    // GridLayout
    private GridLayout layoutGrid = null;

    // 확인버튼 레이아웃
    private LinearLayout layoutOk = null;
    // 확인/취소버튼 레이아웃
    private LinearLayout layoutConfirm = null;
    private Button btnConfirmNo = null;
    private Button btnConfirmYes = null;

    // 리스너 이벤트 핸들러 구분 변수
    private int customType = 0;
    // 다이얼로그 출력지연시간
    private long delayTime = 0;

    // GridLayout 아이템
    private String[] itemList = null;
    // 선택된 수
    private int selectedItemCount = 0;
    // 체크 이벤트 결과값 리스너
    private ITiledDialogListener listener = null;

    // 스타일 버튼 클릭 리스너
    private View.OnClickListener styleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the selection state: 0 off, 1 on. setColumnCount gives every grid
            // button tag 0. A button with no tag would fail this unboxing cast. At most three can
            // be on, and a fourth tap is ignored with no message.
            if((int)view.getTag() == 0){
                // 3개 이상 선택 방지 처리
                if(selectedItemCount >= 3)
                    return;

                // 선택했을 때
                view.setTag(1);
                view.setBackgroundResource(R.drawable.style_bg_on);
                ((Button)view).setTextColor(Color.parseColor("#ffffff"));

                // selectedItemCount must always equal the number of buttons tagged 1, so it
                // changes only together with the tag.
                selectedItemCount++;
            }else{
                // 선택취소 했을 때
                view.setTag(0);
                view.setBackgroundResource(R.drawable.style_bg_off);
                ((Button)view).setTextColor(Color.parseColor("#999999"));

                selectedItemCount--;
            }
        }
    };

    //커스텀 폰트
    private Typeface typeface = null;

    public SuperTiledDialog(Context context) {
        super(context);
        this.context = context;

        // 지연 시간만큼 대기
        try {
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 다이얼로그 화면 세팅
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_titled);

        //커스텀 폰트 적용
        typeface = MatrixUtil.changeFont(context);

        // 타이틀
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        // GridLayout 초기화
        layoutGrid = (GridLayout) findViewById(R.id.layoutGrid);

        // 확인버튼 초기화
        layoutOk = (LinearLayout) findViewById(R.id.layoutOk);
        // 확인/취소버튼 초기화
        layoutConfirm = (LinearLayout) findViewById(R.id.layoutConfirm);
        btnConfirmNo = (Button) findViewById(R.id.btnConfirmNo);
        btnConfirmNo.setTypeface(typeface);
        btnConfirmNo.setOnClickListener(this);
        btnConfirmYes = (Button) findViewById(R.id.btnConfirmYes);
        btnConfirmYes.setTypeface(typeface);
        btnConfirmYes.setOnClickListener(this);
    }

    // 리턴값 구분 유형 설정(리턴값 구분을 위해)
    public void setReturnType(int type){
        customType = type;
    }
    // 리턴값 구분 유형값 가져오기
    public int getReturnType(){
        return customType;
    }
    // 이벤트 핸들러 객체 설정
    public void setOnTiledListener(ITiledDialogListener listener){
        this.listener = listener;
    }
    // 타이틀 텍스트 설정
    public void setTxtTitle(String str){
        txtTitle.setText(str);
    }
    // 지연 출력 속도
    public void setDelayShow(long time){
        delayTime = time;
    }
    // 확인 버튼 텍스트 설정
    public void setConfirmYesText(String str){
        btnConfirmYes.setText(str);
    }
    // 취소 버튼 텍스트 설정
    public void setConfirmNoText(String str){
        btnConfirmNo.setText(str);
    }
    // GridLayout 옵션 설정(column 갯수, 문자열 배열)
    public void setColumnCount(int count, String[] item){
        // 해당 제공되는 배열 정보
        itemList = item;

        // 그리드 뷰에 적용할 column 개수
        int columnCount = count;

        // 그리드에 출력될 아이템 개수
        int iconCount = itemList.length;
        // 로우 개수 계산
        int rowCount = iconCount / columnCount;
        // Rounds up. For example, 10 items in 3 columns gives 3 rows plus 1, so 4 rows. A count of
        // 0 divides by zero.
        if(iconCount % columnCount > 0)
            rowCount++;

        // GridLayout column 개수
        layoutGrid.setColumnCount(columnCount);
        // GridLayout Row 개수
        layoutGrid.setRowCount(rowCount);

        // 버튼 개수 만큼 담기
        for(String param : itemList){
            // Buttons are appended. Children from an earlier call stay in the grid.
            Button b = new Button(context);
            //커스텀 폰트 설정
            b.setTypeface(typeface);
            b.setBackgroundResource(R.drawable.style_bg_off);
            b.setText(param);
            // The unit is sp, the default for setTextSize.
            b.setTextSize(15);
            b.setTextColor(Color.parseColor("#999999"));
            b.setOnClickListener(styleButtonClickListener);
            b.setTag(0);
            layoutGrid.addView(b);
        }
    }
    // 기존 선택된 아이템 체크처리
    public void setSelectedItems(List<String> fit)
    {
        // null means nothing is preselected.
        if(fit == null)
            return;

        for(int i = 0; i < layoutGrid.getChildCount();i++)
        {
            Button b = (Button)layoutGrid.getChildAt(i);
            if(!fit.contains(b.getText().toString()))  continue;

            // performClick runs styleButtonClickListener, so the three-item cap and the counter
            // still apply. Matching uses the exact button text. It must run after setColumnCount,
            // or there are no children to match.
            b.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnConfirmYes : {
                // 선택 버튼 아이템 정보를 전달 한다.
                String result = "";
                // 선택된 아이템 전부 순회
                int count = 0;
                // Children are visited in itemList order, so the result follows grid order, not
                // tap order.
                for(int i = 0; i < layoutGrid.getChildCount(); i++){
                    Button b = (Button)layoutGrid.getChildAt(i);
                    if((int)b.getTag() != 1)
                        continue;

                    result += b.getText();
                    // A comma follows only the first two hits, giving "A,B,C" for three. The cap
                    // keeps count from passing 3.
                    if(count == 0 || count == 1)
                        result += ",";
                    count++;
                }

                // 선택 아이템 개수 부족 처리
                if(count < 3){
                    // With fewer than three, the dialog stays open and the listener is not called.
                    Toast.makeText(context, "스타일 3가지를 선택하세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // result is the comma-joined text built above.
                if(listener != null)
                    listener.onTitledClickYes(customType, result);

                dismiss();
                break;
            }
            case R.id.btnConfirmNo : {
                dismiss();
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 지연 시간만큼 대기
        try {
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
