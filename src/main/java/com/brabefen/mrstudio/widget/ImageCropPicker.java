/*
 * A two-item dialog (gallery, camera) that launches a pick or capture activity, feeds the chosen
 * image into the system crop activity, and hands the cropped PNG to the abstract onCropped. The
 * host must forward every activity result to handleActivityResult, and the subclass maps each
 * source constant to its own request code through requestCode. setAspect and setOutputSize must be
 * called before a pick result arrives, because cropImage reads both. The fields cameraFile,
 * cropFile and cropTask carry state across these calls. The camera file is deleted once a crop is
 * delivered, or when the flow is cancelled.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.DateParser;
import com.brabefen.framework.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ImageCropPicker extends ListMenuDialog {
    /**
     * Source constants are passed only to requestCode. They are not the menu indices:
     * onItemSelected uses 0 for gallery and 1 for camera.
     */
    public static final int TYPE_GALLERY = 0x1;
    public static final int TYPE_CAMERA = 0x2;
    public static final int TYPE_CROP = 0x3;
    private Activity activity = null;
    private Fragment fragment = null;
    /**
     * Set in onItemSelected as the camera's output target and read again when the camera result
     * arrives. deleteCameraFile clears it only when the file exists.
     */
    private File cameraFile = null;
    /**
     * Replaced on each cropImage call. It stays set after delivery, so getCropFile keeps returning
     * the last target.
     */
    private File cropFile = null;
    private Point aspect = null;
    private Point outputSize = null;
    /**
     * -1 means no menu item was chosen since the last dismiss. dismiss reads it to decide whether
     * to clean up.
     */
    private int currentSource = -1;
    /**
     * Non-null only while a background decode started by a crop result has not yet delivered or
     * been cancelled.
     */
    private CropTask cropTask = null;
    private boolean asyncCrop = true;

    public ImageCropPicker(Activity activity) {
        super(activity);
        this.activity = activity;
        // The order of titles matters: index 0 must stay gallery and index 1 camera, to match the
        // branches in onItemSelected.
        buildOptions();
    }

    public ImageCropPicker(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        buildOptions();
    }

    private void buildOptions() {
        List<String> titles = new ArrayList<>();
        titles.add(getContext().getString(R.string.gallery));
        titles.add(getContext().getString(R.string.camera));
        setItems(titles);
    }

    private String createFileName() {
        // The name has one-second resolution, so two files created within the same second get the
        // same name and the later one overwrites the earlier.
        String time = DateParser.format(new Date(), "'IMG_'yyyy_MM_dd_HH_mm_ss");
        return time + ".png";
    }

    private void cropImage(Uri uri) {
        File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!pictureFolder.exists()) {
            pictureFolder.mkdirs();
        }
        cropFile = new File(pictureFolder, createFileName());
        Logger.log("裁剪后的图片存储路径: " + cropFile.getPath());
        // The enum's toString gives its constant name, PNG, which is the value sent as the crop
        // output format.
        String imageType = Bitmap.CompressFormat.PNG.toString();
        Logger.log("裁剪后的图片类型: " + imageType);
        Logger.log("裁剪后的图片尺寸: " + outputSize.x + "x" + outputSize.y);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", aspect.x);
        intent.putExtra("aspectY", aspect.y);
        intent.putExtra("outputX", outputSize.x);
        intent.putExtra("outputY", outputSize.y);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        // With return-data false the crop activity writes only to EXTRA_OUTPUT, which is why the
        // result is later read back from cropFile.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", imageType);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        // The fragment is tried first so that the result is routed to the fragment's
        // onActivityResult rather than the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode(TYPE_CROP));
        } else {
            activity.startActivityForResult(intent, requestCode(TYPE_CROP));
        }
    }

    private void deleteCameraFile() {
        if (cameraFile != null && cameraFile.exists()) {
            Logger.log("删除拍照生成的图片: " + cameraFile.getPath());
            cameraFile.delete();
            cameraFile = null;
        }
    }

    @Override
    protected void onItemSelected(int which) {
        // Cancelling a pending decode first stops an earlier crop from delivering late and deletes
        // its file.
        cancelCropTask();
        // Set before dismiss at the end, so dismiss sees that a choice was made, skips the cleanup
        // in initView and resets this field to -1.
        this.currentSource = which;
        if (which == 0) {
            Logger.log("相册选取图片");
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode(TYPE_GALLERY));
            } else {
                activity.startActivityForResult(intent, requestCode(TYPE_GALLERY));
            }
        } else if (which == 1) {
            Logger.log("拍照选取图片");
            File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            cameraFile = new File(pictureFolder, createFileName());
            Logger.log("拍照生成的图片路径: " + cameraFile.getPath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode(TYPE_CAMERA));
            } else {
                activity.startActivityForResult(intent, requestCode(TYPE_CAMERA));
            }
        }
        dismiss();
    }

    protected abstract int requestCode(int source);

    protected abstract void onCropped(Bitmap image, File cropFile);

    /**
     * Runs on cancel paths: the dialog closes without a choice, or a launched activity returns a
     * result other than RESULT_OK.
     */
    protected void initView() {
        Logger.log("取消裁剪图片任务");
        deleteCameraFile();
    }

    public File getCropFile() {
        return cropFile;
    }

    public void setAspect(Point aspect) {
        this.aspect = aspect;
    }

    public void setOutputSize(Point size) {
        this.outputSize = size;
    }

    public void setAsyncCrop(boolean async) {
        this.asyncCrop = async;
    }

    /**
     * A non-OK result with any request code runs initView, while an OK result with an unmatched
     * code is ignored. Any exception thrown here, such as a null data Intent or an unset aspect or
     * output size, ends in onCropped(null, null).
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == requestCode(TYPE_GALLERY)) {
                    cropImage(data.getData());
                } else if (requestCode == requestCode(TYPE_CAMERA)) {
                    // The camera file is kept while the crop runs and is deleted only after the
                    // crop result is delivered.
                    cropImage(Uri.fromFile(cameraFile));
                } else if (requestCode == requestCode(TYPE_CROP)) {
                    if (asyncCrop) {
                        cropTask = new CropTask();
                        cropTask.execute(cropFile);
                    } else {
                        // In sync mode the bitmap is always null. The caller gets the file, or
                        // null for both arguments if the crop wrote nothing.
                        if (cropFile != null && cropFile.exists()) {
                            onCropped(null, cropFile);
                        } else {
                            onCropped(null, null);
                        }
                        deleteCameraFile();
                    }
                }
            } else {
                initView();
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
            onCropped(null, null);
        }
    }

    public void cancelCropTask() {
        if (cropTask != null) {
            cropTask.cancelAndDelete();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Logger.log("隐藏");
        // -1 means the dialog was closed without choosing, for example with the back key, so any
        // leftover camera file is removed.
        if (currentSource == -1) { // 没有进行任何操作，就关闭了
            initView();
        } else {
            currentSource = -1;
        }
    }

    private class CropTask extends AsyncTask<File, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(File... files) {
            return decodeImage(files);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            notifyCropped(bitmap);
        }

        protected Bitmap decodeImage(File... files) {
            // The file is decoded at full size. decodeFile returns null when the file is missing
            // or unreadable, and that null is then reported as a failure.
            Bitmap image = BitmapFactory.decodeFile(files[0].getPath());
            return image;
        }

        protected void notifyCropped(Bitmap bitmap) {
            if (bitmap == null) {
                Logger.log("裁剪图片失败");
            } else {
                Logger.log("裁剪图片成功");
            }
            // cropFile is passed even when decoding failed, so a receiver must check the bitmap
            // for null.
            onCropped(bitmap, cropFile);
            // Clearing the field makes a later cancelCropTask a no-op once the result has been
            // delivered.
            cropTask = null;
            deleteCameraFile();
        }

        /**
         * AsyncTask does not call onPostExecute after cancel, so no result is delivered. The crop
         * file is deleted, but the camera file is left in place.
         */
        private void cancelAndDelete() {
            Logger.log("取消生成图片Bitmap任务");
            cropTask.cancel(true);
            cropTask = null;
            if (cropFile != null && cropFile.exists()) {
                Logger.log("删除裁剪后生成的图片: " + cropFile.getPath());
                cropFile.delete();
            }
        }
    }

}
