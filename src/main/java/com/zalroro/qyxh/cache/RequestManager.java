/*
 * Keeps one shared Volley request queue and an ImageLoader backed by a BitmapLruCache, plus a
 * lazily created NetClient, all tied to the Context passed to the first getInstance call. Callers
 * queue tagged requests and cancel them by tag, load images into ImageViews, or download an image
 * and save it to the app cache directory. The two loadImage methods store the returned
 * ImageContainer in the view's tag, so the next load into that view can cancel the one still
 * pending.
 */
package com.zalroro.qyxh.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalroro.common.util.FileUtil;
import com.zalroro.netclient.NetClient;

import java.io.File;
import java.io.IOException;

public class RequestManager {
    private static RequestManager mRequestManager;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private BitmapLruCache bitmapLruCache;
    private NetClient netClient;
    /**
     * Kept for the singleton's lifetime; it supplies the cache directory and the NetClient.
     */
    private Context context;

    private RequestManager(Context context) {
        this.context = context;
        init(context);
    }

    /**
     * Created on the first call; later calls return the same instance and ignore their context
     * argument.
     */
    public static RequestManager getInstance(Context context) {
        if (mRequestManager == null) {
            mRequestManager= new RequestManager(context);
        }
        return mRequestManager;
    }

    public void init(Context context) {
        // init is public, and calling it again replaces the queue, the cache and the loader.
        mRequestQueue = Volley.newRequestQueue(context);
        // 计算可使用的最大内存
        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes, so this is one eighth of it expressed in bytes; a
        // memClass of 64 gives 1024*1024*64/8 = 8,388,608.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        bitmapLruCache = new BitmapLruCache(cacheSize);
        mImageLoader = new ImageLoader(mRequestQueue, bitmapLruCache);
    }

    public BitmapLruCache getBitmapLruCache() {
        return  bitmapLruCache ;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /** Adds the specified request to the global queue, tagging it
     * first if a tag is given.
     *
     * @param req
     * @param tag */
    public void addRequest(Request<?> req, Object tag) {
        // A null tag leaves whatever tag req already has.
        if (tag != null) {
            req.setTag(tag);
        }
        mRequestQueue.add(req);
    }

    /** Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     * @param tag */
    public void cancelAll(Object tag) {  // 可以参考退出时关闭网络请求
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Returns the ImageLoader backed by the bitmap LRU cache.
     *
     * @return
     */
    public ImageLoader getImageLoader()
    {
        if (mImageLoader != null)
        {
            return mImageLoader;
        }
        else
        {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }


    /**
     * Both callbacks default to no-ops, so callers override only the ones they need.
     */
    public abstract static class OnImageDownLoadListener {
        /**错误监听器 */
        public void onError(VolleyError error) {}

        /**
         * 成功响应监听器
         */
        public void onSuccess(Bitmap mBitmap) {}
    }

    public void downLoadImage(String imgUrl,final String fileName,final OnImageDownLoadListener listener){
        getImageLoader().get(imgUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
                if (response != null) {
                    // Volley's ImageLoader can call onResponse first with a null bitmap while the
                    // request is still loading; only a real bitmap is saved.
                    if (response.getBitmap() != null) {
                        response.getRequestUrl();
                        try {
                            // 文件名称
                            String pathName = context.getCacheDir().getAbsolutePath() + File.separator +fileName;
                            // The file goes under getCacheDir with fileName appended as given.
                            // onSuccess fires only after the save succeeds, and a failed save
                            // reports onError with null instead of a VolleyError.
                            FileUtil.saveBitmapToFile(response.getBitmap(), pathName);
                            if (listener != null) {
                                listener.onSuccess(response.getBitmap());
                            }
                        } catch (IOException e) {
                            if (listener != null) {
                                listener.onError(null);
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 使用图片缓存加载小图
     *
     * @param image图片View
     * @param defaultImgSrc
     *            默认显示的图片资源ID，不需要可传0
     * @param imgUrl
     *            网络图片
     */
    public void loadImage(final ImageView image, final int defaultImgSrc, final int errorImgSrc, String imgUrl, final boolean isRoundCorner) {
        // This method uses the view's tag to hold its pending ImageContainer, so any other tag a
        // caller set is overwritten below. A tag of another type fails the cast and is ignored.
        Object object = image.getTag();
        if (object != null) {
            try {
                ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) object;
                imageContainer.cancelRequest();
            } catch (Exception e) {
                // NOTE 此处是防止不同的imageview调用此方法，出现的转型用
            }
        }
        if(imgUrl == null){
            imgUrl = "";
        }
        ImageLoader.ImageContainer imageContainer = getImageLoader().get(imgUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errorImgSrc is applied as given, with no zero check, unlike defaultImgSrc.
                image.setImageResource(errorImgSrc);
            }
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
                if (response.getBitmap() != null) {
                    if (isRoundCorner) {
                        Bitmap bitmap = com.easemob.util.ImageUtils.getRoundedCornerBitmap(response.getBitmap());
                        image.setImageBitmap(bitmap);
                    } else {
                        image.setImageBitmap(response.getBitmap());
                    }
                } else {
                    // Since a null bitmap can arrive while loading, the placeholder shows until
                    // the real image or the error replaces it; a value of 0 leaves the view
                    // unchanged.
                    if (defaultImgSrc != 0) {
                        image.setImageResource(defaultImgSrc);
                    }
                }
            }
        });
        // Stored after get returns, so a later call on the same view can cancel this request.
        image.setTag(imageContainer);
    }

    /**
     * 使用图片缓存加载大图
     *
     * @param image图片View
     * @param defaultImgSrc
     *            默认显示的图片资源ID，不需要可传0
     * @param imgUrl
     *            网络图片
     */
    public void loadImage(final ImageView image, final int defaultImgSrc, final int errorImgSrc, String imgUrl, final float w,
                          final float h) {
        Object object = image.getTag();
        if (object != null) {
            try {
                ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) object;
                imageContainer.cancelRequest();
            } catch (Exception e) {
                // NOTE 此处是防止不同的imageview调用此方法，出现的转型用
            }
        }

        if(imgUrl == null){
            imgUrl = "";
        }

        // 图片下载缓存机制
        ImageLoader.ImageContainer imageContainer = getImageLoader().get(imgUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                image.setImageResource(errorImgSrc);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
                if (response.getBitmap() != null) {
                    // Every loaded bitmap, cached or not, passes through getBigBitmap with the
                    // requested w and h before it is shown.
                    Bitmap bitmap = com.zalroro.qyxh.utils.ImageUtils.getBigBitmap(response.getBitmap(), w, h);
                    image.setImageBitmap(bitmap);
                } else {
                    if (defaultImgSrc != 0) {
                        image.setImageResource(defaultImgSrc);
                    }
                }
            }
        });

        image.setTag(imageContainer);
    }

    public NetClient getNetClient() {
        if (netClient == null) {
            // Created with the context stored at construction, not the one of any later call.
            netClient  = new NetClient(context);
        }
        return netClient;
    }

    /**注销该界面的全部请求 */
    public void cancel(Context context) {
        // Does nothing if getNetClient was never called, since this manager then has no NetClient
        // to cancel.
        if(netClient!=null){
            netClient.cancelRequest(context);
        }
    }
}
