// Stand-in for the Easemob chat SDK's EMGroupManager: chat groups in memory. Groups created
// here are kept as the chat service's ("server") groups; the local cache holds the copies the
// app stores with createOrUpdateLocalGroup.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, EMGroup> serverGroups = new LinkedHashMap<String, EMGroup>();
    private final Map<String, EMGroup> localGroups = new LinkedHashMap<String, EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Creates a group owned by the logged-in user with these members. */
    public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members) throws EaseMobException {
        String owner = EMChatManager.getInstance().getCurrentUser();
        if (owner == null) {
            throw new EaseMobException("not logged in");
        }
        EMGroup group = new EMGroup(UUID.randomUUID().toString(), groupName, desc, owner, Arrays.asList(members));
        serverGroups.put(group.getGroupId(), group);
        localGroups.put(group.getGroupId(), group);
        return group;
    }

    /** Hands the groups the logged-in user owns or belongs to to the callback on the main thread. */
    public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
        final String user = EMChatManager.getInstance().getCurrentUser();
        final List<EMGroup> groups = new ArrayList<EMGroup>();
        synchronized (this) {
            for (EMGroup group : serverGroups.values()) {
                if (group.getOwner().equals(user) || group.getMembers().contains(user)) {
                    groups.add(group);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.onError(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
                } else {
                    callback.onSuccess(groups);
                }
            }
        });
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        EMGroup group = serverGroups.get(groupId);
        if (group == null) {
            throw new EaseMobException("group " + groupId + " not found");
        }
        return group;
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        localGroups.put(group.getGroupId(), group);
    }

    /** The group from the local cache, null when it is not there. */
    public synchronized EMGroup getGroup(String groupId) {
        return localGroups.get(groupId);
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(localGroups.values());
    }
}
