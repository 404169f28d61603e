package com.quadatro.viva.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast while the verification screen waits: the 4-digit code of
 * the message goes to the listener, and a retrieval that timed out is reported as such. It is
 * registered at run time only.
 */
public class SMSListenerReceiver extends BroadcastReceiver {

    private static final Pattern CODE_PATTERN = Pattern.compile("(\\d{4})");

    /** Told of the code read from the SMS, or of the timeout of the retrieval. */
    public interface SmsCodeListener {
        void onCodeReceived(String code);

        void onTimeout();
    }

    private SmsCodeListener listener;

    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || listener == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (message != null) {
                    Matcher matcher = CODE_PATTERN.matcher(message);
                    if (matcher.find()) {
                        listener.onCodeReceived(matcher.group(1));
                    }
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                listener.onTimeout();
                break;
            default:
                break;
        }
    }
}
