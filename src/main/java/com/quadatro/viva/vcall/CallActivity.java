package com.quadatro.viva.vcall;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;

import java.util.List;

import app.base.BaseActivity;

/**
 * The in-call screen. It binds ManageCallService and shows the remote number, the status text
 * and the running duration; the buttons answer, hang up, mute, switch video and pick the audio
 * output. It follows the service's broadcasts and closes once the call has ended.
 */
public class CallActivity extends BaseActivity implements AudioRouteMonitor.RouteListener {

    public ManageCallService callService;
    public boolean serviceBound = false;
    private boolean serviceBinding;

    public TextView nameText;
    public TextView statusText;
    public TextView durationText;
    public ImageView answerButton;
    public ImageView hangupButton;
    public ImageView muteButton;
    public ImageView speakerButton;
    public ImageView videoButton;
    public RecyclerView audioOutputList;
    public List<ManageCallService.AudioRouteOption> audioRoutes;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            callService = ((ManageCallService.LocalBinder) binder).getService();
            serviceBound = true;
            updateUi();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            callService = null;
        }
    };

    public final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                Toast.makeText(CallActivity.this, message, Toast.LENGTH_LONG).show();
            }
            updateUi();
        }
    };

    public final Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            if (serviceBound && ManageCallService.callState == ManageCallService.CallState.IN_CALL
                    && callService.connectTime > 0) {
                long seconds = (System.currentTimeMillis() - callService.connectTime) / 1000;
                durationText.setText(CallUtils.formatDuration(seconds));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        nameText = (TextView) findViewById(R.id.tvCallName);
        statusText = (TextView) findViewById(R.id.tvCallStatus);
        durationText = (TextView) findViewById(R.id.tvCallDuration);
        answerButton = (ImageView) findViewById(R.id.imgAnswerCall);
        hangupButton = (ImageView) findViewById(R.id.imgHangupCall);
        muteButton = (ImageView) findViewById(R.id.imgMuteCall);
        speakerButton = (ImageView) findViewById(R.id.imgAudioOutput);
        videoButton = (ImageView) findViewById(R.id.imgVideoCall);
        audioOutputList = (RecyclerView) findViewById(R.id.rvAudioOutputs);
        audioOutputList.setLayoutManager(new LinearLayoutManager(this));

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceBound) callService.answerCall();
            }
        });
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceBound) callService.hangupCall();
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!serviceBound) return;
                callService.setMuted(!callService.muted);
                muteButton.setSelected(callService.muted);
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioVideoCall call = ManageCallService.currentCall;
                if (!serviceBound || call == null) return;
                callService.setVideoEnabled(!call.videoActive);
                videoButton.setSelected(call.videoActive);
            }
        });
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioOutputList.getVisibility() == View.VISIBLE) {
                    audioOutputList.setVisibility(View.GONE);
                } else {
                    showAudioOutputs();
                }
            }
        });

        AudioRouteMonitor.getInstance(getApplicationContext()).setListener(this);
        AudioRouteMonitor.getInstance(getApplicationContext()).registerReceivers();
        serviceBinding = bindService(new Intent(this, ManageCallService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
                new IntentFilter(getString(R.string.broadcast_action)));
        handler.post(durationTicker);
        updateUi();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(durationTicker);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(finishTask);
        AudioRouteMonitor.getInstance(getApplicationContext()).unregisterReceivers();
        if (serviceBinding) {
            unbindService(serviceConnection);
            serviceBinding = false;
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onRouteChanged(int route) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (audioOutputList.getVisibility() == View.VISIBLE) {
                    showAudioOutputs();
                }
            }
        });
    }

    public void showAudioOutputs() {
        if (!serviceBound) return;
        audioRoutes = callService.getAudioRouteOptions();
        final AudioOutputAdapter adapter = new AudioOutputAdapter(this, audioRoutes);
        adapter.rowClickListener = new com.quadatro.viva.activities.services.RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {
                callService.selectAudioRoute(audioRoutes.get(position));
                audioOutputList.setVisibility(View.GONE);
            }
        };
        audioOutputList.setAdapter(adapter);
        audioOutputList.setVisibility(View.VISIBLE);
    }

    public void updateUi() {
        statusText.setText(ManageCallService.statusText);
        if (!serviceBound) return;
        nameText.setText(callService.remoteName);
        answerButton.setVisibility(ManageCallService.callState == ManageCallService.CallState.INCOMING_CALL
                ? View.VISIBLE : View.GONE);
        AudioVideoCall call = ManageCallService.currentCall;
        videoButton.setVisibility(call != null && call.isVideoMediaPresent() ? View.VISIBLE : View.GONE);
        muteButton.setSelected(callService.muted);
        if (call == null) {
            // The call has ended: the status stays readable for a moment.
            handler.removeCallbacks(finishTask);
            handler.postDelayed(finishTask, 1500);
        }
    }
}
