/*
 * Shows the user's own meetings fetched from the server, lets the user narrow them by typing, and
 * opens a chat for the tapped meeting. initData starts an async POST through getMeetings, and its
 * success callback builds a MeetingChatAdapter from the "ownmeet" array and attaches it to the
 * list. setListener connects the search box to that adapter's filter, and an item tap goes to
 * createMeet. createMeet asks the server for the meeting's chat group and then starts
 * ChatActivity. The adapter keeps two lists: the rows on screen, and a snapshot of every row that
 * searches start from.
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
import com.zalroro.qyxh.entity.MyMeetBean;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgMeetingActivity extends BaseActionBarActivity<QY_ActionBar> {

    private static final String TAG = MsgMeetingActivity.class.getSimpleName();
    private ListView mLvGroupChats;
    private ImageButton mIbClearSearch;
    private EditText mEtSearch;
    private List<MyMeetBean> mGroupList;
    private MeetingChatAdapter mMeetingChatAdapter;

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar mQyActionBar = new QY_ActionBar(mContext);
        setActionBar(mQyActionBar);
        mQyActionBar.showActions(true, true, false, false);
        mQyActionBar.setBarViews(R.drawable.icon_back, R.string.type_meeting, 0, 0);
    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_meeting);
    }

    @Override
    protected void initViews() {
        mLvGroupChats = (ListView) this.findViewById(R.id.id_lv_group_meeting);
        mIbClearSearch = (ImageButton) findViewById(R.id.ib_search_clear);
        mEtSearch = (EditText) findViewById(R.id.et_search_input);
    }

    @Override
    protected void initData() {
        getMeetings();
    }

    private void getMeetings() {
        // The list is built again from the response on each load, so old rows are dropped first.
        if (mGroupList != null) mGroupList.clear();
        String meetUrl = UrlConstants.getMeetListUrl();

        RequestManager.getInstance(mContext).getNetClient()
                .executeAsync(new ResponseHandler(mContext, meetUrl, new RequestOpt()) {
                    @Override
                    protected void initRequestOpt() {
                        super.initRequestOpt();
                        setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
                    }

                    protected void onStatusSuccess(Result result) {
                        super.onStatusSuccess(result);
                        if (result != null && !TextUtils.isEmpty(result.getData())) {
                            try {
                                // The data string must be a JSON object whose "ownmeet" field
                                // holds the meeting array as a string; a malformed payload is
                                // caught below, and in that case no adapter is set.
                                JSONObject object = new JSONObject(result.getData());
                                Type type =
                                        new TypeToken<List<MyMeetBean>>() {
                                        }.getType();
                                mGroupList =
                                        new Gson().fromJson(object.getString("ownmeet"), type);
                                // A new adapter is made on every successful load instead of
                                // refreshing the old one, so the search filter is also rebuilt
                                // from the fresh rows.
                                mMeetingChatAdapter =
                                        new MeetingChatAdapter(mContext,
                                                new BaseAdapter.AdapterData<>(mGroupList));
                                mLvGroupChats.setAdapter(mMeetingChatAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void setListener() {
        QY_ActionBar mQyActionBar = getQYActionBar();

        mQyActionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Touching the list hides the keyboard, and returning false lets the list still handle the
        // touch for scrolling and item clicks.
        mLvGroupChats.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        mLvGroupChats.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getData() is the same list initData reads each row from, so position selects the
                // tapped row even while a search has narrowed the list.
                createMeet(mMeetingChatAdapter.getData().get(position));

            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the adapter only exists once the meeting list has loaded
                if (mMeetingChatAdapter != null) {
                    mMeetingChatAdapter.getSearchFilter().filter(s);
                }
                // INVISIBLE rather than GONE keeps the clear button's space, so the input field
                // does not shift as text is typed or removed.
                if (s.length() > 0) mIbClearSearch.setVisibility(View.VISIBLE);
                else mIbClearSearch.setVisibility(View.INVISIBLE);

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
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list and hides this button.
                mEtSearch.getText().clear();
                hideSoftKeyboard();
            }
        });
    }

    private void createMeet(final MyMeetBean meetbean) {
        // The chat is looked up by the meeting's columnid, and the progress dialog stays up while
        // the request runs.
        String createUrl = UrlConstants.getCreateMeetChatUrl(meetbean.columnid);
        showProgressDialog(getString(R.string.progress_waiting));
        RequestManager.getInstance(mContext).getNetClient()
                .executeAsync(new ResponseHandler(mContext, createUrl, new RequestOpt()) {
                    @Override
                    protected void initRequestOpt() {
                        super.initRequestOpt();
                        setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
                    }

                    protected void onStatusSuccess(Result result) {
                        super.onStatusSuccess(result);
                        if (result != null && !TextUtils.isEmpty(result.getData())) {
                            Gson gson = new Gson();
                            CreatedGroupBean groupBean =
                                    gson.fromJson(result.getData(), CreatedGroupBean.class);
                            // The server sends topicid as a string, so it is parsed to an int
                            // here; a non-numeric value throws NumberFormatException.
                            meetbean.topicid = Integer.parseInt(groupBean.topicid);
                            // The meeting bean itself is updated with the chat ids before it is
                            // passed to ChatActivity as the intent object.
                            meetbean.groupid_hx = groupBean.imgrpid;

                            Intent chat = new Intent(mContext, ChatActivity.class);
                            chat.putExtra("chatType", 4);
                            chat.putExtra("intent_object", meetbean);
                            openActivity(chat);
                        }
                    }
                });
    }

    /**
     * groupList is the list the rows are drawn from, and the filter rewrites it in place.
     * copyGroupList is a snapshot of all rows, so a new search always starts from the full set and
     * not from the previous result.
     */
    class MeetingChatAdapter extends BaseAdapter<MyMeetBean> {

        private List<MyMeetBean> groupList;
        private List<MyMeetBean> copyGroupList;
        private SearchFilter searchFilter;
        /**
         * Set only while publishResults calls notifyDataSetChanged, so that a filtered list is not
         * copied over the full snapshot.
         */
        private boolean notifyByFilter;

        public MeetingChatAdapter(Context context, AdapterData<MyMeetBean> data) {
            super(context, data);
            this.groupList = (List<MyMeetBean>) data.getData();
            this.copyGroupList = new ArrayList<MyMeetBean>();
            copyGroupList.addAll(groupList);
        }

        @Override
        protected boolean isReuse() {
            return true;
        }

        @Override
        protected int getLayout() {
            return R.layout.adapter_meeting;
        }

        @Override
        protected ViewHolder getHolder() {
            return new MeetingHolder();
        }

        @Override
        protected void initViews(ViewHolder vhHolder, int position, View contentView) {
            MeetingHolder holder = (MeetingHolder) vhHolder;
            holder.ivAvatarMeeting = (ImageView) contentView.findViewById(R.id.id_avatar_meeting);
            holder.tvMeetingName = (TextView) contentView.findViewById(R.id.id_value_meeting_name);
            holder.tvMeetingCreator =
                    (TextView) contentView.findViewById(R.id.id_value_meeting_creator);
            holder.tvMsgCount =
                    (TextView) contentView.findViewById(R.id.id_value_meeting_msg_count);
            holder.tvMsgUnreadCount =
                    (TextView) contentView.findViewById(R.id.id_tv_unread_count_meeting);
            holder.tvContactCount =
                    (TextView) contentView.findViewById(R.id.id_value_meeting_contact_count);

        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            MyMeetBean meetBean = getData().get(position);
            MeetingHolder holder = (MeetingHolder) vhHolder;
            holder.tvMeetingName.setText(meetBean.columnname);
            holder.tvMeetingCreator.setText(meetBean.nickname);
            holder.tvContactCount.setVisibility(View.GONE);
            // The unread badge is capped at 99: typenews 150 shows "99", and 0 or less hides the
            // badge.
            int unReadCount = meetBean.typenews > 99 ? 99 : meetBean.typenews;
            holder.tvMsgUnreadCount.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
            holder.tvMsgUnreadCount.setText(unReadCount + "");
            holder.tvMsgCount.setVisibility(View.GONE);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Any other refresh treats groupList as the full data and takes a new snapshot of it.
            // A filter refresh skips this step: with 10 meetings and a search leaving 3,
            // copyGroupList keeps all 10.
            if (!notifyByFilter) {
                copyGroupList.clear();
                copyGroupList.addAll(groupList);
            }

        }

        /**
         * Created lazily; the filter's source is copyGroupList, the unfiltered rows, so a query
         * searches them all.
         */
        public Filter getSearchFilter() {
            if (searchFilter == null) {
                searchFilter = new SearchFilter(copyGroupList);
            }
            return searchFilter;
        }

        @Override
        public void setData(AdapterData<MyMeetBean> data) {
            super.setData(data);

            // Both lists are refilled in place and not replaced, because the filter holds a
            // reference to copyGroupList.
            groupList.clear();
            groupList.addAll((List<MyMeetBean>) data.getData());

            copyGroupList.clear();
            copyGroupList.addAll(groupList);

            ((SearchFilter) getSearchFilter()).setData(groupList);
        }

        class MeetingHolder extends ViewHolder {
            ImageView ivAvatarMeeting;
            TextView tvMeetingName;
            TextView tvMeetingCreator;
            TextView tvMsgCount;
            TextView tvMsgUnreadCount;
            TextView tvContactCount;
        }

        private class SearchFilter extends Filter {

            /**
             * This starts out as the same list object as copyGroupList, so changes to either are
             * seen by both.
             */
            List<MyMeetBean> mOriginalList = null;

            public SearchFilter(List<MyMeetBean> myList) {
                this.mOriginalList = myList;
            }

            public void setData(List<MyMeetBean> data) {
                if (mOriginalList == null) {
                    mOriginalList = new ArrayList<MyMeetBean>();
                } else {
                    mOriginalList.clear();
                }
                mOriginalList.addAll(data);
            }

            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();

                if (mOriginalList == null) {
                    mOriginalList = new ArrayList<MyMeetBean>();
                }
                LogUtil.debug(TAG, "contacts original size: " + mOriginalList.size());
                LogUtil.debug(TAG, "contacts copy size: " + copyGroupList.size());

                // An empty query returns the snapshot list itself, and publishResults copies it
                // into groupList, which brings back every row.
                if (prefix == null || prefix.length() == 0) {
                    results.values = copyGroupList;
                    results.count = copyGroupList.size();
                } else {
                    String prefixString = prefix.toString();
                    final int count = mOriginalList.size();
                    final ArrayList<MyMeetBean> newValues = new ArrayList<MyMeetBean>();

                    for (int i = 0; i < count; i++) {
                        final MyMeetBean meetbean = mOriginalList.get(i);
                        final String name = meetbean.columnname;

                        // Matching is case-sensitive, and a name matches when it or any
                        // space-separated word in it starts with the query. For example, "Board
                        // Review" with the query "Rev" fails the whole-name test, but its second
                        // word matches.
                        if (name.startsWith(prefixString)) {
                            newValues.add(meetbean);
                        } else {
                            final String[] words = name.split("[ ]+");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(meetbean);
                                    break;
                                }
                            }
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                LogUtil.debug(TAG, "contacts filter results size: " + results.count);
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected synchronized void publishResults(CharSequence constraint,
                    FilterResults results) {
                // groupList is refilled in place because the adapter draws its rows from that
                // list.
                groupList.clear();
                groupList.addAll((List<MyMeetBean>) results.values);
                LogUtil.debug(TAG, "publish contacts filter results size: " + results.count);
                // An empty result leaves groupList empty and invalidates the list view instead of
                // sending a normal change notification.
                if (results.count > 0) {
                    notifyByFilter = true;
                    notifyDataSetChanged();
                    notifyByFilter = false;
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
