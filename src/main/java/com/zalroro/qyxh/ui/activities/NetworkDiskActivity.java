/*
 * Lets the user browse a remote disk tree and pick an image file from it. The first request fills
 * the list with the top-level disks (type 0). Tapping a disk or directory fetches its
 * subdirectories (type 1) and files (type 2) by POST and replaces the list. Tapping a file
 * downloads it through RequestManager, returns a path under the cache directory named by its
 * attachid as the activity result, and closes. currDirectory and parentIds together hold the
 * position the up button climbs from, and the disk button reloads the top level and clears that
 * position.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.NetworkDirectoryFile;
import com.zalroro.qyxh.entity.NetworkDisk;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.ListUtil;
import com.zalroro.qyxh.utils.UrlConstants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 网盘
 */

public class NetworkDiskActivity extends BaseActionBarActivity<QY_ActionBar> {
	
	private ListView lvNetworkDisk;
	private TextView tvBtnPreview, tvDiskChange;
	
	/**
	 * Holds the rows currently shown; each successful response replaces its data wholesale rather
	 * than appending to it.
	 */
	private NetworkDiskAdapter adapter;
	
	/**
	 * Node the up button climbs from: null at the top level and until a child listing arrives, so
	 * up does nothing there, and an empty parentid also stops the climb.
	 */
	private NetworkDirectoryFile currDirectory;
	
	/** The parent id of each directory listed so far, by its listid, so that up goes on upwards. */
	private Map<String, String> parentIds = new HashMap<String, String>();
	
	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		setActionBar(actionBar);
		actionBar.showActions(false, true, false, false);
		actionBar.setBarViews(0, R.string.title_network_disk, 0, 0);
	}
	
	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_network_disk);
	}
	
	@Override
	protected void initViews() {
		lvNetworkDisk = (ListView) findViewById(R.id.lv_network_disk);
		tvBtnPreview = (TextView) findViewById(R.id.tv_btn_preview_directory);
		tvDiskChange = (TextView) findViewById(R.id.tv_btn_change_disk);
	}
	
	@Override
	protected void initData() {
		// The adapter starts with an empty list so the ListView has an adapter before the
		// asynchronous first response arrives.
		adapter = new NetworkDiskAdapter(mContext, new BaseAdapter.AdapterData<NetworkDirectoryFile>(new ArrayList<NetworkDirectoryFile>()));
		lvNetworkDisk.setAdapter(adapter);
		
		getDirectoryListFromServer();
	}
	
	@Override
	protected void setListener() {
		tvBtnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Climbing rewrites currDirectory in place: listid becomes the old parentid, and
				// the new parentid comes from parentIds, which only knows directories seen in an
				// earlier child listing. Example: listid B, parentid A, parentIds {A: R} gives
				// listid A, parentid R. An unknown id gives null, so the next tap stops at the
				// isEmpty check. matid is kept, so the request stays in the same disk.
				if (currDirectory != null && !TextUtils.isEmpty(currDirectory.parentid)) {
					currDirectory.listid = currDirectory.parentid;
					currDirectory.parentid = parentIds.get(currDirectory.listid);
					getChildDirectoryListFromServer(currDirectory);
				}
			}
		});
		tvDiskChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the top-level disks; on success currDirectory becomes null, which
				// disables up until a node is opened again.
				getDirectoryListFromServer();
			}
		});
		lvNetworkDisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final NetworkDirectoryFile networkDirectory = adapter.getData().get(position);
				// type is set locally from the response section an entry came from, not taken from
				// the server: 0 and 1 are browsable nodes, 2 is a downloadable file, and any other
				// value is ignored.
				if (networkDirectory.type == 1 || networkDirectory.type == 0) {
					getChildDirectoryListFromServer(networkDirectory);
				} else if (networkDirectory.type == 2) {
					String filePath = networkDirectory.attachid;
					showProgressDialog("正在加载图片，请稍候···");
					// The same attachid is passed as the address and as the second argument, and
					// onSuccess builds the result path from the cache directory plus that
					// attachid; the returned bitmap itself is not used.
					RequestManager.getInstance(mContext).downLoadImage(filePath, networkDirectory.attachid,
							new RequestManager.OnImageDownLoadListener() {
								@Override
								public void onError(VolleyError error) {
									// On failure only the dialog closes; the activity stays open
									// on the same listing.
									dismissProgressDialog();
								}
								@Override
								public void onSuccess(Bitmap bitmap) {
									dismissProgressDialog();
									Intent data = new Intent();
									// The result carries only this path string, under the
									// intent_string key, and finish() hands it back to the caller.
									data.putExtra("intent_string", getCacheDir().getAbsolutePath() + File.separator + networkDirectory.attachid);
									setResult(RESULT_OK, data);
									finish();
								}
							});
				}
			}
		});
	}
	
	/** <p>获得网盘结构 */
	private void getDirectoryListFromServer() {
		String url = UrlConstants.getNetworkDiskDirectoryUrl();
		RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, url, new RequestOpt()) {
			@Override
			protected void initRequestOpt() {
				super.initRequestOpt();
			}
			@Override
			protected void onStatusSuccess(Result result) {
				super.onStatusSuccess(result);
				// The up position is cleared on any successful response, even when the data is
				// empty and the list is left as it was.
				currDirectory = null;
				if (!TextUtils.isEmpty(result.getData())) {
					// The payload is a JSON array of disks; each is tagged type 0 so the adapter
					// shows matname and a tap opens it as a node.
					Type dataType = new TypeToken<List<NetworkDirectoryFile>>(){}.getType();
					List<NetworkDirectoryFile> networkDisks = new Gson().fromJson(result.getData(), dataType);
					for (NetworkDirectoryFile networkDirectory : networkDisks) {
						networkDirectory.type = 0;
					}
					adapter.setData(new BaseAdapter.AdapterData<NetworkDirectoryFile>(networkDisks));
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/** <p>获得网盘下的节点和文件列表
	 * @param networkDirectory 上级父节点 */
	private void getChildDirectoryListFromServer(final NetworkDirectoryFile networkDirectory) {
		// matid selects the disk and listid the node within it; for a top-level disk entry, listid
		// is whatever that entry carried.
		String url = UrlConstants.getChildNetworkDiskDirectoryUrl(networkDirectory.matid, networkDirectory.listid, 1);
		RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, url, new RequestOpt()) {
			@Override
			protected void initRequestOpt() {
				super.initRequestOpt();
				// Only this child request is switched to POST; the top-level request keeps the
				// handler's default request type.
				setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
			}
			@Override
			protected void onStatusSuccess(Result result) {
				super.onStatusSuccess(result);
				// The data is one object holding two lists, getYcontent for subdirectories and
				// getFilecontent for files; directories are placed before files in the new list.
				NetworkDisk networkDisk = new Gson().fromJson(result.getData(), NetworkDisk.class);
				List<NetworkDirectoryFile> list = new ArrayList<NetworkDirectoryFile>();
				if (!ListUtil.isEmpty(networkDisk.getYcontent())) {
					for (NetworkDirectoryFile dir : networkDisk.getYcontent()) {
						dir.type = 1;
						// Every listed directory records its parent so the up button can later
						// step past this level; a repeated listid overwrites its entry with the
						// latest parentid.
						parentIds.put(dir.listid, dir.parentid);
					}
					list.addAll(networkDisk.getYcontent());
					// With subdirectories present, the up-button state copies the ids of the requested
					// node.
					if (currDirectory == null) {
						currDirectory = new NetworkDirectoryFile();
					}
					currDirectory.matid = networkDirectory.matid;
					currDirectory.listid = networkDirectory.listid;
					currDirectory.parentid = networkDirectory.parentid;
				} else {
					// With no subdirectories, the tapped entry object itself becomes
					// currDirectory, so a later climb edits that entry's fields.
					currDirectory = networkDirectory;
				}
				if (!ListUtil.isEmpty(networkDisk.getFilecontent())) {
					for (NetworkDirectoryFile file : networkDisk.getFilecontent()) {
						file.type = 2;
					}
					list.addAll(networkDisk.getFilecontent());
				}
				// The list is always replaced, so a node with neither section shows an empty list.
				adapter.setData(new BaseAdapter.AdapterData<NetworkDirectoryFile>(list));
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Renders each row by its type: the name comes from matname, listname or filename, and an
	 * image is shown only for files, loaded by Picasso from attachid.
	 */
	class NetworkDiskAdapter extends BaseAdapter<NetworkDirectoryFile> {
		private Context mContext;
		public NetworkDiskAdapter(Context context, AdapterData<NetworkDirectoryFile> data) {
			super(context, data);
			this.mContext = context;
		}
		@Override
		protected boolean isReuse() {
			return true;
		}
		@Override
		protected int getLayout() {
			return R.layout.adapter_network_disk;
		}
		@Override
		protected ViewHolder getHolder() {
			return new NetworkDiskHolder();
		}
		@Override
		protected void initViews(ViewHolder viewHolder, int position, View contentView) {
			NetworkDiskHolder holder = (NetworkDiskHolder) viewHolder;
			holder.ivImage = (ImageView) contentView.findViewById(R.id.iv_image);
			holder.tvName = (TextView) contentView.findViewById(R.id.tv_name);
			holder.cbBox = (CheckBox) contentView.findViewById(R.id.cb_checked);
		}
		@Override
		protected void initData(ViewHolder viewHolder, int position, View contentView) {
			NetworkDiskHolder holder = (NetworkDiskHolder) viewHolder;
			NetworkDirectoryFile networkDirectory = getData().get(position);
			if (networkDirectory.type == 0) {
				// Every branch sets the image visibility explicitly because holders are reused, so
				// a row that last showed a file must hide its image again.
				holder.ivImage.setVisibility(View.GONE);
				holder.tvName.setText(networkDirectory.matname);
			} else if (networkDirectory.type == 1) {
				holder.ivImage.setVisibility(View.GONE);
				holder.tvName.setText(networkDirectory.listname);
			} else if (networkDirectory.type == 2) {
				holder.ivImage.setVisibility(View.VISIBLE);
				Picasso.with(mContext).load(networkDirectory.attachid).into(holder.ivImage);
				holder.tvName.setText(networkDirectory.filename);
			}
		}
		class NetworkDiskHolder extends ViewHolder {
			ImageView ivImage;
			TextView tvName;
			CheckBox cbBox;
		}
	}
}
