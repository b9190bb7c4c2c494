/*
 * Draws a fixed column of index letters and turns touches on it into list jumps. A touch or drag
 * picks the letter under the finger from its height, tints the bar, shows the letter in an
 * optional floating header and asks the list adapter's SectionIndexer for that section's first
 * row. Lifting or cancelling clears the tint and hides the header. setListView must be called for
 * jumps to happen; without it the bar still reacts to touch.
 */
package com.zalroro.qyxh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;

/**
 * 通讯录右侧的字母索引条：按下或滑过一个字母，列表跳到该字母的分组
 * （通过列表适配器的SectionIndexer）
 */
public class Sidebar extends View {

    // "↑"是置顶的固定行，"#"是数字及其他字符开头的联系人
    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint;
    /**
     * Null until setListView is called; until then moveToSection does nothing.
     */
    private ListView mListView;
    // 页面里若有id_sidebar_floating_header，按下时在其中显示当前字母
    private TextView mHeader;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp is converted through scaledDensity, so the letters follow the user's font size
        // setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice: 28 letters in 560 px give 20 px each.
        float itemHeight = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centers the text in its slice. Ascent is negative and descent positive, so ascent -11
        // and descent 3 give a baseline of 10 + 4 = 14 in a 20 px slice.
        float baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x33000000);
                String letter = letterAt(event.getY());
                showHeader(letter);
                moveToSection(letter);
                // Consuming DOWN is what makes the later MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                if (mHeader != null) {
                    mHeader.setVisibility(View.GONE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private String letterAt(float y) {
        // At 20 px per slice, y = 45 gives index 2, which is "B". A finger dragged above or below
        // the bar is clamped to the first or last letter.
        int index = (int) (y / ((float) getHeight() / LETTERS.length));
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        return LETTERS[index];
    }

    private void showHeader(String letter) {
        if (mHeader == null) {
            // Looked up in the whole window once and then cached; while it is not found, each
            // touch looks again.
            mHeader = (TextView) getRootView().findViewById(R.id.id_sidebar_floating_header);
        }
        if (mHeader != null) {
            mHeader.setText(letter);
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 在适配器的分组中找到该字母，列表定位到分组的第一行；没有该字母的分组则不动
     */
    private void moveToSection(String letter) {
        if (mListView == null) {
            return;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // ListView wraps its adapter when headers or footers are added, so the adapter is
            // unwrapped to reach the indexer.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Sections are compared with equals, so they must be String objects such as "A"; a
            // Character 'A' never matches.
            if (letter.equals(sections[i])) {
                mListView.setSelection(indexer.getPositionForSection(i));
                return;
            }
        }
    }
}
