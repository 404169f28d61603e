/*
 * Holds one chat message as public mutable fields. It has four constructor overloads, plain
 * accessors, and many alias getters and setters that reach the same fields under the chat_log and
 * screen names listed in the comments below. Between Android components it travels as a
 * Parcelable: writeToParcel and readFromParcel handle a fixed subset of fields in one shared
 * order, and attachment bytes are included only for types 5, 16 and 25. Contacts and reply details
 * stay as JSON strings until Gson parses them on demand. Thumbnails live in an app-private JPEG
 * file named after messageId, and equality and hashing look only at the timestamp.
 */
package com.quadatro.viva.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.model.ContactIdentifier;
import com.quadatro.viva.model.ReplyDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class ChatMessage implements Parcelable, ILucaEvent{

	/**
	 * Stays 0 until a constructor, setMessageId or setId sets it. The thumbnail file name is built
	 * from this value, so it should be final before saveThumbnail or loadThumbnail runs.
	 */
	public long messageId;
	public long conversationId;
	/**
	 * threadId and parentId start at -1. The constructors without a parentId argument leave
	 * parentId at -1; it changes only through the parentId overloads, setParentId or setSourceId.
	 */
	public long threadId = -1;
	public long parentId = -1;
	public long lastSync;
	public long expiresAt;
    public long updatedAt;
	public long sequence = 0;
	public long ttl;
	public int type;
	public int attachmentCount;
	public int priority = 0;
	/**
	 * Starts as "0", which is also what getProgrammedMessage and getGroupFlag return until
	 * setState or setProgrammedMessage changes it.
	 */
	public String state = "0";
	public int direction;
	public int deliveryState;
	public String body;
	public int version;
	public String author;
    public int viewCount;
    public String contactsJson;
    public String replyDetailsJson;
	/**
	 * For types 5, 16 and 25 this must be non-null whenever the message is parcelled, because
	 * writeToParcel reads its length. For all other types it is not parcelled at all.
	 */
	public byte[] attachmentData;
	/**
	 * Acts as the message identity: equals and hashCode use only this value. It is also returned
	 * as the external, remote and server id.
	 */
	public long timestamp;
	/**
	 * Must be set before writeToParcel, which calls createdAt.getTime(); a null value throws
	 * NullPointerException there.
	 */
	public Date createdAt;
    public Date scheduledDate;
    public String subject;
    public boolean archived;
    public String sender;
    public long senderId;
    public int referenceType;
    public int displayFlag;
    public String translation;
    public String extraJson;
	
	/**
	 * Leaves every field at its declared default, for callers that fill the fields afterwards with
	 * setters or directly.
	 */
	public ChatMessage(){

	}

	/**
	 * Rebuilds a message from a parcel that writeToParcel produced; CREATOR calls this.
	 */
	public ChatMessage(Parcel in){
		readFromParcel(in);
	}

	/**
	 * Builds a message that has no row id yet: messageId stays 0 and parentId keeps -1.
	 */
	public ChatMessage(long conversationId, int direction, int type,
                       String body, Date createdAt, int deliveryState, long timestamp, byte[] attachmentData, int version, long ttl, String author) {
		super();
		this.conversationId = conversationId;
		this.type = type;
		this.body = body;
		this.createdAt = createdAt;
		this.direction = direction;
		this.deliveryState = deliveryState;
		this.timestamp = timestamp;
		this.attachmentData = attachmentData;
		this.version = version;
		this.ttl = ttl;
		this.author = author;
	}

	/**
	 * Same as the first overload but also sets messageId, for a message that already has its row
	 * id.
	 */
	public ChatMessage(long messageId, long conversationId, int direction, int type,
			String body, Date createdAt, int deliveryState, long timestamp, byte[] attachmentData,int version, long ttl, String author) {
		super();

		this.messageId = messageId;
		this.conversationId = conversationId;
		this.type = type;
		this.body = body;
		this.createdAt = createdAt;
		this.direction = direction;
		this.deliveryState = deliveryState;
		this.timestamp = timestamp;
		this.attachmentData = attachmentData;
		this.version = version;
		this.ttl = ttl;
		this.author = author;
	}

	/**
	 * Adds parentId, the reply source, to the fields of the first overload; messageId stays 0.
	 */
	public ChatMessage(long conversationId, int direction, int type,
			String body, Date createdAt, int deliveryState, long timestamp, byte[] attachmentData,int version, long ttl, long parentId, String author) {
		super();
		this.conversationId = conversationId;
		this.type = type;
		this.body = body;
		this.createdAt = createdAt;
		this.direction = direction;
		this.deliveryState = deliveryState;
		this.timestamp = timestamp;
		this.attachmentData = attachmentData;
		this.version = version;
		this.ttl = ttl;
		this.parentId = parentId;
		this.author = author;
	}

	/**
	 * The fullest overload: sets messageId and parentId together with the common fields.
	 */
	public ChatMessage(long messageId, long conversationId, int direction, int type,
			String body, Date createdAt, int deliveryState, long timestamp, byte[] attachmentData,int version, long ttl, long parentId, String author) {
		super();

		this.messageId = messageId;
		this.conversationId = conversationId;
		this.type = type;
		this.body = body;
		this.createdAt = createdAt;
		this.direction = direction;
		this.deliveryState = deliveryState;
		this.timestamp = timestamp;
		this.attachmentData = attachmentData;
		this.version = version;
		this.ttl = ttl;
		this.parentId = parentId;
		this.author = author;
	}
	
	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public long getLastSync() {
		return lastSync;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public int getPriority() {
		return priority;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public long getParentId() {
		return parentId;
	}

	public String getBody() {
		return body;
	}

	public byte[] getAttachmentData(){
		return attachmentData;
	}
	
	/**
	 * Writes a fixed subset of fields in an order that readFromParcel must mirror exactly. Fields
	 * such as state, author, contactsJson, subject, lastSync, expiresAt and the chat_log extras
	 * are not written, so they come back at their declared defaults on the receiving side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(messageId);
		dest.writeLong(conversationId);
		dest.writeInt(type);
		dest.writeString(body);
		// createdAt crosses the parcel as epoch milliseconds and is rebuilt as a new Date on read.
		dest.writeLong(createdAt.getTime());
		dest.writeInt(direction);
		dest.writeInt(deliveryState);
		dest.writeLong(timestamp);
		// these message types carry attachment bytes
		if(type == 5 || type == 16 || type == 25){
			// The length goes first so the reader can allocate an array of exactly that size
			// before calling readByteArray.
			dest.writeInt(attachmentData.length);
			dest.writeByteArray(attachmentData);
		}

		dest.writeInt(version);
		dest.writeLong(ttl);
		dest.writeLong(parentId);
		dest.writeLong(sequence);
		dest.writeInt(priority);
		dest.writeString(replyDetailsJson);
	}	
	
	/**
	 * Reads in the same order writeToParcel writes. type has to be read before the attachment
	 * check, because that check decides whether a length and a byte block follow. For any other
	 * type, attachmentData is left as it was.
	 */
	public void readFromParcel(Parcel in){
		messageId = in.readLong();
		conversationId = in.readLong();
		type = in.readInt();
		body = in.readString();
		createdAt = new Date(in.readLong());
		direction = in.readInt();
		deliveryState = in.readInt();
		timestamp = in.readLong();
		
		// these message types carry attachment bytes
		if(type == 5 || type == 16 || type == 25){
			int imageLength = in.readInt();
			// readByteArray copies into the given array, so the array must already have the
			// written length. For example, a stored length of 2048 allocates a 2048-byte buffer.
			attachmentData = new byte[imageLength];
			in.readByteArray(attachmentData);
		}

		version = in.readInt();
		ttl = in.readLong();
		parentId = in.readLong();
		sequence = in.readLong();
		priority = in.readInt();
		replyDetailsJson = in.readString();
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public void setScheduledDate(Date scheduledDate) {
		this.scheduledDate = scheduledDate;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setReplyDetailsJson(String replyDetailsJson) {
		this.replyDetailsJson = replyDetailsJson;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * Compresses the bitmap as JPEG at quality 100 into the file from getThumbnailFile, replacing
	 * any earlier thumbnail for the same messageId. Errors while opening or writing the file are
	 * caught here, so the caller gets no signal that the save failed.
	 */
	public void saveThumbnail(Bitmap thumbnail, Context context){
		try {
			File file = getThumbnailFile(context);
			FileOutputStream out = new FileOutputStream(file);
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setContactsJson(String contactsJson) {
		this.contactsJson = contactsJson;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getConversationId() {
		return conversationId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public Date getScheduledDate() {
		return scheduledDate;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSubject() {
		return subject;
	}

	public void setDeliveryState(int deliveryState) {
		this.deliveryState = deliveryState;
	}
	
	public Date getCreatedAt(){
		return createdAt;
	}

	public void setType(int type){
		this.type = type;
	}

	// messages are equal when they share the same positive timestamp
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o != null && getClass() == o.getClass()) {
			ChatMessage other = (ChatMessage) o;
			// A timestamp of 0 or below never matches, so two messages that both have timestamp 0
			// are equal only when they are the same object. For example, 42 and 42 give true,
			// while 0 and 0 give false.
			return timestamp > 0 && timestamp == other.timestamp;
		}
		return false;
	}

	/**
	 * Folds the 64-bit timestamp into an int by XORing its high and low halves, as Long.hashCode
	 * does, so equal messages hash alike. For example, 0x100000002 gives 1 ^ 2 = 3.
	 */
	@Override
	public int hashCode() {
		return (int) (timestamp ^ (timestamp >>> 32));
	}
	
	public int getDirection() {
		return direction;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setLastSync(long lastSync) {
		this.lastSync = lastSync;
	}

	/**
	 * Returns null for a null or empty contactsJson. Otherwise it parses the string with Gson into
	 * a new list on each call, and Gson throws on malformed JSON.
	 */
	public ArrayList getContacts() {
		if(TextUtils.isEmpty(contactsJson)){
			return null;
		}else {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// ContactIdentifier objects rather than generic maps.
			Type listType = new TypeToken<ArrayList<ContactIdentifier>>() {
			}.getType();
			return gson.fromJson(contactsJson, listType);
		}
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public String getReplyDetailsJson() {
		return replyDetailsJson;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getSender() {
		return sender;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or is not an image, and any
	 * exception also ends in null, so callers must handle null.
	 */
	public Bitmap loadThumbnail(Context context){
		File file = getThumbnailFile(context);
		try{
			Bitmap thumbnail = BitmapFactory.decodeFile(file.getPath());
			return thumbnail;
		}catch (Exception e){
			e.getMessage();
			return null;
		}
	}

	/**
	 * Builds the path from the app-private directory named after the package (getDir creates it if
	 * needed), plus "LOC_", the messageId and the format name. For example, messageId 42 gives
	 * LOC_42.JPEG in that directory. The file itself is not created here, and every message still
	 * at messageId 0 maps to the same file.
	 */
	public File getThumbnailFile(Context ctx){
		String thumbUrl = ""+ctx.getDir(ctx.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		thumbUrl = thumbUrl+"/LOC_"+ messageId +"."+Bitmap.CompressFormat.JPEG.toString();

		File file = new File(thumbUrl);
		return file;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getSequence() {
		return sequence;
	}

	public void setAttachmentData(byte[] attachmentData) {
		this.attachmentData = attachmentData;
	}

	public long getTtl() {
		return ttl;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * @return the contactsJson
	 */
	public String getContactsJson() {
		return contactsJson;
	}

	public long getMessageId() {
		return messageId;
	}

	public String getState() {
		return state;
	}

	public String getAuthor() {
		return author;
	}

	public int getDeliveryState() {
		return deliveryState;
	}

	/**
	 * Returns the same type value as getType, getMessageType and getUiEventType.
	 */
	public int getType2() {
		return type;
	}

	public long getThreadId() {
		return threadId;
	}

	/**
	 * Parses replyDetailsJson with Gson into a new ReplyDetails on each call, or returns null when
	 * the string is null or empty.
	 */
	public ReplyDetails getReplyDetails(){
		if(TextUtils.isEmpty(replyDetailsJson)){
			return null;
		}else{
			Gson gson = new Gson();
			return gson.fromJson(replyDetailsJson, ReplyDetails.class);
		}
	}

	/**
	 * The chat_log columns that have no field of their own above. ChatRepository fills them from
	 * the same row, and writes them back on insert and update.
	 */
	public String extraText;
	public int showDate;
	public int favorite;
	/**
	 * Starts at -1, and no method in this class changes it.
	 */
	public long otherChatId = -1;
	public boolean hasSubject;

	// chat_log names for the fields above: the row id, the account (conversationId), the type,
	// the text (body), the device time (createdAt), the status (deliveryState), the server id
	// (timestamp), the thumbnail (attachmentData), the media status (version), the media length
	// (ttl), the location (author), the reply source (parentId), the media duration (sequence),
	// the media text (contactsJson) and the timed-chat duration and start (lastSync, expiresAt).
	public long getId() {
		return messageId;
	}

	public long getAccountId() {
		return conversationId;
	}

	public int getMessageType() {
		return type;
	}

	public String getMessage() {
		return body;
	}

	public Date getDate() {
		return createdAt;
	}

	public int getMessageStatus() {
		return deliveryState;
	}

	public long getExternalId() {
		return timestamp;
	}

	public byte[] getThumbnail() {
		return attachmentData;
	}

	/**
	 * Writes the same field that writeToParcel sends for types 5, 16 and 25, so for those types it
	 * must not be null when the message is parcelled.
	 */
	public void setThumbnail(byte[] thumbnail) {
		this.attachmentData = thumbnail;
	}

	public int getMediaStatus() {
		return version;
	}

	public long getMediaLength() {
		return ttl;
	}

	public String getMessageLocation() {
		return author;
	}

	public long getSourceId() {
		return parentId;
	}

	/**
	 * Writes parentId, the same field setParentId writes.
	 */
	public void setSourceId(long sourceId) {
		this.parentId = sourceId;
	}

	public long getMediaDuration() {
		return sequence;
	}

	/**
	 * Writes sequence, shared with setSequence and setDuration, so a media duration also goes out
	 * as the parcel's sequence value.
	 */
	public void setMediaDuration(long mediaDuration) {
		this.sequence = mediaDuration;
	}

	public String getMediaText() {
		return contactsJson;
	}

	/**
	 * Writes contactsJson, which getCaption returns and getContacts tries to parse as a contact
	 * list.
	 */
	public void setMediaText(String mediaText) {
		this.contactsJson = mediaText;
	}

	public long getScheduledChatDuration() {
		return lastSync;
	}

	/**
	 * lastSync doubles as the timed-chat duration; getScheduledChatDuration and getSecretDuration
	 * both read it.
	 */
	public void setScheduledChatDuration(long duration) {
		this.lastSync = duration;
	}

	public long getScheduledChatStartDate() {
		return expiresAt;
	}

	/**
	 * expiresAt doubles as the timed-chat start; setExpiry and setExpiresAt write the same field.
	 */
	public void setScheduledChatStartDate(long startDate) {
		this.expiresAt = startDate;
	}

	public Date getScheduleDate() {
		return scheduledDate;
	}

	// isprogrammedmessage, broadcast_ids and schedule_id are the state, subject and updatedAt that
	// the broadcast and timed-chat screens set
	public String getProgrammedMessage() {
		return state;
	}

	public void setProgrammedMessage(String programmedMessage) {
		this.state = programmedMessage;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	// extra_info and sending_type (the frames' ExtraInfo and SendingType) are the reply's details
	// and the priority (2: a reply)
	public String getExtraInfo() {
		return replyDetailsJson;
	}

	/**
	 * Writes replyDetailsJson, so getReplyDetails will parse this text with Gson into
	 * ReplyDetails.
	 */
	public void setExtraInfo(String extraInfo) {
		this.replyDetailsJson = extraInfo;
	}

	public String getBroadcastIds() {
		return subject;
	}

	public int getShowDate() {
		return showDate;
	}

	public void setShowDate(int showDate) {
		this.showDate = showDate;
	}

	public int getSendingType() {
		return priority;
	}

	/**
	 * Writes priority, which writeToParcel sends. The sending type therefore survives parcelling,
	 * while favorite, showDate and the other chat_log extras do not.
	 */
	public void setSendingType(int sendingType) {
		this.priority = sendingType;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public long getOtherChatId() {
		return otherChatId;
	}

	public long getScheduleId() {
		return updatedAt;
	}

	public void setId(long id) {
		this.messageId = id;
	}

	public int getType() {
		return type;
	}

	/**
	 * setMessage, setText, setData and setBody all overwrite the same body field, which
	 * getGenericValue and getLocationValue also return.
	 */
	public void setMessage(String message) {
		this.body = message;
	}

	public void setText(String text) {
		this.body = text;
	}

	public void setData(String data) {
		this.body = data;
	}

	public long getTime() {
		return timestamp;
	}

	/**
	 * setMessageStatus and setStatus both write deliveryState.
	 */
	public void setMessageStatus(int status) {
		this.deliveryState = status;
	}

	public void setStatus(int status) {
		this.deliveryState = status;
	}

	public void setMediaStatus(int mediaStatus) {
		this.version = mediaStatus;
	}

	/**
	 * "0" for a one-to-one message.
	 */
	public String getGroupFlag() {
		return state;
	}

	/**
	 * The media size of media messages, kept in the ttl value.
	 */
	public long getExtraLong() {
		return ttl;
	}

	/**
	 * Returns senderId, the same value as getSenderId; only setSenderId changes it.
	 */
	public long getGroupAccountId() {
		return senderId;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public long getRemoteId() {
		return timestamp;
	}

	public int getReferenceType() {
		return referenceType;
	}

	public long getDuration() {
		return sequence;
	}

	public void setDuration(long duration) {
		this.sequence = duration;
	}

	public long getSecretDuration() {
		return lastSync;
	}

	public long getSecretStartTime() {
		return expiresAt;
	}

	public void setExpiry(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	/**
	 * True only when showDate is exactly 1; every other value gives false.
	 */
	public boolean getShowDateFlag() {
		return getShowDate() == 1;
	}

	public void setDisplayFlag(int displayFlag) {
		this.displayFlag = displayFlag;
	}

	public String getCaption() {
		return contactsJson;
	}

	public ArrayList getContactIdentifiers() {
		return getContacts();
	}

	public byte[] getThumbnailBytes() {
		return attachmentData;
	}

	/**
	 * Location images and thumbnails share one file per messageId.
	 */
	public File getLocationImageFile(Context context) {
		return getThumbnailFile(context);
	}

	/**
	 * The attachment path of a media message, kept as its author value.
	 */
	public String getThumbnailPath() {
		return author;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	/**
	 * Writes the same translation field as setTranslation.
	 */
	public void setTranslatedText(String translatedText) {
		this.translation = translatedText;
	}

	public void setExtraJson(String extraJson) {
		this.extraJson = extraJson;
	}

	public int getUiEventType() {
		return type;
	}

	public String getGenericValue() {
		return body;
	}

	public long getTimeOfOut() {
		return timestamp;
	}

	/**
	 * Returns ttl, the value also exposed by getMediaLength and getExtraLong.
	 */
	public long getDestroyIn() {
		return ttl;
	}

	public String getLocationValue() {
		return body;
	}

	/**
	 * Parcelable requires this: createFromParcel rebuilds a message through the Parcel
	 * constructor, and newArray creates typed arrays.
	 */
	public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>(){
		@Override
		public ChatMessage createFromParcel(Parcel source) {
			return new ChatMessage(source);
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};
}
