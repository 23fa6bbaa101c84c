/*
 * Packages one upload as a Callable for another thread: the constructor captures the manager,
 * parameter map, context, file path and code, and call() passes them to the manager's Retrofit
 * upload method, then returns that same path.
 */
package com.lanteria.gumsabba.util;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Callable;

public  final class UploadFileCallable implements Callable {

    private final Context context;
    private final HttpManager manager;
    private final HashMap map;
    private final String path;
    private final int code;

    public UploadFileCallable(HttpManager httpManager, HashMap hashMap, Context applicationContext, String imagePath, int code) {
        this.manager = httpManager;
        this.map = hashMap;
        this.context = applicationContext;
        this.path = imagePath;
        this.code = code;
    }

    @Override
    public final Object call() {
        // Runs the upload task body of uploadFileRetrofit2 and yields the file path
        manager.doUploadFileRetrofit2(map, context, path, code);
        return path;
    }
}
