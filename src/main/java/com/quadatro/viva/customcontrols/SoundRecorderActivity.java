/*
 * Records up to two minutes of microphone audio as AAC in MPEG-4 to the path of the "output" Uri
 * extra, plays it back, and can return that path as the result. The record and play buttons toggle
 * through the startRecording and startPlayback flags, which each click passes to setRecording or
 * setPlaying and then inverts. During recording a Timer task adds 200 ms per tick to elapsedMs;
 * during playback this activity runs as a Runnable on a thread that polls the player position
 * every 200 ms. Both paths update the progress bar and status text, and onPause releases any
 * recorder or player still held.
 */
package com.quadatro.viva.customcontrols;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quadatro.viva.R;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SoundRecorderActivity extends BaseActivity implements Runnable
{
  /**
   * Static and set in onCreate from the intent Uri; the recorder, both players and the result
   * intent all read it.
   */
  public static String outputPath;

  private MediaRecorder mediaRecorder = null;
  private MediaPlayer mediaPlayer = null;
  private Button cancelButton;
  private Button recordButton;
  private Button playButton;
  private TextView statusText;

  private ProgressBar progressBar;

  /**
   * Written by the timer task during recording and by the polling thread during playback, both in
   * milliseconds.
   */
  private int elapsedMs = 0;


  /**
   * Set by run from the player; stopPlayback and the completion handler use it as the final
   * progress value.
   */
  private int duration = 0;

  private Uri outputUri;

  /**
   * True means the next click starts; the click handlers invert these after each call.
   */
  private boolean startRecording = true;
  private boolean startPlayback = true;

  private Timer recordTimer = null;

  private void setPlaying(boolean start)
  {
    if (start)
    {
      startPlayback();
      cancelButton.setEnabled(false);
      recordButton.setEnabled(false);
      playButton.setText(R.string.stop);
    }
    else
    {
      stopPlayback();
      cancelButton.setEnabled(true);
      recordButton.setEnabled(true);
      playButton.setText(R.string.play);
    }
  }

  private void setRecording(boolean start)
  {
    try
    {
      // While recording, cancel and play are disabled, so the record button is the only way to
      // stop.
      if (start)
      {
        startRecording();
        cancelButton.setEnabled(false);
        playButton.setEnabled(false);
        recordButton.setText(R.string.stop);
      }
      else
      {
        stopRecording();
        cancelButton.setEnabled(true);
        playButton.setEnabled(true);
        recordButton.setText(R.string.record);

        try
        {
          // A short-lived player reads the new file only to show its length in whole seconds, e.g.
          // 7,450 ms shows 7.
          mediaPlayer = new MediaPlayer();
          mediaPlayer.setDataSource(outputPath);
          mediaPlayer.prepare();
          statusText.setText(getString(R.string.stoppedseconds, mediaPlayer.getDuration() / 1000));
          mediaPlayer.release();
        }
        catch (IOException e)
        {
        }
      }
    }catch (Throwable ex){
      // Also catches the RuntimeException from startRecording, so the click handler still inverts
      // the flag.
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
  }

  private void startPlayback()
  {
    mediaPlayer = new MediaPlayer();

    try
    {
      mediaPlayer.setDataSource(outputPath);
      mediaPlayer.prepare();
      mediaPlayer.start();
      progressBar.setProgress(0);
      progressBar.setMax(mediaPlayer.getDuration());
      // The thread runs this activity's run method to poll the position.
      final Thread t = new Thread(this);
      t.start();
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
          // Ends the polling thread; the flag is reset here because natural completion never
          // passes through the click handler.
          t.interrupt();

          startPlayback = true;
          cancelButton.setEnabled(true);
          recordButton.setEnabled(true);
          playButton.setText(R.string.play);
          progressBar.setProgress(duration);
          statusText.setText(getString(R.string.stoppedseconds, mediaPlayer.getDuration() / 1000));
        }
      });
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Runs on the Timer thread; the text is posted to the UI thread, e.g. 30,000 ms gives
   * 30,000*100/120,000 = 25%.
   */
  private class RecordTimerTask extends TimerTask
  {
    @Override
    public void run()
    {
      elapsedMs += 200;
      progressBar.setProgress(elapsedMs);

      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          statusText.setText(getString(R.string.recording) + (elapsedMs * 100) / (120 * 1000) + "%");
        }
      });
    }
  }

  private void startRecording()
  {
    mediaRecorder = new MediaRecorder();
    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    mediaRecorder.setOutputFile(outputPath);
    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    // 120,000 ms matches the progress maximum and the percentage denominator.
    mediaRecorder.setMaxDuration(120 * 1000);
    try
    {
      mediaRecorder.prepare();
      mediaRecorder.start();
      elapsedMs = 0;
      progressBar.setProgress(0);
      progressBar.setMax(120 * 1000);
      recordTimer = new Timer();
      // Starts now and repeats every 200 ms, the same step added to elapsedMs.
      recordTimer.schedule(new RecordTimerTask(), new Date(), 200);
    }
    catch (IOException e)
    {
      mediaRecorder.release();
      mediaRecorder = null;
      // The click handler flips this back to true, so the next click starts again.
      startRecording = false;
      throw new RuntimeException(e);
    }
  }

  private void stopPlayback()
  {
    if (mediaPlayer != null)
      mediaPlayer.release();
    progressBar.setProgress(duration);
  }

  private void stopRecording()
  {
    try
    {
      // The finally block releases the recorder and cancels the timer even if stop throws.
      mediaRecorder.stop();
    }
    finally
    {
      mediaRecorder.release();
      mediaRecorder = null;
      recordTimer.cancel();
      recordTimer.purge();
    }
    // Once a recording exists, the cancel button is relabelled to send it.
    cancelButton.setText(R.string.send);
  }

  @Override
  public void onBackPressed()
  {
    try
    {
      // Any exception, including one when no recording is running, is swallowed so back navigation
      // always proceeds.
      mediaRecorder.stop();
      mediaRecorder.release();
      mediaRecorder = null;
      recordTimer.cancel();
      recordTimer.purge();
    }
    catch(Exception ex)
    {
    }
    super.onBackPressed();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sound_recorder_view);
    setFinishOnTouchOutside(false);

    outputUri = getIntent().getParcelableExtra("output");
    outputPath = outputUri.getPath();

    recordButton = (Button) findViewById(R.id.b_record);
    playButton = (Button) findViewById(R.id.b_play);
    cancelButton = (Button)findViewById(R.id.b_cancel);
    statusText = (TextView) findViewById(R.id.tv_header);
    progressBar = (ProgressBar) findViewById(R.id.pb_progress);

    statusText.setText(R.string.startrecording);
    recordButton.setText(R.string.record);
    playButton.setText(R.string.play);
    cancelButton.setText(R.string.cancel);

    // Playback is possible only after a recording has been stopped.
    playButton.setEnabled(false);

    recordButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        setRecording(startRecording);
        startRecording = !startRecording;
      }
    });

    playButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        setPlaying(startPlayback);
        startPlayback = !startPlayback;
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The path is returned with RESULT_OK only once a recording has been stopped, which creates
        // a player and enables play. Otherwise the activity finishes with the default result.
        if(mediaPlayer != null || playButton.isEnabled())
        {
          Intent viewIntent = new Intent();
          viewIntent.putExtra("path", outputPath);
          setResult(RESULT_OK, viewIntent);
        }
        finish();
      }
    });
  }

  @Override
  public void onPause()
  {
    super.onPause();

    // Releasing without stop ends a running recording when the activity pauses.
    if (mediaRecorder != null)
    {
      mediaRecorder.release();
      mediaRecorder = null;
      // The recording ends here, so its timer and the record toggle are reset too.
      if (recordTimer != null)
        recordTimer.cancel();
      startRecording = true;
      cancelButton.setEnabled(true);
      recordButton.setText(R.string.record);
    }

    if (mediaPlayer != null)
    {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  // Polls the playback position until the clip ends or the thread is interrupted.
  @Override
  public void run()
  {
    // Runs off the UI thread; duration is read once, e.g. position 4,000 of 8,000 shows 50%.
    duration = mediaPlayer.getDuration();
    elapsedMs = 0;
    while ((mediaPlayer != null) && (elapsedMs < duration))
    {
      try
      {
        Thread.sleep(200);
        elapsedMs = mediaPlayer.getCurrentPosition();
      }
      catch (InterruptedException e)
      {
        // An interrupt resets the buttons and progress on the UI thread before the thread exits.
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            cancelButton.setEnabled(true);
            recordButton.setEnabled(true);
            playButton.setText(R.string.play);
            progressBar.setProgress(duration);
            statusText.setText(getString(R.string.stoppedseconds, mediaPlayer.getDuration() / 1000));
          }
        });
        return;
      }
      catch (Exception e)
      {
        // Any other failure while polling ends the thread without touching the UI.
        return;
      }
      progressBar.setProgress(elapsedMs);
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          statusText.setText(getString(R.string.playing) + (elapsedMs * 100) / duration + "%");
        }
      });
    }
  }

}
