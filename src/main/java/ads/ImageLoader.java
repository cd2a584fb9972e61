/*
 * Loads bitmaps into CompactImageView instances off the calling thread through a shared ImageCache
 * with memory and disk tiers. Sources are network images, video frames, local files, app
 * resources, other installed packages, APK icons and zipped downloads. loadImage first tries the
 * memory tier. On a miss it binds a new LoadTask to the view by setting an AsyncDrawable that
 * points to it, then submits the task's future to BaseTask's executor. getLoadTask reads that
 * binding back, so a task only does work while it is still the one attached to its view, and
 * asking for a different source cancels the old task. The paused flag and lock hold background
 * loads until the lock is notified.
 */
package ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.TypedValue;
import android.widget.ImageView;

import com.pexin.family.sd.ps.img.CompactImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.Executor;

public class ImageLoader {

    /**
     * volatile lets getInstance's unlocked first check see a fully built instance.
     */
    public static volatile ImageLoader instance;

    /**
     * A waiting task re-checks this each time lock is notified. In this class the only notifyAll
     * is in onPostExecute.
     */
    public boolean paused = false;
    public final Object lock = new Object();

    public ImageCache cache = ImageCache.create();

    public static ImageLoader getInstance() {
        if (instance == null)
            synchronized (ImageLoader.class) {
                if (instance == null)
                    instance = new ImageLoader();
            }

        return instance;
    }

    /**
     * Width and height are read here and again by LoadTask. Lookups and cache puts are keyed on
     * those sizes, so a view measured as 0x0 at call time keys everything on 0x0.
     */
    public void loadImage(CompactImageView imageView, String src, AdConfig.ResourceType srcType, AdConfig.ImageShape shape, int sourceImageType, int frameTime) {
        SdkUtils.logImageDebug("loadImage : " + src);

        imageView.resetLoadState();
        Bitmap image = null;
        int imageViewWidth = imageView.getWidth();
        int imageViewHeight = imageView.getHeight();

        if (cache != null)
            image = cache.get(src, imageViewWidth, imageViewHeight);

        // A memory hit is applied at once on the calling thread and no task is started.
        if (image != null) {
            SdkUtils.logImageDebug("loadImage getBitmapFromMemCache : " + src);
            imageView.setBitmap((Bitmap) image, shape);
            imageView.onLoadFinished();
            return;
        }

        // If the same source is already loading, that task is kept. For a different source, the
        // old task's flag is set and its future is cancelled with interruption.
        boolean newLoad = true;
        LoadTask loadTask = getLoadTask(imageView);
        if (loadTask != null) {
            String loadSource = loadTask.getSource(loadTask);
            if (loadSource != null && loadSource.equals(src)) {
                newLoad = false;
            } else {
                try {
                    loadTask.cancelled.set(true);
                    loadTask.future.cancel(true);
                } catch (Exception e) {
                    SdkUtils.logThrowable(e);
                }
            }
        }

        // A view whose last load failed gets a fresh task even when the source is unchanged.
        if (newLoad || imageView.getIsLoadFail()) {
            SdkUtils.logImageDebug("loadImage background : " + src);
            loadTask = new LoadTask(src, imageView, srcType, shape, sourceImageType, frameTime);

            try {
                Resources res = imageView.getResources();
                // If this throws OutOfMemoryError, the view is never bound to the new task, so its
                // doInBackground fails the getLoadTask check and returns null without loading.
                AsyncDrawable asyncDrawable = new AsyncDrawable(res, null, loadTask);
                imageView.setImageDrawable(asyncDrawable);
            } catch (OutOfMemoryError e) {
                SdkUtils.logThrowable(e);
            }

            Executor executor = BaseTask.executor;
            Void[] params = new Void[0];
            // Applies the one-shot rule by hand: a task whose status ordinal is 1 or 2 throws.
            // Otherwise it is marked RUNNING, given empty params and submitted.
            if (loadTask.status != BaseTask.Status.PENDING) {
                int ordinal = loadTask.status.ordinal();
                if (ordinal == 1) {
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                }
                if (ordinal == 2) {
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                }
            }
            loadTask.status = BaseTask.Status.RUNNING;
            loadTask.worker.params = params;
            executor.execute(loadTask.future);

        } else {
            SdkUtils.logImageDebug("loadImage cancel : " + src);
        }
    }

    /**
     * Returns null when the view is null, its drawable is not an AsyncDrawable, or the task has
     * already been collected.
     */
    public static LoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.taskRef.get();
            }
        }
        return null;
    }

    /**
     * The reference is weak, so the view's drawable does not keep a finished or abandoned task
     * alive. The null bitmap leaves the view blank while loading.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        public final WeakReference<LoadTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, LoadTask loadTask) {
            super(res, bitmap);
            taskRef = new WeakReference<LoadTask>(loadTask);
        }
    }

    /**
     * width and height are fixed when the task is made. They serve both as the decode target and
     * as part of every cache key this task writes.
     */
    class LoadTask extends BaseTask<Void, Void, Object> {
        public Context context;
        public String source;
        public AdConfig.ResourceType sourceType;
        public int sourceImageType;
        public int frameTime;
        public AdConfig.ImageShape listener;
        public final WeakReference<CompactImageView> viewRef;
        public int width, height;

        public LoadTask(String source, CompactImageView imageView, AdConfig.ResourceType sourceType,
                        AdConfig.ImageShape listener, int sourceImageType,
                        int frameTime) {
            context = imageView.getContext();
            viewRef = new WeakReference<CompactImageView>(imageView);
            this.source = source;
            this.sourceType = sourceType;
            this.listener = listener;
            this.sourceImageType = sourceImageType;
            this.frameTime = frameTime;
            this.width = imageView.getWidth();
            this.height = imageView.getHeight();
        }

        /**
         * Returns the view only while it is still bound to this task. A view already rebound to
         * another load yields null.
         */
        public final CompactImageView getView() {
            CompactImageView imageView = viewRef.get();
            return this == getLoadTask(imageView) ? imageView : null;
        }

        /**
         * Reads the source of the task passed in, not of this one.
         */
        public String getSource(LoadTask loadTask) {
            return loadTask.source;
        }

        /**
         * Bails out with null unless the view still points at this task. It then waits while
         * paused, tries the disk tier and finally falls back to the source-specific loader.
         */
        @Override
        public Object doInBackground(Void... params) {
            Object result = null;
            ImageView imageView = viewRef.get();
            if (this == getLoadTask(imageView)) {
                Drawable drawable = imageView.getBackground();
                if (drawable != null) {
                    // Detaches the background drawable's callback so it no longer calls back into
                    // the view.
                    drawable.setCallback(null);
                }

                synchronized (lock) {
                    // The loop re-checks after every wake, so a stray notify while still paused
                    // just waits again. An interrupt is logged and the wait resumes.
                    while (paused && !isCancelled()) {
                        SdkUtils.logImageDebug("load thread pause ...");
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            SdkUtils.logWithCaller(e.toString());
                        }
                    }
                }

                if (cache != null && !isCancelled()) {
                    String imageKey = source;
                    if (sourceType == AdConfig.ResourceType.NET) {
                        // A video frame is keyed by source plus frameTime, the same key
                        // loadFromNet stores it under. For example, "v.mp4" at 2000000 becomes
                        // "v.mp42000000".
                        if (sourceImageType == 3) imageKey += frameTime;
                        result = cache.getFromDisk(imageKey, width, height);
                    } else if (sourceType == AdConfig.ResourceType.NET_ZIP) {
                        result = cache.getZipped(imageKey, width, height);
                    }
                }

                if (result == null && !isCancelled()) {
                    try {
                        // Dispatches on the enum ordinal. Any Throwable from a loader is logged
                        // and leaves result null.
                        switch (sourceType.ordinal()) {
                            case 0:
                                result = loadFromNet(sourceImageType);
                                break;
                            case 1:
                                result = loadFromFile();
                                break;
                            case 2:
                                result = loadFromApkAsset();
                                break;
                            case 3:
                                result = loadFromInstalledApk();
                                break;
                            case 4:
                                result = loadFromResource();
                                break;
                            case 5:
                                result = loadFromNetZip();
                                break;
                            default:
                                result = null;
                                break;
                        }
                    } catch (Throwable e) {
                        SdkUtils.logThrowable(e);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Treats source as a package name. Any failure to get its resources is swallowed, and the
         * method then returns null.
         */
        public final Bitmap loadFromInstalledApk() {
            Bitmap bitmap = null;
            SdkUtils.logImageDebug("load from installed apk : " + source);
            Resources resources = null;
            try {
                resources = context.getPackageManager().getResourcesForApplication(source);
            } catch (Exception e) {
            }

            if (resources != null) {
                new BitmapFactory.Options().inSampleSize = 1;
                // getIdentifier returns 0 when no such drawable exists, which skips decoding.
                int resId = resources.getIdentifier("moxiu_preview", "drawable", source);
                if (resId != 0) {
                    TypedValue value = new TypedValue();
                    // With resolveRefs true, value.string holds the resource's file path, and its
                    // extension picks the decoding branch.
                    resources.getValue(resId, value, true);
                    String fileName = value.string.toString();
                    InputStream stream = resources.openRawResource(resId);
                    if (fileName.endsWith(".ic")) {
                        // encoded preview: skip to the payload, then undo the swap of its first 20 bytes
                        try {
                            // The first int is discarded and the second becomes the swap key.
                            SdkUtils.readInt(stream);
                            int key = SdkUtils.readInt(stream);
                            int read = stream.read();
                            int read1 = stream.read();
                            int read2 = stream.read();
                            int read3 = stream.read();
                            // The OR is negative only if some read returned -1 at end of stream.
                            if ((read | read1 | read2 | read3) < 0) {
                                throw new EOFException();
                            }
                            // The four bytes form a big-endian length n, and skipping available
                            // minus n leaves the last n bytes. For example, 1000 available with n
                            // 600 skips 400 and reads 600.
                            stream.skip(stream.available() - ((read & 0xff) << 24 | (read1 & 0xff) << 16
                                    | (read2 & 0xff) << 8 | (read3 & 0xff) << 0));
                            byte[] data = new byte[stream.available()];
                            if (stream.read(data) == -1) {
                                System.out.println("yes========");
                            }
                            int length = data.length;
                            // The loop swaps data[i] with data[swapIndex - 2i] for i from 0 to 19.
                            // For example, length 100 and key 5 give 60, so data[0] pairs with 60,
                            // data[1] with 58, and data[19] with 22.
                            int swapIndex = key * 2 + length / 2;
                            if (swapIndex > 40 && swapIndex < length) {
                                for (int i = 0; i < 20; i++) {
                                    byte tmp = data[i];
                                    data[i] = data[swapIndex];
                                    data[swapIndex] = tmp;
                                    swapIndex -= 2;
                                }
                            }
                            if (data.length != 0) {
                                Bitmap decoded;
                                try {
                                    decoded = BitmapFactory.decodeResourceStream(resources, value,
                                            new ByteArrayInputStream(data), null, null);
                                    if (decoded == null) {
                                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    } else {
                                        bitmap = decoded;
                                    }
                                } catch (OutOfMemoryError e) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 3;
                                    decoded = BitmapFactory.decodeResourceStream(resources, value,
                                            new ByteArrayInputStream(data), null, options);
                                    if (decoded == null) {
                                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    } else {
                                        bitmap = decoded;
                                    }
                                }
                            }
                            stream.close();
                        } catch (IOException e) {
                            SdkUtils.logThrowable(e);
                        }
                    } else {
                        // RGB_565 uses 2 bytes per pixel instead of 4. Decode errors are swallowed
                        // and leave bitmap null.
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            bitmap = BitmapFactory.decodeStream(stream, null, options);
                        } catch (OutOfMemoryError | Exception e) {
                        }
                    }
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }

            if (cache != null && bitmap != null)
                cache.put(bitmap, source, width, height);

            return bitmap;
        }

        /**
         * Tries three drawable names in order and keeps the first non-null bitmap.
         */
        public final Bitmap loadFromApkAsset() {
            SdkUtils.logImageDebug("load from uninstalled apk : " + source);
            Bitmap bitmap = SdkUtils.loadApkIcon(context, source, "moxiu_preview_thumbnail");
            if (bitmap == null) bitmap = SdkUtils.loadApkIcon(context, source, "vlocker_widget_preview");
            if (bitmap == null) bitmap = SdkUtils.loadApkIcon(context, source, "moxiu_preview");

            if (cache != null && bitmap != null)
                cache.put(bitmap, source, width, height);

            return bitmap;
        }

        public final Bitmap loadFromResource() {
            SdkUtils.logImageDebug(LogBuilder.buildLog("load from resource : ").append(source).toString());
            Bitmap bitmap;
            // The parse is outside the try, so a non-numeric source throws NumberFormatException
            // up to doInBackground's catch.
            int imgId = Integer.valueOf(source);
            try {
                Resources resources = context.getResources();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only dimensions so the sample size can shrink the real
                // decode toward width and height.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, imgId, opts);
                opts.inSampleSize = SdkUtils.calculateInSampleSize(opts, width, height);
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeResource(resources, imgId, opts);
            } catch (Throwable e) {
                SdkUtils.logThrowable(e);
                bitmap = null;
            }

            if (cache != null && bitmap != null)
                cache.put(bitmap, source, width, height);

            return bitmap;
        }

        /**
         * Same two-pass decode as loadFromResource, but reading a file path and also using RGB_565
         * to halve memory per pixel.
         */
        public final Bitmap loadFromFile() {
            SdkUtils.logWithCaller(LogBuilder.buildLog("load from local : ").append(source).toString());
            Bitmap bitmap;
            String path = source;
            try {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, options);
                // Calculate inSampleSize
                options.inSampleSize = SdkUtils.calculateInSampleSize(options, width, height);

                // Decode bitmap with inSampleSize set
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Throwable e) {
                SdkUtils.logThrowable(e);
                bitmap = null;
            }

            if (cache != null && bitmap != null)
                cache.put(bitmap, source, width, height);

            return bitmap;
        }

        /**
         * When offline, it skips all fetching and only tries the disk tier.
         */
        public final Object loadFromNet(int sourceImageType) throws IOException {
            SdkUtils.logImageDebug(LogBuilder.buildLog("load from net : ").append(source).toString());
            Object result = null;
            boolean isNetworkConnected = SdkUtils.isNetworkConnected(context);

            if (isNetworkConnected) {
                // A sourceImageType of 3 treats source as a video and pulls one frame from it
                // instead of downloading an image.
                if (sourceImageType == 3) {
                    String url = source;
                    int frameTime = LoadTask.this.frameTime;
                    Bitmap bitmap = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // Remote schemes use the overload that takes a header map, and anything
                        // else is treated as a local path.
                        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("widevine://")) {
                            retriever.setDataSource(url, new Hashtable<String, String>());
                        } else {
                            retriever.setDataSource(url);
                        }
                        // frameTime is passed as microseconds. OPTION_CLOSEST_SYNC returns the
                        // nearest sync frame, not necessarily the exact time.
                        bitmap = retriever.getFrameAtTime(
                                frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        result = bitmap;
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            retriever.release();
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The frame is written to disk as PNG and to memory under the same
                    // source-plus-frameTime key that doInBackground looks up.
                    if (result != null && cache != null && cache.isAvailable()) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapdata = baos.toByteArray();
                        InputStream inputStream = new ByteArrayInputStream(bitmapdata);
                        cache.store(source + LoadTask.this.frameTime, inputStream);
                        cache.put(bitmap, source + LoadTask.this.frameTime, width, height);
                    }
                    // Returns here, so a failed frame grab gets no disk fallback and no further
                    // memory put.
                    return result;
                } else {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(source).openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(10000);

                        // With the disk tier available, the body is only stored and result stays
                        // null. The decode then happens at the disk lookup below, sized to width
                        // and height.
                        if (cache != null && cache.isAvailable()) {
                            cache.store(source, conn.getInputStream());
                        } else {
                            InputStream inputStream = null;
                            SdkUtils.logWithCaller("decode stream from net");
                            if (conn.getContentType().contains("webp")) {
                                // webp is read fully into memory and decoded from the byte array
                                inputStream = conn.getInputStream();
                                byte[] data = null;
                                byte[] buffer = new byte[4096];
                                int len;
                                try {
                                    // Each chunk reallocates the array at the new total: a
                                    // 4096-byte read then a 1000-byte read gives 4096, then 5096
                                    // bytes.
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        int currentLength = data == null ? 0 : data.length;
                                        byte[] rev = new byte[currentLength + len];
                                        if (data != null) {
                                            System.arraycopy(data, 0, rev, 0, data.length);
                                            System.arraycopy(buffer, 0, rev, data.length, len);
                                        } else {
                                            System.arraycopy(buffer, 0, rev, 0, len);
                                        }
                                        data = rev;
                                    }
                                    // An empty body leaves data null, so this throws, is caught,
                                    // and result becomes null.
                                    result = BitmapFactory.decodeByteArray(data, 0, data.length);
                                } catch (Throwable e) {
                                    SdkUtils.logThrowable(e);
                                    result = null;
                                }
                            } else {
                                result = SdkUtils.decodeImage(conn.getInputStream(), width, height);
                            }
                        }

                        conn.disconnect();
                    } catch (Throwable e) {
                        SdkUtils.logThrowable(e);
                        if (conn != null) conn.disconnect();
                    }
                }
            }

            // Also serves a copy stored by an earlier load when offline or when the fetch failed.
            if (result == null && cache != null && cache.isAvailable())
                result = cache.getFromDisk(source, width, height);

            // Only Bitmap results are put into the memory tier.
            if (cache != null && result != null && result instanceof Bitmap)
                cache.put((Bitmap) result, source, width, height);

            return result;
        }

        /**
         * The download is only written to the disk tier, and the bitmap always comes from
         * getZipped. Offline, or when the store fails, any earlier zipped copy is still used.
         */
        public final Bitmap loadFromNetZip() {
            SdkUtils.logImageDebug(LogBuilder.buildLog("load from net zip : ").append(source).toString());
            boolean isNetworkConnected = SdkUtils.isNetworkConnected(context);

            Bitmap bitmap = null;
            if (isNetworkConnected) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(source).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);

                    if (cache != null && cache.isAvailable()) {
                        cache.store(source, conn.getInputStream());
                    } else {
                        SdkUtils.logWithCaller("decode stream from net");
                    }
                    conn.disconnect();

                } catch (Throwable e) {
                    SdkUtils.logThrowable(e);
                    if (conn != null) conn.disconnect();
                }
            }

            if (cache != null && cache.isAvailable())
                bitmap = cache.getZipped(source, width, height);

            // bitmap can only be non-null if cache was non-null above, so no null check on cache
            // is needed here.
            if (bitmap != null)
                cache.put(bitmap, source, width, height);

            return bitmap;
        }
    }
}
