/*
 * Lists the user's clubs and opens a club chat for the one tapped. initData fetches the list with
 * a POST, parses the myclubchat array and installs a new ClubChatAdapter. Typing in the search box
 * filters that adapter by name or word prefix, and the clear button empties the box. Tapping a
 * club posts a create-chat request for its id; on success the returned ids are copied into the
 * club bean and ChatActivity opens with it. ClubChatAdapter keeps the shown list and a full copy,
 * so filtering can narrow the list and later restore it.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.CreatedGroupBean;
import com.zalroro.qyxh.entity.MyClubBean;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgClubActivity extends BaseActionBarActivity<QY_ActionBar> {
    /**
     * Tag for the filter's debug logs.
     */
    private static final String TAG = MsgClubActivity.class.getSimpleName();
    //Views
    private EditText mEtSearch;
    private ImageButton mIbClearSearch;
    private ListView mLvGroupChats;
    //Adapter
    private List<MyClubBean> mGroupList;
    /**
     * Null until the first load succeeds, which is why the search listener checks it before
     * filtering.
     */
    private ClubChatAdapter mClubChatAdapter;

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        setActionBar(actionBar);
        actionBar.showActions(true, true, false, false);
        actionBar.setBarViews(R.drawable.icon_back, R.string.type_club, 0, 0);
    }


    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_club);
    }

    @Override
    protected void initViews() {
        mLvGroupChats = (ListView) findViewById(R.id.id_lv_group_club);
        mIbClearSearch = (ImageButton) findViewById(R.id.ib_search_clear);
        mEtSearch = (EditText) findViewById(R.id.et_search_input);
    }

    @Override
    protected void initData() {
        getClubs();
    }

    private void getClubs() {
        // The old list is emptied before the refetch; a successful load then replaces it with a
        // new list.
        if (mGroupList != null) {
            mGroupList.clear();
        }
        String url = UrlConstants.getClubListUrl();
        RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, url, new RequestOpt()) {
            @Override
            protected void initRequestOpt() {
                super.initRequestOpt();
                setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
            }

            @Override
            protected void onStatusSuccess(Result result) {
                super.onStatusSuccess(result);
                // A null result or empty data leaves the current list and adapter as they are.
                if (result != null && !TextUtils.isEmpty(result.getData())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData());
                        Type type = new TypeToken<List<MyClubBean>>() {
                        }.getType();
                        // getString returns the array value as JSON text, which Gson turns into
                        // the bean list; a missing key throws JSONException, which is only
                        // printed.
                        mGroupList = new Gson().fromJson(jsonObject.getString("myclubchat"), type);
                        // Each load builds a new adapter, so its full copy and its filter start
                        // from this list.
                        mClubChatAdapter = new ClubChatAdapter(mContext, new BaseAdapter.AdapterData<MyClubBean>(mGroupList));
                        mLvGroupChats.setAdapter(mClubChatAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void setListener() {
        QY_ActionBar actionBar = getQYActionBar();
        actionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        mLvGroupChats.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles clicks after the keyboard hides.
                hideSoftKeyboard();
                return false;
            }
        });
        mLvGroupChats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the adapter's current list, which may be filtered, so it
                // matches the row that was tapped.
                MyClubBean clubbean = mClubChatAdapter.getData().get(position);
                createClub(clubbean);
            }
        });


        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first load there is no adapter, so typing only toggles the clear
                // button.
                if (mClubChatAdapter != null) {
                    mClubChatAdapter.getSearchFilter().filter(s);
                }
                if (s.length() > 0) {
                    mIbClearSearch.setVisibility(View.VISIBLE);
                } else {
                    mIbClearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mIbClearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with empty text, which restores the full
                // list and hides the button.
                mEtSearch.getText().clear();
                hideSoftKeyboard();
            }
        });
    }

    private void createClub(final MyClubBean clubbean) {
        String url = UrlConstants.getCreateClubChatUrl(clubbean.clubid);
        // The waiting dialog is shown before the request starts.
        showProgressDialog(getString(R.string.progress_waiting));
        RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, url, new RequestOpt()) {
            @Override
            protected void initRequestOpt() {
                super.initRequestOpt();
                setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
            }

            @Override
            protected void onStatusSuccess(Result result) {
                super.onStatusSuccess(result);
                if (result != null && !TextUtils.isEmpty(result.getData())) {
                    CreatedGroupBean groupBean = new Gson().fromJson(result.getData(), CreatedGroupBean.class);
                    // The response's topicid is a string; Integer.parseInt throws
                    // NumberFormatException if it is not a decimal integer.
                    clubbean.topicid = Integer.parseInt(groupBean.topicid);
                    clubbean.groupid_hx = groupBean.imgrpid;
                    clubbean.morechatinfo = groupBean.morechatinfo;
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    // Opens the chat with type 5 and the updated bean as intent_object; putExtra
                    // accepts the bean only because it is Serializable or Parcelable.
                    intent.putExtra("chatType", 5);
                    intent.putExtra("intent_object", clubbean);
                    openActivity(intent);
                }
            }
        });
    }

    /**
     * 俱乐部列表Adapter
     */
    class ClubChatAdapter extends BaseAdapter<MyClubBean> {
        /**
         * The list the base adapter shows, taken from data.getData(); filter results are written
         * into it in place.
         */
        private List<MyClubBean> groupList;
        /**
         * Built lazily by getSearchFilter and then reused.
         */
        private SearchFilter searchFilter;
        /**
         * Full, unfiltered copy of the clubs; searches run against it.
         */
        private List<MyClubBean> copyGroupList;

        /**
         * True only while publishResults notifies, so that a filtered list is not saved as the
         * full copy.
         */
        private boolean notifyByFilter;

        public ClubChatAdapter(Context context, AdapterData<MyClubBean> data) {
            super(context, data);
            groupList = (List<MyClubBean>) data.getData();
            copyGroupList = new ArrayList<MyClubBean>();
            // The copy is taken at construction, so the first search sees every club.
            copyGroupList.addAll(groupList);
        }

        @Override
        protected boolean isReuse() {
            return true;
        }

        @Override
        protected int getLayout() {
            return R.layout.adapter_club;
        }

        @Override
        protected ViewHolder getHolder() {
            return new ClubHolder();
        }

        @Override
        protected void initViews(ViewHolder vhHolder, int position,
                                 View contentView) {
            ClubHolder holder = (ClubHolder) vhHolder;
            holder.ivAvatarClub = (ImageView) contentView.findViewById(R.id.id_avatar_club);
            holder.tvClubName = (TextView) contentView.findViewById(R.id.id_value_club_name);
            holder.tvClubCreateTime = (TextView) contentView.findViewById(R.id.id_value_club_create_time);
            holder.tvMsgUnreadCount = (TextView) contentView.findViewById(R.id.id_tv_unread_count_club);
            holder.tvClubDescribe = (TextView) contentView.findViewById(R.id.id_value_club_describe);

        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            // Reads from the shown list, so filtered rows bind the right club.
            MyClubBean clubBean = getData().get(position);
            ClubHolder holder = (ClubHolder) vhHolder;
            holder.tvClubName.setText(clubBean.clubname);
            holder.tvClubCreateTime.setVisibility(View.GONE);
            // The badge is capped at 99, e.g. 150 unread shows "99"; zero or fewer hides the
            // badge.
            int unreadCount = clubBean.typenews <= 99 ? clubBean.typenews : 99;
            holder.tvMsgUnreadCount.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            holder.tvMsgUnreadCount.setText(unreadCount + "");
            holder.tvClubDescribe.setVisibility(View.GONE);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // A refresh outside filtering treats groupList as the new full list and copies it; a
            // refresh caused by filtering leaves the copy untouched.
            if (!notifyByFilter) {
                copyGroupList.clear();
                copyGroupList.addAll(groupList);
            }
        }

        public Filter getSearchFilter() {
            if (searchFilter == null) {
                // 过滤总是基于完整列表的副本
                searchFilter = new SearchFilter(copyGroupList);
            }
            return searchFilter;
        }

        private class SearchFilter extends Filter {

            List<MyClubBean> mOriginalList = null;

            public SearchFilter(List<MyClubBean> myList) {
                this.mOriginalList = myList;
            }

            /**
             * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
             */
            @Override
            protected synchronized FilterResults performFiltering(
                    CharSequence prefix) {
                FilterResults results = new FilterResults();
                if (mOriginalList == null) {
                    mOriginalList = new ArrayList<MyClubBean>();
                }
                LogUtil.debug(TAG, "contacts original size: "
                        + mOriginalList.size());
                LogUtil.debug(TAG,
                        "contacts copy size: " + copyGroupList.size());
                // An empty query returns the copy list itself, and publishResults copies it into
                // groupList, which restores every club.
                if (prefix == null || prefix.length() == 0) {
                    results.values = copyGroupList;
                    results.count = copyGroupList.size();
                } else {
                    String prefixString = prefix.toString();
                    final int count = mOriginalList.size();
                    final ArrayList<MyClubBean> newValues = new ArrayList<MyClubBean>();

                    for (int i = 0; i < count; i++) {
                        MyClubBean clubBean = mOriginalList.get(i);
                        String name = clubBean.clubname;

                        // Matching is case-sensitive: a whole-name prefix matches first, otherwise
                        // any word does. Example: "Run Club" matches "Cl" through its second word
                        // but not "cl".
                        if (name.startsWith(prefixString)) {
                            newValues.add(clubBean);
                        } else {
                            // Splitting on runs of spaces keeps doubled spaces from producing
                            // empty words.
                            final String[] words = name.split("[ ]+");
                            final int wordCount = words.length;

                            // 按单词开头匹配
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(clubBean);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }
                LogUtil.debug(TAG, "contacts filter results size: "
                        + results.count);
                return results;
            }

            @Override
            protected synchronized void publishResults(CharSequence constraint,
                                                       FilterResults results) {
                // Replaces the shown contents in place, because the base adapter holds this same
                // list.
                groupList.clear();
                groupList.addAll((List<MyClubBean>) results.values);
                LogUtil.debug(TAG, "publish contacts filter results size: "
                        + results.count);
                // Matches trigger a normal refresh with the flag set; no matches leave the list
                // empty and invalidate the view.
                if (results.count > 0) {
                    notifyByFilter = true;
                    notifyDataSetChanged();
                    notifyByFilter = false;
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        /**
         * Row views found once in initViews and reused by initData on each bind.
         */
        class ClubHolder extends ViewHolder {

            ImageView ivAvatarClub;
            TextView tvClubName;
            TextView tvMsgUnreadCount;
            TextView tvClubCreateTime;
            TextView tvClubDescribe;
        }
    }
}
