/*
 * Acts as the process-wide Application object: onCreate publishes the instance for getInstance,
 * sets APP_REAL from the package's debuggable flag and initialises the Kakao SDK. Most of the
 * class is paired read/write accessors over one SharedPreferences file named "HappyEnding", each
 * write committing synchronously, so any component can share login, version, alarm and flag state
 * through this singleton. Notifications flow through notifyUser or showAlwaysNotification: with an
 * image URL, a BitmapTarget carries the parameters while Picasso loads the bitmap, then calls
 * showNotifyUser or showOnGoingNotification; without one, those are called directly. The ongoing
 * notification always uses one fixed id that hideAlwaysNotification cancels. File helpers keep a
 * badge count in internal storage and a cache directory on external storage that deleteCacheFiles
 * empties.
 */
package com.lanteria.gumsabba.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.activity.LogoActivity;
import com.kakao.sdk.common.KakaoSdk;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 응용 프로그램 총합 클래스
 *
 */
public class SuperApplication extends MultiDexApplication {
	/**
	 * Single-letter gender codes; the gender accessors below store free strings, so nothing in
	 * this class forces stored values to match these constants.
	 */
	public static final String GENDER_WOMAN = "F";
	public static final String GENDER_MAN = "M";
	/**
	 * Stays 0 for a debuggable build and becomes 1 otherwise, including when the package lookup in
	 * isDebuggable fails, because that method then returns false.
	 */
	public int APP_REAL = 0;

	/**
	 * Assigned in onCreate and returned by getInstance; it is null until the Application has been
	 * created.
	 */
	private static SuperApplication appInstance;
	/**
	 * Static reference replaced only through setCurrentActivity; nothing in this class clears it,
	 * so it holds the last Activity passed in.
	 */
	private static Activity currentActivity;
	
	private String packageName = "";
	
	/**
	 * Created lazily on the first sendErrorLog call and reused for every later call.
	 */
	private HttpManager httpManager = null;

	/**
	 * Picasso keeps only a weak reference to a Target, so each pending BitmapTarget is held here
	 * until onBitmapLoaded or onBitmapFailed removes it; the synchronized wrapper makes each add
	 * and remove atomic.
	 */
	private final Set<Target> pendingTargets = Collections.synchronizedSet(new HashSet<Target>());

	public static int CUSTOM_NOTIFICATION = 20160423;

	/**
	 * Integer codes 0 to 9; showNotifyUser parses its next_layer string and stores the number
	 * through writeNextLayer, while readNextLayer returns -1, outside this range, when nothing has
	 * been stored.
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
	 * Held in memory only: unlike readMyHeart and writeMyHeart, these accessors never touch
	 * preferences, so the value is back to an empty string after a process restart.
	 */
	private String heart = "";

	public String getHeart() {
		return heart;
	}

	public void setHeart(String heart) {
		this.heart = heart;
	}

	/**
	 * In-memory counterpart of readMemberGender/writeMemberGender; the two are not synchronised,
	 * so setting one leaves the other unchanged.
	 */
	private String gender = "";

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	@Override
	public void onCreate() {
		// Runs before super.onCreate and before any other setup, so classes from secondary dex
		// files are loadable by everything that follows.
		MultiDex.install(this);
		super.onCreate();
		// Published before the SDK init so getInstance returns this object to anything the
		// following calls trigger.
		appInstance = this;
		if (isDebuggable() == false) {
			this.APP_REAL = 1;
		}
		this.packageName = getPackageName();

		// The Kakao SDK is initialised once per process with the app key from string resources,
		// before any Kakao API can be used.
		KakaoSdk.init(this, getResources().getString(R.string.kakao_app_key));
	}

	/**
	 * Reads FLAG_DEBUGGABLE from this package's own ApplicationInfo; a bitwise AND with the flags
	 * is non-zero only when that bit is set.
	 */
	private boolean isDebuggable () {
		Context context = getApplicationContext ();
		PackageManager pm = context.getPackageManager ();
		boolean debuggable = false;
		
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo (context.getPackageName(), 0);
			debuggable = (0 != ( appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch(PackageManager.NameNotFoundException e ) {
			/*debuggable variable will remain false*/
			e.printStackTrace();
		}
		return debuggable;
	}
	
	/**
	 * Only delegates to super, so MultiDexApplication's own attach step still runs before
	 * onCreate.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base); 
	}

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on real devices,
        // so on a device this cache cleanup does not run from here.
        deleteCacheFiles();

        super.onTerminate();
    }

	/**
	 * Returns null if called before onCreate has run in this process.
	 */
	public static SuperApplication getInstance() {
    	return appInstance;
	}
	
	/**
	 * 즉, /data/data/[applicationPackage]/files를 얻는 함수
	 *
	 * @param context
	 * @return
	 */
    public String getInternalDir(Context context) {
        // The trailing separator lets callers append a bare file name, as saveBadgeCount and
        // getBadgeCount do with "badge.txt".
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

	/**
	 * 즉, /data/data/[applicationPackage]/files/PHOTO를 얻는 함수
	 *
	 * @param context
	 * @return
	 */
    public String getInternalPhotoDir(Context context) {
    	// Unlike getInternalDir, the returned path has no trailing separator, so callers must add
    	// one before a file name.
    	String photoPath = this.getInternalDir(context) + "PHOTO";
    	File photoDir = new File(photoPath);
    	if (photoDir.exists() == false) {
    		// The mkdirs result is ignored, so the path is returned whether or not the directory
    		// now exists.
    		photoDir.mkdirs();
    	}
    	return photoPath;
    }
    
    /**
     * Return application base directory on external storage (/happyending), creating it if missing
	 *
	 * @return
	 */
	public String getAppDir() {
		// Built from the external storage root plus "happyending" with a trailing separator, so
		// getAppCacheDir can append "cache" directly.
		String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/happyending" + File.separator;
		
		// Any exception from the existence check or mkdirs, for example a SecurityException
		// without storage permission, is logged and the path is still returned.
		try {
			File appDirFile = new File(appDir);
			if (appDirFile.exists() == false) {
				appDirFile.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return appDir;
	}

	/**
	 * Return application cache directory
	 *
	 * @return
	 */
	public String getAppCacheDir() {
		String appDir = this.getAppDir();
		// Gives "<external root>/happyending/cache/", again with a trailing separator; each call
		// re-runs getAppDir and its directory creation.
		String appCacheDir = appDir + "cache" + File.separator;
		
		File cacheFile = new File(appCacheDir);
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		
		return appCacheDir;
	}

    /**
     * Delete cache files under application cache directory
     */
    public void deleteCacheFiles() {
        // Delete app cache files from SDCard
        try {
            File cacheDir = new File(this.getAppCacheDir());
            // listFiles returns null when the path is not a directory or cannot be read, which
            // ends the method before any broadcast.
            File cacheFiles[] = cacheDir.listFiles();
            if(cacheFiles == null)
                return;
            // Only direct children are deleted; File.delete fails on a non-empty subdirectory, so
            // such directories and their contents remain.
            for (File file : cacheFiles) {
                if (file.exists()) {
                    file.delete();
                }
            }
            // Asks the media scanner to rescan the cache path so removed files can drop out of the
            // media store.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(this.getAppCacheDir())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * set badge number
	 */
    public void setBadgeCount(int badgeCount) {
        try {
            // Broadcasts the badge-update action that some launchers listen for; launchers that
            // ignore it show no badge, but the count is still saved below.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            ComponentName cn = new ComponentName(getApplicationContext(), this.getClass());
            // Formatting with "%s" yields the class name unchanged; the badge is attributed to
            // LogoActivity, while the package name comes from the ComponentName built on this
            // Application class.
            String launcherClassName = String.format("%s", LogoActivity.class.getName());
            intent.putExtra("badge_count_package_name",cn.getPackageName());
            intent.putExtra("badge_count_class_name",launcherClassName);
            intent.putExtra("badge_count", badgeCount);
            sendBroadcast(intent);

            // Saved only after the broadcast succeeds; an exception earlier in the try skips the
            // save.
            this.saveBadgeCount(badgeCount);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * write badge data
     *
     * @param badgeCount
     */
    public void saveBadgeCount(int badgeCount) {
        // The count is stored as decimal text, for example 12 becomes the two bytes "12".
        String text = String.valueOf(badgeCount);
        String filepath = this.getInternalDir(getApplicationContext()) + "badge.txt";
        File file = new File(filepath);
        // On a failed createNewFile the method returns without writing, leaving any previous count
        // unread by getBadgeCount because the file does not exist.
        if (file.exists() == false) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // Opening without append mode truncates the file, so writing "3" over an earlier "12"
            // leaves "3", not "32".
            FileOutputStream wr = new FileOutputStream(file);
            wr.write(text.getBytes());
            wr.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get saved badge number int
     * @return
     */
    public int getBadgeCount() {
        String text = "";
        String filepath = this.getInternalDir(getApplicationContext()) + "badge.txt";
        File file = new File(filepath);
        // A missing file means no count was ever saved, reported as 0.
        if (file.exists() == false) {
            return 0;
        }
        try {
            // The buffer is sized from the file length and filled by a single read call, then
            // decoded with the platform default charset.
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            FileInputStream rs = new FileInputStream(file);
            rs.read(bytes);
            rs.close();
            text = new String(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the read fails or the file is empty, text stays empty and Integer.valueOf throws
        // NumberFormatException to the caller, since only I/O exceptions are caught above.
        return Integer.valueOf(text);
    }
    
    /**
     * 사용자에게 알림
     * 
     * @param notificationMgr
     * @param title
     * @param body
     * @param imgPath
     */
    public void notifyUser(NotificationManager notificationMgr, String title, String body, String imgPath, int notificationId, String type,String next_layer,String headup) {
    	// A non-empty image path makes the notification asynchronous: it appears only after
    	// Picasso delivers the bitmap, and if loading fails no notification is shown at all.
    	if (imgPath != null && imgPath.length() > 0) {
    		// 이미지 Bitmap 수신
			BitmapTarget target = new BitmapTarget();
			target.setTitle(title);
			target.setBody(body);
			// false routes onBitmapLoaded to showNotifyUser with these parameters instead of to
			// the ongoing notification.
			target.setOnGoing(false);
			target.setNotificationId(notificationId);
			target.setType(type);
			target.setNextLayer(next_layer);
			target.setHeadup(headup);
			target.setnotificationManager(notificationMgr);

			// Added before into() because Picasso can call onBitmapLoaded synchronously on a
			// memory-cache hit; adding afterwards would re-insert a target that had already been
			// removed, leaving it in the set.
			pendingTargets.add(target);
			Picasso.with(getApplicationContext()).load(imgPath).into(target);
		} else {
	    	// 메시지 알림 표시
	    	this.showNotifyUser(notificationMgr, title, body, null, notificationId,type,next_layer,headup);
		}
    }
    
    /**
     * Inner, non-static class so its callbacks can reach pendingTargets and the enclosing show
     * methods; it carries every notification parameter until the bitmap arrives.
     */
    private class BitmapTarget implements Target {
    	/**
    	 * Chooses the callback path: true shows the ongoing notification, false the regular one
    	 * built by showNotifyUser.
    	 */
    	private boolean isOnGoing = false;
    	/**
    	 * Left at 0 for ongoing targets, since showOnGoingNotification posts under its own fixed
    	 * id and ignores this value.
    	 */
    	private int notificationId = 0;
    	private String title;
		private String body;
		private String type;
    	/**
    	 * Null for ongoing targets created by showAlwaysNotification, because
    	 * showOnGoingNotification fetches its own NotificationManager.
    	 */
    	NotificationManager notificationManager;
        private String nextLayer;
        private String headup;

		public NotificationManager getnotificationManager() {
			return notificationManager;
		}

		public void setnotificationManager(NotificationManager notificationManager) {
			this.notificationManager = notificationManager;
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
			// Removed before showing, so the strong reference is released regardless of what the
			// show call does.
			pendingTargets.remove(this);
			if (this.isOnGoing == true) {
				// Only title, body and bitmap are used on this path; type, next layer and headup
				// apply only to regular notifications.
				showOnGoingNotification(title, body, bitmap);
			} else {
				showNotifyUser(notificationManager,title, body, bitmap, notificationId,type,nextLayer,headup);
			}
        }
		
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
			// Failure releases the target and nothing more: there is no text-only fallback
			// notification.
			pendingTargets.remove(this);
        }
	
        /**
         * No placeholder is shown, because the target posts only once the final bitmap is
         * delivered.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        public String getNextLayer() {
            return nextLayer;
        }

        public void setNextLayer(String nextLayer) {
            this.nextLayer = nextLayer;
        }

        /**
         * Stored for showNotifyUser, where only the exact string "Y" enables the heads-up branch.
         */
        public void setHeadup(String headup) {
            this.headup = headup;
        }
	}
    
    /**
     * 사용자에게 알림 표시
     * 
     * @param notificationMgr
     * @param title
     * @param body
     * @param largeIcon
     * @param headup
     */
    protected void showNotifyUser(NotificationManager notificationMgr, String title, String body, Bitmap largeIcon,int notificationId,String type,String next_layer,String headup) {
    	// Everything is inside one catch-all, so a null type or headup, a null body, or a
    	// non-numeric next_layer logs the exception and posts nothing.
    	try {
			// 상태바 알림
			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getApplicationContext());
			notiBuilder.setWhen(System.currentTimeMillis());
			notiBuilder.setTicker(getString(R.string.new_message));
			notiBuilder.setSmallIcon(R.mipmap.notification_launcher);

			// The notification is dismissed when the user taps it.
			notiBuilder.setAutoCancel(true);
			notiBuilder.setContentTitle(title);
			notiBuilder.setContentText(body);
			// Default priority, raised to maximum only in the heads-up branch below.
			notiBuilder.setPriority(Notification.PRIORITY_DEFAULT);
			// 헤드업 및 불빛/진동 설정
			// 소리 설정을 true 한 경우에만 울리게 된다.
			if (type.equals("Y")) {
				// Reached only when type is exactly "Y"; the ring mode is compared against the
				// AudioManager constants, and any other value falls through with no sound,
				// vibration or light set here.
				int mod = PhoneInfo.audioRingMode(getApplicationContext());
				switch (mod) {
					case AudioManager.RINGER_MODE_SILENT: // 0
						notiBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
						// ARGB colour with the LED on for 300 ms and off for 1000 ms, so a silent
						// phone gets a light instead of sound.
						notiBuilder.setLights(0xff00ff00, 300, 1000);
						break;
					case AudioManager.RINGER_MODE_VIBRATE: // 1
						notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
						// A vibration pattern alternates delay and duration: wait 10 ms, vibrate
						// 10 ms, pause 10 ms, vibrate 10 ms.
						notiBuilder.setVibrate(new long[]{10l,10l,10l,10l});
						break;
					case AudioManager.RINGER_MODE_NORMAL: // 2
						// Only normal ring mode gets the default notification sound.
						notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						break;
				}
			}
			// Stored before the notification is built and regardless of type or headup, so
			// readNextLayer reflects the latest message even if posting fails later; "3" stores 3,
			// while null or "" throws and aborts the whole method.
			writeNextLayer(Integer.valueOf(next_layer));

			if (headup.equals("Y")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// On API 21 and later, maximum priority with the message category lets the
					// system show the notification as a heads-up banner.
					notiBuilder.setPriority(Notification.PRIORITY_MAX);
					notiBuilder.setCategory(Notification.CATEGORY_MESSAGE);
					int mod = PhoneInfo.audioRingMode(getApplicationContext());
					switch (mod) {
						case AudioManager.RINGER_MODE_VIBRATE: // 1
							notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
							notiBuilder.setVibrate(new long[]{10l, 10l, 10l, 10l});
							break;
						case AudioManager.RINGER_MODE_NORMAL: // 2
							notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
							break;
						// Covers silent mode and any unexpected value, so a heads-up in silent
						// mode still vibrates, unlike the type branch, which gives silent mode
						// lights only.
						default:
							notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
							notiBuilder.setVibrate(new long[]{10l, 10l, 10l, 10l});
							break;
					}
				}
			}

	    	Intent intent = new Intent(this, LogoActivity.class);
	    	// Together these flags reuse an existing LogoActivity at the top of the task instead
	    	// of stacking a new one, and NEW_TASK permits starting from a non-Activity context.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Using notificationId as the request code gives each id its own PendingIntent;
	        // FLAG_UPDATE_CURRENT refreshes a matching one and FLAG_ONE_SHOT lets it fire only
	        // once.
	        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
	        notiBuilder.setContentIntent(pendingIntent);



			// With a bitmap the expanded view shows the picture with the body as summary; without
			// one, the full body text is shown expanded.
			if (largeIcon != null) {
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.bigPicture(largeIcon);
				bigPictureStyle.setSummaryText(body);
				notiBuilder.setStyle(bigPictureStyle);
			} else {
				// String.split drops trailing empty strings, so "a\nb" gives 2 parts but "\n"
				// gives 0, and only a body made solely of newlines skips the big-text style.
				String strMsgBody[] = body.split("\n");
				if (strMsgBody.length >= 1) {
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					bigTextStyle.bigText(body);
					notiBuilder.setStyle(bigTextStyle);
				}
			}

			String CHANNEL_ID = "default";
			// On Android 8.0 and later the notification is shown only if a channel with id
			// "default" exists.
			notiBuilder.setChannelId(CHANNEL_ID);

	        Notification notification = notiBuilder.build();

			// Posting with an id already on screen replaces that notification instead of adding a
			// second one.
			notificationMgr.notify(notificationId, notification);

			// 폰 화면 켜기
			PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire and ON_AFTER_RELEASE keeps it
			// on for a short while after release, which is why the lock can be released at once.
			PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
			wakelock.acquire();
			wakelock.release();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * 비트맵 상태표시줄 구현
     */
    protected void showOnGoingNotification(String title, String body, Bitmap largeIcon) {
    	// No try/catch here, so exceptions reach the caller, which for a BitmapTarget is the
    	// Picasso callback.
    	NotificationManager notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    	
        Intent intent = new Intent(this, LogoActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every ongoing notification shares one
        // PendingIntent to LogoActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
    	NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getApplicationContext());
    	notiBuilder.setShowWhen(false);
        notiBuilder.setContentIntent(pendingIntent);
        notiBuilder.setSmallIcon(R.mipmap.notification_launcher);
        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText(body);
        // Ongoing means the user cannot swipe it away; it stays until hideAlwaysNotification or
        // cancelNotification removes it.
        notiBuilder.setOngoing(true);
        // Minimum priority keeps the persistent notification low in the shade, with no timestamp
        // shown.
        notiBuilder.setPriority(Notification.PRIORITY_MIN);
        
        // Unlike showNotifyUser, no summary text is set on the picture style, and no text style is
        // applied when there is no bitmap.
        if (largeIcon != null) {
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.bigPicture(largeIcon);
			notiBuilder.setStyle(bigPictureStyle);
        }
        Notification notification = notiBuilder.build();

        // Fixed id shared with hideAlwaysNotification, so each call replaces the previous ongoing
        // notification and that method removes it.
        notificationMgr.notify(20151218, notification);
    }

    /**
     * 모든 알림 메시지를 취소
     */
    public void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

	/**
	 * write market url
	 *
	 * @param marketUrl
	 */
	public void setMarketUrl(String marketUrl) {
		Context context = this.getApplicationContext();
		// Every accessor in this class opens this same "HappyEnding" file, so all keys share one
		// namespace whichever mode string is passed.
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("APP_MARKET", marketUrl);
		// commit writes to disk synchronously on the calling thread; its success result is not
		// checked.
		editor.commit();
		// Clearing the locals only drops these references; the stored value is unaffected.
		pref = null;
		editor = null;
	}

	/**
	 * get market url
	 * @return
	 */
	public String getMarketUrl() {
		// Fallback URL returned until setMarketUrl has stored one under APP_MARKET.
		String marketUrl = "market://details?id=com.fantastic.meet";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		marketUrl = pref.getString("APP_MARKET", marketUrl);
		pref = null;
		return marketUrl;
	}

	public void linkMarket() {
		// Reads the stored or fallback URL and hands it to the single-argument overload.
		String marketUrl = this.getMarketUrl();
		this.linkMarket(marketUrl);
	}

	/**
	 * 구글 플레이또는 $marketUrl 해당 페이지 링크하기
	 * @param marketUrl
	 */
	@SuppressLint("NewApi")
	public void linkMarket(String marketUrl) {
		String url = marketUrl;
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Required because the activity is started from the application context rather than an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Context context = this.getApplicationContext();
		// If no installed app handles the URI, startActivity throws ActivityNotFoundException,
		// which is not caught here.
		context.startActivity(intent);
	}

	/**
	 * write memo data from qna write sheet
	 * @param pref_MEMO
	 */
	public void writeQnaWriteMemo(String pref_MEMO) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Overwrites the previous memo; readQnaWriteMemo returns "" until something is stored.
		editor.putString("QNA_WRITE_MEMO", pref_MEMO);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * get memo data from qna write sheet
	 * @return
	 */
	public String readQnaWriteMemo() {
		String pref_MEMO = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		pref_MEMO = pref.getString("QNA_WRITE_MEMO", "");
		pref = null;
		return pref_MEMO;
	}

	/**
	 * make photo crop file path from member uid and current time
	 * @return
	 */
	public String makeCropFilePath() {
		// The leading slash plus the trailing separator from getAppCacheDir gives a double slash,
		// ".../cache//crop_<encoded uid>_<millis>", which the file system treats as one; the
		// millisecond stamp separates repeated crops for the same uid.
		String filepath = String.format("/crop_%s_%d", MatrixUtil.encodeBase64(readMemberUid()), System.currentTimeMillis());
		return this.getAppCacheDir() + filepath;
	}
	
	/**
	 * check valid email address
	 * 
	 * @param target
	 * @return
	 */
	public static final boolean isValidEmail(CharSequence target) {
		// Null or empty input returns false without running the pattern.
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			// matches() needs the whole input to fit the pattern, so a string with a leading space
			// fails, as does one with no dot-separated label after the @ part.
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/**
	 * return login init status from preference
	 * @return
	 */
	public boolean readAppInit() {
		boolean init = false;
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Defaults to false when APP_INIT was never written.
		init = pref.getBoolean("APP_INIT", false);
		pref = null;
		return init;
	}
	
	/**
	 * write login init status to preference
	 * @param status
	 */
	public void writeAppInit(boolean status) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("APP_INIT", status);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	/**
	 * return refresh list status from preference
	 * @return
	 */
	public boolean readRefreshList() {
		boolean status = false;
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Defaults to false when REFRESH_LIST was never written.
		status = pref.getBoolean("REFRESH_LIST", false);
		pref = null;
		return status;
	}
	
	/**
	 * write refresh list status to preference
	 * @param status
	 */
	public void writeRefreshList(boolean status) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("REFRESH_LIST", status);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	
	
	/**
	 * return notice read status from preference
	 * @return
	 */
	public boolean readNotice(String boardidx) {
		boolean status = false;
		Context context = this.getApplicationContext();
		// MODE_MULTI_PROCESS, on platforms that honour it, rereads the file on each open, so
		// values written by another process are seen.
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// The key is the raw board index string; getBoolean throws ClassCastException if an entry
		// with that name already holds a non-boolean value.
		status = pref.getBoolean(boardidx, false);
		pref = null;
		return status;
	}
	
	/**
	 * write notice read status to preference
	 * @param status
	 */
	public void writeNotice(String boardidx, boolean status) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// Each board index gets its own boolean entry in the shared file, so the file grows with
		// every distinct index written.
		editor.putBoolean(boardidx, status);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return exec activity from preference
	 * @return
	 */
	public String readExecActivity() {
		String execActivity = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Defaults to the string "0", not an empty string, when EXEC_ACTIVITY was never written.
		execActivity = pref.getString("EXEC_ACTIVITY", "0");
		pref = null;
		return execActivity;
	}
	
	/**
	 * write exec activity to preference
	 * @param execActivity
	 */
	public void writeExecActivity(String execActivity) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("EXEC_ACTIVITY", execActivity);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return member type from preference
	 * @return
	 */
	public String readMemberType() {
		String type = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// MEMBER_TYPE is written only by writeMemberShip, together with the id and password.
		type = pref.getString("MEMBER_TYPE", "");
		pref = null;
		return type;
	}

	/**
	 * return member id from preference
	 * @return
	 */
	public String readMemberID() {
		String userID = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Empty until writeMemberShip stores an id.
		userID = pref.getString("MEMBER_ID", "");
		pref = null;
		return userID;
	}
	
	/**
	 * return member password from preference
	 * @return
	 */
	public String readMemberPW() {
		String userPW = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Returns "" when no password has been stored.
		userPW = pref.getString("MEMBER_PW", "");
		pref = null;
		return userPW;
	}

	/**
	 * write member password to preference
	 * @param userPW
	 */
	public void writeMemberPW(String userPW) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Replaces only the password, leaving MEMBER_TYPE and MEMBER_ID as they were.
		editor.putString("MEMBER_PW", userPW);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * write member identification to preference
	 * @param type
	 * @param userID
	 * @param userPW
	 */
	public void writeMemberShip(String type, String userID, String userPW) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The three values go into one editor and one commit, so readers never see a type from one
		// login mixed with an id from another.
		editor.putString("MEMBER_TYPE", type);
		editor.putString("MEMBER_ID", userID);
		editor.putString("MEMBER_PW", userPW);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	/**
	 * return member uid from preference
	 * @return
	 */
	public String readMemberUid() {
		String userUid = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Read with MODE_MULTI_PROCESS; makeCropFilePath and sendErrorLog both embed this value.
		userUid = pref.getString("MEMBER_UID", "");
		pref = null;
		return userUid;
	}
	/**
	 * write member uid to preference
	 * @param uid
	 */
	public void writeMemberUid(String uid) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// Written with MODE_MULTI_PROCESS so other processes opening the file with the same mode
		// reread the new uid.
		editor.putString("MEMBER_UID", uid);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return device id from preference
	 * @return
	 */
	public String readDeviceId() {
		String deviceId = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Returns "" when no device id has been stored.
		deviceId = pref.getString("DEVICE_ID", "");
		pref = null;
		return deviceId;
	}
	/**
	 * write device id to preference
	 * @param uid
	 */
	public void writeDeviceId(String uid) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("DEVICE_ID", uid);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	/**
	 * return member nickname from preference
	 * @return
	 */
	public String readMemberNickname() {
		String nick = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Returns "" when no nickname has been stored.
		nick = pref.getString("MEMBER_NICKNAME", "");
		pref = null;
		return nick;
	}
	
	/**
	 * write member nickname to preference
	 * @param nick
	 */
	public void writeMemberNickname(String nick) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MEMBER_NICKNAME", nick);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	/**
	 * return member register regdate from preference
	 * @return
	 */
	public String readMemberRegdate() {
		String regdate = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Returned exactly as stored, with no date parsing.
		regdate = pref.getString("MEMBER_REGDATE", "");
		pref = null;
		return regdate;
	}
	
	/**
	 * write member register regdate to preference
	 * @param regdate
	 */
	public void writeMemberRegdate(String regdate) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MEMBER_REGDATE", regdate);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	/**
	 * return member myheart from preference
	 * @return
	 */
	public String readMyHeart() {
		String myheart = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Defaults to the string "0"; this persisted value is separate from the in-memory heart
		// field.
		myheart = pref.getString("MEMBER_MYHEART", "0");
		pref = null;
		return myheart;
	}
	
	/**
	 * write member myheart to preference
	 * @param myheart
	 */
	public void writeMyHeart(String myheart) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MEMBER_MYHEART", myheart);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	/**
	 * return member dating_pay from preference
	 * @return
	 */
	public String readDatingPay() {
		String dating_pay = "N";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Defaults to "N" when MEMBER_DATING_PAY was never written.
		dating_pay = pref.getString("MEMBER_DATING_PAY", "N");
		pref = null;
		return dating_pay;
	}
	
	/**
	 * write member dating_pay to preference
	 * @param dating_pay
	 */
	public void writeDatingPay(String dating_pay) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MEMBER_DATING_PAY", dating_pay);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	/**
	 * return member memoout from preference
	 * @return
	 */
	public boolean readMemberOut() {
		boolean memoout = false;
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Defaults to false when MEMBER_APP_OUT was never written.
		memoout = pref.getBoolean("MEMBER_APP_OUT", false);
		pref = null;
		return memoout;
	}
	
	/**
	 * write member memoout to preference
	 * @param memoout
	 */
	public void writeMemberOut(boolean memoout) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("MEMBER_APP_OUT", memoout);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	
	/**
	 * return member JoinOk from preference
	 * @return
	 */
	public String readJoinOk() {
		String JoinOk = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Unlike the other keys, this one is the mixed-case "JoinOk".
		JoinOk = pref.getString("JoinOk", "");
		pref = null;
		return JoinOk;
	}
	
	/**
	 * write member JoinOk to preference
	 * @param JoinOk
	 */
	public void writeJoinOk(String JoinOk) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("JoinOk", JoinOk);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return google play store review dont again time from preference
	 * @return
	 */
	public long readGoogleReviewDontAgain() {
		long time = 0L;
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// 0 means no time has been stored.
		time = pref.getLong("GOOGLE_REVIEW_DONT_AGAIN", 0L);
		pref = null;
		return time;
	}

	/**
	 * write google play store review dont again time to preference
	 * @param time
	 */
	public void writeGoogleReviewDontAgain(long time) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("GOOGLE_REVIEW_DONT_AGAIN", time);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return google play app version code from preference
	 * @return
	 */
	public String readMemberVersionCode() {
		String verCode = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Stored as text; checkAppVersion trims and parses it into an int for comparison.
		verCode = pref.getString("APP_VERSION_CODE", "");
		pref = null;
		return verCode;
	}

	/**
	 * return google play app version name from preference
	 * @return
	 */
	public String readMemberVersionName() {
		String verName = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		verName = pref.getString("APP_VERSION_NAME", "");
		pref = null;
		return verName;
	}
	
	/**
	 * write google play app version code and name to preference
	 * @param versionCode
	 * @param versionName
	 */
	public void writeMemberVersion(String versionCode, String versionName) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Code and name go into a single commit, so the pair is always stored together.
		editor.putString("APP_VERSION_CODE", versionCode);
		editor.putString("APP_VERSION_NAME", versionName);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return local version name from preference
	 * @return
	 */
	public String readLocalVersionName() {
		String verName = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		// Separate key from APP_VERSION_NAME, so the two version names are stored independently.
		verName = pref.getString("LOCAL_VERSION_NAME", "");
		pref = null;
		return verName;
	}

	/**
	 * write local version name to preference
	 * @param versionName
	 */
	public void writeLocalVersion(String versionName) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("LOCAL_VERSION_NAME", versionName);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return app top_alarm title from preference
	 * @return
	 */
	public String readTopAlarmTitle() {
		String status = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// This and the next two readers supply showAlwaysNotification; each returns "" when unset.
		status = pref.getString("TOP_ALARM_TITLE", "");
		pref = null;
		return status;
	}

	/**
	 * return app top_alarm message from preference
	 * @return
	 */
	public String readTopAlarmMessage() {
		String status = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		status = pref.getString("TOP_ALARM_MESSAGE", "");
		pref = null;
		return status;
	}

	/**
	 * return app top_alarm image from preference
	 * @return
	 */
	public String readTopAlarmImage() {
		String status = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		status = pref.getString("TOP_ALARM_IMAGE", "");
		pref = null;
		return status;
	}

	/**
	 * write app top alarm title, message and image to preference
	 * @param title
	 * @param message
	 * @param image
	 */
	public void writeTopAlarm(String title, String message, String image) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// All three top-alarm values go into one commit, so showAlwaysNotification reads a
		// consistent title, message and image.
		editor.putString("TOP_ALARM_TITLE", title);
		editor.putString("TOP_ALARM_MESSAGE", message);
		editor.putString("TOP_ALARM_IMAGE", image);
		editor.commit();
		pref = null;
		editor = null;
	}

    public Boolean readTopAlarmStatus() {
        Boolean status;
        Context context = this.getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
        // Defaults to true, so an absent key counts as enabled; the result is boxed into a
        // Boolean.
        status = pref.getBoolean("TOP_ALARM_STATUS", true);
        pref = null;
        return status;
    }

    public void writeTopAlarmStatus(boolean status) {
        Context context = this.getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("TOP_ALARM_STATUS", status);
        editor.commit();
        pref = null;
        editor = null;
    }

	/**
	 * return app next_layer status from preference
	 * @return
	 */
	public int readNextLayer() {
		int status = -1;
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// -1 means no next layer has been stored.
		status = pref.getInt("NEXT_LAYER", -1);
		pref = null;
		return status;
	}

	/**
	 * write app next_layer status to preference
	 * @param status
	 */
	public void writeNextLayer(int status) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// Called from showNotifyUser on every regular notification, so the latest notification's
		// value wins.
		editor.putInt("NEXT_LAYER", status);
		editor.commit();
		pref = null;
		editor = null;
	}
    
    /**
     * 상태표시줄 감추기
     * 
     */
    public void hideAlwaysNotification() {
    	NotificationManager notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Same fixed id that showOnGoingNotification posts under, so only the ongoing notification
    	// is cancelled.
    	notificationMgr.cancel(20151218);
    }
    
	/**
	 * return app refer from preference
	 * @return
	 */
	public String readAppRefer() {
		String refer = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Returns "" when no referrer value has been stored.
		refer = pref.getString("APP_REFER", "");
		pref = null;
		return refer;
	}
	
	/**
	 * write app refer to preference
	 * @param refer
	 */
	public void writeAppRefer(String refer) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("APP_REFER", refer);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	/**
	 * return member gender from preference
	 * @return
	 */
	public String readMemberGender() {
		String gender = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Persisted gender, independent of the in-memory getGender value.
		gender = pref.getString("MEMBER_GENDER", "");
		pref = null;
		return gender;
	}
	
	/**
	 * write member gender to preference
	 * @param gender
	 */
	public void writeMemberGender(String gender) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MEMBER_GENDER", gender);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	public String loadPinPassword() {
		String password = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// An empty string means no PIN has been saved.
		password = pref.getString("PIN_LOCK_PASSWORD", "");
		pref = null;
		return password;
	}

	public void savePinPassword(String password) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("PIN_LOCK_PASSWORD", password);
		editor.commit();
		pref = null;
		editor = null;
	}
	
	
	/**
	 * return free heart flag from preference
	 * @return
	 */
	public String readFreeHeartFlag() {
		String status = "Y";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Defaults to "Y" when FREE_HEART_FLAG was never written.
		status = pref.getString("FREE_HEART_FLAG", "Y");
		pref = null;
		return status;
	}
	/**
	 * write free heart flag to preference
	 * @param status
	 */
	public void writeFreeHeartFlag(String status) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("FREE_HEART_FLAG", status);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return event flag from preference
	 * @return
	 */
	public String readStoreEvent() {
		String status = "1";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Defaults to "1" when EVENT_STORE was never written.
		status = pref.getString("EVENT_STORE", "1");
		pref = null;
		return status;
	}
	/**
	 * write event flag to preference
	 * @param status
	 */
	public void writeStoreEvent(String status) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("EVENT_STORE", status);
		editor.commit();
		pref = null;
		editor = null;
	}

	/**
	 * return pay event date time from preference
	 * @param name
	 * @return
	 */
	public long readPayEventTime(String name) {
		long time = 0L;
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// The caller names the key, so each event keeps its own time; 0 means none stored.
		time = pref.getLong(name, 0L);
		pref = null;
		return time;
	}
	/**
	 * write pay event date time to preference
	 * @param name
	 * @param time
	 */
	public void writePayEventTime(String name, long time) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// Caller-chosen keys share the file's namespace with every fixed key above.
		editor.putLong(name, time);
		editor.commit();
		pref = null;
		editor = null;
	}
	

	public String getphotoApi() {
		String photoapi = "";
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		// Returns "" when PHOTO_API was never written.
		photoapi = pref.getString("PHOTO_API", "");
		pref = null;
		return photoapi;
	}
	
	public void setphotoApi(String photoapi) {
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("HappyEnding", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("PHOTO_API", photoapi);
		editor.commit();
		pref = null;
		editor = null;
	}

	
	/**
	 * 비트맵 알림표시줄 사용한 표시
	 * 
	 */
    public void showAlwaysNotification() {
    	final String title = readTopAlarmTitle();
    	final String message = readTopAlarmMessage();
    	final String imagePath = readTopAlarmImage();
    	// The reader returns "" when no image is stored, which selects the text-only ongoing
    	// notification.
    	if (imagePath != null && imagePath.length() > 0) {
			// 이미지 Bitmap 수신
			BitmapTarget target = new BitmapTarget();
			target.setTitle(title);
			target.setBody(message);
			// true routes onBitmapLoaded to showOnGoingNotification; this target is not added to
			// pendingTargets, so the remove call in its callbacks finds nothing to remove.
			target.setOnGoing(true);
			Picasso.with(getApplicationContext()).load(imagePath).into(target);
		} else {
	    	// 메시지 알림 표시
	    	this.showOnGoingNotification(title, message, null);
		}
    }

	public boolean checkAppVersion() {
		// Trimmed first so a stored value such as " 42 " parses as 42.
		String newAppVersion = readMemberVersionCode().trim();
		boolean status = false;
		try {
			int appVersion = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
			// Example: installed versionCode 41 and stored "42" give true; 42 against "42" gives
			// false. An empty or non-numeric stored code makes parseInt throw, which the generic
			// catch turns into false.
			if (appVersion < Integer.parseInt(newAppVersion)) {
				status = true;
			} else {
				status = false;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public void sendErrorLog (String errorLog) {
		if (this.httpManager == null) {
			this.httpManager = new HttpManager(getApplicationContext());
		}
		// The request carries the stored member uid with the log text and goes to the URL from
		// WebProtocol.getTitleUrl.
		String requestData = WebDataObject.errorLog(this.readMemberUid(), errorLog);
		this.httpManager.sendRequest(WebProtocol.getTitleUrl(this.getApplicationContext()), requestData, 10000);
	}



	public static Activity getCurrentActivity() {
		// May return null if setCurrentActivity was never called.
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		SuperApplication.currentActivity = activity;
	}

	public void checkPermission(Context context, Activity currentActivity){
		// Does nothing unless MatrixUtil.isMarshmallow() returns true.
		if(MatrixUtil.isMarshmallow()){
			String[] permissions = null;
			// The permission set depends on the API level: 30 and up asks for phone numbers and
			// storage read, 29 for phone state and storage read, and lower levels add storage
			// write.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				permissions = new String[] {
						Manifest.permission.READ_PHONE_NUMBERS,
						Manifest.permission.READ_EXTERNAL_STORAGE
				};
			} else if (Build.VERSION.SDK_INT >= 29) {
				permissions = new String[] {
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.READ_EXTERNAL_STORAGE
				};
			} else {
				permissions = new String[] {
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE
				};
			}

			List<String> missing = new ArrayList<String>();
			for(String p : permissions){
				// Checked against this Application, while the toast uses the context argument and
				// the request uses the Activity argument, which shadows the static field.
				if(ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED){
					missing.add(p);
				}
			}
			// Only permissions not yet granted are requested; on API 29 with storage read granted
			// but phone state not, missing holds just READ_PHONE_STATE.
			if (!missing.isEmpty()) {
				Toast.makeText(context, "사진 업로드 시 필요한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
				// The result is delivered to that Activity's onRequestPermissionsResult with
				// request code 1001.
				ActivityCompat.requestPermissions(currentActivity, missing.toArray(new String[0]), 1001);
			}
		}
	}
}
