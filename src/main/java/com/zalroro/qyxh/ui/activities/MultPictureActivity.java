/*
 * Lets the user pick up to 20 images from the device's MediaStore in a three-column grid and
 * returns them to the caller. initData reads all image rows on a background thread and hands them
 * to the adapter on the UI thread. Each cell takes its bitmap from an LRU cache, or on a miss from
 * a task queued on the thread pool. Checkbox changes keep each LocalPicture's isChecked flag and
 * selectList in step. The confirm button sends selectList back under "intent_object" with
 * RESULT_OK.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalroro.common.application.ZalroroApplication;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.cache.BitmapLruCache;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.LocalPicture;
import com.zalroro.qyxh.utils.AndroidUtil;
import com.zalroro.qyxh.utils.ListUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 多选图片
 */
public class MultPictureActivity extends BaseActionBarActivity<QY_ActionBar> {
    /**
     * The projection order fixes the column indexes read in initData: 0 is the display name, 1 the
     * id, 2 the file path.
     */
    private static final String[] STORE_IMAGES = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA};

    private GridView gv; // 多选图片
    private List<LocalPicture> pics; // 本地图片列表
    private MultiPictureAdapter adapter; // 多选图片适配器
    private DisplayMetrics metrics;

    /**
     * Chosen pictures in the order they were ticked; this is what is returned on confirm and what
     * the 20-image limit counts.
     */
    private ArrayList<LocalPicture> selectList = new ArrayList<LocalPicture>(); // 已经选的图片

    /**
     * Keyed by the MediaStore _ID, so a decoded bitmap is reused when a cell scrolls back into
     * view.
     */
    private BitmapLruCache bitmapLruCache = RequestManager.getInstance(ZalroroApplication.APP_CONTEXT).getBitmapLruCache();
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        setActionBar(actionBar);
        actionBar.showActions(true, true, false, true);
        actionBar.setBarViews(R.drawable.icon_back, R.string.picture_, 0, getString(R.string.sure));
    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_pictures_gride);
        metrics = new DisplayMetrics();
        // The screen width is read here, before any cell is built, because the adapter sizes each
        // cell from metrics.widthPixels.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    protected void initViews() {
        gv = (GridView) findViewById(R.id.gv);
    }

    @Override
    protected void initData() {
        pics = new ArrayList<LocalPicture>();
        BaseAdapter.AdapterData<LocalPicture> data = new BaseAdapter.AdapterData<LocalPicture>(pics);
        adapter = new MultiPictureAdapter(mContext, data);
        gv.setAdapter(adapter);

        // The MediaStore query runs off the UI thread. A row whose read throws is skipped, and the
        // rest still load. The rows join the adapter's list on the UI thread once the cursor is
        // finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalPicture> found = new ArrayList<LocalPicture>();
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
                        null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        try {
                            LocalPicture pic = new LocalPicture();
                            pic.DISPLAY_NAME = cursor.getString(0);
                            pic._ID = cursor.getString(1);
                            pic.DATA = cursor.getString(2);
                            found.add(pic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows join pics only here, on the UI thread, since the adapter reads that
                        // list while drawing.
                        pics.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void setListener() {
        QY_ActionBar actionBar = getQYActionBar();

        actionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setOnRightMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection keeps the screen open with a toast; otherwise the list
                // travels as a parcelable extra, which requires LocalPicture to be Parcelable.
                if (ListUtil.isEmpty(selectList)) {
                    Toast.makeText(mContext, "您还未选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("intent_object", selectList);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void loadImageTask(final ImageView iv, final LocalPicture local_pic) {
        // The view is blanked first so a reused cell does not keep showing its previous picture
        // while the new one loads.
        iv.setImageBitmap(null);
        Bitmap thumbnail = bitmapLruCache.get(local_pic._ID);
        if (thumbnail != null) {
            iv.setImageBitmap(thumbnail);
        } else {
            // The view's tag records which picture the cell now wants; it is checked again when
            // the decode finishes.
            iv.setTag(local_pic);
            ImageRunnable runnable = new ImageRunnable() {
                @Override
                public void run() {
                    try {
                        // A 100x100 thumbnail is tried first, with a full-size decode as fallback.
                        // Only the LRU cache keeps the bitmap, so it is dropped when memory runs
                        // short.
                        Bitmap bitmap = AndroidUtil.getImageThumbnail(
                                ((LocalPicture) getTag()).DATA, 100, 100);
                        if (bitmap == null) {
                            bitmap = BitmapFactory
                                    .decodeFile(((LocalPicture) getTag()).DATA);
                        }
                        final Bitmap shown = bitmap;
                        if (shown != null) {
                            bitmapLruCache.put(((LocalPicture) getTag())._ID, shown);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cell may have been rebound to another picture during the
                                // decode, so the bitmap is set only when the view's current tag
                                // has this task's _ID.
                                if (((LocalPicture) iv.getTag())._ID.equals(((LocalPicture) getTag())._ID))
                                    iv.setImageBitmap(shown);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The task keeps its own picture, apart from the view's tag, which later bindings may
            // change.
            runnable.setTag(local_pic);
            threadPoolManager.addTask(runnable);
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and returns every byte; an empty stream gives a
     * zero-length array. Both streams are closed before returning.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Decodes the whole array, with the options when given; a null array gives null.
     */
    public Bitmap getBitmapFromBytes(byte[] bitmapBytes, BitmapFactory.Options opts) {
        if (bitmapBytes != null) {
            if (opts != null)
                return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
            else
                return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        }
        return null;
    }

    /**
     * A Runnable that carries one object, so a queued image task knows which picture it loads.
     */
    public abstract class ImageRunnable implements Runnable {
        private Object tag;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    // 多选图片适配器
    class MultiPictureAdapter extends BaseAdapter<LocalPicture> {
        public MultiPictureAdapter(Context context, AdapterData<LocalPicture> data) {
            super(context, data);
        }

        @Override
        protected boolean isReuse() {
            return true;
        }

        @Override
        protected int getLayout() {
            return R.layout.adapter_pictures_gride;
        }

        @Override
        protected ViewHolder getHolder() {
            return new PicViewHolder();
        }

        @Override
        protected void initViews(ViewHolder vhHolder, int position, View contentView) {
            PicViewHolder holder = (PicViewHolder) vhHolder;
            holder.iv = (ImageView) contentView.findViewById(R.id.iv_pictures);
            holder.cb = (CheckBox) contentView.findViewById(R.id.cb_pictures);

            // Screen width minus two 1.5dp gaps, split three ways: if dip2px gives 5 px, a 1080 px
            // screen yields (1080 - 10) / 3 = 356 px squares.
            int cellSize = (metrics.widthPixels - AndroidUtil.dip2px(mContext, 1.5f) * 2) / 3;
            holder.iv.getLayoutParams().height = cellSize;
            holder.iv.getLayoutParams().width = cellSize;
        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            final PicViewHolder holder = (PicViewHolder) vhHolder;
            final LocalPicture localPic = getData().get(position);

            loadImageTask(holder.iv, localPic);

            // The tag is set before setChecked, so a listener still attached from a reused cell
            // reads this row's picture when setChecked fires it, and only writes back the same
            // state.
            holder.cb.setTag(localPic);
            holder.cb.setChecked(localPic.isChecked);
            holder.cb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch-down on an unchecked box with 20 already chosen is consumed, so the
                    // box never toggles; a checked box can always be unticked.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !holder.cb.isChecked()
                            && selectList.size() >= 20) { // 如果未选中并且已选图片数达到20，则提示
                        Toast.makeText(mContext, "您最多只能选择20张图片", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    return false;
                }
            });
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LocalPicture localPic = (LocalPicture) buttonView.getTag();
                    localPic.isChecked = isChecked;
                    if (isChecked) {
                        // contains keeps one entry per picture if the listener fires again for a
                        // picture that is already checked.
                        if (!selectList.contains(localPic)) {
                            selectList.add(localPic);
                        }
                    } else {
                        selectList.remove(localPic);
                    }
                }
            });
        }

        class PicViewHolder extends ViewHolder {
            ImageView iv;
            CheckBox cb;
        }
    }

}
