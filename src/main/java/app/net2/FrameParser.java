/*
 * Turns a received text frame into lists of ids or message records and hands them to a listener.
 * handleFrame starts a shared IntCounter pointer at 1, reads a type code, creates a fresh ids or
 * messages list, and calls parseMessages, parseAck or parseIds. Each parser reads fields in a
 * fixed order through FrameCodec calls that share the one pointer, so the order of the reads
 * decides which field each value comes from. The filled list is wrapped in a ValueHolder and
 * passed to the FrameListener together with the type code. The lists, the parsed flag and
 * pendingId are public fields that each new frame overwrites.
 */
package app.net2;

import android.content.Context;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ByteCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.MessageRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class FrameParser {
    /**
     * Callback that receives the parsed list in a ValueHolder, with the type code read by
     * handleFrame passed as command.
     */
    public interface FrameListener {
        void onFrameResult(Context context, ValueHolder valueHolder, int command);
    }

    /**
     * Filled by parseIds and parseAck; handleFrame replaces it with a new list before each of
     * those calls, so it is null until the first such frame.
     */
    public ArrayList ids;
    /**
     * Filled by parseMessages; handleFrame replaces it with a new list before each message frame,
     * so a list already handed to the listener is not added to again.
     */
    public ArrayList messages;
    /**
     * Holds the result of the last parse call, which every parser sets to true.
     */
    public boolean parsed = false;
    public FrameListener listener;
    /**
     * Timestamp of the message being parsed, or -1 before its first field is read; the failure
     * handler in parseMessages uses it to choose which history entry to delete.
     */
    public long pendingId = -1;

    public FrameParser(FrameListener listener) {
        this.listener = listener;
    }


    /**
     * Needs ids to be created first, since it only appends. The leading integer and four
     * separator-ended fields are read and dropped. A count follows, then three long fields per
     * entry, so a count of 2 adds up to 6 ids.
     */
    public final boolean parseIds(String trameString, IntCounter pointer) {
        app.net2.FrameCodec.readInteger(trameString, pointer);
        FrameCodec.readUntilSeparator(trameString, pointer);
        FrameCodec.readUntilSeparator(trameString, pointer);
        FrameCodec.readUntilSeparator(trameString, pointer);
        FrameCodec.readUntilSeparator(trameString, pointer);

        int count = app.net2.FrameCodec.readInteger(trameString, pointer);
        // Stops early once the pointer passes the end of the string, so a count larger than the
        // data does not read past the frame.
        for (int i = 0; i < count && pointer.getValueAsInt() <= trameString.length(); i++) {
            {
                long id = app.net2.FrameCodec.readLongField(trameString, pointer);
                ids.add(id);
            }
            {
                long id = app.net2.FrameCodec.readLongField(trameString, pointer);
                ids.add(id);
            }
            // Only the third read of each entry is guarded; if it throws, that id is skipped and
            // the loop goes on to the next entry.
            try {
                long id = app.net2.FrameCodec.readLongField(trameString, pointer);
                ids.add(id);
            } catch (Exception ex) {
            }
        }

        return true;
    }

    /**
     * Same header as parseIds (one integer and four separator-ended fields, all dropped), but with
     * no count: exactly three long ids are read and appended. An exception from any read leaves
     * parseAck, and so handleFrame.
     */
    public final boolean parseAck(String trameString, IntCounter pointer) {
        app.net2.FrameCodec.readInteger(trameString, pointer);
        FrameCodec.readUntilSeparator(trameString, pointer);
        FrameCodec.readUntilSeparator(trameString, pointer);
        FrameCodec.readUntilSeparator(trameString, pointer);
        FrameCodec.readUntilSeparator(trameString, pointer);
        {
            long id = app.net2.FrameCodec.readLongField(trameString, pointer);
            ids.add(id);
        }
        {
            long id = app.net2.FrameCodec.readLongField(trameString, pointer);
            ids.add(id);
        }
        {
            long id = app.net2.FrameCodec.readLongField(trameString, pointer);
            ids.add(id);
        }
        return true;
    }


    /**
     * Reads a message count, then one record per message. The status code picks how the body text
     * and media fields are read, and the shared trailer then follows. If an entry throws, the loop
     * stops: records parsed so far stay in messages, and true is still returned.
     */
    public final boolean parseMessages(String trameString, IntCounter pointer, int commande, Context context) {
        int numberMessages = app.net2.FrameCodec.readInteger(trameString, pointer);
        String json = "";

        // Dates in the trailer are parsed in this pattern as UTC, with US locale so the AM/PM
        // marker does not depend on the device language.
        DateFormat utcFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < numberMessages && pointer.getValueAsInt() <= trameString.length(); i++) {
            try {
                // Reset before the read, so a failure on the timestamp itself leaves -1 and
                // nothing is deleted.
                pendingId = -1;
                MessageRecord message = new MessageRecord();
                message.setTimestamp(pendingId = app.net2.FrameCodec.readLongField(trameString, pointer));
                message.setStatus(app.net2.FrameCodec.readInteger(trameString, pointer));
                switch (message.getStatus()) {
                    case 38:
                    case 2:
                        // The body length comes first through readLong, and readRaw then takes
                        // that many characters, which ByteCodec converts to bytes decoded as
                        // UTF-8.
                        json = app.net2.FrameCodec.readRaw(trameString, pointer, (int) app.net2.FrameCodec.readLong(trameString, pointer, 2));
                        json = new String(ByteCodec.toBytes(json), "UTF-8");
                        break;
                    case 64:
                        json = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                        json = new String(ByteCodec.toBytes(json), "UTF-8");
                        message.setReceivedAt(app.net2.FrameCodec.readLongField(trameString, pointer));
                        break;
                    case 6:
                    case 46:
                    case 5:
                    case 16:
                        json = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                        byte[] body = ByteCodec.toBytes(json);
                        json = new String(body, "UTF-8");
                        // The thumbnail is a length-prefixed raw field read after the body text,
                        // and the receive time follows it.
                        message.setThumbnail(ByteCodec.toBytes(app.net2.FrameCodec.readRaw(trameString, pointer, (int) app.net2.FrameCodec.readLong(trameString, pointer, 2))));
                        // For statuses 6 and 46 the thumbnail bytes hold a number used as the send
                        // time. A value below 1000 is scaled up: text "45" gives 45000.
                        // Non-numeric text leaves 0.
                        if ((message.getStatus() == 6 || message.getStatus() == 46) && (message.getThumbnail() != null && message.getThumbnail().length > 0)) {
                            long time = 0;
                            try {
                                time = Long.parseLong(new String(message.getThumbnail()));
                                if (time < 1000)
                                    time = time * 1000;
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                            message.setSentAt(time);
                        }
                        message.setReceivedAt(app.net2.FrameCodec.readLongField(trameString, pointer));
                        break;
                    case 4:
                        json = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                        json = new String(ByteCodec.toBytes(json), "UTF-8");
                        break;
                    case 21:
                        // Here the length-prefixed thumbnail comes before the body, and the body
                        // is kept without the UTF-8 decoding done for the other statuses.
                        message.setThumbnail(ByteCodec.toBytes(app.net2.FrameCodec.readRaw(trameString, pointer, (int) app.net2.FrameCodec.readLong(trameString, pointer, 2))));
                        json = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                        break;
                    case 7:
                    case 20:
                        json = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                        break;

                    case 42:
                        json = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                        json = new String(ByteCodec.toBytes(json), "UTF-8");
                        message.setThumbnail(ByteCodec.toBytes(app.net2.FrameCodec.readRaw(trameString, pointer, (int) app.net2.FrameCodec.readLong(trameString, pointer, 2))));
                        // A two-character type marker decoded as UTF-8. "SN" reads only the
                        // receive time and then the shared trailer. Any other marker reads its own
                        // trailer fields inside this branch.
                        String videoType = app.net2.FrameCodec.readRaw(trameString, pointer, 2);
                        videoType = new String(ByteCodec.toBytes(videoType), "UTF-8");
                        if (videoType.equals("SN")) {
                            message.setReceivedAt(app.net2.FrameCodec.readLongField(trameString, pointer));
                        } else {
                            message.setReceivedAt(app.net2.FrameCodec.readLongField(trameString, pointer));
                            String url = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                            // The split result is not used further; the read still matters because
                            // it moves the pointer past the field.
                            String[] urlSplit = url.split("[|]");
                            try {
                                message.setDate(utcFormat.parse(app.net2.FrameCodec.readUntilSeparator(trameString, pointer)));
                            } catch (ParseException e) {
                                message.setDate(new Date());
                            }
                            message.setEditedAt(app.net2.FrameCodec.readLongField(trameString, pointer));
                            message.setUrl(app.net2.FrameCodec.readUntilSeparator(trameString, pointer));
                            message.setLabel(app.net2.FrameCodec.readUntilSeparator(trameString, pointer));
                            // the fields are consumed, but this message is not kept
                            continue;
                        }
                        break;
                    case 43:
                        json = app.net2.FrameCodec.readLong(trameString, pointer, 2) + "\u0014" + app.net2.FrameCodec.readRaw(trameString, pointer, (int) app.net2.FrameCodec.readLong(trameString, pointer, 2));
                        break;
                    case 25:
                        // Builds a pipe-joined body. The last character of the third field is a
                        // flag: with fields a, b, "30." and x the result is "a|b|30|x|T", ":"
                        // gives F, and any other last character adds nothing.
                        String audioIntro = app.net2.FrameCodec.readUntilChar(trameString, '|', pointer) + "|" + app.net2.FrameCodec.readUntilChar(trameString, '|', pointer);
                        String duration = app.net2.FrameCodec.readUntilChar(trameString, '|', pointer);
                        // An empty duration field makes substring throw, which ends the message
                        // loop through the outer catch.
                        String isTranscriptAvailable = duration.substring(duration.length() - 1);
                        String durationProcessed = duration.substring(0, duration.length() - 1);
                        audioIntro = audioIntro + "|" + durationProcessed;
                        String sentRecivedTranscript = app.net2.FrameCodec.readUntilChar(trameString, '|', pointer);
                        audioIntro = audioIntro + "|" + sentRecivedTranscript;
                        if (isTranscriptAvailable.equals("."))
                            audioIntro = audioIntro + "|" + "T";
                        if (isTranscriptAvailable.equals(":"))
                            audioIntro = audioIntro + "|" + "F";
                        json = audioIntro;
                        message.setThumbnail(ByteCodec.toBytes(app.net2.FrameCodec.readRaw(trameString, pointer, (int) app.net2.FrameCodec.readLong(trameString, pointer, 2))));
                        // The field after the thumbnail is read only to move the pointer and is
                        // then discarded.
                        app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                        break;
                    case 27:
                        // The first pipe-ended field selects the layout of the body. For "A" and
                        // "I" the body becomes three comma-joined fields after the type. "U" and
                        // "D" have their own layouts, and any other type keeps the type alone as
                        // the body.
                        String documentType = app.net2.FrameCodec.readUntilChar(trameString, '|', pointer);
                        if (documentType.equals("A") || documentType.equals("I")) {
                            documentType = documentType + "|" + app.net2.FrameCodec.readUntilChar(trameString, ',', pointer);
                            documentType = documentType + "," + app.net2.FrameCodec.readUntilChar(trameString, ',', pointer);
                            String duration1 = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                            documentType = documentType + "," + duration1;
                        } else if (documentType.equals("U")) {
                            {
                                String caption = app.net2.FrameCodec.readUntilChar(trameString, ',', pointer);
                                byte[] longBytes = ByteCodec.toBytes(caption);
                                caption = new String(longBytes, "UTF-8");
                                documentType = documentType + "|" + caption;
                            }

                            String latLng = app.net2.FrameCodec.readUntilChar(trameString, ',', pointer);

                            // The last character of the location field is a flag: "." adds T and
                            // ":" adds F. The remaining characters go through ByteCodec and are
                            // decoded as UTF-8.
                            String isLiveLocation = latLng.substring(latLng.length() - 1);
                            String locationProcessed = latLng.substring(0, latLng.length() - 1);
                            byte[] longBytes = ByteCodec.toBytes(locationProcessed);
                            locationProcessed = new String(longBytes, "UTF-8");
                            documentType = documentType + "," + locationProcessed;
                            if (isLiveLocation.equals("."))
                                documentType = documentType + "," + "T";
                            if (isLiveLocation.equals(":"))
                                documentType = documentType + "," + "F";


                            char unitSeparator = '\u001f';
                            // One character is read to check for the unit separator. If it is
                            // there, no thumbnail follows and the pointer stays after it.
                            char nextChar = (char) app.net2.FrameCodec.readLong(trameString, pointer, 1);

                            // any other character belongs to a thumbnail field: step back and read it
                            if (nextChar != unitSeparator) {
                                // Steps back one character so the length prefix of the thumbnail
                                // is read from its first character.
                                pointer.setValue(pointer.getValueAsInt() - 1);
                                message.setThumbnail(ByteCodec.toBytes(app.net2.FrameCodec.readRaw(trameString, pointer, (int) app.net2.FrameCodec.readLong(trameString, pointer, 2))));
                                app.net2.FrameCodec.readUntilSeparator(trameString, pointer);

                            }
                        } else if (documentType.equals("D")) {
                            String size = app.net2.FrameCodec.readUntilChar(trameString, '|', pointer);

                            // A size field that is not numeric throws NumberFormatException here,
                            // which ends the message loop.
                            int sizeDocument = Integer.parseInt(size);


                            // Joins the page fields after "D|" with commas: size 3 with fields p1,
                            // p2 and p3 gives "D|p1,p2,p3". The loop also stops when the pointer
                            // passes the end of the frame.
                            for (int k = 0; k < sizeDocument && pointer.getValueAsInt() <= trameString.length(); k++) {

                                if (k == 0) {
                                    String pageText = app.net2.FrameCodec.readUntilChar(trameString, ',', pointer);
                                    documentType = documentType + "|" + pageText;
                                } else {
                                    String pageText = app.net2.FrameCodec.readUntilChar(trameString, ',', pointer);
                                    documentType = documentType + "," + pageText;
                                }
                            }
                            app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                        }

                        json = documentType;
                        break;
                    default:
                        json = app.net2.FrameCodec.readUntilSeparator(trameString, pointer);
                }
                message.setText(json);
                // Shared trailer read by every status except the continue branch of status 42.
                // "17|42" sets sync time 17 and size 42. A single value "17" sets size -1. Any
                // field that is not numeric throws and ends the loop.
                String[] rnr = app.net2.FrameCodec.readUntilSeparator(trameString, pointer).split("[|]");
                if (rnr.length > 1) {
                    message.setSyncTime(Long.parseLong(rnr[0]));
                    message.setSize(Long.parseLong(rnr[1]));
                } else {
                    message.setSyncTime(Long.parseLong(rnr[0]));
                    message.setSize(-1);
                }
                // A date that does not match the pattern becomes the current time instead of
                // failing the message.
                try {
                    message.setDate(utcFormat.parse(app.net2.FrameCodec.readUntilSeparator(trameString, pointer)));
                } catch (ParseException e) {
                    message.setDate(new Date());
                }
                message.setEditedAt(app.net2.FrameCodec.readLongField(trameString, pointer));
                message.setUrl(app.net2.FrameCodec.readUntilSeparator(trameString, pointer));
                message.setLabel(app.net2.FrameCodec.readUntilSeparator(trameString, pointer));
                // A length prefix for an optional JSON header; when it is 0 or less, no header
                // characters are read.
                int headerSize = (int) app.net2.FrameCodec.readLong(trameString, pointer, 2);
                if (headerSize > 0) {
                    String jsonHeader = app.net2.FrameCodec.readRaw(trameString, pointer, headerSize);
                    try {
                        byte[] res = ByteCodec.toBytes(jsonHeader);
                        // When ByteCodec returns null, the raw header text is parsed as JSON
                        // unchanged.
                        if (res != null)
                            jsonHeader = new String(res, "UTF-8");
                        JSONObject reader = new JSONObject(jsonHeader);
                        // ExtraInfo is read only when SendingType is present. ContactExtraInfo is
                        // applied after mediaText, so it overwrites the sender when both are
                        // present.
                        if (reader.has("SendingType")) {
                            message.setCount(reader.getInt("SendingType"));
                            if (reader.has("ExtraInfo"))
                                message.setMimeType(reader.getString("ExtraInfo"));
                        }
                        if (reader.has("mediaText"))
                            message.setSender(reader.getString("mediaText"));

                        if (reader.has("ScheduledDuration"))
                            message.setDuration(reader.getLong("ScheduledDuration"));
                        if (reader.has("ContactExtraInfo"))
                            message.setSender(reader.getString("ContactExtraInfo"));
                        // Conversation is stored only when the sync time or the size matches the
                        // current user id from UserSession.
                        if (message.getSyncTime() == UserSession.getUserId(context) && reader.has("Conversation")) {
                            message.setConvJson(reader.getString("Conversation"));
                        } else if (message.getSize() == UserSession.getUserId(context) && reader.has("Conversation")) {
                            message.setConvJson(reader.getString("Conversation"));
                        }

                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }

                messages.add(message);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Copied into a local because the anonymous Runnable can only capture an
                // effectively final variable, and pendingId is a field reset by later parsing.
                final long failedId = pendingId;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (failedId != -1) {
                            // Runs deleteChatHistory on a new thread for the failed timestamp, so
                            // the parsing thread does not wait for it.
                            VivaAppManager.getInstance(context).deleteChatHistory(UserSession.getUserId(context), failedId, new ParsedResult());
                        }
                    }
                }).start();
                // Ends the loop because the pointer position after a failed entry cannot be
                // trusted for the next one.
                break;
            }
        }
        return true;
    }

    /**
     * Starts the pointer at 1, so the first character of the frame is never read. Type codes other
     * than those listed leave every list unchanged and call no listener. Every path returns false;
     * results are delivered only through the listener.
     */
    public boolean handleFrame(String trameString, int commande, Context context) {
        IntCounter pointer = new IntCounter(1);
        // The list is created before each parse call because the parsers only append and never
        // allocate.
        int dataType = app.net2.FrameCodec.readInt(trameString, pointer);
        switch (dataType) {
            case 195:
                messages = new ArrayList();
                parsed = parseMessages(trameString, pointer, commande, context);
                // Always true with the current parsers, so the listener runs whenever the parser
                // returns without throwing.
                if (parsed) {
                    ValueHolder data = new ValueHolder();
                    data.setValue(messages);
                    listener.onFrameResult(context, data, dataType);
                }
                break;
            case 143:
            // These three codes share the fixed three-id layout read by parseAck, and the listener
            // receives the matching code.
            case 307:
            case 437:
                ids = new ArrayList();
                parsed = parseAck(trameString, pointer);
                if (parsed) {
                    ValueHolder data = new ValueHolder();
                    data.setValue(ids);
                    listener.onFrameResult(context, data, dataType);
                }
                break;
            case 402:
                ids = new ArrayList();
                // Unlike parseAck, this layout carries a count of three-id entries.
                parsed = parseIds(trameString, pointer);
                if (parsed) {
                    ValueHolder data = new ValueHolder();
                    data.setValue(ids);
                    listener.onFrameResult(context, data, dataType);
                }
                break;
        }

        return false;
    }
}
