package com.quadatro.viva.objects;

import java.util.Date;

/**
 * A ChatMessage under the name the protocol, broadcast and group code use; the constructors take
 * the same values in the same order.
 */
public class Message2 extends ChatMessage {

	public Message2() {
		super();
	}

	public Message2(long conversationId, int direction, int type,
			String body, Date createdAt, int deliveryState, long timestamp, byte[] attachmentData, int version, long ttl, String author) {
		super(conversationId, direction, type, body, createdAt, deliveryState, timestamp, attachmentData, version, ttl, author);
	}

	public Message2(long conversationId, int direction, int type,
			String body, Date createdAt, int deliveryState, long timestamp, byte[] attachmentData, int version, long ttl, long parentId, String author) {
		super(conversationId, direction, type, body, createdAt, deliveryState, timestamp, attachmentData, version, ttl, parentId, author);
	}
}
