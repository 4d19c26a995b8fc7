/*
 * Loads bitmaps off the calling thread and caches them at two levels: a map of SoftReferences in
 * memory and files under imageCacheDir on disk, with the callback's loadBitmapFromPath as the last
 * source. loadDrawable answers memory hits at once; otherwise it hands the request to an
 * ImageLoadTask run through WorkThreadManager. Requests for a key whose task is still registered
 * join that task's callback list instead of starting a second load. The task posts its result to
 * LoaderHandler, which passes it to every registered callback on the thread the handler is bound
 * to. The lock array guards all three maps.
 */
package com.evnotec.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.evnotec.inputmethod.process.Environment;
import com.evnotec.thread.WorkTask;
import com.evnotec.thread.WorkThreadManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 异步图片加载器。
 * <ol>
 * <li/>创建一个缓存，包括内存缓存和磁盘缓存。采用lazy load的方式。
 * <li/>默认会生成缓存文件名的md5
 * </ol>
 *
 */
public class AsyncImageLoader {
    /**
     * Zero-length array used only as a monitor for bitmapCache, loadingTasks and retryCounts.
     */
    private byte                   lock[] = new byte[0];
    /**
     * Values are SoftReferences, so the collector may clear an entry under memory pressure and a
     * cache lookup can still yield null.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache; //位图缓存
    private HashMap<String, ImageLoadTask>   loadingTasks; //加载任务
    private String                 imageCacheDir = Environment.ASYNC_IMAGE_CACHE_PATH;
    private LoaderHandler          handler; //加载处理器
    private HashMap<String, Integer> retryCounts; // 失败计数
    private boolean                fixThread;
    /**
     * Only LoaderHandler checks this; loads still run and fill the caches, but their callbacks are
     * skipped while it is set.
     */
    private boolean                stopped;
    private boolean                highDefinition; // 高清晰图片
    private boolean                needMD5 = true; // 是否需要MD5

    /**
     * 异步删除旧的图片缓存
     */
    public static void asynDeleteOldImageCache() {
    	//将任务放到线程池中执行
        WorkThreadManager.executeTaskInPool(new WorkTask() {
            @Override
            protected void execute() {  // 运行任务来删除旧的图片缓存
                deleteOldImageCache();
            }
        });
    }

    /**
     * 删除旧的图片缓存
     */
    public static void deleteOldImageCache() {
        File dir = new File(Environment.ASYNC_IMAGE_CACHE_PATH);
        if (dir.exists()) {  // 如果图片文件夹存在
            // Matches only names longer than four characters that end in .jpg or .png, in any
            // case. For example, "a.PNG" is deleted but ".png" and "a.jpeg" are not.
            // Subdirectories are not entered.
            File[] filelist = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean isImageFile = false;    // 是图片文件
                    final int SUFFIX_LENGTH = 4;   // 后缀长度
                    if (filename.length() > SUFFIX_LENGTH) {
                        String suffix = filename.substring(filename.length() - SUFFIX_LENGTH);
                        if (suffix != null) {
                            if (suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".png")) {
                                isImageFile = true; // 如果文件后缀是*.jpg或*.png，则认为是图片文件
                            }
                        }
                    }
                    return isImageFile; // 如果是图片文件则返回真
                }
            });
            if (filelist != null) {
                int length = filelist.length;
                for (int i = 0; i < length; i++) {
                    File file = filelist[i];
                    file.delete();
                }
            }
        }
    }

    /**
     * 删除异步图片缓存
     */
    public void deleteImageCache() {
        FileUtils.deleteFile(imageCacheDir);
    }

    /**
     * 从缓存中获取图片
     *
     * @param key 缓存文件关键字（如果没有，则等于缓存加url）
     */
    public Bitmap getDrawableFromCache(String key) {
        // Stays null until the first loadDrawable call creates the caches.
        if (bitmapCache == null) {
            return null;
        }
        synchronized (lock) {
            SoftReference<Bitmap> softReference = bitmapCache.get(key);
            Bitmap bitmap = null;
            if (softReference != null) {
                bitmap = softReference.get();
            }
            return bitmap;
        }
    }

    public String getImageCachePath() {
        return imageCacheDir;
    }

    /**
     * 获取缓存文件关键字
     *
     * @param url 互联网或本地图片路径
     * @param id  标识
     * @return 缓存文件关键字
     */
    public String getKeyFromUrlAndId(String url, String id) {
        String key = url;
        // With an id, the key is the MD5 of the id rather than the url, so different urls sharing
        // one id share one cache entry. Without an id, or if hashing returns null, the url itself
        // is the key.
        if (null != id) {
            key = md5Hex(id);
        }
        if (null == key) {
            key = url;
        }
        return key;

    }

    /**
     * 从网络图片路径中加载缓存
     * 使用{@link #loadDrawable(String, String, ImageCallback)}
     */
    public void loadDrawable(String url, ImageCallback callback) {
        loadDrawable(url, null, callback);
    }

    public void recycle() {
        synchronized (lock) {
            // Every cached bitmap that is still reachable is recycled, so callers must not keep
            // drawing bitmaps from this loader after calling recycle.
            if (bitmapCache != null && !bitmapCache.isEmpty()) {
                for (Map.Entry<String, SoftReference<Bitmap>> entry : bitmapCache.entrySet()) {
                    if (entry != null) {
                        SoftReference<Bitmap> softReference = entry.getValue();
                        if (softReference != null) {
                            Bitmap bitmap = softReference.get();
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
                bitmapCache.clear();
            }
        }
    }

    /**
     * 保存图片
     *
     * @param bitmap 位图
     * @param key    位图关键字
     * @return 位图对象
     */
    protected Bitmap saveBitmap(Bitmap bitmap, String key) {
        // Writes to disk first, then caches in memory; this relies on bitmapCache having been
        // created by loadDrawable.
        if (bitmap != null) { // 只保存有内容的文件
            BitmapUtils.saveBitmapToFile(bitmap, imageCacheDir, key, highDefinition);


            synchronized (lock) {
                if (key != null) {
                    bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));    // 内存再保存该图片
                }
            }
        }
        return bitmap;
    }

    public void setFixThread(boolean fixThread) {
        this.fixThread = fixThread;
    }

    public void setHighDefinition(boolean highDefinition) {
        this.highDefinition = highDefinition;
    }

    public void setImageCachePath(String imageCachePath) {
        imageCacheDir = imageCachePath;
    }

    /**
     * 设置是否对缓存关键字进行MD5
     *
     * @param needMD5 设置为不需要MD5，则直接以url作为缓存关键字。
     */
    public void setNeedMD5(boolean needMD5) {
        this.needMD5 = needMD5;
    }

    public void stopLoadDrawable() {
        this.stopped = true;
    }

    /**
     * Hex形式的MD5值
     *
     * @param string 原字符串
     * @return Hex形式的MD5值
     */
    private static String md5Hex(String string) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");    // 通过实例化一个MD5对象
            // getBytes uses the platform default charset, so the digest of non-ASCII ids depends
            // on it.
            digest.update(string.getBytes());   // 原字符串转换成字节数组，并更新资料
            byte[] messageDigest = digest.digest(); // 计算MD5摘要，返回一个值
            StringBuilder hexString = new StringBuilder();  // 一个StringBuilder，以摘要生成为Hex形式的字符串
            for (int i = 0; i < messageDigest.length; i++) {    // 迭代messageDigest
                // Example: a byte of -1 becomes 255 and prints as ff, and 10 prints as 0a. Every
                // byte therefore gives two hex digits, so the 16-byte digest yields 32 characters.
                int value = messageDigest[i];   // 获取每个字节（一个字节256长度）
                if (value < 0) {    // 如果小于0，则加256
                    value += 256;
                }
                if (value < 16) {   // 如果值小于16，则拼接一个“0”
                    hexString.append("0");
                }
                String hexStr = Integer.toHexString(value); // 转换成十六进制形式的字符串
                hexString.append(hexStr);   // 并追加到hexString
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // ignore
        } catch (NullPointerException e) {
            // ignore
        }
        return result;
    }

    /**
     * 加载图片
     * ps:如果图片已加载,则程序不会再去网络获取图片,而是直接调用imageLoadFinished().
     *
     * @param url            网络图片路径
     * @param id             标识
     * @param imageCallback
     */
    public void loadDrawable(String url, String id, final ImageCallback imageCallback) {
        if (url == null || imageCallback == null) {
            return;
        }
        // Each request clears a previous stopLoadDrawable(), so results arriving after this call
        // reach their callbacks again.
        stopped = false;    // 开始工作
        if (handler == null) { // 首次使用异步加载。
            // new Handler() binds to the looper of the thread making the first call. That call
            // must come from a thread with a looper, and every later callback runs on that thread.
            handler = new LoaderHandler();
            bitmapCache = new HashMap<String, SoftReference<Bitmap>>(); // 图片缓存
            retryCounts = new HashMap<String, Integer>(); // 错误计数
        }
        String key = url;
        if (needMD5) {
            key = getKeyFromUrlAndId(url, id);
        }
        Bitmap drawable = getDrawableFromCache(key);    // 从内存缓存中获取
        // A memory hit calls imageLoadFinished synchronously on the caller's thread; disk and path
        // loads are reported later through the handler.
        if (drawable != null) {
            //图片加载成功
            imageCallback.imageLoadFinished(drawable, url);
            return;
        }

        synchronized (lock) {
            ImageLoadTask task = null;
            // An in-flight task for the same key is reused, so its single load serves every
            // caller.
            if (loadingTasks != null && loadingTasks.get(key) != null) {
                task = loadingTasks.get(key);
            } else {
                task = new ImageLoadTask();
            }
            task.request(url, id, key, imageCallback);   // 发起请求
            return;
        }
    }

    /**
     * 从磁盘载入位图
     *
     * @param key 关键字
     * @return 位图对象
     */
    private Bitmap loadFromDisk(String key) {
        // No separator is inserted between imageCacheDir and key.
        File file = new File(imageCacheDir + key);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.createBitmapFromFile(imageCacheDir + key);
        if (bitmap != null) {
            file.setLastModified(System.currentTimeMillis());
        } else {
            return null;
        }
        synchronized (lock) {
            if (key != null) {
                bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }


    /**
     * 加载图片
     *
     * @param imageCallback 图片缓存回调
     * @param url           图片路径
     * @param id            图片标识
     * @param key           图片关键字
     * @return 图片对象
     */
    private Bitmap loadBitmap(ImageCallback imageCallback, String url, String id, String key) {
        Bitmap bitmap = loadFromDisk(key);  // 磁盘已存在
        if (bitmap != null) {
            return bitmap;
        }
        // Only the callback passed in, which is the first one registered for the key, is used to
        // fetch the image.
        bitmap = imageCallback.loadBitmapFromPath(url); // 从回调函数中获取图片资源
        if (bitmap == null) {
            // Failures are counted per key only when url, id and key are all present. The first
            // failure stores 1, the second 2, the third 3, and after that the count stays at 3.
            if (url != null && id != null && key != null) {  // 加载位图失败时记录失败次数
              synchronized (lock) {
                Integer retryCount = retryCounts.get(key);  // 失败计数
                if (retryCount == null) {
                	retryCount = 0;
                }
                if (retryCount > 2) {
                	return null;
                }
                retryCount++;
                retryCounts.put(key, retryCount);
              }
            }
        }
        // saveBitmap returns a null bitmap unchanged without touching the disk or the cache.
        return saveBitmap(bitmap, key);   // 并且保存图片
    }

    /**
     * 图片回调信息
     * ps:使用到新的Vector来保存ImageCallback
     */
    private class ImageCallbackInfo {
        String            key, id, url;
        Bitmap            bitmap;
        Vector<ImageCallback> callbacks;
        /**
         * errorCode is not assigned anywhere in this class, so failures are reported with 0.
         */
        int               errorCode;
    }

    /*
     * 图片加载回调
     * */
    public interface ImageCallback {
        public void imageLoadFinished(Bitmap bitmap, String url);

        public void imageLoadFailed(int errorCode, String url);

        public Bitmap loadBitmapFromPath(String url);
    }

    /**
     * 加载处理器
     */
    private class LoaderHandler extends Handler {
        public void handleMessage(Message message) {
            if (stopped) {  // 如果不工作，马上退出
                return;
            }
            ImageCallbackInfo callbackInfo = (ImageCallbackInfo) message.obj;
            // what 0 reports success with the loaded bitmap and 1 reports failure, as sent by
            // ImageLoadTask.execute.
            switch (message.what) {
                case 0:
                    if (callbackInfo != null) {
                        for (ImageCallback imageCallback : callbackInfo.callbacks) {
                            if (imageCallback != null) {
                                imageCallback.imageLoadFinished(callbackInfo.bitmap, callbackInfo.url);
                            }
                        }
                    }
                    break;
                case 1:
                    if (callbackInfo != null) {
                        for (ImageCallback imageCallback : callbackInfo.callbacks) {
                            if (imageCallback != null) {
                                imageCallback.imageLoadFailed(callbackInfo.errorCode, callbackInfo.url);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 图片加载任务
     */
    private class ImageLoadTask extends WorkTask {
        private ImageCallbackInfo callbackInfo;

        @Override
        public void execute() {
            Bitmap bitmap = loadBitmap(callbackInfo.callbacks.get(0), callbackInfo.url,
                    callbackInfo.id, callbackInfo.key); // 一般的加载图片
            synchronized (lock) {
                // The key is unregistered before the result is posted, so a later request for it
                // does not join this task. After a success that request can hit the memory cache;
                // after a failure it starts a fresh load.
                loadingTasks.remove(callbackInfo.key);
            }
            if (bitmap != null) {
                callbackInfo.bitmap = bitmap;   // 图片增加到回调函数
                handler.sendMessage(handler.obtainMessage(0, callbackInfo));    // 发送成功的消息
            } else {
                handler.sendMessage(handler.obtainMessage(1, callbackInfo));    // 发送失败的消息
            }
        }

        void request(String url, String id, String key, ImageCallback callback) {
            // The first request creates the callback list, registers the task under its key and
            // schedules it; later requests on the same task only add callbacks.
            if (callbackInfo == null) {
                callbackInfo = new ImageCallbackInfo();
                callbackInfo.url = url;
                callbackInfo.id = id;
                callbackInfo.key = key;
                callbackInfo.callbacks = new Vector<ImageCallback>();
                callbackInfo.callbacks.add(callback);
                synchronized (lock) {
                    if (loadingTasks == null) {
                        loadingTasks = new HashMap<String, ImageLoadTask>();
                    }
                    loadingTasks.put(key, this);
                }
                if (fixThread) {  // 固定线程时
                    WorkThreadManager.executeTaskInPool(this, 2); // 在指定线程加载
                } else {    // 默认在线程池中加载
                    WorkThreadManager.executeTaskInPool(this);
                }
            } else if (!callbackInfo.callbacks.contains(callback)) {
                // Vector.contains compares with equals, so a callback that requests the same key
                // repeatedly is notified only once.
                callbackInfo.callbacks.add(callback);
            }
        }
    }


}
