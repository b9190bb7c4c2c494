/*
 * Provides a list adapter skeleton. Subclasses supply the row layout, a holder object and two
 * callbacks: one binds child views into the holder once per inflated row, and the other fills the
 * row on every getView call. Rows come from an AdapterData wrapper that reads either an array or a
 * List, so count and lookup work the same for both. The adapter is also a SectionIndexer:
 * getSections walks every row's header and builds two position maps, which the other two indexer
 * methods only read, so it must run before them.
 */
package com.zalroro.qyxh.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Function： 自定义基础适配器
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter implements SectionIndexer {
    protected Context mContext;
    protected LayoutInflater inflater;

    /**
     * Held by reference, so getCount and getItem always reflect the wrapper's current array or
     * list; setData only swaps this reference and does not call notifyDataSetChanged.
     */
    private AdapterData<T> mData;

    public BaseAdapter(Context context, AdapterData<T> data) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so an id changes whenever rows are inserted or removed
        // above it.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View contentView, ViewGroup vg) {
        ViewHolder holder = null;
        // With reuse on, a recycled view carries its holder in its tag, so initViews runs once per
        // inflated view. With reuse off, every call inflates a fresh view and no tag is set.
        if (isReuse()) {
            if (contentView == null) {
                holder = getHolder();
                // Inflating with a null parent drops the layout root's own layout params, so the
                // list applies its defaults.
                contentView = inflater.inflate(getLayout(), null);
                initViews(holder, position, contentView);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
        } else {
            holder = getHolder();
            contentView = inflater.inflate(getLayout(), null);
            initViews(holder, position, contentView);
        }
        // Runs for both new and recycled rows, so it must set every view state it ever changes, or
        // values from an earlier position stay visible.
        initData(holder, position, contentView);
        return contentView;
    }

    /*******************SectionIndexer*****************/
    private List<String> list;
    /**
     * Maps a section index to the first row position of that section; it stays null until
     * getSections runs.
     */
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;

    @Override
    public int getPositionForSection(int sectionIndex) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section maps to position
        // 0.
        return positionOfSection.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        for (int i = 0; i < count; i++) {
            String letter = getHeader(i);
            // section is the index of the last header added so far, or 0 while the list is empty.
            int section = list.size() == 0 ? 0 : list.size() - 1;
            // A new section starts only when the header differs from the previous one. Headers A,
            // A, B give sections [A, B], positionOfSection {0:0, 1:2} and sectionOfPosition {0:0,
            // 1:0, 2:1}. Non-adjacent repeats start new sections: A, B, A gives three.
            if (list.size() == 0 || (list.get(section) != null && !list.get(section).equals(letter))) {
                list.add(letter);
                section = list.size() - 1;
                positionOfSection.put(section, i);
            }
            sectionOfPosition.put(i, section);
        }
        return list.toArray(new String[list.size()]);
    }

    //获取悬浮标题头部
    protected String getHeader(int i) {
        // The default null puts every row in one section: the first row adds null, and the null
        // check in getSections then blocks any further section.
        return null;
    }

    public AdapterData<T> getData() {
        return mData;
    }

    public void setData(AdapterData<T> data) {
        mData = data;
    }

    //设置是否重用contentView
    protected abstract boolean isReuse();

    //设置布局
    protected abstract int getLayout();

    //设置ViewHolder
    protected abstract ViewHolder getHolder();

    //初始化item-view
    protected abstract void initViews(ViewHolder vhHolder, int position, View contentView);

    //填充item-view的数据
    protected abstract void initData(ViewHolder vhHolder, int position, View contentView);

    /**
     * Function：View-ViewHolder
     * 子类继承ViewHolder后此处编写成员名称即可，控件的获取工作交给initViews()方法中获取，避免子ViewHolder持有父外部类对象
     */
    public static class ViewHolder {
    }

    /**
     * Function： 适配器数据封装
     * 可支持listview（List<T>），数组(T[])
     */
    public static class AdapterData<T> {

        /**
         * getType reports these values, or -1 when neither source is set.
         */
        public static final int TYPE_ARRAY = 0;
        public static final int TYPE_LIST = 1;

        /**
         * size, get, getType and getData read mArray first whenever it is set, while add and
         * remove act on mList first.
         */
        private T[] mArray;
        private List<T> mList;

        public AdapterData(T[] array) {
            this(array, null);
        }

        public AdapterData(List<T> list) {
            this(null, list);
        }

        private AdapterData(T[] array, List<T> list) {
            mArray = array;
            mList = list;
        }

        /**
         * Returns 0 when neither the array nor the list is set.
         */
        public int size() {
            int size = 0;
            if (mArray == null) {
                size = mList == null ? 0 : mList.size();
            } else {
                size = mArray.length;
            }
            return size;
        }

        public T get(int position) {
            T obj = null;
            if (mArray == null) {
                // Returns null when neither source is set; an out-of-range position throws from
                // the array or List access.
                obj = mList == null ? null : mList.get(position);
            } else {
                obj = mArray[position];
            }
            return obj;
        }

        public int getType() {
            int type = TYPE_ARRAY;
            if (mArray == null) {
                type = mList == null ? -1 : TYPE_LIST;
            } else {
                type = TYPE_ARRAY;
            }
            return type;
        }

        public Object getData() {
            Object obj = null;
            if (mArray == null) {
                obj = mList == null ? null : mList;
            } else {
                obj = mArray;
            }
            return obj;
        }

        /**
         * Does not clear mList, and reads prefer the array, so setting an array on a list-backed
         * wrapper switches all reads to the array.
         */
        public void setData(T[] array) {
            mArray = array;
        }

        public void setData(List<T> list) {
            mList = list;
        }

        /**
         * When neither source is set, add and both remove methods do nothing and throw nothing.
         */
        public void add(T t) {
            if (mList != null) {
                mList.add(t);
            } else if (mArray != null) {
                throw new RuntimeException("You can't add a T object to an array!");
            }
        }

        public void remove(T t) {
            if (mList != null) {
                mList.remove(t);
            } else if (mArray != null) {
                throw new RuntimeException("You can't remove a T object to an array!");
            }
        }

        /**
         * Removes by index. For AdapterData<Integer>, an int argument selects this overload rather
         * than remove(T).
         */
        public void remove(int position) {
            if (mList != null) {
                mList.remove(position);
            } else if (mArray != null) {
                throw new RuntimeException("You can't remove a T object to an array!");
            }
        }
    }

}
