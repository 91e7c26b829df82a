/*
 * Provides an ImageView that can draw its bitmap clipped to a rounded rectangle and can load
 * images from a URL through a memory cache, a disk cache and background downloads. setImageUrl
 * checks the shared LruCache, then an MD5-named file in the cache directory, and only then joins
 * or starts a DownloadTask, so each URL is fetched by one task however many views ask for it. The
 * static settings are shared by every instance and are read when a load or decode runs, so they
 * should be set before loading. Downloads report back on the UI thread, where a result goes into
 * the memory cache and onto each waiting view whose URL still matches. onDraw switches to a
 * BitmapShader painted through a rounded rect only when a corner radius is set.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.brabefen.framework.util.HashUtil;
import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 功能说明： 增强的ImageView，使用LruCache，支持异步加载的ImageView，防止OOM
 * 
 * 使用说明：<br>
 * 如需异步加载图片，需加入网络权限 <uses-permission
 * android:name="android.permission.INTERNET" /><br>
 * 如使用缓存功能，需加入内存权限 <uses-permission
 * android:name="android.permission.WRITE_EXTERNAL_STORAGE" /><br>
 * 在合适的地方使用静态函数配置系统<br>
 * 1. GeniusImageView.setLruCache(int maxSize)<br>
 * 2. GeniusImageView.setFileDir(File dir)<br>
 * 3. GeniusImageView.setMaxBitmapWidth(int maxWidth)<br>
 * 4. GeniusImageView.setBitmapConfig(Bitmap.Config bitmapConfig)<br>
 * 5.GeniusImageView.setByteCount(int bufferSize)<br>
 * 6.GeniusImageView.setTimeout(int timeout)<br>
 * 7.GeniusImageView.setProgressTime(int progressInterval)<br>
 * 8.GeniusImageView.setTaskSerial(boolean serialTasks)<br>
 * 
 * 9. GeniusImageView.cancelAll();<br>
 * 10. GeniusImageView.cancel(String imageUrl);<br>
 * 11.GeniusImageView.clearExpired(File dir, long interval)清楚缓存<br>
 * 
 * 需要代码中调用的函数<br>
 * GeniusImageView 支持官方ImageView的全部功能<br>
 * 1.setOnTaskListener(LoadListener listener)设置加载监听器<br>
 * 2.setCornerRadius(float cornerRadiusX, float cornerRadiusY)"不为ImageView增加不必要的背景<br>
 * 3.setDynamic(boolean dynamic)"资源图片需设置dynamic为true才会重复设置背景<br>
 */
public class GeniusImageView extends ImageView {
    /**
     * Shared by every instance. Keys are image URLs, and capacity is counted in bytes through
     * BitmapCache.sizeOf. Null means memory caching is off, which setImageUrl and onPostExecute
     * both check before use.
     */
    private static BitmapCache memoryCache = null;
    /**
     * Null disables the disk cache. When set, downloads stream into a file here, and setImageUrl
     * looks here before going to the network.
     */
    private static File cacheDir = null;
    /**
     * Milliseconds, applied to both the connect timeout and the read timeout of each download.
     */
    private static int timeout = 10000; // 超时
    /**
     * Size of the read buffer, so it is also the most bytes added to progress in one loop pass.
     */
    private static int bufferSize = 1024; // 字节缓存
    /**
     * Minimum number of milliseconds between two progress reports during a download.
     */
    private static int progressInterval = 300; // 进度回调间隔
    /**
     * Pixels; -1 means no limit. Decoded images wider than this are scaled to exactly this width,
     * keeping their aspect ratio.
     */
    private static int maxBitmapWidth = -1; // 最大宽度，适应手机屏幕显示
    /**
     * Null leaves the decoder's default config; any other value is passed to the decoder as
     * inPreferredConfig.
     */
    private static Bitmap.Config bitmapConfig = null; // 设置color的类型
    /**
     * True runs new downloads through AsyncTask.execute instead of the thread pool executor.
     */
    private static boolean serialTasks = false;

    /**
     * Holds one running task per URL, so later requests for the same URL join it instead of
     * fetching again. Entries are removed in onPostExecute, or in cancel and cancelAll, because a
     * cancelled AsyncTask never reaches onPostExecute.
     */
    private static HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>(); // 下载队列

    /**
     * Screen density, used to turn the dp radius given to setCornerRadius into pixels.
     */
    private float density; // 密度
    private Paint paint; // 画笔
    private Matrix matrix; // 变换矩阵
    private RectF rect; // 绘制区域

    /**
     * Corner radii in pixels. When both are zero, onDraw falls back to plain ImageView drawing.
     */
    private float cornerX = 0; // x方向圆角像素
    private float cornerY = 0; // y方向圆角像素
    /**
     * The bitmap the current shader was built from. drawRounded compares against it to decide
     * whether the shader must be rebuilt.
     */
    private Bitmap bitmap = null; // Bitmap内存
    private BitmapShader shader = null; // Bitmap渲染
    private LoadListener listener = null; // 加载监听器

    /**
     * -1 means no image is shown for an empty URL or while a download runs.
     */
    private int defaultResId = -1; // 默认图片资源id
    /**
     * -1 means a failed load leaves whatever image is already shown.
     */
    private int failedResId = -1; // 加载失败显示的资源id
    /**
     * The URL this view currently wants. Tasks compare it with their own URL before touching the
     * view, so a view switched to another URL ignores late results.
     */
    private String imageUrl = null; // 图片资源名
    /**
     * When true and the bitmap is unchanged, drawRounded reuses the last matrix and rect instead
     * of recomputing them.
     */
    private boolean fixed = false; // 是否固定背景图大小
    /**
     * When true, the shader is rebuilt on every draw, even for the same bitmap.
     */
    private boolean dynamic = false; // 是否资源图不断设置背景
    /**
     * False until the first rounded draw. updateMatrix resets the matrix only after that, relying
     * on a new Matrix starting as identity.
     */
    private boolean drawn = false; // 是否计算过matrix

    /**
     * 
     * 功能说明：图片加载回调接口
     * 
     */
    public interface LoadListener {
        /**
         * Called on the UI thread when the task starts. A view that joins a task already running
         * gets it at once instead.
         */
        public void onStart();

        /**
         * totalBytes is the response content length and progress is the number of bytes read so
         * far. Reports are at least progressInterval ms apart.
         */
        public void onProgress(int totalBytes, int progress);

        /**
         * success is false with a null bitmap whenever the download or the decode gave no bitmap.
         */
        public void onFinish(boolean success, Bitmap bitmap);
    }

    public GeniusImageView(Context context) {
        super(context);
        initPaint();
    }

    public GeniusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // Both constructors call this, so paint, matrix and rect exist before the first draw.
        density = getContext().getResources().getDisplayMetrics().density;
        paint = new Paint();
        // Anti-aliasing smooths the curved edges of the rounded rect.
        paint.setAntiAlias(true);
        paint.setDither(true);
        matrix = new Matrix();
        rect = new RectF();
    }

    /**
     * 绘制圆角矩形，并保持比例
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The rounded path needs a bitmap to build a shader from. Any other drawable, or no
        // drawable at all, is drawn the normal way.
        if (cornerX == 0 && cornerY == 0) {
            super.onDraw(canvas);
        } else {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                super.onDraw(canvas);
            } else {
                Bitmap bitmap = null;
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }
                if (bitmap == null) {
                    super.onDraw(canvas);
                } else {
                    drawRounded(canvas, bitmap);
                }
            }
        }
    }

    /**
     * 绘制圆角矩形
     * 
     * @param canvas
     *            画布
     * @param bitmap
     *            资源Bitmap
     */
    private void drawRounded(final Canvas canvas, final Bitmap bitmap) {
        // The shader is rebuilt when dynamic is set or the bitmap differs from the last one, which
        // includes the first draw, when this.bitmap is null. Otherwise only the matrix is
        // recomputed, unless fixed keeps the previous one.
        if (dynamic || !bitmap.equals(this.bitmap)) {
            updateMatrix(bitmap);
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            this.bitmap = bitmap;
        } else if (!fixed) {
            // The bitmap is the same, but the view size or padding may have changed, so the
            // existing shader gets a fresh matrix.
            updateMatrix(bitmap);
            shader.setLocalMatrix(matrix);
        }
        // The shader fills the rect, and the matrix maps the bitmap onto that same rect, so the
        // image appears clipped to the rounded corners.
        canvas.drawRoundRect(rect, cornerX, cornerY, paint);
        if (!drawn) {
            drawn = true;
        }
    }

    /**
     * 更新变换矩阵，保持比例缩放
     * 
     * @param bitmap
     */
    private void updateMatrix(Bitmap bitmap) {
        // Works from the view's current size in pixels, so the results only mean something after
        // layout.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        // These scales map the bitmap onto the area inside the padding.
        float scaleX = (float) (viewWidth - paddingLeft - paddingRight)
                / bitWidth;
        float scaleY = (float) (viewHeight - paddingTop - paddingBottom)
                / bitHeight;
        float left, top, right, bottom, dx = 0, dy = 0;
        // FIT_CENTER uses the smaller scale for both axes, so the whole bitmap fits with its ratio
        // kept. Example: a 200x100 view without padding and a 400x400 bitmap give scaleX 0.5 and
        // scaleY 0.25. That makes scale 0.25, a 100x100 image, left 50, top 0, and a rect from
        // 50,0 to 150,100.
        if (getScaleType() == ScaleType.FIT_CENTER) {
            float scale;
            if (scaleX <= scaleY) {
                scale = scaleX;
            } else {
                scale = scaleY;
            }
            float width = bitWidth * scale;
            float height = bitHeight * scale;
            left = (viewWidth - width) / 2;
            top = (viewHeight - height) / 2;
            right = left + width;
            bottom = top + height;
            dx = left;
            dy = top;
            scaleX = scaleY = scale;
        } else {
            // Any other scale type stretches the bitmap over the whole padded area, with
            // independent x and y scales.
            left = paddingLeft;
            top = paddingTop;
            right = viewWidth - paddingRight;
            bottom = viewHeight - paddingBottom;
            dx = left;
            dy = top;
        }
        if (drawn) {
            matrix.reset();
        }
        // Scaling comes first, then translation, so the bitmap's origin lands on the rect's
        // top-left corner.
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(dx, dy);
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    /**
     * 设置圆角的半径，单位 dpi
     * 
     * @param cornerRadiusX
     * @param cornerRadiusY
     */
    public void setCornerRadius(float cornerRadiusX, float cornerRadiusY) {
        // Stored in pixels and read on the next draw; for example, 8 dp at density 2.0 gives 16
        // px.
        this.cornerX = cornerRadiusX * density;
        this.cornerY = cornerRadiusY * density;
    }

    /**
     * 设置固定图像背景不变，保存的情况下图像大小、圆角大小，不变
     * 
     * @param fixed
     *            true是固定
     * 
     */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * 设置资源图像不断重复设置为shader，以返回最新操作效果
     * 
     * @param dynamic
     *            true是重复设置
     * 
     */
    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    /**
     * 设置默认图片资源id
     * 
     * @param resId
     */
    public void setDefaultResource(int resId) {
        this.defaultResId = resId;
    }

    /**
     * 设置加载失败显示的资源id
     * 
     * @param resId
     */
    public void setFailedResource(int resId) {
        this.failedResId = resId;
    }

    /**
     * 获取图片资源名
     * 
     * @return
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 设置图片资源名
     * 
     * @param url
     */
    public void setImageUrl(String url) {
        // An empty URL clears imageUrl, so any task still running for an earlier URL skips this
        // view. It also shows the default image if one is set.
        if (StringUtils.isEmpty(url)) {
            if (defaultResId != -1) {
                setImageResource(defaultResId);
            }
            imageUrl = null;
        } else {
            // Set before any lookup, so tasks started or joined below can match this view by its
            // URL.
            imageUrl = url;
            // Lookup goes memory cache, then disk file, then network, and each hit returns early.
            if (memoryCache != null) {
                Bitmap bitmap = memoryCache.get(url);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    return;
                }
            }
            if (cacheDir != null) {
                // The cache file name is the MD5 of the URL, so the file sits directly in cacheDir
                // and fits a file name however long the URL is. doInBackground must build the same
                // name, or cached files are never found.
                File file = new File(cacheDir, HashUtil.md5(url));
                if (file.exists()) {
                    Bitmap bitmap = decodeFile(file.getPath());
                    if (bitmap != null) {
                        // A disk hit is also put into the memory cache, so the next request skips
                        // decoding.
                        if (memoryCache != null) {
                            memoryCache.put(url, bitmap);
                        }
                        setImageBitmap(bitmap);
                        return;
                    }
                }
            }
            // The default image stays until onPostExecute replaces it with the result or with the
            // failure image.
            if (defaultResId != -1) {
                setImageResource(defaultResId);
            }
            // Another view is already loading this URL, so this view joins that task instead of
            // starting a second download.
            if (tasks.containsKey(url)) {
                tasks.get(url).addTarget(this);
            } else {
                DownloadTask task = new DownloadTask();
                // The view is added before execute because onPreExecute reads the first target.
                task.addTarget(this);
                if (serialTasks) {
                    task.execute(url);
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                }
                // Registered after the task starts. onPostExecute runs later on the UI thread, so
                // it still finds this entry to remove.
                tasks.put(url, task);
            }
        }
    }

    /**
     * 
     * 功能说明： 下载图片的异步任务
     * 
     */
    private class DownloadTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Set in doInBackground from the execute argument, and used by the UI-thread callbacks to
         * match views.
         */
        private String url;
        /**
         * Every view that asked for this URL; each view appears once, however often it joins.
         */
        private ArrayList<GeniusImageView> views = new ArrayList<GeniusImageView>();
        /**
         * Lets addTarget replay onStart and the current progress to views that join late.
         */
        private boolean started = false;
        /**
         * Content length from the response, -1 when the server sends none.
         */
        private int totalBytes = 0;
        /**
         * Last reported progress, updated on the UI thread by onProgressUpdate.
         */
        private int progress = 0;

        @Override
        protected void onPreExecute() {
            started = true;
            // Only the first view gets onStart here; views that join later get it from addTarget.
            GeniusImageView target = views.get(0); // 首个触发加载的View回调
            if (target.listener != null) {
                target.listener.onStart();
            }
        }

        /**
         * 后台加载资源
         */
        @Override
        protected Bitmap doInBackground(String... args) {
            url = args[0];
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutStream = null;
            ByteArrayOutputStream byteOutStream = null;
            Bitmap bitmap = null;
            File file = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Caching is off and the request sends Connection: close, so each load goes to the
                // server.
                connection.setUseCaches(false);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "close");
                // Any status other than 200 leaves bitmap null, which onPostExecute treats as a
                // failure.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    totalBytes = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    // A local count of bytes read, kept apart from the field that the UI thread
                    // updates.
                    int progress = 0, len;
                    long time = System.currentTimeMillis();
                    // With a cache directory, the body is streamed to disk and decoded from the
                    // file. Without one, it is buffered in memory and decoded from the bytes.
                    if (cacheDir != null) {
                        file = new File(cacheDir, HashUtil.md5(url));
                        fileOutStream = new FileOutputStream(file);
                        byte[] buffer = new byte[bufferSize];
                        while ((len = inputStream.read(buffer)) != -1) {
                            // Checked once per buffer. A cancelled download deletes its partial
                            // file, so setImageUrl never decodes it later.
                            if (isCancelled()) {
                                if (file.exists()) {
                                    file.delete();
                                }
                                return null;
                            }
                            fileOutStream.write(buffer, 0, len);
                            progress += len;
                            long current = System.currentTimeMillis();
                            // Throttles the reports: with 300 ms, a fast download reports roughly
                            // three times a second, however many buffers it reads.
                            if (current - time >= progressInterval) {
                                time = current;
                                publishProgress(progress);
                            }
                        }
                        // A final report is sent whatever the throttle state, and it carries the
                        // content length.
                        publishProgress(totalBytes);
                        fileOutStream.flush();
                        // Decoded after the flush, so the whole body is on disk; the stream itself
                        // is closed in finally.
                        bitmap = decodeFile(file.getPath());
                    } else {
                        byteOutStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[bufferSize];
                        while ((len = inputStream.read(buffer)) != -1) {
                            if (isCancelled()) {
                                return null;
                            }
                            byteOutStream.write(buffer, 0, len);
                            progress += len;
                            long current = System.currentTimeMillis();
                            if (current - time >= progressInterval) {
                                time = current;
                                publishProgress(progress);
                            }
                        }
                        publishProgress(totalBytes);
                        byteOutStream.flush();
                        bitmap = decodeBytes(byteOutStream.toByteArray());
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the partly written file is removed. bitmap stays null,
                // so the views go down the failure path.
                Logger.error(e.getMessage());
                if (file != null && file.exists()) {
                    file.delete();
                }
            } finally {
                // Each resource is closed in its own try, so one failing close does not skip the
                // others.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
                if (fileOutStream != null) {
                    try {
                        fileOutStream.close();
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
                if (byteOutStream != null) {
                    try {
                        byteOutStream.close();
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        /**
         * 回调加载进展状态
         */
        @Override
        protected void onProgressUpdate(Integer... args) {
            // Stores the latest count so addTarget can pass it to views that join later.
            progress = args[0];
            for (GeniusImageView target : views) {
                // Views whose imageUrl changed since they joined are skipped.
                if (target != null && url.equals(target.imageUrl)) {
                    if (target.listener != null) {
                        target.listener.onProgress(totalBytes, progress);
                    }
                }
            }
        }

        /**
         * 回调加载结果状态
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Removed first, so a new request for this URL, even one made from a listener below,
            // starts a fresh task.
            tasks.remove(url);
            if (bitmap != null) {
                if (memoryCache != null) {
                    // Cached even when no view still wants this URL, so a later request hits
                    // memory.
                    memoryCache.put(url, bitmap);
                }
                for (GeniusImageView target : views) {
                    if (target != null && url.equals(target.imageUrl)) {
                        target.setImageBitmap(bitmap);
                        if (target.listener != null) {
                            target.listener.onFinish(true, bitmap);
                        }
                    }
                }
            } else {
                for (GeniusImageView target : views) {
                    if (target != null && url.equals(target.imageUrl)) {
                        // Views without a failure image keep showing the default image.
                        if (target.failedResId != -1) {
                            target.setImageResource(target.failedResId);
                        }
                        if (target.listener != null) {
                            target.listener.onFinish(false, null);
                        }
                    }
                }
            }
        }

        /**
         * 添加设置目标View
         * 
         * @param target
         */
        public void addTarget(GeniusImageView target) {
            // A view is added only once, even if setImageUrl runs for it repeatedly with the same
            // URL.
            if (!views.contains(target)) {
                views.add(target);
            }
            // Before onPreExecute has run, a joining view just waits. After it, the view gets
            // onStart and the last known progress at once.
            if (started) {
                if (target.listener != null) {
                    target.listener.onStart();
                }
                if (target.listener != null) {
                    target.listener.onProgress(totalBytes, progress);
                }
            }
        }

    }

    /**
     * 
     * 功能说明：操作LruCache按Bitmap的ByteCount计算容量
     * 
     */
    private static class BitmapCache extends LruCache<String, Bitmap> {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Counts each entry by its pixel memory, so maxSize is in bytes; a 512x512 ARGB_8888
            // bitmap counts 1,048,576.
            return bitmap.getByteCount();
        }

    }

    /**
     * 设置串行加载图片，适用于同一个界面需加载多个图片，可能引起OOM的情况
     * 
     * @param serialTasks
     *            true表示串行
     */
    public static void setTaskSerial(boolean serialTasks) {
        // Read only when setImageUrl starts a new task; tasks already running keep their executor.
        GeniusImageView.serialTasks = serialTasks;
    }

    /**
     * 设置最大宽度，用于适配小屏幕手机，小图片无效，默认-1表示不缩放
     * 
     * @param maxBitmapWidth
     *            最大宽度pix，适应屏幕
     */
    public static void setMaxBitmapWidth(int maxBitmapWidth) {
        // Read by decodeFile and decodeBytes, so the limit applies to disk hits as well as to new
        // downloads.
        GeniusImageView.maxBitmapWidth = maxBitmapWidth;
    }

    /**
     * 设置Bitmap的每点颜色模式采样，默认ARGB_8888
     * 
     * @param bitmapConfig
     *            颜色模式
     */
    public static void setBitmapConfig(Bitmap.Config bitmapConfig) {
        GeniusImageView.bitmapConfig = bitmapConfig;
    }

    /**
     * 设置LruCache的缓存大小，设为0或负数则不使用内存缓存
     * 
     * @param maxSize
     *            缓存大小
     */
    public static void setLruCache(int maxSize) {
        // Zero or a negative value turns memory caching off. A different positive size builds a
        // new, empty cache, dropping the bitmaps held by the old one. The same size keeps the
        // current cache.
        if (maxSize <= 0) {
            memoryCache = null;
        } else {
            if (memoryCache == null) {
                memoryCache = new BitmapCache(maxSize);
            } else {
                if (memoryCache.maxSize() != maxSize) {
                    memoryCache = new BitmapCache(maxSize);
                }
            }
        }
    }

    /**
     * 设置网络连接超时
     * 
     * @param timeout
     */
    public static void setTimeout(int timeout) {
        // Read by each task when it opens its connection.
        GeniusImageView.timeout = timeout;
    }

    /**
     * 设置加载过程的回调间隔
     * 
     * @param progressInterval
     *            回调进展时间
     */
    public static void setProgressTime(int progressInterval) {
        GeniusImageView.progressInterval = progressInterval;
    }

    /**
     * 设置每次网络读取字节大小，用于回调进展
     * 
     * @param byteCount
     *            每次读写的字节大小
     */
    public static void setByteCount(int byteCount) {
        // Read when a download starts; larger values mean fewer, larger progress steps.
        GeniusImageView.bufferSize = byteCount;
    }

    /**
     * 设置文件缓存目录
     * 
     * @param dir
     */
    public static void setFileDir(File dir) {
        // A null dir turns the disk cache off; otherwise the directory is created, with its
        // parents, if it is missing.
        cacheDir = dir;
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 取消全部加载任务
     */
    public static void cancelAll() {
        // Cancelled tasks never reach onPostExecute, so the map is cleared here instead.
        for (String key : tasks.keySet()) {
            DownloadTask task = tasks.get(key);
            if (task != null) {
                // cancel(true) also interrupts the worker thread, and doInBackground stops at its
                // next isCancelled check.
                task.cancel(true);
            }
        }
        tasks.clear();
    }

    /**
     * 取消这个图片的加载
     * 
     * @param url
     *            资源标识
     */
    public static void cancel(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            // Views attached to this task keep their default image and get no onFinish callback.
            task.cancel(true);
            tasks.remove(url);
        }
    }

    /**
     * 清理缓存文件，需在子线程进行
     * 
     * @param dir
     *            文件存放目录
     * @param interval
     *            间隔时间(从修改时间计算)
     */
    public static void clearExpired(File dir, long interval) {
        // listFiles returns null for a missing path or a non-directory, and a non-positive
        // interval does nothing.
        File[] files = dir.listFiles();
        if (files != null && interval > 0) {
            long now = System.currentTimeMillis();
            for (File file : files) {
                // Subdirectories are cleaned recursively but are never deleted themselves.
                if (file.isDirectory()) {
                    clearExpired(file, interval);
                } else {
                    // interval is in milliseconds since last modification. With seven days,
                    // 604800000, a file written eight days ago is removed.
                    if (now - file.lastModified() > interval) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 设置加载监听器
     * 
     * @param listener
     */
    public void setOnTaskListener(LoadListener listener) {
        // Listener fields are read when tasks call back, so a listener set after joining a task
        // still gets the later callbacks.
        this.listener = listener;
    }

    /**
     * 从文件中解析并缩放位图，防止OOM
     * 
     * @param path
     *            文件路径
     * @return 位图
     */
    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        // With neither a config nor a width limit, the file is decoded as is, with no bounds pass.
        if (bitmapConfig == null && maxBitmapWidth == -1) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (bitmapConfig != null) {
                options.inPreferredConfig = bitmapConfig;
            }
            int width = -1, height = -1;
            // Example: a 1000x750 image with a limit of 480 gives sampleSize 2.083 and a target of
            // 480x360. inSampleSize becomes 3, rounded up from the fraction. A 960-wide image
            // gives exactly 2 and is not rounded.
            if (maxBitmapWidth != -1 && maxBitmapWidth < options.outWidth) {
                float sampleSize = options.outWidth * 1.0f / maxBitmapWidth;
                width = maxBitmapWidth;
                height = (int) (options.outHeight / sampleSize);
                int intSize = (int) sampleSize;
                options.inSampleSize = intSize * 1.0f < sampleSize ? intSize + 1
                        : intSize;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            // Scaled to exactly the target size. The intermediate bitmap is recycled only when
            // createScaledBitmap returned a different object.
            if (bitmap != null && width != -1 && height != -1) {
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, width, height,
                        true);
                if (!bitmap.equals(temp)) {
                    bitmap.recycle();
                    bitmap = temp;
                }
            }
        }
        return bitmap;
    }

    /**
     * 从字节解析并缩放位图，防止OOM
     * 
     * @param data
     * @return 解析并缩放后的位图
     */
    public static Bitmap decodeBytes(byte[] data) {
        Bitmap bitmap = null;
        // Follows the same steps and arithmetic as decodeFile, but reads from the downloaded byte
        // array instead of a file.
        if (bitmapConfig == null && maxBitmapWidth == -1) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmapConfig != null) {
                options.inPreferredConfig = bitmapConfig;
            }
            int width = -1, height = -1;
            if (maxBitmapWidth != -1 && maxBitmapWidth < options.outWidth) {
                float sampleSize = options.outWidth * 1.0f / maxBitmapWidth;
                width = maxBitmapWidth;
                height = (int) (options.outHeight / sampleSize);
                int intSize = (int) sampleSize;
                options.inSampleSize = intSize * 1.0f < sampleSize ? intSize + 1
                        : intSize;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
            // As in decodeFile, the source bitmap is replaced only when scaling produced a new
            // object.
            if (bitmap != null && width != -1 && height != -1) {
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, width, height,
                        true);
                if (!bitmap.equals(temp)) {
                    bitmap.recycle();
                    bitmap = temp;
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取图片资源
     * 
     * @return 位图
     */
    public Bitmap getBitmap() {
        // Returns the bitmap last used for the rounded shader, not the current drawable, and stays
        // null until a rounded draw has happened.
        return bitmap;
    }

}
