/*
 * Hosts a full-size SurfaceView and drives an android.hardware.Camera preview on it. The surface
 * callbacks own the camera's lifetime: creation opens the camera with default parameters and
 * starts the preview, and destruction releases it and resets the cached parameters and orientation
 * state. updateSurfaceLayout resizes the SurfaceView to the preview's aspect ratio once both
 * parameters and a first orientation reading exist. It is reached from surface creation, parameter
 * changes, size changes and that first reading. Preview frames, one-shot frames and autofocus
 * results are turned into Bitmaps or flags and handed to the registered listeners.
 */
package com.brabefen.tinyframework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.tinyframework.handler.DelayedTaskQueue;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraView extends FrameLayout {
    
    /**
     * Layout modes for updateSurfaceLayout: CROP fills the view and lets the preview overflow it,
     * while FIT keeps the whole preview inside the view. Any other value, such as LAYOUT_UNUSED,
     * leaves the surface at the view's own size.
     */
    public static final int LAYOUT_CROP = 1;
    public static final int LAYOUT_FIT = LAYOUT_CROP + 1;
    public static final int LAYOUT_UNUSED = LAYOUT_FIT + 1;
    
    /**
     * Facing modes that openCamera maps to the back and front camera ids; FACING_FRONT also makes
     * yuvToBitmap mirror each frame.
     */
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = FACING_BACK + 1;
    
    /**
     * onBitmapReady receives the decoded one-shot frame, which is null when decoding fails;
     * onAutoFocus2 reports the result of an autoFocus request.
     */
    public static interface CameraListener {
        
        public void onCameraStarted();
        public void onCameraStopped();
        public void onSurfaceChanged(int width, int height);
        public void onAutoFocus2(boolean success);
        public void onFaceDetected(Camera.Face[] faces);
        public void onBitmapReady(Bitmap bitmap);
    }
    
    /**
     * Receives a Bitmap for every preview frame while set; each frame is JPEG-encoded and decoded
     * inside the preview callback before delivery, and the bitmap can be null.
     */
    public static interface PreviewFrameListener {
        
        public void onFrame(Bitmap bitmap);
    }
    
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private Camera camera = null;
    /**
     * Cached copy of the parameters last applied to the camera, cleared on release; the layout and
     * frame conversion code read the preview size from it.
     */
    private Camera.Parameters parameters = null;
    private CameraListener cameraListener = null;
    private PreviewFrameListener previewFrameListener = null;
    private OrientationListener orientationListener = null;
    
    private DelayedTaskQueue uiPoster = new DelayedTaskQueue();
    
    private int layoutModel = LAYOUT_CROP;
    private int facingModel = FACING_BACK;
    
    // -1 means no display orientation has been applied yet
    private int displayOrientation = -1;
    // 361 means no device orientation has been reported yet
    private int lastOrientation = 361;
    /**
     * The pending one-shot decode; a new request cancels it, and it clears itself when it
     * delivers.
     */
    private DecodeTask decodeTask = null;
    
    public CameraView(Context context) {
        super(context);
        
        init();
    }
    
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }
    
    /**
     * The orientation listener is created here and starts when the view is attached, so a reading
     * can arrive before the surface exists. Layout is skipped until a reading does arrive.
     */
    private void init() {
        createSurfaceView();
        addSurfaceCallback();
        
        orientationListener = new OrientationListener(getContext());
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Orientation readings are wanted only while attached. surfaceCreated and surfaceDestroyed
        // also enable and disable the listener, so whichever of these happens last decides whether
        // it runs.
        orientationListener.enable();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        orientationListener.disable();
        super.onDetachedFromWindow();
    }
    
    private void createSurfaceView() {
        surfaceView = new SurfaceView(getContext());
        // Centered so that when updateSurfaceLayout makes the surface larger than this view, it
        // overflows equally on both sides.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(params);
        
        addView(surfaceView);
    }
    
    private void addSurfaceCallback() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.debug("surfaceDestroyed");
                // Releasing resets lastOrientation, so the next surface waits for a fresh
                // orientation reading before it is laid out.
                releaseCamera();
                orientationListener.disable();
            }
            
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.debug("surfaceCreated");
                // Order matters: openCamera sets the parameters that updateSurfaceLayout needs
                // before it does anything, and the orientation listener supplies its other
                // precondition.
                openCamera();
                orientationListener.enable();
                updateSurfaceLayout();
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.debug("surfaceChanged: [format=" + format + " ,width=" + width + " ,height=" + height + "]");
                if (cameraListener != null) {
                    cameraListener.onSurfaceChanged(width, height);
                }
            }
        });
    }
    
    /**
     * Opens the camera for facingModel, wires the preview and face callbacks, applies parameters
     * and starts the preview. Any failure, including an open or configuration error, is caught and
     * logged; onCameraStarted is then not called, and camera may be left set or null.
     */
    private void openCamera() {
        try {
            if (facingModel == FACING_BACK) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else if (facingModel == FACING_FRONT) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // With a frame listener set, every preview frame is converted in full here;
                    // with none, the frame is dropped without conversion.
                    if (previewFrameListener != null) {
                        previewFrameListener.onFrame(yuvToBitmap(data));
                    }
                }
            });
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    Logger.debug("onFaceDetection: " + (faces != null ? faces.length : 0));
                }
            });
            
            // After releaseCamera clears parameters, this builds fresh defaults through
            // getParameters, which now reads them from the newly opened camera.
            if (parameters == null) {
                parameters = getParameters();
            }
            setParameters(parameters);
            
            camera.startPreview();
            
            if (cameraListener != null) {
                cameraListener.onCameraStarted();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
    
    /**
     * Detaches the callbacks before stopping and releasing the camera, then resets each cached
     * value tied to one camera session and notifies onCameraStopped, even when no camera was open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            camera.setOneShotPreviewCallback(null);
            camera.setFaceDetectionListener(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        parameters = null;
        // Cancelling the in-flight one-shot decode keeps its result from reaching onBitmapReady
        // after the camera is gone.
        if (decodeTask != null) {
            decodeTask.cancel(true);
            decodeTask = null;
        }
        displayOrientation = -1;
        lastOrientation = 361;
        if (cameraListener != null) {
            cameraListener.onCameraStopped();
        }
    }
    
    /**
     * Does nothing until parameters exist and a first orientation reading has arrived. The display
     * rotation is reapplied only when it changes.
     */
    private void updateSurfaceLayout() {
        if ((parameters != null) && (lastOrientation != 361)) {
            boolean isPortrait = ScreenUtil.isPortrait(getContext());
            // Portrait always uses 90. In landscape the last reading picks 0 for readings of 180
            // or more and 180 below that, so a reading of 270 gives 0 and a reading of 90 gives
            // 180.
            int orientation = isPortrait ? 90 : (lastOrientation >= 180 ? 0 : 180);
            
            if (displayOrientation != orientation) {
                displayOrientation = orientation;
                camera.setDisplayOrientation(orientation);
            }
            
            Camera.Size previewSize = parameters.getPreviewSize();
            int totalWidth = getWidth();
            int totalHeight = getHeight();
            
            int width = totalWidth;
            int height = totalHeight;
            
            // Portrait swaps the preview sides because the display is rotated 90 degrees. Crop
            // example with a 640x480 preview in a 1080x1920 view: v1 = 640*1080/480 = 1440, below
            // 1920, so width becomes 480*1920/640 = 1440 and height stays 1920, giving a 1440x1920
            // surface that overflows sideways.
            if (layoutModel == LAYOUT_CROP) {
                if (isPortrait) {
                    int v1 = previewSize.width * totalWidth / previewSize.height;
                    if (v1 < totalHeight) {
                        width = previewSize.height * totalHeight / previewSize.width;
                    } else {
                        height = v1;
                    }
                } else {
                    int v1 = previewSize.height * totalWidth / previewSize.width;
                    if (v1 < totalHeight) {
                        width = previewSize.width * totalHeight / previewSize.height;
                    } else {
                        height = v1;
                    }
                }
            } else if (layoutModel == LAYOUT_FIT) {
                if (isPortrait) {
                    int v1 = previewSize.width * totalWidth / previewSize.height;
                    if (v1 > totalHeight) {
                        width = previewSize.height * totalHeight / previewSize.width;
                    } else {
                        height = v1;
                    }
                } else {
                    int v1 = previewSize.height * totalWidth / previewSize.width;
                    if (v1 > totalHeight) {
                        width = previewSize.width * totalHeight / previewSize.height;
                    } else {
                        height = v1;
                    }
                }
            }
            
            // The layout params are edited in place and requestLayout applies them; an unchanged
            // size skips the relayout.
            if ((surfaceView.getWidth() != width) || (surfaceView.getHeight() != height)) {
                Logger.debug("updateSurfaceLayoutParams: " + "[isPortrait=" + isPortrait + ", width=" + width + ", height=" + height + "]");
                LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
                params.width = width;
                params.height = height;
                surfaceView.requestLayout();
            }
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug("onSizeChanged: [width=" + w + ", height=" + h);
        
        // The layout update is handed to uiPoster instead of running inside this size-change
        // callback.
        uiPoster.post(new Runnable() {
            
            @Override
            public void run() {
                updateSurfaceLayout();
            }
        });
    }
    
    /**
     * Converts one NV21 preview frame into a Bitmap turned like the on-screen preview: the frame
     * is compressed to a quality-100 JPEG, decoded, then rotated and, for the front camera,
     * mirrored. Width and height come from the cached preview size, so data must match it. Any
     * failure, including missing parameters, yields null.
     */
    private Bitmap yuvToBitmap(byte[] data) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Camera.Size previewSize = parameters.getPreviewSize();
            int width = previewSize.width;
            int height = previewSize.height;
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            byteArrayOutputStream = new ByteArrayOutputStream();
            if (yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream)) {
                byteArrayOutputStream.flush();
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
                if (bitmap == null) {
                    return null;
                }
                
                // rotate to the display orientation and mirror frames of the front camera
                Bitmap ret;
                if (displayOrientation > 0) {
                    Matrix matrix = new Matrix();
                    if (facingModel == FACING_BACK) {
                        matrix.postRotate(displayOrientation);
                    } else {
                        // Front frames are mirrored first and then rotated by 180 minus the
                        // display angle; with the portrait angle of 90, that is a 90-degree turn
                        // after the flip.
                        matrix.postScale(-1, 1);
                        matrix.postRotate(180 - displayOrientation);
                    }
                    ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                } else {
                    if (facingModel == FACING_BACK) {
                        ret = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.postScale(-1, 1);
                        ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    }
                }
                
                return ret;
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return null;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }
    
    /**
     * Restarting the preview also keeps the screen on; openCamera starts the preview without doing
     * so.
     */
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
            setKeepScreenOn(true);
        }
    }
    
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            setKeepScreenOn(false);
        }
    }
    
    public void setLayoutModel(int layoutModel) {
        this.layoutModel = layoutModel;
        updateSurfaceLayout();
    }
    
    /**
     * A change reopens the camera only when one is open; otherwise the new facing is used at the
     * next surface creation. The reopen resets lastOrientation, so the layout call here waits for
     * the next orientation reading.
     */
    public void setFacingModel(int facingModel) {
        if (this.facingModel != facingModel) {
            this.facingModel = facingModel;
            if (camera != null) {
                releaseCamera();
                openCamera();
                updateSurfaceLayout();
            }
        }
    }
    
    /**
     * Null until a camera has been opened and configured.
     */
    public List<Camera.Size> getSupportedPreviewSizes() {
        return parameters == null ? null : parameters.getSupportedPreviewSizes();
    }
    
    public void autoFocus() {
        if (camera != null) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Logger.debug("onAutoFocus: " + success);
                    CameraView.this.camera.cancelAutoFocus();
                    if (cameraListener != null) {
                        cameraListener.onAutoFocus2(success);
                    }
                }
            });
        }
    }
    
    /**
     * Asks the camera for the next preview frame only and decodes it off the UI thread on
     * AsyncTask's pool. Any earlier decode still running is cancelled, so only the newest request
     * reaches onBitmapReady.
     */
    public void requestOneShotFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The frame is ignored if the camera was released before it arrived.
                    if (CameraView.this.camera != null) {
                        Logger.debug("onPreviewFrame");
                        if (decodeTask != null) {
                            decodeTask.cancel(true);
                        }
                        decodeTask = new DecodeTask();
                        decodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                    }
                }
            });
        }
    }
    
    public void toggleFacing() {
        if (facingModel == FACING_BACK) {
            setFacingModel(FACING_FRONT);
        } else {
            setFacingModel(FACING_BACK);
        }
    }
    
    /**
     * Face detection starts only when the current parameters report support for at least one face.
     */
    public void startFaceDetection() {
        if (camera != null) {
            int maxNumDetectedFaces = parameters.getMaxNumDetectedFaces();
            Logger.debug("startFaceDetection: " + maxNumDetectedFaces);
            if (maxNumDetectedFaces != 0) {
                camera.startFaceDetection();
            }
        }
    }
    
    public void stopFaceDetection() {
        if (camera != null) {
            camera.stopFaceDetection();
        }
    }
    
    /**
     * Returns the cached parameters when set, otherwise a fresh default set from the open camera:
     * JPEG pictures, a 640x480 preview, flash off and, for the back camera only, continuous
     * picture focus. The defaults are not applied or cached until they are passed to
     * setParameters; the result is null without a camera.
     */
    public Camera.Parameters getParameters() {
        if (camera == null) {
            return null;
        }
        if (parameters == null) {
            Camera.Parameters defaults = camera.getParameters();
            defaults.setPictureFormat(ImageFormat.JPEG);
            defaults.setPreviewSize(640, 480);
            defaults.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            if (facingModel == FACING_BACK) {
                defaults.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            return defaults;
        }
        return parameters;
    }
    
    /**
     * Ignored without an open camera. Otherwise the given parameters become the cached copy, are
     * applied to the camera, and the surface layout is recomputed for their preview size.
     */
    public void setParameters(Camera.Parameters parameters) {
        if (camera != null) {
            this.parameters = parameters;
            camera.setParameters(parameters);
            updateSurfaceLayout();
        }
    }
    
    public void setOnCameraListener(CameraListener listener) {
        this.cameraListener = listener;
    }
    
    public void setOnPreviewFrameListener(PreviewFrameListener previewFrameListener) {
        this.previewFrameListener = previewFrameListener;
    }
    
    /**
     * Decodes one frame on a pool thread and delivers it on the UI thread. onPostExecute is
     * skipped once the task is cancelled, so a superseded or released task never reports.
     */
    private class DecodeTask extends AsyncTask<byte[], Void, Bitmap> {
        
        @Override
        protected Bitmap doInBackground(byte[]... params) {
            return decodeFrame(params);
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
            onDecoded(result);
        }
        
        protected Bitmap decodeFrame(byte[]... datas) {
            return yuvToBitmap(datas[0]);
        }
        
        protected void onDecoded(Bitmap result) {
            // Clearing the field lets requestOneShotFrame and releaseCamera see that no decode is
            // pending.
            decodeTask = null;
            if (cameraListener != null) {
                cameraListener.onBitmapReady(result);
            }
        }
    }
    
    /**
     * Keeps lastOrientation current. Only the first reading after a reset triggers a layout; later
     * readings just update the value the next layout will use.
     */
    private class OrientationListener extends OrientationEventListener {
        
        public OrientationListener(Context context) {
            super(context);
        }
        
        @Override
        public void onOrientationChanged(int orientation) {
            Logger.verbose("onOrientationChanged: " + String.valueOf(orientation));
            if (lastOrientation == 361) {
                lastOrientation = orientation;
                updateSurfaceLayout();
            } else {
                lastOrientation = orientation;
            }
        }
    };
}
