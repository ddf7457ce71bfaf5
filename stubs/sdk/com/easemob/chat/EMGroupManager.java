// Replacement of Easemob chat SDK 2.x for this app: the groups the current user creates, held in the
// app's process (no one else changes them here).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    static volatile EMGroupManager instance = new EMGroupManager();

    private final Map<String, EMGroup> groups = Collections.synchronizedMap(new LinkedHashMap<String, EMGroup>());
    private long lastGroupId = System.currentTimeMillis();

    public static EMGroupManager getInstance() {
        return instance;
    }

    // nothing changes a group from outside in this replacement, so the listener is never called
    public void addGroupChangeListener(GroupChangeListener listener) {
    }

    public EMGroup createPrivateGroup(String groupName, String desc, String[] members) throws EaseMobException {
        List<String> list = new ArrayList<>();
        list.add(currentUser());
        for (String member : members) {
            if (!list.contains(member)) {
                list.add(member);
            }
        }
        EMGroup group;
        synchronized (this) {
            group = new EMGroup(String.valueOf(++lastGroupId), groupName, list);
        }
        groups.put(group.getGroupId(), group);
        return group;
    }

    // adds the users to one of the current user's groups (those already in it stay once)
    public void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
        currentUser();
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new EaseMobException("no group " + groupId);
        }
        synchronized (group) {
            for (String member : newMembers) {
                if (!group.getMembers().contains(member)) {
                    group.getMembers().add(member);
                }
            }
        }
    }

    public List<EMGroup> getAllGroups() {
        synchronized (groups) {
            return new ArrayList<>(groups.values());
        }
    }

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        currentUser();
        return getAllGroups();
    }

    private static String currentUser() throws EaseMobException {
        String user = EMChatManager.getInstance().currentUser;
        if (user == null) {
            throw new EaseMobException("not logged in to the chat server");
        }
        return user;
    }
}
