package com.mivarex.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * android.widget.VideoView with the two extras the old player screens use: {@link #stop()} and
 * {@link #setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener)}, which is attached
 * to the MediaPlayer once it is prepared (or at once if it already is).
 */
public class VideoView extends android.widget.VideoView {

    private MediaPlayer.OnPreparedListener mUserPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mBufferingListener;
    private MediaPlayer mPreparedPlayer;

    /**
     * This is always the listener registered with the platform view. It keeps the prepared player,
     * so a buffering listener can be attached later, then forwards to the caller's listener.
     */
    private final MediaPlayer.OnPreparedListener mInnerPreparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPreparedPlayer = mp;
                    attachBufferingListener();
                    if (mUserPreparedListener != null) {
                        mUserPreparedListener.onPrepared(mp);
                    }
                }
            };

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registered at construction, so the player is captured even if no caller sets a prepared
        // listener.
        super.setOnPreparedListener(mInnerPreparedListener);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mUserPreparedListener = l;
        // Only the stored forward target changes. Passing null stops the forwarding but keeps the
        // player capture.
        super.setOnPreparedListener(mInnerPreparedListener);
    }

    /** Listener for the buffering progress of the stream being played. */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mBufferingListener = l;
        attachBufferingListener();
    }

    /**
     * Before preparation the listener is only stored, and onPrepared attaches it.
     */
    private void attachBufferingListener() {
        if (mPreparedPlayer != null && mBufferingListener != null) {
            try {
                mPreparedPlayer.setOnBufferingUpdateListener(mBufferingListener);
            } catch (RuntimeException e) {
                // player already released
            }
        }
    }

    /** Stops playback and releases the player. */
    public void stop() {
        // Cleared first, so a later setOnBufferingUpdateListener does not touch the player that
        // stopPlayback releases.
        mPreparedPlayer = null;
        stopPlayback();
    }

    @Override
    public void setVideoURI(android.net.Uri uri) {
        // A new URI gets a new player. The old reference is dropped until the next onPrepared.
        mPreparedPlayer = null;
        super.setVideoURI(uri);
    }
}
