/*
 * Holds the message type, preview text, sender id and server message id of a replied-to message.
 */
package com.quadatro.viva.model;

public class ReplyDetails {
	  public int messageType;
	   public String messagePreview;
	   public long senderId;
	   public long serverMsgId;
}
