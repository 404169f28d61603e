/*
 * Owns the native call engine. The constructor loads the library and creates the endpoint and
 * transport configs. startEngine then builds the endpoint, applies logging, user-agent and media
 * settings, initialises it, opens UDP, TCP and optionally TLS transports, starts it, tunes codecs
 * and finally calls onEngineStarted. The endpoint, the listener and the three transport ids are
 * static, so other classes such as ServerUrls read the latest values. Accounts created here stay
 * in a list until removeAccount.
 */
package app.call;

import android.text.TextUtils;

import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.vcall.ManageCallService;
import com.quadatro.voip.core.AccountConfig;
import com.quadatro.voip.core.CodecFmtp;
import com.quadatro.voip.core.CodecFmtpVector;
import com.quadatro.voip.core.CodecInfo;
import com.quadatro.voip.core.EpConfig;
import com.quadatro.voip.core.LogConfig;
import com.quadatro.voip.core.MediaConfig;
import com.quadatro.voip.core.TransportConfig;
import com.quadatro.voip.core.UaConfig;
import com.quadatro.voip.core.VidCodecParam;
import com.quadatro.voip.core.pjsip_transport_type_e;
import com.quadatro.voip.core.pjsua2;
import com.quadatro.voip.core.pjsua2JNI;

import java.util.AbstractCollection;
import java.util.ArrayList;

public class VoipManager extends pjsua2 {

	public static VoipEndpoint endpoint;
	/**
	 * Replaced by each startEngine call that passes the readiness check.
	 */
	public static CallEventListener listener;
	
	public final int bootState;
	public final EpConfig epConfig;
	public final TransportConfig transportConfig;
	
	/**
	 * Each id is -1 from the start of startEngine until its transport is created, and stays -1 if
	 * creation fails.
	 */
	public static int udpTransportId;
	public static int tcpTransportId;
	public static int tlsTransportId;
	
	public ArrayList accounts = new ArrayList();
	
	/**
	 * startEngine gives opus and H264 the priority 254 - 1 = 253.
	 */
	public static int codecPriority = 254;
	/**
	 * startEngine combines these into the echo-canceller options 3 | 128 = 131.
	 */
	public static long ecModeFlags = 3L;
	public static long ecExtraFlags = 128L;
		
	public VoipLogWriter logWriter;
	
	public VoipManager() {
		bootState = 0;
		// load pjsua2 library
		pjsua2JNI.load();
		// configs are created even if engine is not ready yet
		epConfig = new EpConfig();
		transportConfig = new TransportConfig();
	}

	/**
	 * Returns null, and does not track the account, when native creation throws.
	 */
	public VoipAccount createAccount(AccountConfig cfg) {
		VoipAccount acc = new VoipAccount(cfg);
		try {
			acc.create(cfg);
		} catch (Exception e) {
			return null;
		}
		accounts.add(acc);
		return acc;
	}
	
	/**
	 * When no endpoint exists, this only requests garbage collection. A failing libDestroy is only
	 * printed, and the endpoint is deleted anyway.
	 */
	public void destroy() {
		Runtime.getRuntime().gc();
		if (endpoint == null) {
			return;
		}
		try {
            endpoint.libDestroy();            
        } catch (Exception e) {
            e.printStackTrace();
        }

        destroyEndpoint();
	}
	
	public void removeAccount(VoipAccount acc) {
		accounts.remove(acc);
	}
	
    /**
     * Requires a non-null endpoint; afterwards the static field is null, so destroy does nothing.
     */
    public final void destroyEndpoint() {
        endpoint.delete();
        endpoint = null;
    }
	
    /**
     * Runs with the engine's own worker threads, not in main-thread-only mode.
     */
    public void start(CallEventListener listener) {
    	startEngine(listener, false);
    }
    
	/**
	 * The steps must run in order: libCreate before any config, libInit before transports, and
	 * libStart before codec settings. A failure in libCreate, libInit or libStart deletes the
	 * endpoint and returns without calling onEngineStarted. Other failures are printed and setup
	 * continues.
	 */
	public void startEngine(CallEventListener listener, boolean mainThreadOnly) {
		// return if engine is not ready
		if (!AppUtils.isTrue(ManageCallService.engineReady)) {
			return;
		}
		
		// assign new endpoint
		endpoint = new VoipEndpoint();
    	VoipManager.listener = listener;        
    	
    	// clear transport Ids
        udpTransportId = -1;
        tcpTransportId = -1; 
        tlsTransportId = -1;

        // create the endpoint
    	try {
            endpoint.libCreate();
        } catch (Exception e) {
            destroyEndpoint();
            return;
        }
    	
    	// set default logging verbosity level
        UserSession.getSession(QuadatroApplication.getInstance());
        boolean isLoggingEnabled = UserSession.getSession(QuadatroApplication.getInstance()).isLoggingEnabled();
        // Level 5 when the session enables logging and 0 otherwise, for both log and console
        // output.
        int defaultLogVerbosity = isLoggingEnabled ? 5 : 0;
        epConfig.getLogConfig().setLevel(defaultLogVerbosity);
        epConfig.getLogConfig().setConsoleLevel(defaultLogVerbosity);
        
        // set the custom logging output adapter
        LogConfig log = epConfig.getLogConfig();
        logWriter = new VoipLogWriter();
        log.setWriter(logWriter);
        // strip the newline and CR decoration bits
        log.setDecor(log.getDecor() & ~0x180L);
        
        // endpoint user-agent
        UaConfig ua_cfg = epConfig.getUaConfig();
        ua_cfg.setMaxCalls(8L);
        ua_cfg.setUserAgent("SampleApp  Android " + endpoint.libVersion().getFull());
        
        if (mainThreadOnly) {
        	// Main-thread-only mode sets the worker thread count to 0.
        	ua_cfg.setThreadCnt(0);
        	ua_cfg.setMainThreadOnly(true);	
        }
        
        // endpoint media config
        try {
        	MediaConfig med_cfg = epConfig.getMedConfig();
        	med_cfg.setNoVad(true);
        	// The sound device and the conference clock both run at 16000 Hz, and voice activity
        	// detection is off.
        	med_cfg.setSndClockRate(16000L);
        	med_cfg.setClockRate(16000L);
        	med_cfg.setEcOptions(ecModeFlags | ecExtraFlags);
        	med_cfg.setEcTailLen(100);
        	med_cfg.setSndAutoCloseTime(0);
        	med_cfg.setQuality(4L);
        	epConfig.setMedConfig(med_cfg);
        } catch (Exception e) {
        	e.printStackTrace();
        }
                	
        try {
            endpoint.libInit(epConfig);
        } catch (Exception e) {
            destroyEndpoint();
            return;
        }

        // transport config
        try {
        	// UDP and TCP use the transport config as created; a failure leaves that id at -1.
        	udpTransportId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        
        try {
        	tcpTransportId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, transportConfig);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        
        // TLS is created only when a port is configured. The port is parsed into the transport
        // config first, and a value that is not a valid long skips TLS creation, leaving the id at
        // -1.
        if (!TextUtils.isEmpty(GiphyConfig.port)) {
	        try {
	            transportConfig.setPort(Long.parseLong(GiphyConfig.port));
	        	tlsTransportId = endpoint.transportCreate(
	        			pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, 
	        			transportConfig);
	        } catch (Exception e) {
	            System.out.println(e.getMessage());
	        }        	
        }
        
        try {
            // start the endpoint
          endpoint.libStart();
        } catch (Exception e) {
            destroyEndpoint();
            return;
        }
        
        try {
        	// set priority on selected audio and video codecs
        	endpoint.codecSetPriority("opus/48000", (short) (codecPriority - 1));
        	endpoint.videoCodecSetPriority("H264/97", (short) (codecPriority - 1));
        } catch (Exception e) {
        	System.out.println(e.getMessage());
        }
        
        try {
            // get h264 codec instance
        	String h264Name = "H264/";
            AbstractCollection videoCodecEnum = endpoint.videoCodecEnum2();
            for (Object o : videoCodecEnum) {
            	CodecInfo c = (CodecInfo) o;
            	if (c.getCodecId().startsWith("H264/")) {
            		h264Name = c.getCodecId();
            		break;
            	}
            }
            VidCodecParam h264Params = endpoint.getVideoCodecParam(h264Name);
            
            // update video codec params
            CodecFmtpVector decFmtp = h264Params.getDecFmtp();
            for (int i = 0; i < decFmtp.size(); i++) {
                CodecFmtp fmt = decFmtp.get(i);
                // Only the first profile-level-id entry of the decoder format is overwritten.
                if (fmt.getName().equals("profile-level-id")) {
                    fmt.setVal("42e01f");
                    break;
                }
            }
            
            // set new params
        	h264Params.getEncFmt().setAvgBps(256000L);
        	h264Params.getEncFmt().setMaxBps(1024000L);
        	h264Params.getEncFmt().setFpsNum(30);
        	h264Params.getEncFmt().setFpsDenum(1);
        	h264Params.getEncFmt().setWidth(720L);
        	h264Params.getEncFmt().setHeight(1280L);
        	h264Params.getDecFmt().setWidth(720L);
        	h264Params.getDecFmt().setHeight(1280L);
        	endpoint.setVideoCodecParam(h264Name, h264Params);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        // call on engine started
    	VoipManager.listener.onEngineStarted();
	}
		
}
