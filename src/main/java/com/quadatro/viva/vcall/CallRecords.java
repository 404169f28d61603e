package com.quadatro.viva.vcall;

import com.quadatro.viva.R;

/**
 * One row of the recentCalls table (userId, status, date, duration, statusAckValue, SessionId),
 * with the list items the recent-calls screens build from those rows. Status values: 1 incoming,
 * 2 outgoing, 3 missed, 4 declined (listed with the incoming calls).
 */
public class CallRecords {

    public enum CallOutcome {
        NONE(-1, R.drawable.ic_action_call_dark),
        INCOMING(1, R.drawable.ic_incoming_call),
        OUTGOING(2, R.drawable.ic_outgoing_call),
        MISSED(3, R.drawable.ic_miscalled),
        DECLINED(4, R.drawable.ic_voice_call_canceled);

        private final int value;
        private final int iconRes;

        CallOutcome(int value, int iconRes) {
            this.value = value;
            this.iconRes = iconRes;
        }

        public int getValue() {
            return value;
        }

        public int getIconRes() {
            return iconRes;
        }

        public static CallOutcome fromValue(int value) {
            for (CallOutcome outcome : values()) {
                if (outcome.value == value)
                    return outcome;
            }
            return NONE;
        }
    }

    /**
     * Acknowledgement of a missed call: MC_RECEIVED until the user has seen it.
     */
    public enum McAckStatus {
        NONE(0),
        MC_RECEIVED(1),
        MC_RECEIVED_ACK(2);

        private final int value;

        McAckStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The call type (tab) a status belongs to: 1 missed, 2 incoming, 3 outgoing, 0 otherwise.
     */
    public static int callTypeOf(int status) {
        switch (status) {
            case 1:
            case 4:
                return 2;
            case 2:
                return 3;
            case 3:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The status of the row last opened from the recent-calls list.
     */
    public static int openedStatus = -1;

    public static void markOpened(int status) {
        openedStatus = status;
    }

    public long id;
    public long userId;
    public CallOutcome status;
    public long date;
    public long duration;
    public McAckStatus ackStatus;
    public String sessionId;

    public CallRecords(long userId, CallOutcome status, long date, long duration,
                       McAckStatus ackStatus, String sessionId) {
        this.userId = userId;
        this.status = status;
        this.date = date;
        this.duration = duration;
        this.ackStatus = ackStatus;
        this.sessionId = sessionId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public CallOutcome getStatus() {
        return status;
    }

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public McAckStatus getAckStatus() {
        return ackStatus;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * A row of the recent-calls list: viewType 0 is a date header, 1 a call.
     */
    public static class CallItem {
        public int viewType;

        public CallItem(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Heads the calls of one day; a time of -1 heads the favorites.
     */
    public static class DateHeaderItem extends CallItem {
        public long time;

        public DateHeaderItem() {
            super(0);
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * A contact or a run of calls with one contact, as listed by the call screens.
     */
    public static class CallRecord extends CallItem {
        public long id;
        public String name;
        public String subtitle;
        public String identifier;
        public String vivaPin;
        public String timestamp;
        public long avatarTimestamp;
        public boolean group;
        public int status = -1;
        public int callType;
        public long startTime;
        public long duration;
        public String sessionId;
        public int count;

        public CallRecord() {
            super(1);
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setVivaPin(String vivaPin) {
            this.vivaPin = vivaPin;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public boolean isGroup() {
            return group;
        }

        public void setGroup(boolean group) {
            this.group = group;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * One call of one contact, as listed by the call details screen.
     */
    public static class CallHistoryItem {
        public long id;
        public long accountId;
        public String displayName = "";
        public String extraInfo = "";
        public int status;
        public long date;
        public long duration;
        public int callType;
        public String sessionId;
    }
}
