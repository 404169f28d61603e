/*
 * Mutable record of one message: its text, a sender, media fields, several timing values, a count,
 * a size and a status, with setters and getters over public fields. The conversation is kept as
 * JSON text in convJson and is parsed into a Conv by Gson only when getConv is called. Each parse
 * builds a new object, so edits to a returned Conv are not stored unless it is serialized again
 * and passed to setConvJson.
 */
package com.quadatro.viva.objects;

import com.google.gson.Gson;
import com.quadatro.viva.model.Conv;

import java.util.Date;

public class MessageRecord {
    public String text;
    /**
     * Serialized Conv that getConv parses; it is stored as given and not checked when set.
     */
    public String convJson;
    public String mimeType;
    /**
     * The Date reference is kept as passed, so changing that Date outside also changes this
     * record.
     */
    public Date date;
    public String url;
    public long sentAt;
    public long receivedAt;
    public String sender;
    public long editedAt;
    public String label;
    public long timestamp;
    public long duration;
    public long syncTime;
    public int count;
    public long size;
    /**
     * setThumbnail stores the caller's array itself, and getThumbnail hands out the same array, so
     * writes to it through either side show up here.
     */
    public byte[] thumbnail;
    public int status;


    public void setEditedAt(long editedAt) {
        this.editedAt = editedAt;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }
    /**
     * Creates a Gson and parses convJson on every call; a null convJson gives null, and malformed
     * JSON makes Gson throw a JsonSyntaxException.
     */
    public Conv getConv() {
        return new Gson().fromJson(convJson, Conv.class);
    }
    public String getConvJson(){ return convJson;}

    public String getMimeType () {
        return mimeType;
    }

    public Date getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public long getSentAt() {
        return sentAt;
    }

    public long getReceivedAt() {
        return receivedAt;
    }

    public String getSender() {
        return sender;
    }

    public long getEditedAt() {
        return editedAt;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public int getStatus() {
        return status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setConvJson(String convJson){
        this.convJson = convJson;
    }

    public void setMimeType (String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public void setReceivedAt(long receivedAt) {
        this.receivedAt = receivedAt;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
