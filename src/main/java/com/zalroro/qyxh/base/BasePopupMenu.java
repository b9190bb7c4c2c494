/*
 * Wraps a PopupWindow behind a small API, so subclasses supply only content and a dismiss hook.
 * The constructor reads the screen metrics into outMetrics and calls the subclass's onCreate,
 * which is expected to call setContentView. It then builds the window around that view and routes
 * its dismiss events to onDismiss. Every size, show and update method forwards to that one window.
 */
package com.zalroro.qyxh.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupMenu
{
    protected Activity mContext;
    
    /**
     * Stays null unless onCreate calls a setContentView overload; the window is built from
     * whatever it holds when onCreate returns.
     */
    private View contentView;

    private PopupWindow window;
    
    /**
     * Filled before onCreate runs, so subclasses can read the screen size in onCreate and
     * afterwards.
     */
    protected DisplayMetrics    outMetrics    = new DisplayMetrics();
    
    public BasePopupMenu(Activity context)
    {
        this.mContext = context;
        // 初始化屏幕宽度
        this.mContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(this.outMetrics);
        
        // onCreate runs before the window exists, so it must not call setWidth, setHeight, show,
        // update or dismiss, which all dereference window.
        onCreate();
        this.window = new BasePopupWindow(this.contentView);
        this.window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                BasePopupMenu.this.onDismiss();
            }
        });
        
    }

    /**
     * 设置contentview
     * 
     * @param view
     *            void
     */
    protected void setContentView(View view)
    {
        this.contentView = view;
    }

    /**
     * 设置contentview
     * 
     * @param layout
     *            void
     */
    protected void setContentView(int layout)
    {
        // Inflated with no parent, so layout params declared on the XML root are not applied to
        // the view.
        this.contentView = View.inflate(this.mContext, layout, null);
    }

    /**
     * 获取contentview
     * 
     * @return
     *         View
     */
    public View getContentView()
    {
        return this.contentView;
    }

    /**
     * 
     * @param anchor
     *            void
     */
    public void showAsDropDown(View anchor)
    {
        this.window.showAsDropDown(anchor);
    }

    /**
     * 
     * @param anchor
     * @param x
     * @param y
     *            void
     */
    public void showAsDropDown(View anchor, int x, int y)
    {
        // x and y are offsets from the anchor's bottom-left corner.
        this.window.showAsDropDown(anchor, x, y);
    }

    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        this.window.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 
     * @param width
     *            void
     */
    public void setWidth(int width)
    {
        this.window.setWidth(width);
    }

    /**
     * getter method
     * 
     * @see android.widget.PopupWindow#getWidth()
     * @return
     */
    public int getWidth()
    {
        return this.window.getWidth();
    }

    /**
     * 
     * @param height
     *            void
     */
    public void setHeight(int height)
    {
        this.window.setHeight(height);
    }

    /**
     * getter method
     * 
     * @see android.widget.PopupWindow#getHeight()
     * @return
     */
    public int getHeight()
    {
        return this.window.getHeight();
    }

    /**
     * getter method
     * 
     * @see android.widget.PopupWindow#getMaxAvailableHeight(android.view.View)
     * @param anchor
     * @return
     */
    public int getMaxAvailableHeight(View anchor)
    {
        return this.window.getMaxAvailableHeight(anchor);
    }

    /**
     * 消失
     * void
     */
    public void dismiss()
    {
        this.window.dismiss();
    }

    /**
     * @param touchable
     *            void
     */
    public void setOutsideTouchable(boolean touchable)
    {
        this.window.setOutsideTouchable(touchable);
    }

    /**
     * getter method
     * 
     * @see android.widget.PopupWindow#isShowing()
     * @return
     */
    public boolean isShowing()
    {
        return this.window.isShowing();
    }

    /**
     * void
     */
    public void update()
    {
        this.window.update();
    }

    /**
     * @param width
     * @param height
     *            void
     */
    public void update(int width, int height)
    {
        // Resizes a window that is already showing, without reshowing it.
        this.window.update(width, height);
    }

    protected abstract void onCreate();

    protected abstract void onDismiss();

    /**
     * Its constructor calls this class's own private onCreate, not the outer abstract one, because
     * the inner method shadows it by name.
     */
    private class BasePopupWindow extends PopupWindow
    {

        /**
         * @param contentView
         */
        public BasePopupWindow(View contentView)
        {
            super(contentView);
            onCreate();
        }

        private void onCreate()
        {
            // Starting size is full width and content height; subclasses can replace both through
            // setWidth and setHeight once construction ends.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable lets the popup take key input such as back; the no-argument ColorDrawable
            // gives it a transparent background of its own.
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable());
        }
    }

}
