package com.lanteria.gumsabba.item;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.INumberPickerDialogListener;
import com.lanteria.gumsabba.util.MatrixUtil;

/**
 * 번호 선택 다이얼로그 클래스
 */
public class SuperNumberPickerDialog extends Dialog implements View.OnClickListener{
    // 리턴값 구분 분기점
    public static final int RETURN_HEIGHT = 4000;
    /**
     * Passed to setReturnType and handed back unchanged as the first argument of the listener, so
     * one listener can tell which dialog answered.
     */
    public static final int RETURN_AGE = 4001;

    private Context context = null;

    // 타이틀 텍스트
    private TextView txtTitle = null;

    // NumberPicker
    private NumberPicker numberPicker = null;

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

    // 체크 이벤트 결과값 리스너
    private INumberPickerDialogListener listener = null;

    /**
     * The whole view tree is built here, so every setter below works right after construction,
     * before show(). The no-title feature must be requested before setContentView, which throws
     * otherwise.
     */
    public SuperNumberPickerDialog(Context context) {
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
        setContentView(R.layout.dialog_numpicker);

        //커스텀 폰트 적용
        Typeface typeface = MatrixUtil.changeFont(context);

        // 타이틀
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        // 넘버피커 초기화
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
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
    public void setOnNumberPickerListener(INumberPickerDialogListener listener){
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
    // NumberPicker 옵션 설정
    public void setPickerValue(int minValue, int maxValue, int defaultValue){
        // 각 파라미터에 따라 설정
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        // setValue is checked against the range set just above, so min and max must be set first.
        // Both must be non-negative.
        numberPicker.setValue(defaultValue);
        // Scrolling stops at the ends instead of wrapping from max back to min.
        numberPicker.setWrapSelectorWheel(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnConfirmYes : {
                // 선택 아이템 정보를 전달 한다.
                String result = String.format("%d", numberPicker.getValue());

                // The value goes out as a decimal string, not an int. With no listener the choice
                // is dropped, but the dialog still closes.
                if(listener != null)
                    listener.onNumberPickerClickYes(customType, result);

                dismiss();
                break;
            }
            case R.id.btnConfirmNo : {
                // Cancel closes without notifying the listener.
                dismiss();
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        // 지연 시간만큼 대기
        try {
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onStart();
    }
}
