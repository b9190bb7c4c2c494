/*
 * Builds a settings-style row from view_item_button: a key label, a value label and a divider
 * inside a clickable RelativeLayout. The constructor inflates the layout immediately, so every
 * getter and setter works right after construction. Callers place getButton() into their own view
 * hierarchy.
 */
package com.zalroro.qyxh.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;

/**
 * <pre>
 *     desc   : 用于像IOS的一些Button
 * </pre>
 */
public class ItemButton {

    private Context mContext;


    private View button;
    private RelativeLayout rlRoot;
    private TextView tvKey;
    private TextView tvValue;
    private View tvDivide;

    public ItemButton(final Context context) {
        this.mContext = context;
        
        onCreate();
    }

    private void onCreate() {
        initView();
        initData();
    }



    private void initView() {
        // Inflated with a null parent, so the root's layout_ attributes take no effect until the
        // caller adds the view to a container.
        button = View.inflate(mContext, R.layout.view_item_button, null);
        rlRoot = (RelativeLayout) button.findViewById(R.id.id_rl_btn_item_button);
        tvKey = (TextView) button.findViewById(R.id.id_tv_key_item_button);
        tvValue = (TextView) button.findViewById(R.id.id_tv_value_item_button);
        tvDivide = button.findViewById(R.id.id_divide_item_button);
    }

    private void initData() {

    }

    /**
     * // ***************************************************************************************
     * // PUBLIC METHODS
     * // **************************************************************************************
     */

    public void setOnClickListener(View.OnClickListener clickListener) {
        // The listener is attached to the inner RelativeLayout rather than the inflated root, so
        // only clicks inside that area trigger it.
        rlRoot.setOnClickListener(clickListener);
    }
    
    /**
     * // ***************************************************************************************
     * // GET SET METHODS
     * // **************************************************************************************
     */

    public View getButton() {
        return button;
    }

    public View getKeyView() {
        return tvKey;
    }

    public String getKey() {
        // Reads the text currently shown, so it reflects whichever setKey overload ran last.
        return tvKey.getText().toString();
    }

    /**
     * resId must be a string resource id. Because an int argument selects this overload, pass a
     * String when the goal is to show a number as text.
     */
    public void setKey(int resId) {
        tvKey.setText(resId);
    }

    public void setKey(String key) {
        tvKey.setText(key);
    }

    public View getValueView() {
        return tvValue;
    }

    public String getValue() {
        return tvValue.getText().toString();
    }

    public void setValue(int resId) {
        tvValue.setText(resId);
    }

    public void setValue(String value) {
        tvValue.setText(value);
    }

    /**
     * Accepts View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setDivideVisible(int visibility) {
        tvDivide.setVisibility(visibility);
    }

}
