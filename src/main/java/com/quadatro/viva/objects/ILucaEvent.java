package com.quadatro.viva.objects;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * An event shown as a bubble of the conversation list: its kind, value, times and attachments.
 */
public interface ILucaEvent {

	long getId();

	int getUiEventType();

	String getGenericValue();

	long getTimeOfOut();

	long getDestroyIn();

	String getLocationValue();

	ArrayList getContacts();

	File getThumbnailFile(Context context);

	int getDirection();
}
