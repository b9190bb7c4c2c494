/*
 * Screen for picking contacts to start a group chat. Contacts from the application's contact map
 * appear in a sorted, checkable list with section headers, a Sidebar bound to it and a search box,
 * and the picked contacts appear in a horizontal strip. Tapping a row flips its UserCheck flag and
 * adds or removes its User in mContactListChecked, which feeds both the strip and the confirm
 * action. Confirm builds a name from up to four nicknames and posts a create request. On success
 * it opens ChatActivity for the new group with the returned ids and closes this screen. Search
 * runs through ContactAdapter's Filter, which rewrites the adapter's rows from an unfiltered copy
 * that notifyDataSetChanged keeps in step.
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
 * 群聊拉人邀请讨论组
 */
public class GroupChatMeetActivity extends BaseActionBarActivity<QY_ActionBar> {
    /**
     * Tag for the debug logs written while creating the group and while filtering.
     */
    private static String TAG = GroupChatMeetActivity.class.getSimpleName();

    private ListView mLvContacts;
    /**
     * Rows of the contact list, each pairing a User with its checked flag; getContactList fills it
     * and the ContactAdapter is built over it.
     */
    private List<UserCheck> mContactList;
    private ContactAdapter mContactAdapter;

    private HorizontalListView mHorListView;
    private HorLVAdapter mHorLVAdapter;
    private TextView tvSelectAGroup; // 选择群聊

    private Sidebar mSidebar;

    private EditText mEtSearch;
    private ImageButton mIbClearSearch;

    /**
     * Users picked so far, in the order they were tapped. The first four give the default group
     * name, all of them become the request's member ids, and the horizontal strip shows this list.
     */
    private List<User> mContactListChecked;


    @Override
    protected void onLoadActionBar() {
        QY_ActionBar qyActionBar = new QY_ActionBar(mContext);
        setActionBar(qyActionBar);

        qyActionBar.showActions(false, true, false, true); // 显示 返回，标签，分享，设置
        // 动作栏设置
        qyActionBar.setBarViews(0, R.string.title_group_subject, 0, getString(R.string.sure));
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
        // Must run before the ContactAdapter is created, because its constructor copies the rows
        // present at that moment into copyUserList, the list the search matches against.
        getContactList();
        mContactAdapter = new ContactAdapter(mContext, new BaseAdapter.AdapterData<UserCheck>(mContactList));
        mLvContacts.setAdapter(mContactAdapter);
        // The strip starts empty; each item click later hands it mContactListChecked.
        BaseAdapter.AdapterData<User> data = new BaseAdapter.AdapterData<User>(new ArrayList<User>());
        mHorLVAdapter = new HorLVAdapter(mContext, data);
        mHorListView.setAdapter(mHorLVAdapter);
    }

    @Override
    protected void setListener() {
        // 左上角返回->取消创建
        QY_ActionBar qyActionBar = getQYActionBar();
        // 动作栏设置
        qyActionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 右上角确定->创建群聊
        qyActionBar.setOnRightMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty selection is needed; with no contact picked only a toast is shown
                // and no request is made.
                if (mContactListChecked != null && mContactListChecked.size() == 0) {
                    Toast.makeText(mContext, R.string.waring_contact_selected_is_null, Toast.LENGTH_SHORT).show();
                } else {
                    String groupName = "";
                    // Caps the name at four nicknames. For example, six picked users Ann, Bo, Cy,
                    // Di, Ed, Fu give " Ann Bo Cy Di" after the loop and "Ann Bo Cy Di" after
                    // trim, which strips the space added before the first name.
                    int length = mContactListChecked.size() <= 4 ? mContactListChecked.size() : 4;
                    for (int i = 0; i < length; i++) {
                        User user = mContactListChecked.get(i);
                        String name = user.getNick();
                        groupName += " " + name;
                    }
                    groupName = groupName.trim();
                    createGroupToQY(groupName);
                }
            }
        });

        tvSelectAGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the groups list and finishes this screen, so back navigation does not
                // return here.
                openActivity(GroupsActivity.class);
                finish();
            }
        });
        // 搜索框添加事件监听
        mEtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query goes to the adapter's Filter, which applies it asynchronously; the
                // clear button is shown only while the box holds text.
                mContactAdapter.getSearchFilter().filter(s);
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
        // 清空搜索信息
        mIbClearSearch.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which makes the
                // filter restore the full list and hides this button.
                mEtSearch.getText().clear();
                hideSoftKeyboard();
            }

        });
        // 联系人列表区域点击
        mLvContacts.setOnTouchListener(new View.OnTouchListener() {

            /**
             * Called when a touch event is dispatched to a view. This allows listeners to
             * get a chance to respond before the target view.
             *
             * @param v     The view the touch event has been dispatched to.
             * @param event The MotionEvent object containing full information about
             *              the event.
             * @return True if the listener has consumed the event, false otherwise.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard(); // 触摸联系人列表区域，隐藏软键盘
                return false; // 不消费事件，以便列表项可以点击
            }
        });

        // 联系人列表项单击
        mLvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p/>
             * Implementers can call getItemAtPosition(position) if they need
             * to access the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserCheck user = mContactList.get(position);
                //Setting user checked or not.
                user.isChecked = !user.isChecked;
                // notifyByFilter is raised around this refresh so
                // ContactAdapter.notifyDataSetChanged skips re-copying userList into copyUserList.
                // While a search is active userList holds only the matches, and copying it would
                // leave later searches seeing only those rows.
                mContactAdapter.notifyByFilter = true;
                mContactAdapter.notifyDataSetChanged();
                mContactAdapter.notifyByFilter = false;
                // update add horizontal list view item
                if (user.isChecked) {
                    mContactListChecked.add(user.user); // 选中
                } else {
                    // remove drops the first entry equal to this User, so the other picks keep
                    // their tap order.
                    mContactListChecked.remove(user.user); // 去掉
                }
                // The strip adapter is handed the checked list itself and then redrawn.
                mHorLVAdapter.getData().setData(mContactListChecked); // 添加或删除
                mHorLVAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Creates the group on the server. Member usernames are joined with commas: users a and b give
     * "a,b," and then "a,b" once the trailing comma is cut. The URL becomes
     * rest/groupchat/<name>/a,b/2, with the name URL-encoded as UTF-8 so spaces turn into +. The
     * progress dialog shown first is dismissed by the failure path and by the JSON error path; on
     * success control passes to createGroupToHX.
     */
    private void createGroupToQY(final String groupName) {
        showProgressDialog(getString(R.string.progress_state_creating_group));

        String ids = "";
        List<String> members = new ArrayList<String>();
        for (User user : mContactListChecked) {
            members.add(user.getUsername());
            ids += user.getUsername() + ",";
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        String fullUrl = "";
        try {
            String encodedGroupName = URLEncoder.encode(groupName, "utf-8");
            String type = "2";
            fullUrl = "rest/groupchat/" + encodedGroupName + "/" + ids + "/" + type;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.debug(TAG, fullUrl);
        // initRequestOpt is overridden to keep the base options and set the HTTP request type to
        // POST.
        RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, fullUrl, new RequestOpt()) {
            @Override
            protected void initRequestOpt() {
                super.initRequestOpt();
                getOpt().setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                GroupChatMeetActivity.this.dismissProgressDialog();
            }

            @Override
            protected void onStatusSuccess(Result result) {
                super.onStatusSuccess(result);
                LogUtil.debug(GroupChatMeetActivity.TAG, result.getData());
                String data = result.getData();
                try {
                    JSONObject joData = new JSONObject(data);
                    // The reply's data is a JSON object; its DialogGrpId and topicid strings are
                    // passed on with the same group name to open the chat.
                    createGroupToHX(joData.getString("DialogGrpId"), joData.getString("topicid"), groupName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    GroupChatMeetActivity.this.dismissProgressDialog();
                }
            }
        });

    }

    /**
     * Runs on a new thread and collects the usernames of mContactListChecked into a String array, then opens the new group's chat.
     */
    private void createGroupToHX(final String qyId, final String topicid, final String groupName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> members = new ArrayList<String>();
                for (User user : mContactListChecked) {
                    members.add(user.getUsername());
                }
                String[] groupMembers = new String[members.size()];
                members.toArray(groupMembers);
                // 打开新群聊的聊天界面
                runOnUiThread(new Runnable() {
                    public void run() {
                        openActivity(ChatActivity.getGroupChatIntent(mContext, groupName, qyId, topicid));
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * get contact list
     */
    private void getContactList() {
        // Clearing first lets the method run again without duplicating rows.
        mContactList.clear();
        Map<String, User> mapUsers = QY_Application.getInstance().getContactList();
        Iterator<Map.Entry<String, User>> it = mapUsers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, User> entry = it.next();
            // skip the built-in entries that are not real contacts
            if (!entry.getKey().equals("contact_checkin_phonebook") && !entry.getKey().equals("contact_groups") && !entry.getKey().equals("contact_new_group")) {
                // Every contact starts unchecked.
                UserCheck uc = new UserCheck(false, entry.getValue());
                mContactList.add(uc);
            }
        }
        // Sorting by header keeps contacts with the same header next to each other. The adapter's
        // section-header logic relies on this, because it compares each row only with the row
        // before it.
        Collections.sort(mContactList, new Comparator<UserCheck>() {

            @Override
            public int compare(UserCheck lhs, UserCheck rhs) {
                return lhs.user.getHeader().compareTo(
                        rhs.user.getHeader());
            }

        });
    }

    /**
     * 数据结构
     */
    private class UserCheck {
        boolean isChecked;
        User user;

        public UserCheck(boolean isChecked, User user) {
            this.isChecked = isChecked;
            this.user = user;
        }
    }

    /**
     * adapter
     */
    public class ContactAdapter extends BaseAdapter<UserCheck> {
        private SearchFilter searchFilter;
        private List<UserCheck> userList;
        private List<UserCheck> copyUserList;
        /**
         * Set true around refreshes caused by filtering or checkbox toggles, so that those
         * refreshes leave copyUserList untouched.
         */
        private boolean notifyByFilter;


        public ContactAdapter(Context context, AdapterData<UserCheck> data) {
            super(context, data);
            this.userList = (List<UserCheck>) data.getData();
            // copyUserList starts as a separate list with the same rows, so clearing userList
            // during filtering does not lose them.
            copyUserList = new ArrayList<UserCheck>();
            copyUserList.addAll(userList);
        }

        @Override
        protected boolean isReuse() {
            // Rows are recycled, so initData sets the checkbox, name, avatar and header visibility
            // on every bind.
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
            ContactViewHolder holder = (ContactViewHolder) vhHolder;
            holder.ivAvatar = (ImageView) contentView.findViewById(R.id.id_iv_contact_avatar);
            holder.cbChecked = (CheckBox) contentView.findViewById(R.id.id_cb_contact);
            holder.tvNickName = (TextView) contentView.findViewById(R.id.id_tv_contact_name);
            holder.tvHeader = (TextView) contentView.findViewById(R.id.id_tv_contact_header);
        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            ContactViewHolder holder = (ContactViewHolder) vhHolder;
            UserCheck user = getData().get(position);
            holder.cbChecked.setChecked(user.isChecked);
            //Set nickname.
            String showName;
            // Shows the nickname, else the username, else an empty string.
            if (TextUtils.isEmpty(user.user.getNick())) {
                if (TextUtils.isEmpty(user.user.getUsername())) {
                    showName = "";
                } else {
                    showName = user.user.getUsername();
                }
            } else {
                showName = user.user.getNick();
            }
            holder.tvNickName.setText(showName);

            //Set default avatar if avatar is empty.
            if (TextUtils.isEmpty(user.user.getAvatar())) {
                holder.ivAvatar.setImageResource(R.drawable.contact_default_avatar);
            }
            RequestManager.getInstance(mContext).loadImage(holder.ivAvatar, 0, R.drawable.contact_default_avatar, user.user.getAvatar(), false);

            /**
             * Show the section header only when it differs from the previous item.
             */
            String header = user.user.getHeader();
            // Headers show only where a new group starts. With headers A, A, B, rows 0 and 2 show
            // A and B and row 1 hides its header. A null header past row 0 is hidden, and the
            // header "↑" is never shown.
            if (position != 0 && (header == null || header.equals(getData().get(position - 1).user.getHeader()))) {
                holder.tvHeader.setVisibility(View.GONE);
            } else if ("↑".equals(header)) {
                holder.tvHeader.setVisibility(View.GONE);
            } else {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(header);
            }
        }

        @Override
        protected String getHeader(int position) {
            return getData().get(position).user.getHeader();
        }

        @Override
        public void notifyDataSetChanged() {
            // The base refresh runs first. Then, unless the refresh came from filtering or a
            // toggle, copyUserList is rebuilt from userList so the filter searches the current
            // full list. clear and addAll keep the same list object, which the SearchFilter also
            // holds.
            super.notifyDataSetChanged();
            if (!notifyByFilter) {
                copyUserList.clear();
                copyUserList.addAll(userList);
            }
        }

        public Filter getSearchFilter() {
            if (searchFilter == null) {
                // Built once over copyUserList, the unfiltered rows, so a query searches them all.
                searchFilter = new SearchFilter(copyUserList);
            }
            return searchFilter;
        }

        private class SearchFilter extends Filter {
            /**
             * Holds the same list object as copyUserList, so later searches see in-place refreshes
             * of that copy.
             */
            List<UserCheck> mOriginalList = null;

            public SearchFilter(List<UserCheck> myList) {
                this.mOriginalList = myList;
            }

            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // Guards against a null list so that the size log and the loop below see an empty
                // list.
                if (mOriginalList == null) {
                    mOriginalList = new ArrayList<UserCheck>();
                }
                LogUtil.debug(GroupChatMeetActivity.TAG, "contacts original size: " + mOriginalList.size());
                LogUtil.debug(GroupChatMeetActivity.TAG, "contacts copy size: " + copyUserList.size());

                if (prefix == null || prefix.length() == 0) {
                    results.values = copyUserList;
                    results.count = copyUserList.size();
                } else {
                    String prefixString = prefix.toString();
                    final int count = mOriginalList.size();
                    final List<UserCheck> newValues = new ArrayList<UserCheck>();

                    for (int i = 0; i < count; i++) {
                        final UserCheck user = mOriginalList.get(i);
                        final String value = user.user.getNick();
                        if (value == null) {
                            continue;
                        }

                        if (value.startsWith(prefixString)) {
                            newValues.add(user);
                        } else {
                            // The pattern splits on runs of spaces, so "Anna  Lee" with two spaces
                            // still yields just Anna and Lee.
                            final String[] words = value.split("[ ]+");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(user);
                                    // Stops at the first matching word so a user is added only
                                    // once.
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }
                LogUtil.debug(GroupChatMeetActivity.TAG, "contacts filter results size: " + results.count);

                return results;
            }

            @Override
            protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
                userList.clear();
                userList.addAll((List<UserCheck>) results.values);

                LogUtil.debug(GroupChatMeetActivity.TAG, "publish contacts filter results size: " + results.count);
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

    /**
     * Binds the picked users to the horizontal strip with each user's nickname and avatar; its
     * data is replaced with mContactListChecked on every toggle.
     */
    class HorLVAdapter extends BaseAdapter<User> {

        public HorLVAdapter(
                Context context, AdapterData<User> data) {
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
            HorContactHolder holder = (HorContactHolder) vhHolder;
            holder.tvUsername = (TextView) contentView.findViewById(R.id.tv_contact_checked_name);
            holder.ivAvatar = (ImageView) contentView.findViewById(R.id.iv_contact_checked_img);
        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            HorContactHolder holder = (HorContactHolder) vhHolder;
            User user = getData().get(position);
            holder.tvUsername.setText(user.getNick());
            //Set default avatar if avatar is empty.
            if (TextUtils.isEmpty(user.getAvatar())) {
                holder.ivAvatar.setImageResource(R.drawable.contact_default_avatar);
            }
            RequestManager.getInstance(mContext).loadImage(holder.ivAvatar, 0, R.drawable.contact_default_avatar, user.getAvatar(), false);
        }

        class HorContactHolder extends ViewHolder {
            TextView tvUsername;
            ImageView ivAvatar;
        }

    }

}
