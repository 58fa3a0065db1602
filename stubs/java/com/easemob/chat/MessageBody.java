// Stand-in for the Easemob chat SDK 2.x (com.easemob), not the SDK: a message's content.
package com.easemob.chat;

public abstract class MessageBody {
}
