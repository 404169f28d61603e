/*
 * Sends one message over a single TCP socket to host:port and stores the decoded reply.
 * sendWithRetry nests retry loops under a 50-second timer whose thread clears running.
 * connectSocket reuses a connected socket or opens a new one. writeMessage encodes and writes the
 * message, reads the reply into the TransactionHolder and drops the socket on network calls or
 * failure. socket, input and output are shared by all these methods, and createInstance keeps one
 * client in the static field.
 */
package app.net2;

import android.content.Context;
import android.net.TrafficStats;

import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.StreamCodec;
import com.quadatro.viva.globaltools.TransactionHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class SocketClient {
    //region fields
    public static SocketClient instance;
    public Context appContext;
    /**
     * Used both as the connect timeout and as the read timeout on the socket.
     */
    public int timeoutMs;
    public int maxRounds = 3;
    public int maxConnects = 3;
    public int maxSends = 3;
    public int maxConnectFailures = 3;
    public int maxSendFailures = 3;
    public String host;
    public int port;
    public InputStream input = null;
    public OutputStream output = null;
    public Socket socket = null;
    //endregion

    public boolean running = true;

    //region constructor

    public SocketClient(Context context, String host, int port, int timeoutMs, int maxLoop) {
        this.appContext = context;
        this.host = host;
        this.port = port;
        this.timeoutMs = timeoutMs;
        // A maxLoop of zero or less keeps every default of 3.
        if (maxLoop > 0) {
            this.maxRounds = maxLoop;
            this.maxConnects = maxLoop;
            this.maxSends = maxLoop;
            this.maxConnectFailures = maxLoop;
            this.maxSendFailures = maxLoop;
        }
    }
    //endregion

    // region construct
    public SocketClient(Context context, String host, int port, int timeoutMs) {
        this(context, host, port, timeoutMs, -1);
    }

    public SocketClient(Context context, String host, int port) {
        // The default timeout is 20000 ms.
        this(context, host, port, 20000);
    }

    public static void createInstance(Context context, String host, int port) {
        // Replaces any earlier instance without disconnecting it.
        instance = new SocketClient(context, host, port);
    }

    // endregion

    // region public api
    public void disconnect() {
        // An exception at any step stops the remaining closes and is only printed.
        try {
            if (this.socket != null) {
                this.socket.shutdownOutput();
                this.socket.shutdownInput();
                this.socket.close();
                this.socket = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent calls don't share the socket and the running flag. isUserMsg is
     * passed on to writeMessage. Returns true at once when a write succeeds.
     */
    public synchronized boolean sendWithRetry(String msg, boolean isUserMsg, TransactionHolder transactionHolder, boolean isNetworkCall, ErrorHolder errorHolder) {
        int connections = 0;
        int sends = 0;
        int attempt = 0;
        boolean ok = true;
        // Reset on each call, since an earlier call's timer may have left running false.
        running = true;

        final Timer timer = new Timer();

        // Stops all retries after 50 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                running = false;
            }
        }, 50000);

        while (true) {
            if (attempt < maxRounds && running) {
                // With defaults, the fourth entry makes connections 4, which exceeds 3 and ends
                // with ok false.
                if (connections > maxConnectFailures || sends > maxSendFailures) {
                    ok = false;
                    break;
                }
                // Round 0 always proceeds; later rounds need isOnlineNotRoaming. An offline round
                // just increments attempt until maxRounds ends the loop.
                if (canUseNetwork(attempt)) {

                    // attempt toggles between 0 and 1. After a connect block ends, the next round
                    // therefore needs a network check, and success resets it to 0.
                    attempt = attempt == 0 ? 1 : 0;
                    connections++;

                    if (connections > maxConnectFailures || sends > maxSendFailures) {
                        ok = false;
                        break;
                    }
                    // connectSocket returns true at once while the socket is still connected.
                    // Setting j to -1 restarts the connect loop, so it ends only when running
                    // clears, a connect fails maxConnects times, or sends exceeds maxSendFailures.
                    for (int j = 0; j < maxConnects && running; j++) {
                        if (connectSocket(errorHolder)) {
                            sends++;
                            if (sends > maxSendFailures) {
                                ok = false;
                                break;
                            }
                            for (int k = 0; k < maxSends; k++) {
                                // Reconnects before each write because writeMessage drops the
                                // socket after a failure.
                                if (running && connectSocket(errorHolder)) {
                                    if (writeMessage(msg, isUserMsg, transactionHolder, isNetworkCall, errorHolder)) {
                                        timer.cancel();
                                        return true;
                                    }
                                }
                            }
                            // connected but every send failed: start the connect attempts over
                            j = -1;
                        }
                    }
                } else {
                    attempt++;
                }
            } else break;
        }
        timer.cancel();
        // Without a successful write, the result is true only if the timer has not fired, a socket
        // is still held and no limit was exceeded.
        return running && this.socket != null && ok;
    }
    // endregion

    // region utils

    public final boolean canUseNetwork(int attempt) {
        return attempt == 0 || AppUtils.isOnlineNotRoaming(appContext);
    }

    //region socket utils

    public final boolean connectSocket(ErrorHolder errorHolder) {
        // A socket that is still connected is reused as is.
        if (this.socket == null || !this.socket.isConnected()) {
            try {
                InetAddress address = InetAddress.getByName(this.host);
                final InetSocketAddress socketAddress = new InetSocketAddress(address, this.port);
                this.socket = new Socket();
                // Tags this thread's socket traffic for network statistics.
                TrafficStats.setThreadStatsTag(10001);
                this.socket.connect(socketAddress, this.timeoutMs);
                // Bounds each read of the reply in writeMessage to timeoutMs.
                this.socket.setSoTimeout(this.timeoutMs);
                this.output = this.socket.getOutputStream();
                this.input = this.socket.getInputStream();
            } catch (UnknownHostException x) {
                errorHolder.setText(x.getMessage());
                x.getMessage();
                return false;
            } catch (IOException e) {
                // The socket was created before connect, so it is closed and cleared here. The
                // streams are closed if set, but the fields keep their references.
                errorHolder.setText(e.getMessage());
                try {
                    this.socket.close();
                    this.socket = null;
                    if (this.output != null) {
                        this.output.close();
                    }
                    if (this.input != null) {
                        this.input.close();
                    }
                    return false;
                } catch (IOException closeException) {
                    errorHolder.setText(closeException.getMessage());
                    closeException.getMessage();
                    return false;
                }
            } catch (AssertionError assertionError) {
                // Any AssertionError from connecting is handled like a failure: the socket is
                // closed quietly and cleared.
                AppUtils.closeQuietly(this.socket);
                this.socket = null;
                errorHolder.setText(assertionError.getMessage());
                return false;
            }
        }
        return true;
    }

    public final boolean writeMessage(String msg, boolean isUserMsg, TransactionHolder transactionHolder, boolean isNetworkCall, ErrorHolder errorHolder) {
        byte[] out = StreamCodec.encodeFrame(msg, isNetworkCall, true, isUserMsg);
        try {
            this.output.write(out, 0, out.length);
            transactionHolder.setText(StreamCodec.readAll(this.input));
            // Network calls close and drop the socket after one reply, so the next connectSocket
            // opens a new connection.
            if (isNetworkCall) {
                AppUtils.closeQuietly(this.socket);
                this.socket = null;
            }
            transactionHolder.setText(StreamCodec.decodeFrame(transactionHolder.getRaw(), true));
            return true;
        } catch (IOException e) {
            // Dropping the socket makes the next connectSocket open a new connection. The error
            // text is kept only when the exception has a message.
            AppUtils.closeQuietly(this.socket);
            this.socket = null;
            if (e.getMessage() != null) {
                errorHolder.setText(e.getMessage());
            }
        } catch (Exception e) {
            // Any other failure, including one while decoding the reply, also drops the socket and
            // returns false.
            AppUtils.closeQuietly(this.socket);
            this.socket = null;
            e.getMessage();
            errorHolder.setText(e.getMessage());
        }
        return false;
    }

    //endregion

    //endregion
}
