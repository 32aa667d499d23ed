/*
 * Wires a VideoView and two SeekBars whose progress values are milliseconds of the video, so the
 * bar positions and the kept range are the same numbers. Control runs from setVideoURI to the
 * asynchronous prepared callback, which sizes both bars and sets the first range. Each bar's
 * listener then rewrites the other bar to keep the range valid, and the save button turns the
 * range into a VideoEditedInfo. setMaxDuration and both listeners have to be set before
 * setVideoURI, because the prepared and error callbacks read the limit and call the listeners.
 */
package com.zaltalix.bowerchat.video.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.video.interfaces.OnK4LVideoListener;
import com.zaltalix.bowerchat.video.interfaces.OnTrimVideoListener;
import com.zaltalix.bowerchat.video.video.VideoEditedInfo;

import java.util.Locale;

/**
 * Plays a video and lets the user choose the range to keep: the first bar sets the start, the
 * second the end, and the range is never longer than the max duration. The range is shown as the
 * action bar's subtitle. Send hands the source path and the range to the OnTrimVideoListener;
 * cancel tells it so. A video the VideoView can't open is reported as not supported.
 */
public class VideoTrimmer extends FrameLayout {

    private static final String TAG = VideoTrimmer.class.getSimpleName();

    private VideoView mVideoView;
    private SeekBar mStartBar;
    private SeekBar mEndBar;
    private Button mBtnSave;
    private ActionBar mActionBar;

    private Uri mSrc;
    /**
     * Milliseconds; it stays 0 until setMaxDuration runs, and onVideoPrepared would then make the
     * range empty (end = min(duration, 0) = 0).
     */
    private int mMaxDuration;
    /**
     * The video length in milliseconds as reported when it is prepared; it is also the max of both
     * bars.
     */
    private int mDuration;
    private int mStartPosition;
    private int mEndPosition;

    private OnTrimVideoListener mOnTrimVideoListener;
    private OnK4LVideoListener mOnK4LVideoListener;

    public VideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout is what lets the findViewById calls below find the layout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.video_trimmer, this, true);

        mVideoView = (VideoView) findViewById(R.id.vv_trimmer_video);
        mStartBar = (SeekBar) findViewById(R.id.sb_trimmer_start);
        mEndBar = (SeekBar) findViewById(R.id.sb_trimmer_end);
        mBtnSave = (Button) findViewById(R.id.btn_trimmer_save);
        // Nothing to send until the video is open and its duration known.
        mBtnSave.setEnabled(false);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppLog.LogE(TAG, "onError", "video can't be played, what:" + what + " extra:" + extra);
                mOnK4LVideoListener.onVideoNotSupported();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        mVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });

        mStartBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress on this bar from the end bar's listener arrives here with fromUser
                // false; returning keeps the two listeners from moving each other in a loop.
                if (!fromUser) {
                    return;
                }
                mStartPosition = progress;
                // E.g. duration 60000 and max 30000: start dragged to 40000 past end 35000 gives
                // end = min(70000, 60000) = 60000; start 10000 with end 50000 is 40000 long, so
                // end becomes 40000.
                if (mEndPosition < mStartPosition || mEndPosition - mStartPosition > mMaxDuration) {
                    mEndPosition = Math.min(mStartPosition + mMaxDuration, mDuration);
                    mEndBar.setProgress(mEndPosition);
                }
                // Shows the frame at the new start.
                mVideoView.seekTo(mStartPosition);
                setRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mEndBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                mEndPosition = progress;
                // E.g. max 30000: end dragged to 5000 below start 10000 gives start = max(5000 -
                // 30000, 0) = 0; end 50000 with start 10000 moves start to 20000.
                if (mStartPosition > mEndPosition || mEndPosition - mStartPosition > mMaxDuration) {
                    mStartPosition = Math.max(mEndPosition - mMaxDuration, 0);
                    mStartBar.setProgress(mStartPosition);
                }
                // Shows the frame at the new end, so the user sees where the kept part stops.
                mVideoView.seekTo(mEndPosition);
                setRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.btn_trimmer_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the listener is told, which may close the screen.
                mVideoView.stopPlayback();
                mOnTrimVideoListener.cancelAction();
            }
        });
        mBtnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }

    public void setActionBar(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        mOnK4LVideoListener = onK4LVideoListener;
    }

    /**
     * Preparation is asynchronous: onVideoPrepared or the error listener runs later.
     */
    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
        AppLog.Log(TAG, "setVideoURI", "video:" + mSrc);
        mVideoView.setVideoURI(mSrc);
        mVideoView.requestFocus();
    }

    // The whole video is kept at first, or its first max duration when it is longer.
    private void onVideoPrepared() {
        mDuration = mVideoView.getDuration();
        mStartPosition = 0;
        // E.g. max 30000: a 90 s video starts as 0-30000, a 12 s video as 0-12000.
        mEndPosition = Math.min(mDuration, mMaxDuration);
        AppLog.Log(TAG, "onVideoPrepared", "duration:" + mDuration + " range:" + mStartPosition + "-" + mEndPosition);

        // With max equal to the duration, a bar's progress is a position in milliseconds.
        mStartBar.setMax(mDuration);
        mEndBar.setMax(mDuration);
        mStartBar.setProgress(mStartPosition);
        mEndBar.setProgress(mEndPosition);
        mVideoView.seekTo(mStartPosition);
        setRange();
        // Save becomes usable only here, so onSaveClicked never sees a range from before the
        // duration is known.
        mBtnSave.setEnabled(true);
        mOnK4LVideoListener.onVideoPrepared();
    }

    private void onSaveClicked() {
        mVideoView.pause();
        // Turns the content uri into a file path; the range is only handed on when a path comes
        // back.
        String path = Utils.getRealPathFromURI2(mSrc.toString(), getContext());
        if (path == null) {
            // The uri gives no file that ffmpeg could read.
            mOnTrimVideoListener.onError(getContext().getString(R.string.error_general));
            return;
        }
        VideoEditedInfo info = new VideoEditedInfo();
        info.originalPath = path;
        // Both times are in milliseconds, as set by the bars.
        info.startTime = mStartPosition;
        info.endTime = mEndPosition;
        mOnTrimVideoListener.getResult(info);
    }

    // Shows the kept range, e.g. "00:05 - 00:35", as the subtitle of the action bar.
    private void setRange() {
        if (mActionBar != null) {
            mActionBar.setSubtitle(time(mStartPosition) + " - " + time(mEndPosition));
        }
    }

    private static String time(int ms) {
        // Integer division drops the part below a second and minutes are not capped: 65999 ms
        // gives "01:05", 3725000 ms gives "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
