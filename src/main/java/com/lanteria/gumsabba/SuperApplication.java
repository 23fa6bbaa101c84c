/*
 * Sets up process-wide services at startup and gives the rest of the app shared helpers: file and
 * directory paths, persisted user and app settings, launcher badge and shortcut broadcasts,
 * notifications, analytics trackers and error reporting. onCreate stores the single instance in a
 * static field, and both getInstance and the Kakao adapter read that field, so they rely on
 * onCreate having run first. Almost every setting is a read/write pair over the "HappyEnding"
 * preferences file. When a notification has an image, notifyUser and showAlwaysNotification first
 * load it with Picasso into a BitmapTarget, whose callback later posts through showNotifyUser or
 * showOnGoingNotification.
 */
package com.lanteria.gumsabba;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The state shared across calls is the static instance and current activity, the set of pending
 * Picasso targets, the lazily built HTTP manager, the tracker cache and the in-memory heart and
 * gender strings; everything else is read from or written to storage on each call.
 */
public class SuperApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        // Secondary dex files are installed before super.onCreate and the SDK setup below, so
        // classes from those files can be loaded during that setup.
        MultiDex.install(this);

        super.onCreate();

        // The instance must be stored before KakaoSDK.init, because
        // KakaoSDKAdapter.getApplicationConfig returns a context taken from getInstance(), which
        // is null until this line runs.
        appInstance = this;

        // APP_REAL becomes 1 only when the debuggable flag is clear. isDebuggable also returns
        // false when the package lookup fails, so that case is treated like a release build as
        // well.
        if (!isDebuggable()) {
            APP_REAL = 1;
        }

        packageName = getPackageName();

        KakaoSDK.init(new KakaoSDKAdapter());

        // The application id is set before sdkInitialize so that initialization uses it.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Reads this package's own ApplicationInfo and tests the FLAG_DEBUGGABLE bit. A
     * NameNotFoundException is printed and the result is false.
     */
    private boolean isDebuggable() {
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);

            // A non-zero result of the AND means the debuggable bit is set in flags.
            if ((0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only delegates. MultiDexApplication's own attachBaseContext still runs through the super
     * call, so removing that call would skip its setup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so in practice this cache
        // cleanup runs only in emulated process environments.
        deleteCacheFiles();

        super.onTerminate();
    }

    /**
     * Returns null if called before onCreate has stored the instance.
     */
    public static SuperApplication getInstance() {
        return appInstance;
    }

    /**
     * The trailing separator lets callers append a bare file name, as saveBadgeCount and
     * getBadgeCount do with "badge.txt".
     */
    public String getInternalDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Creates the PHOTO folder on first use. Unlike getInternalDir, the returned path has no
     * trailing separator, so callers must add one before a file name.
     */
    public String getInternalPhotoDir(Context context) {
        String path = getInternalDir(context) + "PHOTO";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * The folder is created under external storage on each call if it is missing. The path is
     * returned even when mkdirs fails or throws, because the exception is only printed.
     */
    public String getAppDir() {
        String app_folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/happyending" + File.separator;
        try {
            File directory = new File(app_folder_path);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app_folder_path;
    }

    /**
     * Each call goes through getAppDir, so both the app folder and its cache subfolder are
     * recreated whenever either is missing. The result ends with a separator.
     */
    public String getAppCacheDir() {
        String path = getAppDir() + "cache" + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Deletes only the direct children of the cache folder. A subfolder that still holds files
     * stays, because File.delete does not remove non-empty directories.
     */
    public void deleteCacheFiles() {
        try {
            File dir = new File(getAppCacheDir());
            File[] fileList = dir.listFiles();

            // listFiles returns null when the path is not a directory or cannot be read, so there
            // is nothing to delete.
            if (fileList == null) return;

            for (File tempFile : fileList) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }

            // After deleting, a media scanner broadcast is sent for the cache folder so the media
            // store can pick up the removed files.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(getAppCacheDir())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the launcher badge broadcast and then persists the count. An exception at any step is
     * printed, and the count is then not saved.
     */
    public void setBadgeCount(int count) {
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

            // This component is used only for its package name. The class name placed in the
            // intent comes from LogoActivity instead.
            ComponentName componentName = new ComponentName(getApplicationContext(), this.getClass());
            // Formatting with "%s" yields the class name unchanged.
            String launcherClassName = String.format("%s", LogoActivity.class.getName());

            // Set package name and launcher class name for badge display.
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);

            // Set badge count.
            intent.putExtra("badge_count", count);

            sendBroadcast(intent);

            // The count is saved only after the broadcast succeeds, so getBadgeCount reflects the
            // last broadcast value.
            saveBadgeCount(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the count as decimal text. For example, 12 becomes the two bytes "12".
     * FileOutputStream truncates an existing file, so the file only ever holds the latest value.
     */
    public void saveBadgeCount(int count) {
        String value = String.valueOf(count);

        String filename = getInternalDir(getApplicationContext()) + "badge.txt";
        File file = new File(filename);
        // If the file cannot be created, the method returns without writing and the previous
        // value, if any, stays.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(value.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the text written by saveBadgeCount and parses it. A missing file yields 0 before
     * any read is attempted.
     */
    public int getBadgeCount() {
        String data = "";

        String filename = getInternalDir(getApplicationContext()) + "badge.txt";
        File file = new File(filename);
        if (!file.exists()) return 0;

        try {
            // The buffer is sized to the file length, so the whole number is read in one call. A
            // file of "12" gives a 2-byte buffer and the value 12.
            byte[] datas = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(datas);
            fis.close();

            data = new String(datas, 0, datas.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Integer.valueOf(data);
    }

    /**
     * Asks the launcher to add a home-screen shortcut to LogoActivity. It runs at most once,
     * because the "shortcut" flag lives in a separate "SuperCash" preferences file, not
     * "HappyEnding".
     */
    public void createShortCut() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("SuperCash", Activity.MODE_PRIVATE);

        // Once the flag is true every later call returns here. The flag is set right after the
        // broadcast, whether or not a launcher acted on it.
        boolean state = preferences.getBoolean("shortcut", false);
        if (state) return;

        Intent shortcut = new Intent(Intent.ACTION_MAIN);
        shortcut.setClassName(getApplicationContext(), LogoActivity.class.getName());

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        // The icon is passed as a resource reference, so the launcher loads it from this package.
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // Asks the launcher not to add a second copy when a shortcut with the same intent already
        // exists.
        intent.putExtra("duplicate", false);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        sendBroadcast(intent);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("shortcut", true);
        editor.commit();
    }

    /**
     * Gender codes, one letter each.
     */
    public static final String GENDER_MAN = "M";
    public static final String GENDER_WOMAN = "F";

    /**
     * Numeric values from 0 to 9 that match what showNotifyUser stores through writeNextLayer.
     * readNextLayer returns -1 when nothing is stored, which lies outside this range.
     */
    public static final int NEXT_LAYER_0 = 0;
    public static final int NEXT_LAYER_1 = 1;
    public static final int NEXT_LAYER_2 = 2;
    public static final int NEXT_LAYER_3 = 3;
    public static final int NEXT_LAYER_4 = 4;
    public static final int NEXT_LAYER_5 = 5;
    public static final int NEXT_LAYER_6 = 6;
    public static final int NEXT_LAYER_7 = 7;
    public static final int NEXT_LAYER_8 = 8;
    public static final int NEXT_LAYER_9 = 9;

    /**
     * Stays 0 for debuggable builds. onCreate sets it to 1 otherwise.
     */
    public int APP_REAL = 0;
    public static int CUSTOM_NOTIFICATION = 20160423;


    /**
     * Set once in onCreate and read by getInstance and by the Kakao adapter.
     */
    private static SuperApplication appInstance = null;

    private HttpManager httpManager = null;
    /**
     * Picasso keeps only a weak reference to a Target, so each BitmapTarget is held here until its
     * callback runs and removes it. The set is synchronized because adds and removes can come from
     * different threads.
     */
    private final Set<Target> pendingTargets = Collections.synchronizedSet(new HashSet<Target>());
    private String packageName = "";

    /**
     * These values live only in memory for the process lifetime. They are separate from the
     * persisted MEMBER_MYHEART and MEMBER_GENDER preferences.
     */
    private String heart = "";
    private String gender = "";

    public String getHeart() {
        return heart;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * With a non-empty image URL, the notification is posted later from the image callback.
     * Otherwise it is posted at once without a picture. All parameters are carried unchanged to
     * showNotifyUser.
     */
    public void notifyUser(NotificationManager notificationManager, String title, String body,
                           String image, int notificationId, String bell, String nextLayer, String headup) {
        if (image != null && image.length() > 0) {
            BitmapTarget target = new BitmapTarget();
            target.setTitle(title);
            target.setBody(body);
            target.setOnGoing(false);
            target.setNotificationId(notificationId);
            target.setType(bell);
            target.setNextLayer(nextLayer);
            target.setHeadup(headup);
            target.setnotificationManager(notificationManager);

            // The target is added before load() because Picasso can call the target immediately
            // from its memory cache. Adding it first makes the callback's remove happen after the
            // add, not before.
            pendingTargets.add(target);
            Picasso.with(getApplicationContext()).load(image).into(target);
        } else {
            // A null or empty image means no picture style. showNotifyUser then uses the big text
            // style.
            showNotifyUser(notificationManager, title, body, null, notificationId, bell, nextLayer, headup);
        }
    }

    /**
     * Builds and posts one notification, then briefly wakes the screen. bell and headup count only
     * when equal to "Y", and nextLayer must be a decimal integer. A null or non-numeric value
     * throws, the exception is printed, and nothing is posted.
     */
    protected void showNotifyUser(NotificationManager mNotificationManager, String title,
                                  String body, Bitmap bitmap, int notificationId, String bell, String nextLayer, String headup) {
        try {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(getString(R.string.new_message));

            builder.setSmallIcon(R.mipmap.notification_launcher);

            builder.setAutoCancel(true);

            builder.setContentTitle(title);

            builder.setContentText(body);

            // This default priority is raised to maximum further down when headup is "Y".
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            // The alert follows the ringer mode: normal gets the default notification sound,
            // silent gets a green light, and vibrate gets a short vibration.
            if (bell.equals("Y")) {
                switch (PhoneInfo.audioRingMode(getApplicationContext())) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        break;

                    case AudioManager.RINGER_MODE_SILENT:
                        // The color is ARGB opaque green, lit 300 ms and dark 1000 ms.
                        builder.setLights(0xff00ff00, 300, 1000);
                        builder.setDefaults(Notification.DEFAULT_LIGHTS);
                        break;

                    case AudioManager.RINGER_MODE_VIBRATE:
                        // The vibration pattern alternates off and on durations in milliseconds:
                        // wait 10, vibrate 10, wait 10, vibrate 10.
                        builder.setVibrate(new long[]{10, 10, 10, 10});
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                        break;
                }
            }

            // The layer number is stored before the notification is posted, so readNextLayer
            // returns it by the time the user sees the notification. For example, "3" is stored as
            // 3. A non-numeric value aborts the whole method here.
            writeNextLayer(Integer.valueOf(nextLayer));

            // On Lollipop and later, maximum priority plus a sound or vibration is what lets the
            // system show the notification heads-up. Calling setDefaults here replaces any
            // defaults chosen in the bell block.
            if (headup.equals("Y")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setPriority(Notification.PRIORITY_MAX);
                    builder.setCategory(Notification.CATEGORY_MESSAGE);

                    // This is unlike the bell block: silent mode falls into the default branch and
                    // also vibrates, so a heads-up notification always has a sound or vibration.
                    switch (PhoneInfo.audioRingMode(getApplicationContext())) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            builder.setDefaults(Notification.DEFAULT_VIBRATE);
                            builder.setVibrate(new long[]{10, 10, 10, 10});
                            break;
                        default:
                            builder.setDefaults(Notification.DEFAULT_VIBRATE);
                            builder.setVibrate(new long[]{10, 10, 10, 10});
                            break;
                    }
                }
            }

            // SINGLE_TOP with CLEAR_TOP reuses an existing LogoActivity at the top of the stack
            // instead of stacking a new one. NEW_TASK lets the activity start from outside an
            // activity task.
            Intent messageIntent = new Intent(this, LogoActivity.class);
            messageIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using notificationId as the request code gives each notification its own
            // PendingIntent. UPDATE_CURRENT refreshes an existing one with the same id, and
            // ONE_SHOT lets it fire only once.
            PendingIntent messagePendingIntent = PendingIntent.getActivity(this, notificationId, messageIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(messagePendingIntent);

            // A loaded image is shown as a big picture with the body as its summary. Without an
            // image, the big text style lets a multi-line body expand.
            if (bitmap != null) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bitmap);
                style.setSummaryText(body);

                builder.setStyle(style);
            } else {
                // split always returns at least one element, so the big text style is applied
                // whenever there is no bitmap.
                String[] lines = body.split("\n");
                if (lines.length >= 1) {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(body);

                    builder.setStyle(style);
                }
            }

            // On Android 8.0 and later the notification is tied to the channel with id "default".
            builder.setChannelId("default");

            // Posting again with the same notificationId replaces the earlier notification instead
            // of adding another.
            mNotificationManager.notify(notificationId, builder.build());

            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. ON_AFTER_RELEASE then keeps it
            // lit for a while after the immediate release, so the new notification is visible.
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
            wakelock.acquire();
            if (wakelock != null) wakelock.release();

        } catch (Exception e) {
            // Any failure above, including bad bell, headup or nextLayer input, ends here without
            // a notification.
            e.printStackTrace();
        }
    }

    /**
     * Cancels every notification this app has posted, including the ongoing one with the fixed id.
     */
    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    // The Google Analytics trackers.
    public enum TrackerName {
        /**
         * APP_TRACKER is built from the tracking-id string resource. The other two names are built
         * from the XML configuration.
         */
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Holds one tracker per name. Access is guarded by the synchronized getTracker.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Creates a tracker the first time a name is requested and returns the cached one afterwards,
     * so the enable calls below run once per name.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            String google_analytics_trackerId = getResources().getString(R.string.ga_trackingId);
            Tracker tracker = null;
            // The final else is reached by no current enum constant and only guards a future
            // constant, which would also use the XML configuration.
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(google_analytics_trackerId);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.anlytics);
            } else if (trackerId == TrackerName.ECOMMERCE_TRACKER) {
                tracker = analytics.newTracker(R.xml.anlytics);
            } else {
                tracker = analytics.newTracker(R.xml.anlytics);
            }

            // Every new tracker gets exception reporting, automatic activity tracking and
            // advertising id collection turned on.
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, tracker);
        }

        return mTrackers.get(trackerId);
    }

    /**
     * Uses the stored market URL, or the built-in default when none has been stored.
     */
    public void linkMarket() {
        String market_url = getMarketUrl();

        linkMarket(market_url);
    }

    /**
     * Requests cache trimming first and then opens the URL with whatever app handles it.
     */
    public void linkMarket(String market_url) {
        clearCache();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(market_url));
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Calls PackageManager's freeStorageAndNotify through reflection, because it is not part of
     * the public SDK. Every failure, such as a missing method or a denied call, is only printed.
     */
    public void clearCache() {
        CachePackageDataObserver mStatsObserver = new CachePackageDataObserver();
        PackageManager packageManager = getPackageManager();

        try {
            // The lookup needs the exact parameter types (long, IPackageDataObserver) to find the
            // method.
            Method method = packageManager.getClass().getMethod("freeStorageAndNotify", new Class[]{long.class, IPackageDataObserver.class});
            try {
                // Long.MAX_VALUE asks for the largest possible amount of free space. The observer
                // receives the completion callback.
                method.invoke(packageManager, Long.MAX_VALUE, mStatsObserver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The completion callback is ignored, so clearCache never waits for or reports the result.
     */
    private class CachePackageDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
        }
    }

    /**
     * Stored under APP_MARKET and read back by getMarketUrl and linkMarket().
     */
    public void setMarketUrl(String url) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE).edit();
        editor.putString("APP_MARKET", url);
        editor.commit();
    }

    /**
     * Falls back to a built-in market link when APP_MARKET has never been written.
     */
    public String getMarketUrl() {
        String packageUrl = "market://details?id=com.fantastic.meet";

        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("APP_MARKET", packageUrl);
    }

    /**
     * Static, and set only by callers of setCurrentActivity. Nothing here clears it, so it holds
     * whatever activity was set last.
     */
    private static Activity currentActivity = null;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        SuperApplication.currentActivity = currentActivity;
    }

    /**
     * Keeps a draft memo under QNA_WRITE_MEMO. readQnaWriteMemo returns an empty string when none
     * is stored.
     */
    public void writeQnaWriteMemo(String memo) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("QNA_WRITE_MEMO", memo);
        editor.commit();
    }

    public String readQnaWriteMemo() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("QNA_WRITE_MEMO", "");
    }

    /**
     * Builds a path in the external cache folder without creating the file. The name combines the
     * member uid, passed through MatrixUtil.encodeBase64, and the current time in milliseconds.
     * Two calls in different milliseconds therefore give different names.
     */
    public String makeCropFilePath() {
        String key = MatrixUtil.encodeBase64(readMemberUid());
        long currentTime = System.currentTimeMillis();
        // The %d conversion prints the millisecond count as plain decimal digits.
        String fname = String.format("/crop_%s_%d", key, currentTime);
        String cropPath = getAppCacheDir() + fname;
        return cropPath;
    }

    /**
     * Null or empty input is rejected before matching. Otherwise the whole sequence must match the
     * platform email pattern, not just a part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Defaults to false until writeAppInit stores a value.
     */
    public boolean readAppInit() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getBoolean("APP_INIT", false);
    }

    public void writeAppInit(boolean state) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE).edit();
        editor.putBoolean("APP_INIT", state);
        editor.commit();
    }

    public boolean readRefreshList() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getBoolean("REFRESH_LIST", false);
    }

    public void writeRefreshList(boolean state) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE).edit();
        editor.putBoolean("REFRESH_LIST", state);
        editor.commit();
    }

    /**
     * The caller supplies the key, so any boolean in the shared file can be read through here. A
     * missing key reads as false.
     */
    public boolean readNotice(String key) {
        Context context = getApplicationContext();
        // Accessors that pass MODE_MULTI_PROCESS make the framework reload the file when another
        // process has changed it. Accessors that pass MODE_PRIVATE read the same file but may see
        // the cached copy in this process.
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getBoolean(key, false);
    }

    public void writeNotice(String key, boolean value) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns "0" when no activity type has been stored.
     */
    public String readExecActivity() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("EXEC_ACTIVITY", "0");
    }

    public void writeExecActivity(String type) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS).edit();
        editor.putString("EXEC_ACTIVITY", type);
        editor.commit();
    }

    /* -------- 회원정보 -------- */
    public String readMemberType() {
        // The member type, id and password are written together by writeMemberShip. Each reads as
        // an empty string before the first write.
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("MEMBER_TYPE", "");
    }

    public String readMemberID() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("MEMBER_ID", "");
    }

    public String readMemberPW() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("MEMBER_PW", "");
    }

    /**
     * Changes only the password and leaves the member type and id as they are.
     */
    public void writeMemberPW(String password) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("MEMBER_PW", password);
        editor.commit();
    }

    /**
     * All three values go into one commit, so the type, id and password are saved together.
     */
    public void writeMemberShip(String type, String id, String password) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("MEMBER_TYPE", type);
        editor.putString("MEMBER_ID", id);
        editor.putString("MEMBER_PW", password);
        editor.commit();
    }

    /**
     * Read with MODE_MULTI_PROCESS, so the uid written by another process is seen here.
     * makeCropFilePath and sendErrorLog build on this value.
     */
    public String readMemberUid() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("MEMBER_UID", "");
    }

    public void writeMemberUid(String uid) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS).edit();
        editor.putString("MEMBER_UID", uid);
        editor.commit();
    }

    /**
     * The device id is an empty string until writeDeviceId stores one.
     */
    public String readDeviceId() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("DEVICE_ID", "");
    }

    public void writeDeviceId(String deviceId) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS).edit();
        editor.putString("DEVICE_ID", deviceId);
        editor.commit();
    }

    public String readMemberNickname() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("MEMBER_NICKNAME", "");
    }

    public void writeMemberNickname(String nickname) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("MEMBER_NICKNAME", nickname);
        editor.commit();
    }

    public String readMemberRegdate() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("MEMBER_REGDATE", "");
    }

    public void writeMemberRegdate(String registerDate) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("MEMBER_REGDATE", registerDate);
        editor.commit();
    }

    /**
     * The heart value is stored as a string and reads "0" before the first write.
     */
    public String readMyHeart() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("MEMBER_MYHEART", "0");
    }

    public void writeMyHeart(String myHeart) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("MEMBER_MYHEART", myHeart);
        editor.commit();
    }

    /**
     * Reads "N" until a dating payment flag has been stored.
     */
    public String readDatingPay() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("MEMBER_DATING_PAY", "N");
    }

    public void writeDatingPay(String datingPay) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("MEMBER_DATING_PAY", datingPay);
        editor.commit();
    }

    /**
     * Reads false until writeMemberOut stores a value.
     */
    public boolean readMemberOut() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getBoolean("MEMBER_APP_OUT", false);
    }

    public void writeMemberOut(boolean out) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putBoolean("MEMBER_APP_OUT", out);
        editor.commit();
    }

    public String readJoinOk() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("JoinOk", "");
    }

    public void writeJoinOk(String joinOk) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putString("JoinOk", joinOk);
        editor.commit();
    }

    /**
     * A stored time as a long. 0 means nothing has been saved.
     */
    public long readGoogleReviewDontAgain() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getLong("GOOGLE_REVIEW_DONT_AGAIN", 0);
    }

    public void writeGoogleReviewDontAgain(long time) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putLong("GOOGLE_REVIEW_DONT_AGAIN", time);
        editor.commit();
    }

    /**
     * The version code is stored as text. checkAppVersion parses it and compares it with the
     * installed versionCode.
     */
    public String readMemberVersionCode() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("APP_VERSION_CODE", "");
    }

    public String readMemberVersionName() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("APP_VERSION_NAME", "");
    }

    /**
     * The version code and name are written in one commit, so the two readers always see a
     * matching pair.
     */
    public void writeMemberVersion(String code, String name) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("APP_VERSION_CODE", code);
        editor.putString("APP_VERSION_NAME", name);
        editor.commit();
    }

    public String readLocalVersionName() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE);
        return preferences.getString("LOCAL_VERSION_NAME", "");
    }

    public void writeLocalVersion(String name) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_PRIVATE)
                .edit();
        editor.putString("LOCAL_VERSION_NAME", name);
        editor.commit();
    }

    /**
     * The title, message and image are written together by writeTopAlarm and read by
     * showAlwaysNotification.
     */
    public String readTopAlarmTitle() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("TOP_ALARM_TITLE", "");
    }

    public String readTopAlarmMessage() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("TOP_ALARM_MESSAGE", "");
    }

    public String readTopAlarmImage() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("TOP_ALARM_IMAGE", "");
    }

    /**
     * Saving the values does not update a notification that is already shown.
     * showAlwaysNotification must be called again for that.
     */
    public void writeTopAlarm(String title, String message, String image) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putString("TOP_ALARM_TITLE", title);
        editor.putString("TOP_ALARM_MESSAGE", message);
        editor.putString("TOP_ALARM_IMAGE", image);
        editor.commit();
    }

    /**
     * Returns a boxed Boolean and defaults to true when no status has been stored.
     */
    public Boolean readTopAlarmStatus() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getBoolean("TOP_ALARM_STATUS", true);
    }

    public void writeTopAlarmStatus(boolean status) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putBoolean("TOP_ALARM_STATUS", status);
        editor.commit();
    }

    /**
     * Returns -1 when no layer has been stored, which is distinct from every NEXT_LAYER constant.
     */
    public int readNextLayer() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getInt("NEXT_LAYER", -1);
    }

    /**
     * showNotifyUser calls this with the parsed nextLayer of every notification it builds, so the
     * latest notification overwrites earlier values.
     */
    public void writeNextLayer(int nextLayer) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putInt("NEXT_LAYER", nextLayer);
        editor.commit();
    }


    /**
     * The id must stay equal to the one showOnGoingNotification posts with, or this cancel will
     * not remove that notification.
     */
    public void hideAlwaysNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(20151218);
    }

    /**
     * Reads an empty string until writeAppRefer stores a value.
     */
    public String readAppRefer() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("APP_REFER", "");
    }

    public void writeAppRefer(String value) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putString("APP_REFER", value);
        editor.commit();
    }

    public String readMemberGender() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("MEMBER_GENDER", "");
    }

    public void writeMemberGender(String gender) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putString("MEMBER_GENDER", gender);
        editor.commit();
    }

    /**
     * protected, so only subclasses and classes in this package can read or change the PIN. An
     * empty string means none is stored.
     */
    protected String loadPinPassword() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("PIN_LOCK_PASSWORD", "");
    }

    protected void savePinPassword(String password) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putString("PIN_LOCK_PASSWORD", password);
        editor.commit();
    }

    /**
     * Reads "Y" until a value is written.
     */
    public String readFreeHeartFlag() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("FREE_HEART_FLAG", "Y");
    }

    public void writeFreeHeartFlag(String value) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putString("FREE_HEART_FLAG", value);
        editor.commit();
    }

    /**
     * The store event index is kept as text and reads "1" by default.
     */
    public String readStoreEvent() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("EVENT_STORE", "1");
    }

    public void writeStoreEvent(String index) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putString("EVENT_STORE", index);
        editor.commit();
    }

    /**
     * The store name is used directly as the key, so it shares the key space with the fixed keys
     * of the same file. It must not equal any of them, such as "APP_INIT".
     */
    public long readPayEventTime(String store) {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getLong(store, 0);
    }

    public void writePayEventTime(String store, long value) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putLong(store, value);
        editor.commit();
    }

    /**
     * Reads an empty string until setphotoApi stores a value.
     */
    public String getphotoApi() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS);
        return preferences.getString("PHOTO_API", "");
    }

    public void setphotoApi(String photoApi) {
        Context context = getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("HappyEnding", Activity.MODE_MULTI_PROCESS)
                .edit();
        editor.putString("PHOTO_API", photoApi);
        editor.commit();
    }

    /**
     * Shows the persistent notification from the values saved by writeTopAlarm. With an image URL
     * it posts once the image has loaded. Otherwise it posts at once without a picture.
     */
    public void showAlwaysNotification() {
        String title = readTopAlarmTitle();
        String message = readTopAlarmMessage();
        String image = readTopAlarmImage();

        if (image != null && image.length() > 0) {
            BitmapTarget target = new BitmapTarget();
            target.setTitle(title);
            target.setBody(message);
            // The ongoing flag sends the loaded bitmap to showOnGoingNotification. The
            // notification id, manager and layer fields stay unset because that path does not use
            // them.
            target.setOnGoing(true);

            Picasso.with(getApplicationContext()).load(image).into(target);
        } else {
            showOnGoingNotification(title, message, null);
        }
    }

    /**
     * Uses a fixed id, so each call replaces the previous persistent notification. It is ongoing,
     * so the user cannot swipe it away, and it has minimum priority.
     */
    protected void showOnGoingNotification(String title, String body, Bitmap bitmap) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, LogoActivity.class);
        // Request code 0 with UPDATE_CURRENT reuses and refreshes the same PendingIntent on every
        // call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        // No timestamp is shown because the notification is persistent.
        builder.setShowWhen(false);
        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(R.mipmap.notification_launcher);

        builder.setContentTitle(title);
        builder.setContentText(body);

        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);

        if (bitmap != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);

            builder.setStyle(style);
        }

        // The notification manager is looked up here, not passed in, which is why the ongoing path
        // does not need one from BitmapTarget.
        mNotificationManager.notify(20151218, builder.build());
    }

    /**
     * Carries one notification's parameters across an asynchronous Picasso image load. A failed
     * load removes the target and posts nothing, so no notification appears without its image.
     */
    private class BitmapTarget implements Target {
        private String type;
        private String title;
        private String body;
        private boolean isOnGoing = false;
        private int notificationId = 0;
        private String nextLayer = null;
        private String headup = null;
        NotificationManager notificationManager;

        public NotificationManager getnotificationManager() {
            return notificationManager;
        }

        public void setnotificationManager(NotificationManager value) {
            notificationManager = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setOnGoing(boolean isOnGoing) {
            this.isOnGoing = isOnGoing;
        }

        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Removing the target first releases the strong reference that kept it alive during
            // the load. The isOnGoing flag then decides which of the two notification builders
            // runs.
            pendingTargets.remove(this);
            if (isOnGoing) showOnGoingNotification(title, body, bitmap);
            else showNotifyUser(notificationManager, title, body, bitmap, notificationId, type, nextLayer, headup);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Only the reference is released. A failed image means that notification is dropped.
            pendingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        public String getNextLayer() {
            return nextLayer;
        }

        public void setNextLayer(String nextLayer) {
            this.nextLayer = nextLayer;
        }

        public void setHeadup(String headup){
            this.headup = headup;
        }
    }

    /**
     * Reports whether the keyguard restricts input, which is what a locked screen does. If the
     * service call throws, the result is false.
     */
    public boolean isScreenLock() {
        boolean screenLocked = false;

        try {
            KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            screenLocked = myKM.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenLocked;
    }

    /**
     * Returns true only when the installed versionCode is lower than the stored version code. For
     * example, installed 12 and stored "15" gives true. A stored "" or non-numeric text fails to
     * parse, and the result stays false.
     */
    public boolean checkAppVersion() {
        String appVersionCode = readMemberVersionCode();
        boolean mustUpdate = false;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            int versionCode = packageInfo.versionCode;

            // Integer.valueOf parses the stored text before the comparison. For example, "15"
            // becomes 15, and 12 < 15 gives true.
            mustUpdate = versionCode < Integer.valueOf(appVersionCode) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mustUpdate;
    }

    public void sendErrorLog(String title) {
        // The HTTP manager is created on the first error report and reused by later ones.
        if (httpManager == null) {
            httpManager = new HttpManager(getApplicationContext());
        }

        // The payload combines the stored member uid with the given title. It is sent to the URL
        // returned by WebProtocol.getTitleUrl.
        String errorData = WebDataObject.errorLog(readMemberUid(), title);
        httpManager.sendRequest(WebProtocol.getTitleUrl(getApplicationContext()), errorData, 10000);
    }

    /**
     * Returns the primary locale of the current resource configuration.
     */
    public Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    /**
     * Declared static so it holds no reference to an application instance. It reaches the context
     * only through getInstance, which onCreate sets before KakaoSDK.init.
     */
    private static class KakaoSDKAdapter extends KakaoAdapter {
        @Override
        public ISessionConfig getSessionConfig() {
            // Login allows every Kakao login type. The webview timer and secure mode are off,
            // approval is individual, and form data is saved.
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[]{AuthType.KAKAO_LOGIN_ALL};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public boolean isSecureMode() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        /**
         * The context is looked up on each call, not captured, so it is always the current
         * instance's application context.
         */
        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Context getApplicationContext() {
                    return SuperApplication.getInstance().getApplicationContext();
                }
            };
        }
    }
}
