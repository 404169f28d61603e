/*
 * Groups the views of one message row in the chat list as public fields, audio playback controls
 * included, along with a few values tied to that row. The class has no logic: whatever binds a row
 * sets and reads these fields directly, and a field that is never set stays null. Several fields
 * share one type, so callers must pick the one whose name matches the view they inflated.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.frolo.waveformseekbar.WaveformSeekBar;

public class AudioMessageViewHolder {

    public FrameLayout bubbleContainer;
    public FrameLayout bubbleFrame;
    public ImageView avatarImage;
    public ImageView attachmentIcon;
    public ImageView overlayIcon;
    public ImageView statusIcon;
    public ImageView bubbleIcon;

    public TextView nameText;
    public TextView infoText;
    public TextView subtitleText;
    public TextView hintText;
    public TextView countText;
    public LinearLayout actionRow;
    public TextView labelText;
    public Button retryButton;

    public View divider;
    public ImageView forwardIcon;
    public ImageView replyIcon;
    public TextView senderText;

    public FrameLayout replyContainer;
    public Button confirmButton;
    public Button cancelButton;
    public FrameLayout downloadContainer;
    public TextView downloadText;
    public ImageView downloadIcon;
    public ImageView errorIcon;

    public ImageView thumbnailImage;
    public ProgressBar uploadProgress;
    public TextView progressText;
    public TextView speedText;
    public TextView linkText;

    public TextView titleText;
    public AppCompatTextView messageText;

    public ImageButton playPauseButton;
    public ProgressBar playProgress;
    /**
     * SeekBarController.create needs both seekBar and waveformSeekBar. It hides the first, shows
     * the second and wraps the waveform bar; if either field is null it returns null.
     */
    public SeekBar seekBar;
    public WaveformSeekBar waveformSeekBar;
    public TextView durationText;

    public TextView dateText;
    public ViewGroup gifContainer;
    /**
     * Holds a GifDrawable from the pl.droidsonroids.gif library, which is a drawable and not a
     * View, so it cannot be added to a layout directly.
     */
    public pl.droidsonroids.gif.GifDrawable gifView;
    public LinearLayout footerRow;
    public long totalDuration;
    public int currentPosition;
    public TextView timeText;
    public ImageView readIcon;

    public TextView captionText;
    public ImageView stateIcon;
    public TextView etaText;
    public ImageView closeIcon;
    public TextView pendingText;
    public int selectedIndex;
    public TextView fileSizeText;
    /**
     * Comes from SeekBarController.create, so it is null whenever either bar field was null at
     * bind time; check it before calling through it.
     */
    public SeekBarController seekController;

    public LinearLayout forwardedLayout;
    public TextView duration;
    public TextView mediasize;
    public TextView mediatitle;
    public ImageView cancel;
    public Button reupload;
    public Button addContact;
    public TextView groupHint;
    public TextView textStatus;
    public ImageView broadcast;
    public TextView unreadCount;
    public ProgressBar progress;
    public AppCompatTextView tvChatMessage;
    public int type;
    public long position;
    public TextView replyText;
    public ImageView linkImage;
    public LinearLayout linkPreviewLayout;
    public ImageView linkThumbnail;
    public TextView linkUrlText;
}
