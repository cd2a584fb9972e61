/*
 * Runs work on a background thread and hands the result back through a shared Handler, which, for
 * ImageLoader.LoadTask tasks, places the loaded image into its view. The worker callable runs
 * doInBackground and posts the result. The future's done hook posts a result only if the worker
 * never started, so each run posts once. ResultHandler then either calls onPostExecute for a
 * cancelled task or sets a GIF or bitmap on the task's CompactImageView. Static executors are
 * shared by every task.
 */
package ads;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.pexin.family.sd.ps.img.CompactImageView;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTask<Params, Progress, Result> {
    /**
     * Names threads "AsyncTask #1", "AsyncTask #2" and so on, counting across all pools that use
     * this factory.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, LogBuilder.buildLog("AsyncTask #").append(this.threadNumber.getAndIncrement()).toString());
        }
    };
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(10);
    /**
     * Keeps 5 core threads and grows up to 128 once the 10-slot queue is full. When all 128 are
     * busy and the queue is full, the oldest queued task is dropped to admit the new one.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Runs tasks one at a time: through SerialExecutor on API 11 and up, otherwise on a single
     * dedicated thread.
     */
    public static final Executor serialExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new SerialExecutor() : Executors.newSingleThreadExecutor(threadFactory);
    /**
     * A fixed pool of 6 threads on API 12 and up, otherwise 3.
     */
    public static final Executor executor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? Executors.newFixedThreadPool(6, threadFactory) : Executors.newFixedThreadPool(3, threadFactory);
    /**
     * Created with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that first initializes this class.
     */
    public static final ResultHandler resultHandler = new ResultHandler();
    public volatile TaskStatus status = TaskStatus.PENDING;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as soon as the worker starts; finishTask reads it so that a result the worker already
     * posted is not posted again.
     */
    public final AtomicBoolean taskInvoked = new AtomicBoolean();
    public final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() {
            BaseTask.this.taskInvoked.set(true);
            // Priority 10 is Android's background priority, so this work yields to the UI thread.
            android.os.Process.setThreadPriority(10);
            // postResult returns its argument, so the future also holds the result for get().
            return BaseTask.this.postResult(BaseTask.this.doInBackground(this.params));
        }
    };
    public final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
        @Override
        public void done() {
            // After a normal run the worker has already posted, so finishTask posts nothing more.
            // After an ExecutionException a null result is posted. After a cancel, null is posted
            // only if the worker never began. An interrupt posts nothing.
            try {
                BaseTask.this.finishTask(get());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                BaseTask.this.postResult(null);
                e.printStackTrace();
            } catch (CancellationException e2) {
                BaseTask.this.finishTask(null);
                e2.printStackTrace();
            }
        }
    };

    public enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED
    }

    @TargetApi(11)
    private static class SerialExecutor implements Executor {
        public Runnable active;
        public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

        SerialExecutor() {
        }

        /**
         * Synchronized with execute so that active and the queue change together; each finished
         * command pulls in the next one.
         */
        public synchronized void scheduleNext() {
            this.active = (Runnable) this.tasks.poll();
            if (this.active != null) {
                BaseTask.threadPoolExecutor.execute(this.active);
            }
        }

        @Override
        public synchronized void execute(final Runnable command) {
            // The finally block keeps the chain going even when a command throws, so later
            // commands still run.
            this.tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        SerialExecutor.this.scheduleNext();
                    }
                }
            });
            // Starts the chain only when nothing is running; otherwise the new command waits for
            // the current one to finish.
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    private static class ResultHandler extends Handler {
        private ResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            // What 1 carries a result in data[0] and what 2 carries progress values; postResult
            // only ever sends what 1.
            switch (msg.what) {
                case 1:
                    deliverResult(result.task, result.data[0]);
                    return;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    return;
                default:
                    return;
            }
        }

        private static void deliverResult(BaseTask task, Object result) {
            // A cancelled task goes to onPostExecute. Any other task is cast to
            // ImageLoader.LoadTask, so a non-cancelled task must be one.
            if (task.isCancelled()) {
                task.onPostExecute(result);
            } else {
                ImageLoader.LoadTask loadTask = (ImageLoader.LoadTask) task;
                Object realImage = null;
                if (!loadTask.isCancelled()) {
                    realImage = result;
                }
                CompactImageView imageView = loadTask.getView();
                if (imageView != null) {
                    if (realImage != null) {
                        // A Movie result is shown as a GIF and anything else is cast to Bitmap. A
                        // null result clears the view and reports failure.
                        if (realImage instanceof Movie) {
                            imageView.setGifSource((Movie) realImage);
                        } else {
                            imageView.setBitmap((Bitmap) realImage, ((ImageLoader.LoadTask) task).listener);
                        }
                        imageView.onLoadSuccess();
                        SdkUtils.logImageDebug("load image success ..." + ((ImageLoader.LoadTask) task).source);
                    } else {
                        imageView.clearImage();
                        imageView.onLoadFailed();
                        SdkUtils.logImageDebug("load fail ..." + ((ImageLoader.LoadTask) task).source);
                    }
                }
            }
            // Reached on both branches, so a delivered task always ends FINISHED whether it was
            // cancelled or not.
            task.status = TaskStatus.FINISHED;
        }
    }

    public abstract Result doInBackground(Params... paramsArr);

    public abstract void onPostExecute(Result result);

    public void onProgressUpdate(Progress... values) {
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    private void finishTask(Result result) {
        if (!this.taskInvoked.get()) {
            postResult(result);
        }
    }

    /**
     * Sends what 1 with this task and the result, to be delivered later on the handler's thread.
     */
    public final Result postResult(Result result) {
        resultHandler.obtainMessage(1, new TaskResult(this, result)).sendToTarget();
        return result;
    }

    private static class TaskResult<Data> {
        public final Data[] data;
        public final BaseTask task;

        /**
         * The varargs wrap a single result into a one-element array, which ResultHandler reads
         * back as data[0].
         */
        public TaskResult(BaseTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        public Params[] params;

        private WorkerCallable() {
        }
    }
}
