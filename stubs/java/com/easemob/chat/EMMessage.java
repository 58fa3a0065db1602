// Stand-in for the Easemob chat SDK 2.x (com.easemob), not the SDK: one chat message.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    /**
     * Only three message types exist here; the SDK's EMMessage.Type also has VIDEO, LOCATION, FILE
     * and CMD.
     */
    public enum Type {TXT, IMAGE, VOICE}

    public enum Direct {SEND, RECEIVE}

    public enum Status {CREATE, INPROGRESS, SUCCESS, FAIL}


    public Direct direct;
    public Status status = Status.CREATE;
    private final Type type;
    private MessageBody body;
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private boolean unread;
    /**
     * Only boolean attributes are kept here, whereas the SDK's EMMessage also stores string, int
     * and JSON attributes.
     */
    private final Map<String, Boolean> attributes = new HashMap<String, Boolean>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        unread = direct == Direct.RECEIVE;
    }

    /** A message to send: set its receiver with setReceipt, then EMChatManager.sendMessage. */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    /** A message from another account (unread): set its sender with setFrom, then EMChatManager.receiveMessage. */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    public Type getType() {
        return type;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public boolean getBooleanAttribute(String key, boolean def) {
        Boolean v = attributes.get(key);
        return v == null ? def : v;
    }
}
