/*
 * Shows the contacts in a fragment with an action bar, a letter sidebar, a search box and a type
 * menu. Contacts come from the application's contact map, are sorted by header, and three fixed
 * entries are put first. Tapping a row opens a screen chosen by the row's username. The inner
 * adapter keeps three lists: the shown rows, a full snapshot, and the current type selection. A
 * sieve filter narrows rows by type from the snapshot, and a search filter narrows them by
 * nickname from the current selection. A flag tells the adapter's notify override whether a change
 * came from a filter, so filtered results never overwrite the snapshot.
 */
package com.zalroro.qyxh.ui.fragments;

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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalroro.common.util.StringUtils;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseActionBarFragment;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.User;
import com.zalroro.qyxh.menu.ContactFragmentMenu;
import com.zalroro.qyxh.ui.activities.ChatActivity;
import com.zalroro.qyxh.ui.activities.CheckinContactsActivity;
import com.zalroro.qyxh.ui.activities.GroupChatAddActivity;
import com.zalroro.qyxh.ui.activities.GroupsActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.PersonalSpaceActivity;
import com.zalroro.qyxh.utils.DeviceUtil;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class _ContactFragment extends BaseActionBarFragment<QY_ActionBar> {

	private static String TAG = ContactFragment.class.getSimpleName();

	private ContactFragmentMenu menu;
	private Sidebar mSidebar;
	private EditText mEtSearch;
	private ImageButton mIbClearSearch;
	private ListView mLvContacts;
	/**
	 * Rows in display order: the fixed entries first, then real contacts sorted by header.
	 * getContactList clears and refills it in place.
	 */
	private List<User> mContactList;
	private ContactAdapter mContactAdapter;

	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		setActionBar(actionBar);
		// 可见性
		actionBar.showActions(true, true, false, true);
		actionBar.setBarViews(R.drawable.menu_actionbar, R.string.title_contact, 0, R.drawable.more_actionbar);
	}

	@Override
	protected void onLoadContent() {
		setContentView(R.layout._fragment_contact);
	}

	@Override
	protected void initViews() {
		mLvContacts = (ListView) findViewById(R.id.id_lv_contacts);
		mSidebar = (Sidebar) findViewById(R.id.id_slidbar);
		mSidebar.setListView(mLvContacts);
		mIbClearSearch = (ImageButton) findViewById(R.id.ib_search_clear);
		mEtSearch = (EditText) findViewById(R.id.et_search_input);
		menu = new ContactFragmentMenu(mContext);
	}

	@Override
	protected void initData() {
		mContactList = new ArrayList<User>();
		// The list is filled before the adapter is built because the adapter's constructor copies
		// it into its snapshot lists. Built from an empty list, those snapshots would stay empty
		// until the next notify that does not come from a filter.
		getContactList();
		mContactAdapter = new ContactAdapter(mContext, new BaseAdapter.AdapterData<User>(mContactList));
		mLvContacts.setAdapter(mContactAdapter);
	}

	@Override
	protected void setListener() {
		final QY_ActionBar actionBar = getActionBar();
		// 为左按钮设置点击监听
		actionBar.setOnLeftMenuClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).getSlidingMenu().toggle(true);
			}
		});
		actionBar.setOnRightMenuClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.showAsDropDown(actionBar.getRightBtn());
			}
		});
		// 设置搜索文字监听
		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke re-runs the search. An empty text returns the whole current type
				// selection, so deleting the text restores the list. The clear button shows only
				// while there is text.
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
		// 清除搜索文字
		mIbClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which resets the
				// search without a separate call.
				mEtSearch.getText().clear();
				((MainActivity) mContext).hideSoftKeyboard();
			}
		});
		// 设置listview的触摸监听
		mLvContacts.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MainActivity) mContext).hideSoftKeyboard();
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work; the touch only hides the keyboard.
				return false;
			}
		});
		mLvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes mContactList. Each of the three fixed usernames opens its
				// own screen, and any other row opens that user's personal space with the username
				// as the id extra.
				User user = mContactList.get(position);
				if (user.getUsername().equals("contact_checkin_phonebook")) {
					((MainActivity) mContext).openActivity(CheckinContactsActivity.class);
				} else if (user.getUsername().equals("contact_groups")) {
					((MainActivity) mContext).openActivity(GroupsActivity.class);
				} else if (user.getUsername().equals("contact_new_group")) {
					((MainActivity) mContext).openActivity(GroupChatAddActivity.class);
				} else {
					// 进入到个人空间
					Intent intent = new Intent(mContext, PersonalSpaceActivity.class);
					intent.putExtra("intent_bbsuserid", user.getUsername());
					((MainActivity) mContext).openActivity(intent);
				}
			}
		});
		// 二级菜单设置点击监听
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				menu.dismiss();
				// Position 0 shows all contacts: an empty constraint makes the sieve return the
				// full snapshot, so init is not needed. Positions 1 to 3 first restore the
				// snapshot with init, then keep only users whose type equals the string exactly;
				// for example, position 2 keeps users of type "friend".
				switch (position) {
				case 0:
					mContactAdapter.getSieveFilter().filter("");
					break;
				case 1:
					mContactAdapter.getSieveFilter().init().filter("address_book");
					break;
				case 2:
					mContactAdapter.getSieveFilter().init().filter("friend");
					break;
				case 3:
					mContactAdapter.getSieveFilter().init().filter("colleague");
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again, the list is rebuilt from the application's contact
		// map. This notify does not come from a filter, so it also refreshes the adapter's
		// snapshots, and an earlier type or search selection is not reapplied. Any exception is
		// caught and ignored.
		if (!hidden) {
			try {
				getContactList();
				mContactAdapter.getData().setData(mContactList);
				mContactAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * 获取联系人列表，排序后把三个固定项放到最前面
	 */
	private void getContactList() {
		// The list is cleared first, so an empty or missing map leaves no rows at all.
		mContactList.clear();
		Map<String, User> users = QY_Application.getInstance().getContactList();
		if (users == null || users.isEmpty())
			return;
		Iterator<Entry<String, User>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, User> entry = iterator.next();
			// The three fixed entries are skipped here so the sort cannot move them; they are put
			// back at the top below.
			if (!entry.getKey().equals("contact_checkin_phonebook") && !entry.getKey().equals("contact_groups") && !entry.getKey().equals("contact_new_group")) {
				mContactList.add(entry.getValue());
			}
		}
		// 排序
		Collections.sort(mContactList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				// Ordering by the header string groups rows that share a header, so each section
				// label in the adapter appears once per group.
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
		// 加入联系人上面三项
		if (users.get("contact_new_group") != null)
			mContactList.add(0, users.get("contact_new_group"));
		if (users.get("contact_groups") != null)
			mContactList.add(0, users.get("contact_groups"));
		if (users.get("contact_checkin_phonebook") != null)
			mContactList.add(0, users.get("contact_checkin_phonebook"));
	}

	/**
	 * 通讯录适配器
	 */
	public class ContactAdapter extends BaseAdapter<User> {

		/**
		 * The rows the adapter shows. Filters clear and refill this list in place instead of
		 * replacing it.
		 */
		private List<User> userList;
		/**
		 * Full snapshot of every row. SieveFilter.init restores from it, and it is returned for an
		 * empty type constraint.
		 */
		private List<User> copyUserList;
		/**
		 * Rows of the current type selection. The search runs over this list, and an empty search
		 * returns it.
		 */
		private List<User> copyCurUserList;
		private SearchFilter searchFilter;
		private SieveFilter sieveFilter;
		/**
		 * True only while a filter's publishResults calls notifyDataSetChanged, so the snapshots
		 * are left alone during that call.
		 */
		private boolean notifyByFilter;

		public ContactAdapter(Context context, AdapterData<User> data) {
			super(context, data);
			userList = (List<User>) data.getData();
			// Both copies start as the full list. They are separate lists, so a later clear and
			// refill of userList does not empty them.
			copyUserList = new ArrayList<User>();
			copyUserList.addAll(userList);
			copyCurUserList = new ArrayList<User>();
			copyCurUserList.addAll(userList);
		}

		@Override
		protected boolean isReuse() {
			// Row views are reused, which is why initData resets every visibility, image and
			// listener on each bind.
			return true;
		}

		@Override
		protected int getLayout() {
			return R.layout.adapter_contact;
		}

		@Override
		protected ViewHolder getHolder() {
			return new ContactViewHolder();
		}

		@Override
		protected void initViews(ViewHolder viewHolder, int position, View contentView) {
			ContactViewHolder holder = (ContactViewHolder) viewHolder;
			holder.ivAvatar = (ImageView) contentView.findViewById(R.id.id_iv_contact_avatar);
			holder.ivType = (ImageView) contentView.findViewById(R.id.id_iv_contact_type);
			holder.tvNickName = (TextView) contentView.findViewById(R.id.id_tv_contact_name);
			holder.tvPhoneNum = (TextView) contentView.findViewById(R.id.id_tv_contact_phonenum);
			holder.tvHeader = (TextView) contentView.findViewById(R.id.id_tv_contact_header);
			holder.llBtns = (LinearLayout) contentView.findViewById(R.id.ll_contact_btns);
			holder.ibMessage = (ImageView) contentView.findViewById(R.id.id_btn_contact_message);
			holder.ibPhone = (ImageView) contentView.findViewById(R.id.id_btn_contact_phone);
		}

		@Override
		protected void initData(ViewHolder viewHolder, final int position, View contentView) {
			ContactViewHolder holder = (ContactViewHolder) viewHolder;
			final User user = getData().get(position);
			// The display name falls back from the nickname to the username, then to an empty
			// string.
			String showName = "";
			if (TextUtils.isEmpty(user.getNick())) {
				if (TextUtils.isEmpty(user.getUsername())) {
					showName = "";
				} else {
					showName = user.getUsername();
				}
			} else {
				showName = user.getNick();
			}
			holder.tvNickName.setText(showName);
			holder.tvPhoneNum.setVisibility(TextUtils.isEmpty(user.getPhone()) ? View.GONE : View.VISIBLE);
			// The text is set even when there is no phone number, but the view is then gone. The
			// call button only turns invisible, so it keeps its space in the row.
			holder.tvPhoneNum.setText("[" + user.getPhone() + "]");
			holder.ibPhone.setVisibility(TextUtils.isEmpty(user.getPhone()) ? View.INVISIBLE : View.VISIBLE);
			String header = user.getHeader();
			// Because && binds tighter than ||, row 0 always enters this branch, even with a null
			// header. Other rows get a label only where the header differs from the row above; for
			// example, headers A, A, B show labels on rows 0 and 2. The "↑" header never shows a
			// label.
			if (position == 0 || header != null && !header.equals(getData().get(position - 1).getHeader())) {
				if ("↑".equals(header)) {
					holder.tvHeader.setVisibility(View.GONE);
				} else {
					holder.tvHeader.setVisibility(View.VISIBLE);
					holder.tvHeader.setText(header);
				}
			} else {
				holder.tvHeader.setVisibility(View.GONE);
			}
			// The three fixed entries hide the buttons and type icon and show a fixed, centred
			// icon instead of a loaded avatar.
			if (user.getUsername().equals("contact_checkin_phonebook")) {
				holder.llBtns.setVisibility(View.GONE);
				holder.ivType.setVisibility(View.GONE);
				holder.ivAvatar.setScaleType(ScaleType.CENTER_INSIDE);
				holder.ivAvatar.setImageResource(R.drawable.contact_check_in);
			} else if (user.getUsername().equals("contact_groups")) {
				holder.llBtns.setVisibility(View.GONE);
				holder.ivType.setVisibility(View.GONE);
				holder.ivAvatar.setScaleType(ScaleType.CENTER_INSIDE);
				holder.ivAvatar.setImageResource(R.drawable.contact_group_chat);
			} else if (user.getUsername().equals("contact_new_group")) {
				holder.llBtns.setVisibility(View.GONE);
				holder.ivType.setVisibility(View.GONE);
				holder.ivAvatar.setScaleType(ScaleType.CENTER_INSIDE);
				holder.ivAvatar.setImageResource(R.drawable.contact_new_group_chat);
			} else {
				holder.llBtns.setVisibility(View.VISIBLE);
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivAvatar.setScaleType(ScaleType.CENTER_CROP);
				// Real contacts get their avatar loaded through RequestManager, cropped to fill
				// the view, with the default avatar drawable passed for both image resource
				// arguments.
				RequestManager.getInstance(mContext).loadImage(holder.ivAvatar, R.drawable.contact_default_avatar, R.drawable.contact_default_avatar, user.getAvatar(), false);
				int resId = -1;
				if (StringUtils.isEquals(user.getType(), "address_book")) {
					resId = R.drawable.contact_type_phonebook;
				}
				if (StringUtils.isEquals(user.getType(), "colleague")) {
					resId = R.drawable.contact_type_college;
				}
				if (StringUtils.isEquals(user.getType(), "friend")) {
					resId = R.drawable.contact_type_friend;
				}
				// An unknown or empty type leaves resId at -1, so the row shows no type icon.
				if (resId > 0) {
					holder.ivType.setImageResource(resId);
				} else {
					holder.ivType.setImageDrawable(null);
				}
				// Listeners are set again on every bind because a reused row may now show another
				// user; the click handlers capture this row's user.
				setAdapterListener(holder, user);
			}
		}

		private void setAdapterListener(ContactViewHolder holder, final User user) {
			// 为聊天按钮添加点击事件
			holder.ibMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进入到聊天界面
					Intent intent = new Intent(mContext, ChatActivity.class);
					// The message button opens a chat with chat type 1 and the username under the
					// same id extra that the personal space screen uses.
					intent.putExtra("chatType", 1);
					intent.putExtra("intent_bbsuserid", user.getUsername());
					((MainActivity) mContext).openActivity(intent);
				}
			});
			// 为电话按钮添加点击事件
			holder.ibPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The empty check matches the invisible button, so a click with no number does
					// nothing.
					if (!TextUtils.isEmpty(user.getPhone())) {
						DeviceUtil.dialPhone(user.getPhone(), mContext);
					}
				}
			});
		}

		/**
		 * Holds a row's child views, found once in initViews and reused on later binds.
		 */
		class ContactViewHolder extends ViewHolder {
			ImageView ivAvatar;
			ImageView ivType;
			TextView tvNickName;
			TextView tvPhoneNum;
			TextView tvHeader;
			ImageView ibMessage;
			ImageView ibPhone;
			LinearLayout llBtns;
		}

		@Override
		protected String getHeader(int position) {
			// Reads the header from the currently shown list, which may be filtered.
			return getData().get(position).getHeader();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// copyUserList is the unfiltered snapshot. It is refreshed only on changes that do not
			// come from a filter; otherwise a filtered result would overwrite the full list it is
			// restored from. Such a change shows every contact, so it is also the current selection
			// the search runs over.
			if (!notifyByFilter) {
				copyUserList.clear();
				copyUserList.addAll(userList);
				copyCurUserList.clear();
				copyCurUserList.addAll(userList);
			}
		}

		public Filter getSearchFilter() {
			if (searchFilter == null) {
				// Created once over copyCurUserList. That list object is only cleared and
				// refilled, never replaced, so the filter always reads the current type selection.
				searchFilter = new SearchFilter(copyCurUserList);
			}
			return searchFilter;
		}

		public SieveFilter getSieveFilter() {
			if (sieveFilter == null) {
				// Created once over userList; init points it at userList again after restoring the
				// list.
				sieveFilter = new SieveFilter(userList);
			}
			return sieveFilter;
		}

		private class SieveFilter extends Filter {
			List<User> mOriginalList = null;

			/**
			 * Restores the full snapshot before filtering by type, so picking one type after
			 * another does not narrow an already narrowed list. The list is told of the change.
			 */
			public SieveFilter init() {
				userList.clear();
				userList.addAll(copyUserList);
				notifyDataSetChanged();
				// After the restore, filtering reads the shown list, which now equals the full
				// snapshot.
				mOriginalList = userList;
				return this;
			}

			public SieveFilter(List<User> myList) {
				this.mOriginalList = myList;
			}

			@Override
			protected synchronized FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// A null source is replaced by an empty list, which gives zero matches for any
				// non-empty constraint.
				if (mOriginalList == null) {
					mOriginalList = new ArrayList<User>();
				}
				LogUtil.debug(TAG, "contacts original size: " + mOriginalList.size());
				LogUtil.debug(TAG, "contacts copy size: " + copyUserList.size());
				// An empty constraint means no type, so the full snapshot is returned. Otherwise a
				// user is kept only when its type equals the constraint exactly, so a null type
				// never matches.
				if (prefix == null || prefix.length() == 0) {
					results.values = copyUserList;
					results.count = copyUserList.size();
				} else {
					String prefixString = prefix.toString();
					final int count = mOriginalList.size();
					final ArrayList<User> newValues = new ArrayList<User>();
					for (int i = 0; i < count; i++) {
						final User user = mOriginalList.get(i);
						final String type = user.getType();
						if (prefixString.equals(type)) {
							newValues.add(user);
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
				// The shown list is replaced by the result, and the type selection is saved into
				// copyCurUserList so that later searches run only over this type.
				userList.clear();
				userList.addAll((List<User>) results.values);
				copyCurUserList.clear();
				copyCurUserList.addAll(userList);
				LogUtil.debug(TAG, "publish contacts filter results size: " + results.count);
				// The flag keeps the notify override from copying a filtered list into the full
				// snapshot. An empty result calls notifyDataSetInvalidated instead.
				if (results.count > 0) {
					notifyByFilter = true;
					notifyDataSetChanged();
					notifyByFilter = false;
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		private class SearchFilter extends Filter {

			List<User> mOriginalList = null;

			public SearchFilter(List<User> myList) {
				this.mOriginalList = myList;
			}

			@Override
			protected synchronized FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				if (mOriginalList == null) {
					mOriginalList = new ArrayList<User>();
				}
				LogUtil.debug(TAG, "contacts original size: " + mOriginalList.size());
				LogUtil.debug(TAG, "contacts copy size: " + copyUserList.size());
				if (prefix == null || prefix.length() == 0) {
					// An empty text returns the current type selection, so clearing the search
					// restores whatever the sieve last left.
					results.values = copyCurUserList;
					results.count = copyCurUserList.size();
				} else {
					String prefixString = prefix.toString();
					// The search runs over the current type selection, not over the list an
					// earlier search narrowed, so a shorter text finds again what a longer one hid.
					final int count = mOriginalList.size();
					final ArrayList<User> newValues = new ArrayList<User>();
					for (int i = 0; i < count; i++) {
						final User user = mOriginalList.get(i);
						final String nick = user.getNick();
						// 没有昵称的联系人无法按昵称匹配
						if (nick == null) {
							continue;
						}
						// Matching is case-sensitive and by prefix: first against the whole
						// nickname, then against each space-separated word. For example, the
						// nickname "Ann Lee" with "Le" fails the whole-name test, splits into
						// "Ann" and "Lee", and matches on "Lee". The break stops a user from being
						// added twice.
						if (nick.startsWith(prefixString)) {
							newValues.add(user);
						} else {
							final String[] words = nick.split("[ ]+");
							final int wordCount = words.length;
							for (int k = 0; k < wordCount; k++) {
								if (words[k].startsWith(prefixString)) {
									newValues.add(user);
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
				// Unlike the sieve, this leaves copyCurUserList unchanged, so the type selection
				// survives searching.
				userList.clear();
				userList.addAll((List<User>) results.values);
				LogUtil.debug(TAG, "publish contacts filter results size: " + results.count);
				// The same flag guard as the sieve keeps search results out of the full snapshot.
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
