// Stand-in for the Easemob chat SDK 2.x (com.easemob), not the SDK: a local, in-memory chat service with
// no server. Conversations are kept per signed-in account for the life of the process; callbacks are
// answered at once on the caller's thread. receiveMessage hands in a message from another account, as
// the SDK does when one arrives.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, Hashtable<String, EMConversation>> accounts = new HashMap<String, Hashtable<String, EMConversation>>();
    private String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** Any non-empty account and password sign in; callback may be null. */
    public void login(String username, String password, EMCallBack callback) {
        boolean ok = username != null && username.trim().length() > 0 && password != null && password.length() > 0;
        if (ok) {
            synchronized (this) {
                currentUser = username.trim().toLowerCase();
            }
        }
        if (callback != null && ok) {
            callback.onSuccess();
        } else if (callback != null) {
            callback.onError(-1, "invalid username or password");
        }
    }

    public void logout() {
        synchronized (this) {
            currentUser = null;
            currentUserNick = null;
        }
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The conversations live in memory, so there is nothing to load. */
    public synchronized void loadAllConversations() {
        getAllConversations();
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }

    /** The signed-in account's conversations by other account (lower case). */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        String key = currentUser == null ? "" : currentUser;
        Hashtable<String, EMConversation> table = accounts.get(key);
        if (table == null) {
            table = new Hashtable<String, EMConversation>();
            accounts.put(key, table);
        }
        return table;
    }

    /** The conversation with username, made empty when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        String key = username.toLowerCase();
        Hashtable<String, EMConversation> table = getAllConversations();
        EMConversation conversation = table.get(key);
        if (conversation == null) {
            conversation = new EMConversation(key);
            table.put(key, conversation);
        }
        return conversation;
    }

    /** Sends from the signed-in account to the message's receipt and keeps it in that conversation. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            if (currentUser != null && message.getTo() != null) {
                message.setFrom(currentUser);
                message.setMsgTime(System.currentTimeMillis());
                message.status = EMMessage.Status.SUCCESS;
                getConversation(message.getTo()).addMessage(message);
            } else {
                message.status = EMMessage.Status.FAIL;
            }
        }
        if (callback == null) {
            return;
        }
        if (message.status == EMMessage.Status.SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onError(-1, "not logged in");
        }
    }

    /**
     * Hands in a message another account sent (EMMessage.createReceiveMessage, setFrom, addBody): it is
     * kept in the conversation with its sender and, while unread, raises that conversation's unread count.
     */
    public synchronized void receiveMessage(EMMessage message) {
        message.direct = EMMessage.Direct.RECEIVE;
        if (message.getTo() == null) {
            message.setReceipt(currentUser);
        }
        getConversation(message.getFrom()).addMessage(message);
    }
}
