/*
 * Shows a picture-source dialog and produces the intents and files a caller needs to take or pick
 * a photo. createPictureDialog stores the type, index and image index, and the dialog's click
 * listener hands them back through IPictureManagerListener with a gallery intent, a camera intent
 * or no intent. Each click also sets outputFile, which the camera branch then replaces with a
 * FileProvider-backed file, so getOutputFile reflects the latest menu choice. Separately,
 * rotatePicture rewrites an image upright by its EXIF orientation and getInputStreamFromUri copies
 * a content Uri into a cache file.
 */
package com.lanteria.gumsabba.util;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IPictureManagerListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//============================================================================
// PictureManager
//============================================================================
// - 사진 메뉴 세팅하고, 
//============================================================================
public class PictureManager {

	public static int PHOTO_WIDTH  = 1080;
	public static int PHOTO_HEIGHT = 1080;
	/**
	 * Values of selectType passed back to the listener; MENU_BASIC equals the type 0 accepted by
	 * createPictureDialog.
	 */
	public static int MENU_BASIC = 0;
	public static int MENU_EXTRA = 1;

	private Context context = null;
	private SuperApplication myApplication = null;
	/**
	 * Set on every menu click and again by getFileUri; null until one of them runs.
	 */
	private File outputFile = null;
	private IPictureManagerListener listener = null;
	private int selectType = 0;
	private int selectIndex = 0;
	private String imageIdx = "0";

	/**
	 * Leaves context null, so createPictureDialog and getFileUri need the Context constructor
	 * instead.
	 */
	public PictureManager(){
		myApplication = SuperApplication.getInstance();
	}

	public PictureManager(Context context){
		this.context = context;
		myApplication = SuperApplication.getInstance();
	}
	
	// IPictureManagerListener 설정
	public void setOnMenuClickListener(IPictureManagerListener listener){
		this.listener = listener;
	}

	public File getOutputFile(){
		return outputFile;
	}

	public void createPictureDialog(int type, int index, String curIdx){
		try{
			selectType = type;
			selectIndex = index;
			imageIdx = curIdx;

			// 다이얼로그 생성
			final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
			builder.setInverseBackgroundForced(true);
			builder.setTitle(context.getString(R.string.dialog_picture_tilte));

			// Type 0 always shows the basic menu and leaves selectType at 0; any other type picks
			// the menu from curIdx.
			if(type == 0){
				builder.setItems(R.array.pick_basic_images, onMenuClickListener);
			}else{
				// A null or non-numeric curIdx throws NumberFormatException, which the catch below
				// takes, so no dialog appears.
				if(Integer.valueOf(curIdx) > 0){	// 추가 사진 등록시
					selectType = MENU_EXTRA;
					builder.setItems(R.array.pick_extra_images, onMenuClickListener);
				}else{
					selectType = MENU_BASIC;
					builder.setItems(R.array.pick_basic_images, onMenuClickListener);
				}
			}
			AlertDialog dialog = builder.create();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//============================================================================
	// getFileUri
	//============================================================================
	// - 저장하고자 하는 파일Uri 리턴해주는 함수
	//============================================================================
	public Uri getFileUri(){
		// 내부 스토리지에 "img" 폴더가 없으면 생성
		File path = new File(context.getFilesDir(), "img");
		if(!path.exists()){
			path.mkdirs();
		}

		// output파일을 만들고..
		outputFile = new File(path, System.currentTimeMillis() + ".jpg");

		// provider와 applicationId를 이용해서 자신의 앱의 Uri를 생성(AndroidManifest.xml에 provider를 넣어줬어야 한다)
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
	}

	//============================================================================
	// getInputStreamFromUri
	//============================================================================
	// - Android 10 이상: content Uri 의 내용을 캐시 폴더의 파일로 복사해 돌려주는 함수
	//============================================================================
	public static File getInputStreamFromUri(Context context, Uri uri) {
		// Returns the copied File, not a stream, or null when opening or copying fails.
		File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
		try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
			 FileOutputStream out = new FileOutputStream(file)) {
			MatrixConvertUtil.copyStream(in, out);
		} catch (IOException e) {
			e.printStackTrace();
			// The partly written file is removed before returning null, so no truncated image
			// stays in the cache.
			file.delete();
			return null;
		}
		return file;
	}

	//============================================================================
	// pickGallary
	//============================================================================
	// - 갤러리에서 사진 선택 인텐트 정의해주는 함수
	//============================================================================
	public Intent pickGallary(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		photoPickerIntent.setType("image/*");
		
		return photoPickerIntent;
	}

	//============================================================================
	// rotatePicture
	//============================================================================
	// - EXIF orientation 값에 따라 bitmap을 회전시켜 저장하고, 저장된 파일 경로를 리턴하는 함수
	//============================================================================
	public String rotatePicture(String inSourcePath){
		
		// The input path is returned whenever no rotation is needed or any step fails, so a caller
		// always receives either the original path or the rotated copy.
		String retFilename = inSourcePath;

		try{
			// get orientation
			int orientation;
			ExifInterface exif = new ExifInterface(inSourcePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int exiforientation = exifOrientationToDegrees(orientation);

			// With 0 the file is neither decoded nor rewritten.
			if(exiforientation == 0){
				//회전이 필요없는 파일
			}else{
				// rotate bitmap
				Bitmap decodedBitmap = BitmapFactory.decodeFile(inSourcePath, new BitmapFactory.Options());
				Bitmap rotedBitmap = null;

				Matrix matrix = new Matrix();
				// Rotating about the center and letting createBitmap fit the result swaps width
				// and height for 90 and 270, e.g. a 4000x3000 photo becomes 3000x4000.
				matrix.setRotate(exiforientation, decodedBitmap.getWidth() / 2.0F, decodedBitmap.getHeight() / 2.0F);
				rotedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);

				// createBitmap can return its input when the matrix changes nothing; only a
				// separate copy allows recycling the decoded bitmap.
				if (decodedBitmap != rotedBitmap) {
					decodedBitmap.recycle();
				} else {
					rotedBitmap = decodedBitmap;
				}

				// generated filename
				String strFilePath = String.format("%s%s", myApplication.getAppCacheDir(), MatrixUtil.getCurrentToday());
				File output = new File(strFilePath);
				output.createNewFile();

				// convert to JPG & 100% quality
				try (FileOutputStream fos = new FileOutputStream(output)) {
					rotedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					fos.flush();
				}
				// The new path is returned only once the file has been fully written.
				retFilename = strFilePath;
			}

		}catch(IOException ex){
			ex.printStackTrace();
		}catch(OutOfMemoryError ex){
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; decoding
			// a large photo at full size can raise it.
			ex.printStackTrace();
		}catch(Exception ex){
			// decodeFile returns null for an undecodable file, and the NullPointerException that
			// follows lands here, leaving the original path as the result.
			ex.printStackTrace();
		}

		return retFilename;
	}

	//============================================================================
	// exifOrientationToDegrees
	//============================================================================
	// - int형 EXIF Orientation값을 ROTATE 각도로 변환하는 함수
	//============================================================================
	public int exifOrientationToDegrees(int exifOrientation) {
		// Only the three pure rotations map to angles; normal, undefined and mirrored EXIF values
		// all return 0.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}


	//============================================================================
	// OnClickListener - onMenuClickListener
	//============================================================================
	// - 다이얼로그에서 프로필 사진과 관련된 메뉴 선택시, 액션 결과 전달하는 리스너
	//============================================================================
	private DialogInterface.OnClickListener onMenuClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Every menu choice builds a cache path from the Base64-encoded member uid and the
			// current milliseconds, in the form cacheDir/uid_millis.
			String fileName = String.format("/%s_%s", MatrixUtil.encodeBase64(myApplication.readMemberUid()),System.currentTimeMillis());
			String filePath = myApplication.getAppCacheDir()+fileName;
			outputFile = new File(filePath);

			switch (which) {
				case 0: {	// 앨범에서 선택하는 경우
					Intent intent = pickGallary();
					if(listener != null){
						listener.onPictureMenuClick(selectType, which, intent, selectIndex, imageIdx);
					}
					break;
				}
				case 1: {	// 카메라 촬영하는 경우
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// getFileUri replaces outputFile with a file under files/img, so after this
					// choice getOutputFile names the file the camera writes to, not the cache path
					// built above.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
					if(listener != null){
						listener.onPictureMenuClick(selectType, which, intent, selectIndex, imageIdx);
					}
					break;
				}
				// Entries past index 1 reach the listener with a null intent, leaving the action
				// to the caller.
				default:
					if(listener != null){
						listener.onPictureMenuClick(selectType, which, null, selectIndex, imageIdx);
					}
					break;
			}
		}
	};
	
}
