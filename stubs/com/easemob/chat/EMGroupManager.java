// Stand-in for the Easemob chat SDK's EMGroupManager: chat groups in memory, the chat service's
// ("server") groups and the local cache of the copies the app stores with
// createOrUpdateLocalGroup. The app creates no groups here (its group chats are the portal's).
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, EMGroup> serverGroups = new LinkedHashMap<String, EMGroup>();
    private final Map<String, EMGroup> localGroups = new LinkedHashMap<String, EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Hands the groups the logged-in user owns or belongs to to the callback on the main thread. */
    public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
        final String user = EMChatManager.getInstance().getCurrentUser();
        final List<EMGroup> groups = new ArrayList<EMGroup>();
        synchronized (this) {
            // Nothing in this stub ever puts a group into serverGroups, so a logged-in user always
            // gets an empty list, unlike the real SDK, which fetches the user's groups from the
            // Easemob server.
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
        // Since serverGroups is never filled in this stub, every id ends in this exception; the
        // real SDK asks the server for the group.
        if (group == null) {
            throw new EaseMobException("group " + groupId + " not found");
        }
        return group;
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        // The copy is kept only in this in-memory map, while the real SDK stores it in its local
        // database.
        localGroups.put(group.getGroupId(), group);
    }
}
