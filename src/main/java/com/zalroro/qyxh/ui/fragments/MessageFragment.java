package com.zalroro.qyxh.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.zalroro.common.util.StringUtils;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarFragment;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.base.BaseAdapter.AdapterData;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.entity.MessageListBean;
import com.zalroro.qyxh.entity.MsgHead;
import com.zalroro.qyxh.entity.MsgHead.MsgType;
import com.zalroro.qyxh.entity.NoticeBean;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.entity.SpacilGroup;
import com.zalroro.qyxh.menu.MessageFragmentMenu;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.ui.activities.CameraActivity;
import com.zalroro.qyxh.ui.activities.ChatActivity;
import com.zalroro.qyxh.ui.activities.JS_SelectUserActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.MessageSearchActivity;
import com.zalroro.qyxh.ui.activities.MsgClubActivity;
import com.zalroro.qyxh.ui.activities.MsgMeetingActivity;
import com.zalroro.qyxh.ui.activities.MsgNotificationActivity;
import com.zalroro.qyxh.ui.activities.MsgSubjectActivity;
import com.zalroro.qyxh.utils.ListUtil;
import com.zalroro.qyxh.utils.SmileUtils;
import com.zalroro.qyxh.utils.UrlConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 * 
 */
public class MessageFragment extends BaseActionBarFragment<QY_ActionBar> {
    private static final String TAG = MessageFragment.class.getSimpleName();
    private Activity context;

    private View mVHeader;
    private ListView mLvMsgHead;
    private ListView mLvMsgContent;

    private MsgHeadAdapter mHeadAdapter;
    private MsgContentAdapter mContentAdapter;
    private int mHeadItemIndex = 0;
    private int currentFirstVisibleItem = 0;

    private MessageFragmentMenu menu;

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        setActionBar(actionBar);
        actionBar.showActions(true, true, false, true);
        actionBar.setBarViews(R.drawable.menu_actionbar, R.string.title_message,
                0, R.drawable.actionbar_add);
    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.fragment_message);
    }

    @Override
    protected void initViews() {
        context = this.getActivity();
        mVHeader = View.inflate(mContext, R.layout.header_message_list, null);

        mLvMsgHead = (ListView) mVHeader.findViewById(R.id.id_lv_message_head);
        mLvMsgContent = (ListView) findViewById(R.id.id_lv_message_content);

        menu = new MessageFragmentMenu(mContext);

        registerForContextMenu(mLvMsgContent);

    }

    private Gson gson;

    @Override
    protected void initData() {
        gson = new Gson();
        // 历史消息列表
        int[] imgs = {R.drawable.msg_notification, R.drawable.msg_subject, R.drawable.msg_conference,
                R.drawable.msg_club};
        String[] msgHead = getResources().getStringArray(R.array.str_array_messages);
        MsgType[] types = {MsgType.MSG_NOTIFICATION, MsgType.MSG_SUBJECT, MsgType.MSG_CONFERENCE,
                MsgType.MSG_CLUB};

        List<MsgHead> msgHeads = new ArrayList<MsgHead>();
        for (int i = 0; i < msgHead.length; i++) {
            MsgHead head = new MsgHead(imgs[i], msgHead[i], 0, types[i]);
            msgHeads.add(head);
        }
        AdapterData<MsgHead> data = new AdapterData<MsgHead>(msgHeads);
        mHeadAdapter = new MsgHeadAdapter(mContext, data);
        mLvMsgHead.setAdapter(mHeadAdapter);

        mLvMsgContent.addHeaderView(mVHeader);
        AdapterData<NoticeBean> contentData = new AdapterData<NoticeBean>(new ArrayList<NoticeBean>());
        mContentAdapter = new MsgContentAdapter(mContext, contentData);
        mLvMsgContent.setAdapter(mContentAdapter);

        getChatsFromQY();//历史聊天

    }

    @Override
    protected void setListener() {
        QY_ActionBar actionBar = getActionBar();
        actionBar.setOnLeftMenuClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).getSlidingMenu().toggle(true);
            }
        });
        actionBar.setOnCenterMenuClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).openActivity(MessageSearchActivity.class);
            }
        });
        
        actionBar.setOnRightMenuClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showAsDropDown(actionBar.getRightBtn());
            }
        });
        menu.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long id) {
                menu.dismiss();
                switch (position) {
                    case 0: {
                        ((MainActivity) mContext).openActivity(JS_SelectUserActivity.class,
                                "action_create_group");
                        break;
                    }
                    case 1: {
                        ((MainActivity) mContext).openActivity(JS_SelectUserActivity.class,
                                "action_create_subject");
                        break;
                    }
                    case 2: {
                        ((MainActivity) mContext).openActivity(CameraActivity.class);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        mLvMsgHead.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MsgHead msgHead = mHeadAdapter.getData().get(position);
                Intent intent = new Intent();
                Class<?> clazz = null;
                switch (msgHead.getType()) {
                    case MSG_NOTIFICATION: { // 公告
                        mHeadItemIndex = 0;
                        clazz = MsgNotificationActivity.class;
                        break;
                    }
                    case MSG_SUBJECT: { // 话题
                        mHeadItemIndex = 1;
                        clazz = MsgSubjectActivity.class;
                        break;
                    }
                    case MSG_CONFERENCE: { // 会议
                        mHeadItemIndex = 2;
                        clazz = MsgMeetingActivity.class;
                        break;
                    }
                    case MSG_CLUB: { // 我的社团
                        mHeadItemIndex = 3;
                        clazz = MsgClubActivity.class;
                        break;
                    }
                    default:
                        break;
                }
                if (clazz != null) {
                    intent.setClass(mContext, clazz);
                    MessageFragment.this.startActivityForResult(intent,
                            REQUEST_MSG_UNREAD);
                }
            }
        });

        mLvMsgContent.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, View v, int pos, long id) {

                int position = (int) id;
                if (position >= 0) {
                    // 获取在列表中点击到的item的条目存储的对象(聊天的对话)
                    NoticeBean noticeBean = mContentAdapter.getData().get(position);

                    ChatBean bean = new ChatBean();

                    bean.bbsuserid = TextUtils.isEmpty(noticeBean.bbsuserid) ? noticeBean.imgrpid
                            : noticeBean.bbsuserid;
                    bean.topicid = noticeBean.topicid + "";

                    bean.name = noticeBean.nickname;
                    bean.morechatinfo = noticeBean.morechatinfo;

                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("intent_object", bean);

                    if (StringUtils.isEquals(noticeBean.top, "1")) {
                        intent.putExtra("chatType", 2);
                    } else if (StringUtils.isEquals(noticeBean.top, "0")) {
                        bean.avatar = noticeBean.expression;
                        intent.putExtra("chatType", 1);// 单聊
                    }

                    if (noticeBean.typenews > 0) {

                        MessageFragment.this.startActivityForResult(intent, REQUEST_MSG_UNREAD);
                    } else {
                        ((MainActivity) mContext).openActivity(intent);
                    }

                }

            }

        });
        
        mLvMsgContent.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
            }
        });

    }

    private static final int MENU_DELETE = Menu.FIRST;// 删除

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

        menu.setHeaderTitle(R.string.title_message);
        menu.add(0, MENU_DELETE, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == MENU_DELETE && info.id >= 0) {
            NoticeBean noticeBean = mContentAdapter.getData().get((int) info.id);
            deleteChatByTopicid(noticeBean);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            try {
                refresh();
            } catch (Exception e) {
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    /**
     * 消息头适配器
     */
    class MsgHeadAdapter extends BaseAdapter<MsgHead> {

        public MsgHeadAdapter(Context context, AdapterData<MsgHead> data) {
            super(context, data);
        }

        @Override
        protected boolean isReuse() {
            return false;
        }

        @Override
        protected int getLayout() {
            return R.layout.adapter_message_head;
        }

        @Override
        protected ViewHolder getHolder() {
            return new MsgHeadHolder();
        }

        @Override
        protected void initViews(ViewHolder vhHolder, int position, View contentView) {
            MsgHeadHolder holder = (MsgHeadHolder) vhHolder;
            holder.ivHead = (ImageView) contentView.findViewById(R.id.id_iv_msg_head);
            holder.tvName = (TextView) contentView.findViewById(R.id.id_tv_msg_head);
            holder.tvMsgCount = (TextView) contentView.findViewById(R.id.id_tv_count_msg_head);
        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            MsgHeadHolder holder = (MsgHeadHolder) vhHolder;
            MsgHead msgHead = getData().get(position);
            if (msgHead.getImg() != 0) {
                holder.ivHead.setImageResource(msgHead.getImg());
            }
            if (!TextUtils.isEmpty(msgHead.getName())) {
                holder.tvName.setText(msgHead.getName());
            }
            holder.tvMsgCount.setVisibility(msgHead.getMsgCount() > 0 ? View.VISIBLE : View.GONE);

            if (msgHead.getMsgCount() > 99) {
                holder.tvMsgCount.setText("99");
            } else {
                holder.tvMsgCount.setText("" + msgHead.getMsgCount());
            }
        }

        class MsgHeadHolder extends ViewHolder {
            ImageView ivHead;
            TextView tvName;
            TextView tvMsgCount;
        }
    }

    /**
     * 消息内容适配器
     */
    class MsgContentAdapter extends BaseAdapter<NoticeBean> {

        public MsgContentAdapter(Context context, AdapterData<NoticeBean> data) {

            super(context, data);
            gson = new Gson();
        }

        @Override
        protected boolean isReuse() {
            return true;
        }

        @Override
        protected int getLayout() {
            return R.layout.adapter_message_content;
        }

        @Override
        protected ViewHolder getHolder() {
            return new MsgContentHolder();
        }

        @Override
        protected void initViews(ViewHolder vhHolder, int position, View contentView) {
            MsgContentHolder holder = (MsgContentHolder) vhHolder;
            holder.ivHead = (ImageView) contentView.findViewById(R.id.id_iv_msg_content);
            holder.tvName = (TextView) contentView.findViewById(R.id.id_tv_msg_content);
            holder.tvMsgCount = (TextView) contentView.findViewById(R.id.id_tv_count_msg_content);
            holder.tvLastMsg = (TextView) contentView.findViewById(R.id.id_tv_last_msg_content);

        }

        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            MsgContentHolder holder = (MsgContentHolder) vhHolder;
            NoticeBean noticeBean = getData().get(position);// 获取指定索引位置的会话对象

            if (noticeBean != null) {
                if (StringUtils.isEquals(noticeBean.top, "1")) { // 群聊ID
                    holder.ivHead.setImageResource(R.drawable.icon_default_group);
                } else if (StringUtils.isEquals(noticeBean.top, "0")) {
                    String portraitUrl = TextUtils.isEmpty(noticeBean.expression) ? "" : "http://img.example/thumbnail/" + noticeBean.expression;
                    RequestManager.getInstance(mContext).loadImage(holder.ivHead, R.drawable.contact_default_avatar, R.drawable.contact_default_avatar, portraitUrl, true);
                }

                holder.tvName.setText(noticeBean.nickname);

                holder.tvMsgCount.setVisibility(noticeBean.typenews > 0 ? View.VISIBLE : View.GONE);
                holder.tvMsgCount.setText(noticeBean.typenews > 99 ? "99" : ""
                        + noticeBean.typenews);

                // 最后一条消息暂不显示
                EMMessage lastMessage = null;
                if (lastMessage != null) {
                    switch (lastMessage.getType()) {
                        case LOCATION:
                            holder.tvLastMsg.setText(getString(R.string.location));
                            break;
                        case IMAGE:
                            holder.tvLastMsg.setText(getString(R.string.picture));
                            break;
                        case TXT:
                            String msgStr = ((TextMessageBody) lastMessage.getBody()).getMessage();
                            Spannable span = SmileUtils.getSmiledText(mContext, msgStr);
                            holder.tvLastMsg.setText(span, BufferType.SPANNABLE);
                            break;
                        case VOICE:
                            holder.tvLastMsg.setText(getString(R.string.voice_call));
                            break;
                        case FILE:
                            holder.tvLastMsg.setText(getString(R.string.file));
                            break;
                        default:
                            holder.tvLastMsg.setText("");
                            break;
                    }
                }
            }
        }

        class MsgContentHolder extends ViewHolder {
            ImageView ivHead;
            TextView tvName;
            TextView tvMsgCount;
            TextView tvLastMsg;
        }
    }

    /**
     * 消息请求码
     */
    public static final int REQUEST_MSG_UNREAD = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 需要判断一下是否为返回操作
        if (requestCode == REQUEST_MSG_UNREAD ) {
            if (mHeadItemIndex > 0) {
                mHeadAdapter.getData().get(0).setMsgCount(0);
            }
            mHeadAdapter.getData().get(mHeadItemIndex).setMsgCount(0);
            mHeadAdapter.notifyDataSetChanged();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void addredpoint(int result) {

    }

    /**
     * 获取聊天内容
     */
    private void getChatsFromQY() {
        String url = UrlConstants.getConversationListUrl();
        RequestManager.getInstance(mContext).getNetClient()
                .executeAsync(new ResponseHandler(mContext, url, new RequestOpt()) {

            @Override
            protected void initRequestOpt() {
                super.initRequestOpt();
                setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
            }

            @Override
            protected void onStatusSuccess(Result result) {
                super.onStatusSuccess(result);
                String data = result.getData();
                if (!TextUtils.isEmpty(data)) {
                    if (gson != null) {
                        if (mHeadAdapter != null && mContentAdapter != null) {
                            MessageListBean messageListBean = gson.fromJson(data,
                                    MessageListBean.class);
                            if (messageListBean != null) {
                                // 更新我的消息数量
                                SharedPreferences preferences = context.getSharedPreferences(
                                        "secdomain", Context.MODE_PRIVATE);
                                int message = preferences.getInt("mymessage", 0);
                                if(message>0){
                                    mHeadAdapter.getData().get(0)
                                    .setMsgCount(message);
                                }
                                
                                
                                
                                if (!ListUtil.isEmpty(messageListBean.spacilgroup)) {
                                    for (SpacilGroup item : messageListBean.spacilgroup) {
                                        int pos = 1;
                                        if (StringUtils.isEquals(item.rftype, "2")) {
                                            // 话题
                                            pos = 1;
                                        } else if (StringUtils.isEquals(item.rftype, "3")) { // 会议
                                            pos = 2;
                                        } else if (StringUtils.isEquals(item.rftype, "4")) { // 社团
                                            pos = 3;
                                        }

                                        mHeadAdapter.getData().get(pos)
                                                .setMsgCount(item.typenews);

                                    }

                                    mHeadAdapter.notifyDataSetChanged();
                                }
                                else{
                                    // 更新话题的数量
                                    mHeadAdapter.getData().get(1)
                                    .setMsgCount(0);
                                    // 更新会议的数量
                                    mHeadAdapter.getData().get(2)
                                    .setMsgCount(0);
                                    //更新社团的数量
                                    mHeadAdapter.getData().get(3)
                                    .setMsgCount(0);
                                    mHeadAdapter.notifyDataSetChanged();
                                }
                                if (messageListBean.notice != null) {
                                    mContentAdapter.getData().setData(messageListBean.notice);
                                    //更新我的消息数量
                                    mHeadAdapter.getData().get(0)
                                    .setMsgCount(message);
                                    mContentAdapter.notifyDataSetChanged();
                                    mLvMsgContent.setSelection(currentFirstVisibleItem);
                                }

                            }
                        }
                    }
                }

            }

        });
    }

    public void refresh() {
        getChatsFromQY();
    }
    
    
    /**
     * 从聊天列表中删除聊天消息
     */
    private void deleteChatByTopicid(final NoticeBean noticeBean){
        String url = UrlConstants.getDeleteChatUrl(noticeBean.topicid + "");
        RequestManager.getInstance(mContext).getNetClient()
                .executeAsync(new ResponseHandler(mContext, url, new RequestOpt()) {
            
            @Override
            protected void initRequestOpt() {
                super.initRequestOpt();
                setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_DELETE);
            }

            @Override
            protected void onStatusSuccess(Result result) {
                super.onStatusSuccess(result);
                if(StringUtils.isEquals(result.getStatus(), "0")){
                    mContentAdapter.getData().remove(noticeBean);
                    mContentAdapter.notifyDataSetChanged();
                    refresh();
                }
             
            }
            
        });
    }

}
