/*
 * Lets Lua scripts get an image from the gallery or the camera, optionally cropped, and receive
 * file paths through a Lua callback. Each request method stores its callback key and crop flag in
 * the singleton and then starts an activity for result. The listener registered at construction
 * sends each successful result, by request code, to the matching handler. Handlers copy the image
 * into the external cache dir and compress it, then either start the crop or report to Lua. Fields
 * such as mUnCropPath, mTempFile and cropOutputUri carry state from a request to its result, so a
 * second request made before the first returns overwrites them.
 */
package com.lanveria.image;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.gameString.GameString;
import com.lanveria.utils.ConfigUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.bither.util.NativeUtil;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageManager {
    /**
     * The listener tells activity results apart only by comparing the request code against these
     * four values, each taken from Constants.getRequestCode() when the class loads.
     */
    public static final int PHOTO_PICKED_WITH_DATA = Constants.getRequestCode();//获取相册里图片
    public static final int CAMERA_PICKED_WITH_DATA = Constants.getRequestCode(); //获取拍照图
    public static final int CROP_WITH_DATA = Constants.getRequestCode(); //裁剪
    public static final int FILE_AUTHORIZATION = Constants.getRequestCode();//文件授权

    /**
     * Created lazily without locking; creating it also registers the single activity-result
     * listener, so results are routed only after getInstance has run once.
     */
    private static ImageManager sInstance;
    /**
     * Filled from the "needCrop" key of the request JSON, defaulting to true, and read by the pick
     * and camera result handlers.
     */
    private boolean mIsNeedCrop;
    private int mPickPhotoCallbackKey; //调用相册lua方法回调
    private int mTakePhotoCallbackKey; //调用相机lua方法回调
    private int mCropCallbackKey; //调用图片裁剪lua方法回调
    /**
     * Fallback source for the camera result when the returned intent carries no data uri.
     */
    private Uri mTakePhotoUri;
    /**
     * Below Q this is the crop output file, set by getOutputUri; on Q and above onPhotoCropped
     * replaces it with the private copy of the crop result.
     */
    private File mTempFile;
    private static Uri cropOutputUri;
    /**
     * Path of the private copy of the picked or taken image, or "" when the copy failed; cleared
     * after a crop result is reported.
     */
    private String mUnCropPath;
    private Uri mAuthorizeUri; //等待文件授权的图片

    private ImageManager() {
        initListener();
    }

    public static ImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    public void pickPhoto(int callbackKey, String luaJson) {
        // Reset first so a malformed or missing JSON still means cropping; {"needCrop":false}
        // turns it off.
        mIsNeedCrop = true;
        try {
            JSONObject object = new JSONObject(luaJson);
            mIsNeedCrop = object.optBoolean("needCrop", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPickPhotoCallbackKey = callbackKey;
        Intent intent;
        // KitKat and above open the document picker limited to openable images; older versions use
        // ACTION_PICK on external images inside a chooser titled from GameString.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            ContextManager.getInstance().getActivity()
                    .startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            ContextManager.getInstance().getActivity()
                    .startActivityForResult(
                            Intent.createChooser(intent, GameString.getString("chose_picture")),
                            PHOTO_PICKED_WITH_DATA);
        }
    }

    public void onPhotoPicked(Intent intent) {
        Uri uri = intent.getData();

        // The private copy is taken before cropping so the original path can be reported alongside
        // the cropped one. The crop itself reads the picked uri. A failed copy leaves it empty.
        File copy = copyMediaToPrivateStorage(uri);
        mUnCropPath = copy == null ? "" : copy.getAbsolutePath();

        // The crop reuses the pick callback key, so the final reply for this flow comes from
        // onPhotoCropped.
        if (mIsNeedCrop) {
            cropPhoto(mPickPhotoCallbackKey, uri);
        } else {
            // Without cropping the reply is {"imagePath": path, "result": 1}, or {"imagePath": "",
            // "result": 0} when the copy failed.
            JSONObject object = new JSONObject();
            try {
                object.putOpt("imagePath", mUnCropPath);
                object.putOpt("result", copy == null ? 0 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LuaCallManager.callLua(mPickPhotoCallbackKey, object.toString());
        }
    }

    public void takePhoto(int callbackKey, String luaJson) {
        mIsNeedCrop = true;
        try {
            JSONObject object = new JSONObject(luaJson);
            mIsNeedCrop = object.optBoolean("needCrop", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output uri is made before launch so the camera writes the full image there; passing
        // false means N up to below Q get a FileProvider uri.
        mTakePhotoUri = getOutputUri(false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);

        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", true); // 全屏
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时读取权限
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mTakePhotoCallbackKey = callbackKey;
        ContextManager.getInstance().getActivity()
                .startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
    }

    /**
     * Some camera apps return the saved image's uri in the result; otherwise the uri handed to the
     * camera in takePhoto is used.
     */
    private void onPhotoTaken(Intent data) {
        Uri uri = null;
        if (data != null && data.getData() != null) {
            uri = data.getData();
        } else {
            uri = mTakePhotoUri;
        }

        File copy = copyMediaToPrivateStorage(uri);
        mUnCropPath = copy == null ? "" : copy.getAbsolutePath();

        if (mIsNeedCrop) {
            cropPhoto(mTakePhotoCallbackKey, uri);
        } else {
            JSONObject object = new JSONObject();

            try {
                object.putOpt("imagePath", mUnCropPath);
                object.putOpt("result", copy == null ? 0 : 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LuaCallManager.callLua(mTakePhotoCallbackKey, object.toString());
        }
    }

    /**
     * 返回输出图片的Uri：Android Q及以上通过MediaStore在DCIM下创建，
     * 以下版本存放在应用的Pictures目录，拍照时7.0以上通过FileProvider提供
     */
    private Uri getOutputUri(boolean isForCrop) {
        // The name is the wall-clock time in milliseconds; for example, 1700000005234 gives
        // "1700000005234.jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        Context context = ContextManager.getInstance().getApplicationContext();
        // On Q and above a MediaStore row is inserted with the DCIM path, display name and JPEG
        // type, and its content uri is returned, while mTempFile only holds the intended path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mTempFile =
                    new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM),
                            fileName);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, mTempFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            ContentResolver resolver = context.getContentResolver();
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            mTempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
            // A file uri is used for crop output and before N; only the camera target on N and
            // above goes through FileProvider with the authority packageName + ".fileProvider".
            if (isForCrop || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return Uri.fromFile(mTempFile);
            } else { //7.0以上为防止FileUriExposedException 需用FileProvider中转
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", mTempFile);
            }
        }
    }

    /**
     * Launches the system crop action with a 1:1 aspect and square output sized by
     * ConfigUtil.getX(135); "return-data" false makes the crop write to EXTRA_OUTPUT instead of
     * returning a bitmap, and the stored key lets onPhotoCropped answer the original caller.
     */
    public void cropPhoto(int callbackKey, Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ConfigUtil.getX(135));
        intent.putExtra("outputY", ConfigUtil.getX(135));
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // Passing true also reassigns mTempFile, which onPhotoCropped reads as the cropped file
        // below Q.
        cropOutputUri = getOutputUri(true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 去除人脸识别
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时读取权限
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        mCropCallbackKey = callbackKey;
        ContextManager.getInstance().getActivity().startActivityForResult(intent, CROP_WITH_DATA);
    }

    /**
     * Reports {"croppedPath", "result": 1, "imagePath"} to the crop callback key; on Q and above
     * the crop output is a MediaStore uri, so it is first copied and compressed into the cache to
     * obtain a file path.
     */
    public void onPhotoCropped() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mTempFile = copyMediaToPrivateStorage(cropOutputUri);
        }
        JSONObject object = new JSONObject();

        try {
            object.putOpt("croppedPath", mTempFile.getAbsolutePath());
            object.put("result", 1);
            object.put("imagePath", mUnCropPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LuaCallManager.callLua(mCropCallbackKey, object.toString());
        // Cleared so a later flow cannot report this original path again.
        mUnCropPath = "";
    }

    private void initListener() {
        Cocos2dxHelper.addOnActivityResultListener(
                new PreferenceManager.OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Results other than RESULT_OK, such as a cancelled picker, are ignored
                        // and no Lua callback is made.
                        if (resultCode == Activity.RESULT_OK) {

                            if (requestCode == PHOTO_PICKED_WITH_DATA) {
                                onPhotoPicked(data);
                            } else if (requestCode == CAMERA_PICKED_WITH_DATA) {
                                onPhotoTaken(data);
                            } else if (requestCode == CROP_WITH_DATA) {
                                onPhotoCropped();
                            } else if (requestCode == FILE_AUTHORIZATION) {//针对于Android Q读取文件权限的异常
                                // The grant carries no uri: the image that asked for it is copied again.
                                File copy = copyMediaToPrivateStorage(mAuthorizeUri);
                                // No Lua call follows the grant; only the stored original path is
                                // updated, and only when the second copy succeeds.
                                if (copy != null) mUnCropPath = copy.getAbsolutePath();
                            }
                        }
                        // The listener returns false for every request code, including its own.
                        return false;
                    }
                });
    }

    /*
     * 获得返回图片的文件描述
     * */
    private ParcelFileDescriptor getFileDescriptorFromUri(Uri uri) {
        // Opens the uri read-only through the content resolver.
        Context context = ContextManager.getInstance().getApplicationContext();
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (SecurityException | FileNotFoundException e) {
            // On Android Q and above, a RecoverableSecurityException launches the system grant
            // prompt under FILE_AUTHORIZATION and keeps the uri to copy again once granted. In
            // every failure case this method returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                mAuthorizeUri = uri;
                IntentSender intentSender =
                        ((RecoverableSecurityException) e)
                                .getUserAction()
                                .getActionIntent()
                                .getIntentSender();
                try {
                    ContextManager.getInstance().getActivity().startIntentSenderForResult(
                            intentSender,
                            FILE_AUTHORIZATION,
                            null,
                            0,
                            0,
                            0, null
                    );
                } catch (IntentSender.SendIntentException intentSendError) {
                    intentSendError.printStackTrace();
                }
            }
        }
        return fileDescriptor;
    }

    /*
     * 从相册中存储私有文件
     * */
    private File copyMediaToPrivateStorage(Uri uri) {
        // The destination is a new file in the external cache dir named by the current
        // milliseconds, such as 1700000005234.jpg.
        ParcelFileDescriptor fileDescriptor = getFileDescriptorFromUri(uri);
        Context context = ContextManager.getInstance().getApplicationContext();
        File cacheDir = context.getExternalCacheDir();
        String cacheDirPath = cacheDir.getPath();
        File privateFile =
                new File(
                        cacheDirPath,
                        System.currentTimeMillis() + ".jpg");
        // Copies one byte at a time through buffered streams; closing the input closes the
        // descriptor. A null descriptor makes the stream constructor throw. Any failure returns
        // null, so no empty or absent file is reported.
        try (BufferedInputStream input = new BufferedInputStream(new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor)); BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(privateFile))) {
            int read;
            while ((read = input.read()) != -1) {
                output.write(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        //压缩图片
        Bitmap bitmap = BitmapFactory.decodeFile(privateFile.getAbsolutePath());
        // Overwrites the copy in place with the compressed image, so callers receive the
        // compressed file.
        NativeUtil.compressImageFile(bitmap, privateFile.getAbsolutePath(), false, 1);

        return privateFile;
    }
}
