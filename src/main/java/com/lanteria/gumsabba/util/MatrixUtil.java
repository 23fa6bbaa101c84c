/*
 * Static helpers with no shared state except one cached typeface, which the first changeFont call
 * loads from assets and later calls reuse. Several methods catch exceptions and return a fallback
 * instead of throwing: "" for an unreadable file's MD5, false for a browser that cannot start.
 * Base64 and URL coding delegate to MatrixConvertUtil. Date and time strings use the KOREA locale
 * and the device's default time zone.
 */
package com.lanteria.gumsabba.util;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/***
 * 공용 유틸 클래스 (글꼴, 날짜, 인코딩, 파일)
 */
public class MatrixUtil {
    /**
     * Loaded lazily, so the font asset is read once and the same Typeface is reused on every
     * screen.
     */
    private static Typeface typeface = null;

    // 앱 글꼴
    public static Typeface changeFont(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
        }
        return typeface;
    }

    // view 아래 모든 TextView 에 앱 글꼴 적용
    public static void setGlobalFont(Context context, View view) {
        // TextView subclasses such as Button and EditText get the font too; views added to the
        // tree after this call are left as they are.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(changeFont(context));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setGlobalFont(context, group.getChildAt(i));
            }
        }
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String encodeBase64(String value) {
        return MatrixConvertUtil.getBase64encode(value);
    }

    public static String decodeBase64(String value) {
        return MatrixConvertUtil.getBase64decode(value);
    }

    public static String urlEncode(String value) {
        return MatrixConvertUtil.getUrlEncodingUTF8(value);
    }

    public static String urlDecode(String value) {
        return MatrixConvertUtil.getUrlDecodingUTF8(value);
    }

    // yyyyMMddHHmmss (파일 이름용)
    public static String getCurrentToday() {
        // Fourteen digits, from year down to second, with no separators, so names made with it
        // sort in time order.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
    }

    // yyyy-MM-dd
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
    }

    // HH:mm
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.KOREA).format(new Date());
    }

    // 남은 시간 문구 (HH:MM:SS)
    public static String getTimeFromSeconds(int seconds) {
        return getTimeFromSecondsPopup(seconds);
    }

    // HH:MM:SS (":" 로 나누어 사용)
    public static String getTimeFromSecondsPopup(int seconds) {
        // Example: 3725 seconds gives 01:02:05 (3725/3600 = 1, 125/60 = 2, 3725 % 60 = 5); hours
        // do not wrap at 24, so 90000 gives 25:00:00.
        return String.format(Locale.KOREA, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    // from 에서 to 까지 숫자를 올려 보여준다
    public static void animateTextView(int from, int to, final TextView textView) {
        // Counts from from to to over 1500 ms, showing each intermediate integer; the animator
        // drives its updates through a Looper and sets text on the view, so call it from the main
        // thread.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    // ScrollView 안의 ListView 높이를 모든 행의 높이로 맞춘다
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured no wider than the list and with unlimited height, so each row reports
        // its natural height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three 100 px rows with 2 px dividers give
        // 300 + 2 * 2 = 304; an empty adapter gives 0. The list's padding is not added.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // 기본 브라우저로 url 열기, 실패하면 false
    public static boolean startBasicBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK allows starting from a non-activity context; any failure, including no app
            // that handles the url, returns false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 파일의 MD5 (소문자 16진수 32자)
    public static String getMD5fromFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
                // characters; any read failure returns "".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFilenameFromPath(String path) {
        // Returns the text after the last slash; a path with no slash comes back whole, since
        // lastIndexOf gives -1 and substring starts at 0.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            // Errors are printed, not rethrown; try-with-resources closes both streams either way.
            MatrixConvertUtil.copyStream(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // cls 화면이 맨 앞에 있는지
    public static boolean isForegroundActivity(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks only the top task's top activity, compared by fully qualified class name.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && cls.getName().equals(tasks.get(0).topActivity.getClassName());
    }
}
