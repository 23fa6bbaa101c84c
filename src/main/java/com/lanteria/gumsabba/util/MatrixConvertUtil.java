/*
 * Static helpers that convert pixel and dp sizes, turn a content Uri into a file path or copy its
 * content into a file, copy streams, and URL-encode or Base64-encode strings as UTF-8. The methods
 * keep no shared state; getFileFromURI is the only one that calls another, handing its streams to
 * copyStream. Most helpers catch their own exceptions, print the stack trace and return a fallback
 * value instead of throwing.
 */
package com.lanteria.gumsabba.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/***
 * 컨버팅 유틸 클래스
 */
public class MatrixConvertUtil {
    // px 를 dp 변환
    public static float dpFromPx(Context context, float px) {
        int dp = 0;
        try {
            // The pixel value is divided by densityDpi / 160 and cut to an int, so 300 px at 480
            // dpi gives 300 / 3 = 100, while 50 px gives 16.67, returned as 16.
            dp = (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If reading the display metrics throws, the result stays 0.
        return dp;
    }

    // dp 를 px 변환
    public static float pxFromDp(Context context, float dp) {
        // Multiplies dp by the screen density, so 100 dp at density 3 gives 300 px; unlike
        // dpFromPx the fraction is kept.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /* 실제 Uri--> 경로로 변환해 주는 메소드 */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            // A provider without the DATA column throws IllegalArgumentException here; the finally
            // block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /* Uri 의 내용을 지정한 경로의 파일로 복사해 주는 메소드 */
    public static File getFileFromURI(Context context, Uri contentUri, String savePath) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            // The index is not used, but a missing DATA column throws here before any file is
            // created.
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }

        File outputFile = null;
        try {
            outputFile = new File(savePath);

            // Try-with-resources closes both streams after the copy, even when it fails.
            try (InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
                 OutputStream out = new FileOutputStream(outputFile)) {
                copyStream(inputStream, out);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IO failure the File still points at savePath, whose content may be partial or
        // absent.
        return outputFile;
    }

    /* 스트림 복사 메소드 */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (;;) {
            // read may return fewer than 1024 bytes, so only count bytes are written. A read or
            // write error ends the copy and reaches the caller. Neither stream is closed here.
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }

    /**
     * 한글 인코딩 변환 처리
     */
    public static String getUrlEncodingUTF8(String param){
        String result = "";

        try{
            // Spaces become '+' and each non-ASCII character becomes %XX escapes of its UTF-8
            // bytes; on failure "" is returned.
            result = URLEncoder.encode(param, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
    /**
     * 한글 디코딩 변환 처리
     */
    public static String getUrlDecodingUTF8(String param){
        String result = "";

        try{
            result = URLDecoder.decode(param, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
    /**
     * String Base64 Encoding
     */
    public static String getBase64encode(String strio) {
        String enc = strio;
        try {
            byte[] ab = enc.getBytes("UTF-8");
            // NO_WRAP leaves out line breaks, so "abc" becomes "YWJj"; on failure the input is
            // returned unchanged.
            enc = Base64.encodeToString(ab, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enc;
    }
    /**
     * String Base64 Decoding
     */
    public static String getBase64decode(String strio) {
        String dec = strio;
        try {
            // Input that is not valid Base64 throws, and the original string is returned
            // unchanged.
            byte[] ab = Base64.decode(dec, Base64.NO_WRAP);
            dec = new String(ab, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dec;
    }
}
