/*
 * Keeps one TCP socket to the host and port supplied by the application object, and moves text
 * frames across it using worker threads. StartupThread waits for old read and write threads to
 * stop, then calls openConnection, which opens the socket and sends a sync frame. It then starts a
 * WriteThread that sends from the static messageQueue every 250 ms and a ReadThread that polls for
 * inbound frames and passes them to addReceived. A MessageDispatchThread, created on demand, hands
 * received strings to the ConnectionListener. A Timer-driven TimeoutTask calls exitConnection once
 * nothing has rescheduled it for RECONNECT_INTERVAL, and the failure paths ask the listener to
 * reconnect.
 */
package app.net;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.PositionCounter;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallUtils;

import app.protocol.message.HeartbeatMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class ServerConnection {
	/**
	 * Two minutes, 120000 ms; scheduleTimeout skips rescheduling while more than a quarter of
	 * this, 30000 ms, remains.
	 */
	public static final long RECONNECT_INTERVAL = TimeUnit.MINUTES.toMillis(2);
	/**
	 * Static, so it is shared by every instance; openConnection sets it to true, and WriteThread
	 * writes only while it is true.
	 */
	public static boolean canSend = true;
	/**
	 * Static outbound queue of QueuedMessage that survives reconnects; WriteThread reads index 0
	 * and removes it only after a successful write and flush.
	 */
	public static Vector messageQueue = new Vector();
	/**
	 * Static inbound queue of raw frame strings, filled by addReceived and drained in order by
	 * MessageDispatchThread.
	 */
	public static Vector receivedQueue = new Vector();
	
	public Socket socket;
	/**
	 * Passed to HeartbeatMessage.encodeFrame in exitConnection; stays -1 if the constructor lookup
	 * throws.
	 */
	public int version = -1;
	public boolean starting = false;
	public boolean running = false;
	public InputStream inputStream = null;
	public OutputStream outputStream = null;
	public Thread receiveThread;
	public Thread sendThread;
	public Thread msgDispatchThread;
	public ConnectionListener listener = null;
	public TimeoutTask timeoutTask;
	public Timer timer;
	/**
	 * Wall-clock time in milliseconds when the current TimeoutTask is due, compared against now in
	 * scheduleTimeout.
	 */
	public volatile long nextTimeoutAt = 0;
	/**
	 * ReadThread resets it to 0 on every inbound frame and WriteThread increments it per write;
	 * above 10 a write requests a reconnect, and exitConnection closes outright only when it is 0.
	 */
	public volatile int retryCount = 0;
	public Context context;
	public boolean initialized;
	/**
	 * Time of the last network-check request made by startConnection; 0 means none is pending a
	 * throttle window.
	 */
	public long lastAttemptTime = 0;

	public ServerConnection(Context ctx, ConnectionListener cl) {
		this.listener = cl;
		// Only the application context is kept, so threads that outlive the caller hold no
		// reference to the context passed in.
		this.context = ctx.getApplicationContext();
		try {
			this.version = NotificationHelper.getMaxTextLength(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the network is reported up, the socket opens and the sync frame is
	 * written. Any exception closes the socket, asks the listener to reconnect and returns false.
	 * StartupThread passes the result to setRunning, so false makes both worker loops exit at
	 * once.
	 */
	public final boolean openConnection(){
		boolean isOK;
		try {
			canSend = true;
			if(shouldConnect()){
				InetAddress addr = InetAddress.getByName(((QuadatroApplication)context.getApplicationContext()).getHost());
				TrafficStats.setThreadStatsTag(10000);
				this.socket = new Socket(addr, ((QuadatroApplication)context.getApplicationContext()).getPort());
				// A blocking read waits at most 10 seconds; ReadThread reads only after
				// available() reports bytes.
				this.socket.setSoTimeout(10000);
				
				this.outputStream = this.socket.getOutputStream();
				this.inputStream = this.socket.getInputStream();
				
				// Written before the worker threads start, so this is the first frame on each new
				// socket.
				byte[] sMsg = Encoder.encodeFrame(BackgroundMessengerService.buildSyncPayload(context), false, true, true);
				this.outputStream.write(sMsg, 0, sMsg.length);
				this.outputStream.flush();
				
				if(BackgroundMessengerService.isFromPush){
					CallUtils.appendCallLog("Push initConnection ");     		
				}
				 
				// Arms the idle timeout; without it, a silent server would never lead to
				// exitConnection.
				scheduleTimeout();
				this.initialized = true;
				isOK = true;
			}else{
				isOK = false;
			}
			
		} catch (Exception e) {
			AppUtils.closeQuietly(this.socket);
			this.listener.onReconnectNeeded(this.context);
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * Synchronized because openConnection, ReadThread and WriteThread all call it. Example: a call
	 * 80000 ms after the last schedule finds 40000 ms left, which is above 30000, and returns; a
	 * call at 95000 ms finds 25000 ms left and replaces the task.
	 */
	public final synchronized void scheduleTimeout() {
		try {
			long now = new Date().getTime();
			if(this.timeoutTask != null){
				long delta = this.nextTimeoutAt - now;
				// keep the current task while it still has more than a quarter of the interval left
				if(delta > RECONNECT_INTERVAL / 4){
					return;
				}else{
					this.timeoutTask.cancel();
				}
			}
			
			if (this.timer == null) {
				this.timer = new Timer();
			} else {
				// A cancelled Timer accepts no new tasks, so a fresh Timer is built after
				// cancelling the old one.
				this.timer.cancel();
				this.timer.purge();
				this.timer = new Timer();
			}
			this.timeoutTask = new TimeoutTask();
			this.timer.schedule(this.timeoutTask, RECONNECT_INTERVAL);
			this.nextTimeoutAt = now + RECONNECT_INTERVAL;
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	public final boolean isRunning() {
		return this.running;
	}

	public boolean isConnected() {
		// closeConnection nulls both streams and the socket, so this turns false as soon as a
		// close begins.
		return (this.socket != null && this.socket.isConnected() && this.inputStream != null && this.outputStream != null && !socket.isClosed());
	}

	public final boolean shouldConnect() {
		return QuadatroApplication.getInstance().isNetConnected();
	}

	/**
	 * Starts a dispatcher only when the field is null; the dispatcher clears the field under the
	 * same lock, so a message added while it ends is either picked up or triggers a new thread.
	 */
	public final synchronized void addReceived(String received) {
		receivedQueue.add(received);
		if(this.msgDispatchThread == null){
			this.msgDispatchThread = new MessageDispatchThread();
			this.msgDispatchThread.start();
		}
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	public static class QueuedMessage{
		public long messageId;
		public int messageType;
		public String content;
		public QueuedMessage(long id, int type, String contentStr){
			this.messageId = id;
			this.messageType = type;
			this.content = contentStr;
		}
		
		public String getContent() {
			return this.content;
		}
		
		public long getMessageId() {
			return this.messageId;
		}
		
		public int getMessageType() {
			return this.messageType;
		}
		
		/**
		 * An id of -1 marks an unnumbered message, which falls back to identity, so enqueueMessage
		 * never treats two of them as duplicates; two messages with id 5 are equal whatever their
		 * content.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			QueuedMessage msg = (QueuedMessage)obj;
			// messages with a real id are equal when their ids match
			return (this.messageId != -1 && this.messageId == msg.messageId || super.equals(obj));
		}
	}
	
	/**
	 * Does nothing when connections are disabled in preferences, already connected, or a startup
	 * is in progress. With the network down it only requests a network check, throttled to one per
	 * 10 s: after a request at 8000 ms, a call at 15000 ms is skipped and one at 18000 ms goes
	 * through.
	 */
	public synchronized void startConnection() {
		if (AppPreferences.getInstance(this.context).isConnectionEnabled() && !this.isConnected() && !this.starting) {
			if(shouldConnect()){
				// Reset so the next offline call can request a check immediately.
				this.lastAttemptTime = 0;
				try {
					new StartupThread().start();
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			}else{
				final long now = System.currentTimeMillis();
				// ask for a network check at most every 10 seconds
				if(this.lastAttemptTime == 0 || now - this.lastAttemptTime >= 10000){
					QuadatroApplication.getInstance().scheduleNetworkCheck();
					this.lastAttemptTime = now;
				}
			}
		}
	}

	/**
	 * Returns without effect while starting is set, so it cannot tear down a socket that
	 * StartupThread is setting up. Clearing running first makes both loops exit on their next
	 * check. Each shutdown step has its own try, so a failure still nulls its stream and the
	 * socket.
	 */
	public void closeConnection() {
		if (this.starting) {
			return;
		}
		if (this.socket != null) {
			this.setRunning(false);
			try {
				if (this.timeoutTask != null) {
					this.timeoutTask.cancel();
					this.timeoutTask = null;
				}
				if (this.timer != null) {
					this.timer.cancel();
					this.timer.purge();
					this.timer = null;
				}
			} catch (Exception e) {
				// closing anyway
			}
			try {
				if (!this.socket .isClosed() && this.socket.isConnected() && !this.socket.isInputShutdown()) {
					this.socket.shutdownInput();
				}
			} catch (Throwable tr) {
				// closing anyway
			} finally {
				this.inputStream = null;
			}
			try {
				if (!this.socket.isClosed() && this.socket.isConnected() && !this.socket.isOutputShutdown()) {
					this.socket.shutdownOutput();
				}
			} catch (Throwable tr) {
				// closing anyway
			} finally {
				this.outputStream = null;
			}
			try {
				this.socket.close();
			} catch (Throwable tr) {
				// closing anyway
			} finally {
				this.socket = null;
			}
			this.retryCount = 0;
		}
	}
	
	/**
	 * If the network is reported down, returns at once and leaves initialized and the socket
	 * unchanged. Otherwise it writes a HeartbeatMessage frame built from the stored credentials
	 * and device id, then closes when retryCount is 0 or asks the listener to reconnect when
	 * writes are still unanswered.
	 */
	public final void exitConnection(){
		try {
			if (!shouldConnect()) {
				return;
			}
			String pass = Encryptor.getInstance().encrypt(AppPreferences.getPassword(this.context));
			String user = AppPreferences.getUserName(this.context);
			PositionCounter pc = new PositionCounter();
			// Fills pc, whose int value becomes the first argument to encodeFrame.
			NotificationHelper.checkNetworkConnected(this.context, pc);
			String dID = AppPreferences.getDeviceId(this.context);
			String outHashMsg = new HeartbeatMessage(dID, pass, user, new Date().getTime()).encodeFrame(pc.getValueAsInt(), true, version);
			byte[] out = Encoder.encodeFrame(outHashMsg, true, true, false);
			if (isConnected()) {
				outputStream.write(out, 0, out.length);
				outputStream.flush();
			}
		} catch (Throwable tr) {
			// the connection is handled below either way
		}
		this.initialized = false;
		if(this.retryCount == 0){
			this.closeConnection();
		}else{
			this.listener.onReconnectNeeded(this.context);
		}
	}
	
	/**
	 * Runs the final write and the close on a new thread, so the caller never blocks on socket
	 * I/O; the second closeConnection does nothing if exitConnection already nulled the socket.
	 */
	public void closeAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(initialized){
					exitConnection();
				}
				closeConnection();
			}
		}).start();
    }
	
	/**
	 * Unnumbered messages of type 143 are dropped once more than 10 entries are queued: with 11
	 * queued the call returns, with 10 it queues. A message equal to a queued one is not added
	 * twice.
	 */
	public void enqueueMessage(String message, long messageId, int messageType) {
		// skip unnumbered type-143 messages once the queue is already long
		if(messageId == -1 && messageType == Integer.parseInt("143") && messageQueue.size() > 10) {
			return;
		}
		QueuedMessage msg = new QueuedMessage(messageId, messageType, message);
		if (!messageQueue.contains(msg)) {
			messageQueue.add(msg);
		}
		if (!this.isConnected()) {
			this.listener.onReconnectNeeded(this.context);
		}
	}

	public interface ConnectionListener {
		public void onReconnectNeeded(Context context);
		
		public void onMessageReceived(Context context, String sMsg);
	}

	public class StartupThread extends Thread {
		@Override
		public void run() {
			boolean proceed;
			// Checking and setting starting under the connection's lock keeps two StartupThreads
			// from both opening a socket.
			synchronized (ServerConnection.this) {
				proceed = !starting && !isConnected();
				if (proceed) {
					starting = true;
				}
			}
			if(proceed) {
				if (shouldConnect()) {
					// Each old worker gets up to three 1-second joins with 250 ms pauses, about
					// 3.75 s at most, before being replaced; running is cleared again on each
					// round.
					setRunning(false);
					if (receiveThread != null) {
						try {
							for ( int i = 0; i < 3 && receiveThread.isAlive(); i++ ) {
								setRunning(false);
								receiveThread.join(1000);
								if ( !receiveThread.isAlive() ) {
									break;
								}
								Thread.sleep(250);
							}
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
					if (sendThread != null) {
						try {
							for ( int i = 0; i < 3 && sendThread.isAlive(); i++ ) {
								setRunning(false);
								sendThread.join(1000);
								if ( !sendThread.isAlive() ) {
									break;
								}
								Thread.sleep(250);
							}
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
					
					receiveThread = new ReadThread();
					sendThread = new WriteThread();
					
					retryCount = 0;
					 
					try {
						// Both threads start even when openConnection fails; running is then
						// false, so each loop ends immediately.
						setRunning(openConnection());
						sendThread.start();
						receiveThread.start();
					} catch ( Exception e ) {
						e.printStackTrace();
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
					}
				}
				// Cleared only after the attempt finishes; until then closeConnection returns
				// early and startConnection starts nothing.
				starting = false;
			}
		}
		
		@Override
		public synchronized void start() {
			super.start();
			this.setName("Stratup thread");
		}
	}
	
	public class ReadThread extends Thread{
		@Override
		public void run() {
			try {
				while ( isRunning() ) {
					// Reads only when bytes are available; every frame, even an empty one, resets
					// retryCount and pushes the timeout back. Any Throwable ends the loop and
					// requests a reconnect.
					while ( inputStream != null && inputStream.available() > 0) {
						String rMsg = Encoder.readFrame(inputStream);
						if(!TextUtils.isEmpty(rMsg)) {
							addReceived(rMsg);
						}
						retryCount = 0;
						scheduleTimeout();
						Thread.sleep(250);
					}
					Thread.sleep(250);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				listener.onReconnectNeeded(context);
			}catch (Throwable tr) {
				tr.printStackTrace();
				listener.onReconnectNeeded(context);
			}
		}
		
		@Override
		public synchronized void start() {
			super.start();
			this.setName("Receive thread");
		}
	}
	
	public class WriteThread extends Thread{
		@Override
		public void run() {
			try {
				while ( isRunning() ) {
					// While streams are missing or canSend is false, each 250 ms pass requests a
					// reconnect and keeps the head message queued.
					if ( messageQueue.size() > 0 ) {
						String outboundMsg = ((QueuedMessage) messageQueue.get(0)).getContent();
						if ( outputStream != null && inputStream != null && canSend ) {
							byte[] out = Encoder.encodeFrame(outboundMsg, false, true, true);
							outputStream.write(out, 0, out.length);
							outputStream.flush();
							messageQueue.remove(0);
							// Example: the 11th write with no inbound frame since the last reset
							// makes retryCount 11, so it requests a reconnect instead of extending
							// the timeout.
							if ( ++retryCount <= 10 ) {
								scheduleTimeout();
							}else{
								listener.onReconnectNeeded(context);
							}
						} else {
							listener.onReconnectNeeded(context);
						}
					}
					Thread.sleep(250);
				}
			}catch (OutOfMemoryError e) {
				System.gc();
				listener.onReconnectNeeded(context);
			}catch (Throwable tr) {
				listener.onReconnectNeeded(context);
			}
		}
		
		@Override
		public synchronized void start() {
			super.start();
			this.setName("Send thread");
		}
	}
	
	public class MessageDispatchThread extends Thread{
		/**
		 * Reset on each delivered message, so the 300-tick limit counts only consecutive empty 100
		 * ms polls.
		 */
		public int idleCount = 0;
		@Override
		public void run() {
			try {
				while (true) {
					if (receivedQueue != null && receivedQueue.size() > 0) {
						idleCount = 0;
						listener.onMessageReceived(context, (String)receivedQueue.remove(0));
					} else {
						idleCount++;
					}
					// stop after about 30 seconds without messages
					if(idleCount == 300)
						break;
					Thread.sleep(100);
				}
			} catch (Throwable tr) {
				// the thread ends either way
			}
			// Under the connection's lock, matching addReceived, so a message that arrived after
			// the last poll still gets a dispatcher.
			synchronized (ServerConnection.this) {
				msgDispatchThread = null;
				if (receivedQueue.size() > 0) {
					msgDispatchThread = new MessageDispatchThread();
					msgDispatchThread.start();
				}
			}
		}
		
		@Override
		public synchronized void start() {
			super.start();
			this.setName("Msg Received thread");
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so the final write in exitConnection happens there.
	 */
	public class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			exitConnection();
		}
	}
}
