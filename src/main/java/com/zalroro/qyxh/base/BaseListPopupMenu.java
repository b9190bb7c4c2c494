/*
 * Builds a popup menu that shows a list. The base popup calls onCreate inside its own constructor,
 * which inflates menu_contact_fragment, finds the ListView and gives it an adapter. The adapter's
 * row layout, holder, data and row binding all come from the abstract hooks. Once the base
 * constructor has created the window, this constructor sizes it: half the screen width by default,
 * and when isMaxHeight is true a layout listener caps the height. showAsDropDown shifts the menu
 * left of the anchor by an offset derived from the screen width.
 */
package com.zalroro.qyxh.base;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.utils.DensityUtil;

/**
 * ListView自定义菜单
 */
public abstract class BaseListPopupMenu<T, H extends BaseAdapter.ViewHolder> extends BasePopupMenu
{
    //
    private ListView                 mLvMenu;

    /**
     * Assigned in initData while the super constructor runs onCreate. Like mLvMenu it has no
     * initializer, so that assignment survives the rest of construction; adding an initializer
     * would reset both fields to null.
     */
    private ListMenuAdapter          adapter;

    /**
     * 
     * @param context
     */
    public BaseListPopupMenu(Activity context)
    {
        // The super constructor runs onCreate and creates the window, so initSize can call
        // setWidth and add listeners only after it returns.
        super(context);
        initSize();
    }

    @Override
    protected void onCreate()
    {
        // Order matters: the layout must be inflated before initViews looks up the ListView, and
        // the ListView must exist before initData sets its adapter.
        initLayout();
        initViews();
        initData();
        setListener();
    }

    private void initLayout()
    {
        setContentView(R.layout.menu_contact_fragment);
    }

    private void initViews()
    {
        mLvMenu = (ListView) getContentView().findViewById(R.id.id_lv_menu_contact);
        mLvMenu.setItemsCanFocus(true);
    }

    private void initData()
    {
        BaseAdapter.AdapterData<T> data = getListData();
        // getListData is called only here, once, during construction; later changes go through
        // setData or notifyDataSetChanged.
        adapter = new ListMenuAdapter(mContext, data);
        mLvMenu.setAdapter(adapter);
    }
    
    private void initSize() {
        // 初始化菜单项宽度
        initWidth();
        // 初始化菜单项高度
        initHeight();

        // The listener is never removed, so the cap is rechecked on every layout pass, and a
        // getMaxHeight of 0 or less throws from inside that pass. Example: heightPixels 1920 gives
        // a cap of 1280, so a 1500-pixel menu is cut to 1280 and the window is updated in place
        // with its current width.
        if (isMaxHeight())
        {
            getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    int height = getContentView().getHeight();
                    int maxHeight = getMaxHeight(outMetrics);
                    if (maxHeight <= 0)
                    { throw new RuntimeException("The menu max height must not be <= 0 !"); }

                    if (height > maxHeight)
                    {
                        setHeight(maxHeight);
                        update(getContentView().getWidth(), maxHeight);
                    }
                }
            });
        }
        
    }

    
    private void setListener()
    {
    }

    /**
     * 
     * @param list
     *            void
     */
    public void setData(BaseAdapter.AdapterData<T> list)
    {
        adapter.setData(list);
    }

    /**
     * 
     * void
     */
    public void notifyDataSetChanged()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * 
     * @param listener
     *            void
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        mLvMenu.setOnItemClickListener(listener);
    }
    
    
    /* (non-Javadoc)
     * @see com.zalroro.qyxh.base.BasePopupMenu#showAsDropDown(android.view.View)
     */
    @Override
    public void showAsDropDown(View anchor)
    {
        // 需要修改的菜单偏移量xOff
        int xOff = this.outMetrics.widthPixels / 2 - (int)mContext.getResources().getDimension(R.dimen.dimen_actionbar_btn_width) + DensityUtil.dip2px(mContext, 10);
        // Example: a 1080-pixel-wide screen, a 144-pixel button width and 30 pixels for 10 dp give
        // 540 - 144 + 30 = 426, so the menu is drawn 426 pixels left of the anchor's left edge.
        super.showAsDropDown(anchor, -xOff, 0);
    }


    /**
     * Bridges BaseAdapter's callbacks to the enclosing menu's abstract hooks, casting each holder
     * to H without a check.
     */
    class ListMenuAdapter extends BaseAdapter<T>
    {

        /**
         * @param context
         * @param data
         */
        public ListMenuAdapter(Context context, AdapterData<T> data)
        {
            super(context, data);
        }

        @Override
        protected boolean isReuse()
        {
            return true;
        }

        @Override
        protected int getLayout()
        {
            // getAdapterLayout is read twice, so it must return the same non-zero resource id each
            // time; 0 is treated as unset and throws.
            if (getAdapterLayout() == 0)
            { throw new RuntimeException("You must set the listview adapter layout."); }
            return getAdapterLayout();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected H getHolder()
        {
            // getAdapterHolder is called once for the null check and again for the result, so it
            // must return non-null both times.
            if (getAdapterHolder() == null)
            { throw new RuntimeException("You must set the ViewHolder first."); }
            return getAdapterHolder();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void initViews(ViewHolder vhHolder, int position, View contentView)
        {
            initAdapterViews((H) vhHolder, position, contentView);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView)
        {
            // Looks up the row's item by position and passes only the item, not the position, to
            // initAdapterData.
            T t = getData().get(position);
            initAdapterData((H) vhHolder, t);
        }
    }
    
    /**
     * 是否需要设置最大高度
     * @return
     */
    protected boolean isMaxHeight(){
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers and should not depend on them.
        return false;
    }
    /**
     * 菜单的最大高度，默认为屏幕高度的三分之二
     * @param outMetrics
     */
    protected int getMaxHeight(DisplayMetrics outMetrics){
        return (outMetrics.heightPixels * 2) / 3;
    }

    protected void initWidth() {
        // Replaces the MATCH_PARENT width the base window starts with; a 1080-pixel-wide screen
        // gives a 540-pixel menu.
        int width = this.outMetrics.widthPixels / 2;
        setWidth(width);
    }

    /**
     * Empty by default, so the height stays WRAP_CONTENT from the base window unless a subclass
     * sets one.
     */
    protected void initHeight() {
    }

    protected abstract int getAdapterLayout();

    protected abstract H getAdapterHolder();

    /**
     * Runs inside the super constructor, before any subclass field is initialized, so it cannot
     * rely on those fields.
     */
    protected abstract BaseAdapter.AdapterData<T> getListData();

    protected abstract void initAdapterViews(H holder, int position, View contentView);

    protected abstract void initAdapterData(H holder, T data);
}
