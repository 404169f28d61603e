package app.net2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.objects.MessageRecord;
import com.quadatro.viva.stubs.server.ServerState;
import com.quadatro.viva.stubs.server.SocketServer;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The chat frames as they cross the socket: Encoder frames and escapes them, FrameParser reads the messages the server pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameCodecTest {

    private static String wire(String text) throws Exception {
        byte[] frame = Encoder.encodeFrame(text, false, true, true);
        return Encoder.readFrame(new ByteArrayInputStream(frame));
    }

    @Test
    public void framesKeepTheBytesThatTheFramingItselfUses() throws Exception {
        // start (59), escape (33), end marks (124, 38, 34), separators and a long body
        StringBuilder text = new StringBuilder("\u00fb;!|&\"=#\u001f\u0000\u00ff");
        while (text.length() < 700) text.append("abc;!").append((char) text.length() % 256);
        assertEquals(text.toString(), wire(text.toString()));
    }

    @Test
    public void aFrameWhoseChecksumIsTheEscapeByteIsRead() throws Exception {
        // the checksum byte goes out unescaped, so one chat text in 256 ends its frame with a 33
        String text = null;
        for (int i = 0; text == null; i++) {
            byte[] frame = Encoder.encodeFrame("see you at " + i, false, true, true);
            if (frame[frame.length - 3] == 33) text = "see you at " + i;
        }
        assertEquals(text, wire(text));
    }

    @Test
    public void pushedMessagesArriveWithTheirTextSenderAndGroup() throws Exception {
        ServerState state = new ServerState();
        ServerState.Message direct = state.addMessage(42, 1000, 2, "Grüße aus Köln ✓", null);
        ServerState.Message inGroup = state.addMessage(43, 1000, 2, "who brings the map?", "{\"Conversation\":\"77\"}");
        String received = wire(SocketServer.messagesFrame(Arrays.asList(direct, inGroup)));

        List<Object> results = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        context.getSharedPreferences(UserSession.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("userid", "1000").commit();
        new FrameParser((ctx, holder, command) -> {
            assertEquals(195, command);
            results.addAll((ArrayList) holder.getValue());
        }).handleFrame(received, 0, context);

        assertEquals(2, results.size());
        MessageRecord first = (MessageRecord) results.get(0);
        assertEquals("Grüße aus Köln ✓", first.getText());
        assertEquals(42, first.getSyncTime());
        assertEquals(direct.id, first.getTimestamp());
        MessageRecord second = (MessageRecord) results.get(1);
        assertEquals("who brings the map?", second.getText());
        assertEquals(43, second.getSyncTime());
        assertEquals("77", second.getConvJson());
        assertEquals(null, first.getConvJson());
    }
}
