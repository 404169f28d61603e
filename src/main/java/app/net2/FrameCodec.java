package app.net2;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import app.net.ServerErrors;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.LoginActivity;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.StreamCodec;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

public abstract class FrameCodec {
    public static boolean checkFrame(String response, Context context) throws ServerErrors.ServerException {
        if (response.length() < 2) {
            throw new RuntimeException("ERROR SHORT TRAME");
        }

        short errorCode = readErrorCode(response);

        if (errorCode != 0) {
            new StringBuilder().append("errorCode ").append(errorCode).append(" : ").append(response);
            if (errorCode != 148 && errorCode != 157 && errorCode != 235) {
                if (errorCode == 116) {
                    VivaAppManager.getInstance(context).loginInBackground();
                }

                throw new ServerErrors.ServerException(ServerErrors.getErrorMessage(errorCode));
            } else {
                // these codes reset the local data and send the user back to the login screen
                try {
                    CallUtils.appendCallLog("ResetData called  errorCode = " + errorCode);
                    VivaAppManager.getInstance(context).clearAppData(context);
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    ComponentName cn = (am.getRunningTasks(1).get(0)).topActivity;
                    if (cn.getPackageName().contains(context.getApplicationContext().getPackageName())) {
                        Handler mainHandler = new Handler(context.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            public void run() {
                                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotificationManager.cancelAll();
                                CallUtils.startService(context, BackgroundMessengerService.class);
                                CallUtils.startService(context, ManageCallService.class);
                                Intent loginIntent = new Intent(context, LoginActivity.class);
                                context.startActivity(loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                } catch (Exception e) {
                    Log.e("FrameCodec", "ResetData failed for errorCode " + errorCode, e);
                }

                return false;
            }
        } else {
            return true;
        }
    }
    public static byte[] toBytes(long val, int byteLen) {
        byte[] arr = new byte[byteLen];

        for(int i = 0; i < byteLen; ++i) {
            arr[i] = (byte)(val >> (byteLen - i - 1) * 8);
        }

        return arr;
    }
    public static short readErrorCode(String frame) {
        return (short)readLong(frame, new IntCounter(frame.length() - 2), 2);
    }
    public static String encodeFrame(String body, int code, String fromId, String toId, boolean shouldSign, int priority) {
        return "û" + (char)(code << 4 | Integer.parseInt(fromId) >> 6 & 15)
                + (char)((Integer.parseInt(fromId) & 63) << 2 | 1) + 'Ē' + '\u0000' + (char)priority + body
                + StreamCodec.bytesToString(toBytes(Long.parseLong(toId), 2));
    }



    public static int readInt(String frame, IntCounter counter) {
        return (int)readLong(frame, counter, 2);
    }

    public static long readLong(String frame, IntCounter counter, int length) {
        return StreamCodec.bytesToLong(StreamCodec.toBytes(readRaw(frame, counter, length)));
    }

    public static double readDouble(String frame, IntCounter counter) {
        return Double.parseDouble(readUntilSeparator(frame, counter));
    }

    public static int readInteger(String frame, IntCounter counter) {
        return Integer.parseInt(readUntilSeparator(frame, counter));
    }

    public static long readLongField(String frame, IntCounter counter) {
        return Long.parseLong(readUntilSeparator(frame, counter));
    }

    public static String readUntilChar(String frame, char ch, IntCounter counter) {
        int end = frame.indexOf(ch, counter.getValueAsInt()) - counter.getValueAsInt() + counter.getValueAsInt();
        int start = counter.getValueAsInt();
        counter.setValue(end + 1);
        return frame.substring(start, end);
    }

    public static String readUntilSeparator(String frame, IntCounter counter) {
        int end = frame.indexOf('\u001f', counter.getValueAsInt()) - counter.getValueAsInt() + counter.getValueAsInt();
        int start = counter.getValueAsInt();
        counter.setValue(end + 1);
        return frame.substring(start, end);
    }

    public static String readRaw(String frame, IntCounter counter, int length) {
        int start = counter.getValueAsInt();
        int end = start + length;
        counter.setValue(end);
        return frame.substring(start, end);
    }
}
