// Stand-in for the Easemob chat SDK's MessageBody: the content of a chat message.
package com.easemob.chat;

public abstract class MessageBody {
}
