/*
 * Lets the user pick contacts and create a group chat from them. Contacts from the application's
 * contact map, minus three reserved keys, are wrapped in UserCheck, sorted by header and shown in
 * a searchable list. Tapping a row flips its check and mirrors the selection in
 * mContactListChecked and the horizontal strip. The confirm action builds a name from up to four
 * nicknames and posts it with the members in createGroupToQY. When the reply carries the group and
 * topic ids, createGroupToHX opens the group chat and closes this screen. Search goes through
 * ContactAdapter's filter, which rewrites the shown list from the copyUserList snapshot, and the
 * notifyByFilter flag keeps that snapshot from being replaced by a filtered subset.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.entity.User;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.widget.HorizontalListView;
import com.zalroro.qyxh.widget.Sidebar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two records of one selection: each UserCheck flag drives the checkbox rows, while
 * mContactListChecked keeps the chosen users in tap order for the strip, the group name and the
 * member path.
 */
public class GroupChatAddActivity extends BaseActionBarActivity<QY_ActionBar> {

    private static String TAG = GroupChatAddActivity.class.getSimpleName();

    private HorizontalListView mHorListView;
    private ListView mLvContacts;
    private Sidebar mSidebar;
    private ContactAdapter mContactAdapter;
    private HorLVAdapter mHorLVAdapter;
    private TextView tvSelectAGroup;
    private EditText mEtSearch;
    private ImageButton mIbClearSearch;

    /**
     * Every selectable contact with its check flag, sorted by header so rows sharing a header sit
     * together, which the header rendering in ContactAdapter.initData relies on.
     */
    private List<UserCheck> mContactList;   // 获取好友列表
    /**
     * Checked users in tap order, appended when a row is checked and removed when it is unchecked;
     * the strip adapter is handed this same list after each tap.
     */
    private List<User> mContactListChecked;


    @Override
    protected void onLoadActionBar() {
        QY_ActionBar qyActionBar = new QY_ActionBar(mContext);
        setActionBar(qyActionBar);
        qyActionBar.showActions(false, true, false, true);
        // Sets the title and a right-hand text action, which setListener wires up as the confirm
        // button.
        qyActionBar.setBarViews(0, R.string.title_group_chat, 0, getString(R.string.sure));
    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_group_add);
    }

    @Override
    protected void initViews() {
        mHorListView = (HorizontalListView) findViewById(R.id.id_hlv_group_chat_add);
        mLvContacts = (ListView) findViewById(R.id.id_lv_cantacts_group_chat_add);
        mSidebar = (Sidebar) findViewById(R.id.id_slidbar_group_chat_add);
        mSidebar.setListView(mLvContacts);
        tvSelectAGroup = (TextView) findViewById(R.id.tv_new_group_select);
        mIbClearSearch = (ImageButton) findViewById(R.id.ib_search_clear);
        mEtSearch = (EditText) findViewById(R.id.et_search_input);
    }

    @Override
    protected void initData() {
        mContactList = new ArrayList<UserCheck>();
        mContactListChecked = new ArrayList<User>();

        // Must run before ContactAdapter is built, because its constructor copies the shown list
        // into copyUserList, the snapshot that empty searches restore from.
        getContactList();

        mContactAdapter = new ContactAdapter(mContext, new BaseAdapter.AdapterData<UserCheck>(mContactList));
        mLvContacts.setAdapter(mContactAdapter);

        // The strip starts empty, and each row tap replaces its data with mContactListChecked.
        BaseAdapter.AdapterData<User> horData = new BaseAdapter.AdapterData<User>(new ArrayList<User>());
        mHorLVAdapter = new HorLVAdapter(mContext, horData);
        mHorListView.setAdapter(mHorLVAdapter);
    }

    @Override
    protected void setListener() {
        QY_ActionBar qyActionBar = getQYActionBar();
        qyActionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupChatAddActivity.this.onBackPressed();
            }
        });
        qyActionBar.setOnRightMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks confirming with nothing checked, which would otherwise send an empty
                // group name and an empty member segment.
                if (mContactListChecked != null && mContactListChecked.size() == 0) {
                    Toast.makeText(mContext, R.string.waring_contact_selected_is_null, Toast.LENGTH_SHORT).show();
                } else {
                    String groupName = "";
                    // Takes at most four nicknames: with checked nicks A, B, C, D, E the loop
                    // builds " A B C D", and trim gives "A B C D".
                    int size = mContactListChecked.size() <= 4 ? mContactListChecked.size() : 4;

                    for (int i = 0; i < size; i++) {
                        User user = mContactListChecked.get(i);
                        groupName += (" " + user.getNick());
                    }

                    createGroupToQY(groupName.trim());
                }
            }
        });
        tvSelectAGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(GroupsActivity.class);
                finish();
            }
        });

        // Filtering runs on every text change; android.widget.Filter computes results off the UI
        // thread and applies them on it through publishResults.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                mContactAdapter.getSearchFilter().filter(cs);

                // The clear button is shown only while there is text to clear.
                if (cs.length() > 0) {
                    mIbClearSearch.setVisibility(View.VISIBLE);
                } else {
                    mIbClearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mIbClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty sequence, which restores the
                // full list from the snapshot.
                mEtSearch.getText().clear();
                hideSoftKeyboard();
            }
        });

        mLvContacts.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the event unconsumed, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

        mLvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View contentView, int position, long id) {
                UserCheck user = mContactList.get(position);

                user.isChecked = !user.isChecked;   // 取反
                // The flag stops notifyDataSetChanged from rebuilding copyUserList from a filtered
                // view. The flip still reaches the snapshot because it holds the same UserCheck
                // objects.
                mContactAdapter.notifyByFilter = true;
                mContactAdapter.notifyDataSetChanged();
                mContactAdapter.notifyByFilter = false;

                if (user.isChecked) {
                    mContactListChecked.add(user.user);
                } else {
                    // List.remove(Object) drops the first element equal to this user, undoing the
                    // single add made when it was checked.
                    mContactListChecked.remove(user.user);
                }

                // Gives the strip the current selection so the chosen avatars appear in tap order.
                mHorLVAdapter.getData().setData(mContactListChecked);
                mHorLVAdapter.notifyDataSetChanged();
            }
        });

    }


    private void createGroupToQY(final String groupName) {

        showProgressDialog(getString(R.string.progress_state_creating_group));

        // Joins the usernames into the member path segment: usernames u1 and u2 give "u1,u2,", and
        // the trailing comma is then cut to "u1,u2".
        String members = "";
        final List<String> newmembers = new ArrayList<String>();
        for (User user : mContactListChecked) {
            newmembers.add(user.getUsername());
            members += user.getUsername() + ",";
        }
        if (members.endsWith(",")) {
            members = members.substring(0, members.length() - 1);
        }

        String restURL = "";
        try {
            // URLEncoder makes the name usable as a path segment, turning "A B" into "A+B". If
            // encoding throws, restURL stays empty.
            String encodedGroupName = URLEncoder.encode(groupName, "utf-8");
            String dialogGrpType = "1";
            // With the examples above, the path is rest/groupchat/A+B/u1,u2/1.
            restURL = "rest/groupchat/" + encodedGroupName + "/" + members + "/" + dialogGrpType;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.debug(TAG, restURL);
        RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, restURL, new RequestOpt()) {
            @Override
            protected void initRequestOpt() {
                super.initRequestOpt();
                // The request goes out as a POST, although every parameter travels in the path.
                getOpt().setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Closes the progress dialog opened at the start, which would otherwise stay up
                // after a failed request.
                dismissProgressDialog();
            }

            @Override
            protected void onStatusSuccess(Result result) {
                super.onStatusSuccess(result);
                LogUtil.debug(TAG, result.getData());
                String data = result.getData();
                try {
                    JSONObject jObj = new JSONObject(data);
                    // The reply data must be a JSON object with DialogGrpId and topicid strings. A
                    // missing key throws JSONException, which ends the flow with the dialog
                    // dismissed.
                    String dialogGrpId = jObj.getString("DialogGrpId");
                    String topicid = jObj.getString("topicid");

                    // The server's group id goes on as qyId, together with the topic id and the
                    // name used for the request.
                    createGroupToHX(dialogGrpId, topicid, groupName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }
        });

    }

    /**
     * Collects the usernames of the checked contacts on a background thread, then opens the new group's chat.
     */
    private void createGroupToHX(final String qyId, final String topicid, final String groupName) {
        new Thread(new Runnable() {
            public void run() {
                List<String> newmembers = new ArrayList<String>();
                for (User user : mContactListChecked) {
                    newmembers.add(user.getUsername());
                }
                String[] groupMembers = new String[newmembers.size()];
                newmembers.toArray(groupMembers);
                // 打开新群聊的聊天界面
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Opening the chat and finishing have to run on the UI thread, hence
                        // runOnUiThread; finish closes the picker once the chat is opened.
                        openActivity(ChatActivity.getGroupChatIntent(mContext, groupName, qyId, topicid));
                        finish();
                    }
                });
            }

        }).start();
    }

    /**
     * 获取好友列表
     */
    private void getContactList() {
        // Clears the list first so that a repeated call does not add contacts twice.
        mContactList.clear();
        Map<String, User> users = QY_Application.getInstance().getContactList();
        Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, User> entry = iterator.next();
            // Skips the three reserved keys of the contact map so that their entries never appear
            // as selectable rows.
            if (!entry.getKey().equals("contact_checkin_phonebook")
                    && !entry.getKey().equals("contact_groups")
                    && !entry.getKey().equals("contact_new_group")) {
                // Every contact starts unchecked.
                UserCheck checkUser = new UserCheck(false, entry.getValue());
                mContactList.add(checkUser);
            }
        }
        // sort
        Collections.sort(mContactList, new Comparator<UserCheck>() {
            @Override
            public int compare(UserCheck lhs, UserCheck rhs) {
                // Orders rows by header with String.compareTo, so equal headers end up next to
                // each other.
                return lhs.user.getHeader().compareTo(rhs.user.getHeader());
            }
        });
    }


    /**
     * Feeds the horizontal strip of checked users, one avatar and nickname per chosen contact.
     */
    class HorLVAdapter extends BaseAdapter<User> {
        public HorLVAdapter(Context context, AdapterData<User> data) {
            super(context, data);
        }

        @Override
        protected boolean isReuse() {
            return true;
        }

        @Override
        protected int getLayout() {
            return R.layout.adapter_contact_checked_group_add;
        }

        @Override
        protected ViewHolder getHolder() {
            return new HorContactHolder();
        }

        @Override
        protected void initViews(ViewHolder vhHolder, int position, View contentView) {
            HorContactHolder vh = (HorContactHolder) vhHolder;
            vh.tvUsername = (TextView) contentView.findViewById(R.id.tv_contact_checked_name);
            vh.ivAvatar = (ImageView) contentView.findViewById(R.id.iv_contact_checked_img);
        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            HorContactHolder vh = (HorContactHolder) vhHolder;
            User user = getData().get(position);
            vh.tvUsername.setText(user.getNick());
            // An empty avatar path shows the default drawable at once; loadImage is still called,
            // with the same drawable passed along.
            if (TextUtils.isEmpty(user.getAvatar())) {
                vh.ivAvatar.setImageResource(R.drawable.contact_default_avatar);
            }
            RequestManager.getInstance(mContext).loadImage(vh.ivAvatar, 0, R.drawable.contact_default_avatar, user.getAvatar(), false);
        }

        class HorContactHolder extends ViewHolder {
            ImageView ivAvatar;
            TextView tvUsername;
        }
    }


    // 本地实体类
    private class UserCheck {
        boolean isChecked;
        User user;

        public UserCheck(boolean isChecked, User user) {
            this.isChecked = isChecked;
            this.user = user;
        }
    }


    public class ContactAdapter extends BaseAdapter<UserCheck> {

        private SearchFilter searchFilter;

        /**
         * The list the adapter shows, which publishResults clears and refills in place with the
         * filter results.
         */
        private List<UserCheck> userList;
        /**
         * Snapshot of the full, unfiltered list; non-empty searches scan it and empty searches
         * restore it.
         */
        private List<UserCheck> copyUserList;
        private boolean notifyByFilter;

        public ContactAdapter(Context context, AdapterData<UserCheck> data) {
            super(context, data);
            // Unchecked cast of the wrapper's data. The filter later rewrites this same list
            // object.
            this.userList = (List<UserCheck>) data.getData();
            copyUserList = new ArrayList<>();
            copyUserList.addAll(userList);
        }

        @Override
        protected boolean isReuse() {
            return true;
        }

        @Override
        protected int getLayout() {
            return R.layout.adapter_contact_group_chat_add;
        }

        @Override
        protected ViewHolder getHolder() {
            return new ContactViewHolder();
        }

        @Override
        protected void initViews(ViewHolder vhHolder, int position, View contentView) {
            ContactViewHolder vh = (ContactViewHolder) vhHolder;
            vh.ivAvatar = (ImageView) contentView.findViewById(R.id.id_iv_contact_avatar);
            vh.cbChecked = (CheckBox) contentView.findViewById(R.id.id_cb_contact);
            vh.tvNickName = (TextView) contentView.findViewById(R.id.id_tv_contact_name);
            vh.tvHeader = (TextView) contentView.findViewById(R.id.id_tv_contact_header);
        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            ContactViewHolder vh = (ContactViewHolder) vhHolder;
            UserCheck userCheck = getData().get(position);
            // Takes the checkbox state from the model rather than the view, so reused rows show
            // the right state.
            vh.cbChecked.setChecked(userCheck.isChecked);
            String showName = "";
            // The display name falls back to the username when the nick is empty, and stays empty
            // when both are.
            if (TextUtils.isEmpty(userCheck.user.getNick())) {
                if (!TextUtils.isEmpty(userCheck.user.getUsername())) {
                    showName = userCheck.user.getUsername();
                }
            } else {
                showName = userCheck.user.getNick();
            }
            vh.tvNickName.setText(showName);

            if (TextUtils.isEmpty(userCheck.user.getAvatar())) {
                vh.ivAvatar.setImageResource(R.drawable.contact_default_avatar);
            }
            RequestManager.getInstance(mContext).loadImage(vh.ivAvatar,
                    0, R.drawable.contact_default_avatar, userCheck.user.getAvatar(), false);

            String header = userCheck.user.getHeader();
            // The section header shows on the first row and wherever the header differs from the
            // row above. For headers A, A, B, row 0 shows A, row 1 hides its header and row 2
            // shows B. A null header after row 0 is hidden.
            if (position == 0 ||
                    header != null && !header.equals(getData().get(position - 1).user.getHeader())) {
                // Rows whose header is "↑" never show it, even where a new section starts.
                if ("↑".equals(header)) {
                    vh.tvHeader.setVisibility(View.GONE);
                } else {
                    vh.tvHeader.setVisibility(View.VISIBLE);
                    vh.tvHeader.setText(header);
                }
            } else {
                vh.tvHeader.setVisibility(View.GONE);
            }
        }

        /**
         * Gives the base adapter each row's header.
         */
        @Override
        protected String getHeader(int i) {
            return getData().get(i).user.getHeader();
        }

        /**
         * Rebuilds the unfiltered snapshot from the shown list, except while notifyByFilter is
         * set. The flag keeps a filtered subset from replacing the full list that an empty search
         * restores.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (!notifyByFilter) {
                copyUserList.clear();
                copyUserList.addAll(userList);
            }
        }

        /**
         * Created on first use and bound to copyUserList, so searches scan the full list rather
         * than the one currently shown.
         */
        public Filter getSearchFilter() {
            if (searchFilter == null) {
                searchFilter = new SearchFilter(copyUserList);
            }

            return searchFilter;
        }


        private class SearchFilter extends Filter {
            /**
             * This is the copyUserList object itself, so refreshes of the snapshot reach the
             * filter without rebinding.
             */
            List<UserCheck> mOriginalList = null;
            public SearchFilter(List<UserCheck> myList) {
                this.mOriginalList = myList;
            }
            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {
                final FilterResults results = new FilterResults();

                if (mOriginalList == null) {
                    mOriginalList = new ArrayList<>();
                }

                LogUtil.debug(TAG, "contacts original size: " + mOriginalList.size());
                LogUtil.debug(TAG, "contacts copy size: " + copyUserList.size());

                // An empty query returns the snapshot itself, which shows every contact again.
                if (prefix == null || prefix.length() == 0) {
                    results.values = copyUserList;
                    results.count = copyUserList.size();
                } else {
                    String prefixString = prefix.toString();

                    final int count = mOriginalList.size();

                    final ArrayList<UserCheck> newValues = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        final UserCheck value = mOriginalList.get(i);
                        final String valueText = value.user.getNick();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            final String[] words = valueText.split("[ ]+");
                            final int wordCount = words.length;

                            // Start at index 0, in case valueText starts with space(s)
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    // Stops at the first matching word so that a contact is added
                                    // only once.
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

            @Override
            protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
                // Refills the shown list in place. Clearing first is harmless because
                // results.values is always either copyUserList or a new list, never userList.
                userList.clear();
                userList.addAll((List<UserCheck>) results.values);
                LogUtil.debug(TAG, "publish contacts filter results size: " + results.count);
                // With matches, the flag keeps the snapshot intact during the refresh; with none,
                // the adapter is invalidated instead of notified.
                if (results.count > 0) {
                    notifyByFilter = true;
                    notifyDataSetChanged();
                    notifyByFilter = false;
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        class ContactViewHolder extends ViewHolder {
            ImageView ivAvatar;
            CheckBox cbChecked;
            TextView tvNickName;
            TextView tvHeader;
        }
    }

}
