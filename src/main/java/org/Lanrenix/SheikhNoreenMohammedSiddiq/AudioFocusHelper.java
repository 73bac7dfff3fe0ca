package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Convenience class to deal with audio focus. This class deals with everything
 * related to audio focus: it can request and abandon focus, and will intercept
 * focus change events and deliver them to an {@link AudioFocusable}.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = "AudioFocusHelper";

	AudioManager mAM;
	AudioFocusable mFocusable;

	public AudioFocusHelper(Context ctx, AudioFocusable focusable) {
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	/** Requests audio focus. Returns whether request was successful or not. */
	public boolean requestFocus() {
		// Legacy API: asks for lasting focus on the music stream, with this object as listener.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/** Requests audio focus. Returns whether request was successful or not. */
	public boolean requestFocus(int focusGain) {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusGain);
	}

	/** Abandons audio focus. Returns whether focus was abandoned or not. */
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}

	/** @inheritDoc */
    @Override
	public void onAudioFocusChange(int focusChange) {
		// With no focusable set, focus changes are ignored.
		if (null == mFocusable) return;
		switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            // Only the can-duck loss passes true. Transient and permanent losses both mean all
            // audio must stop.
            case AudioManager.AUDIOFOCUS_LOSS:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            // Other codes, such as transient gains, are ignored.
            default:
                break;
		}
	}

	/** Requests audio focus; a granted or delayed request counts as successful. */
    public boolean requestFocus(AudioFocusRequest audioFocusRequest) {
		if(audioFocusRequest == null) return false;
		// AudioFocusRequest and this overload need Android O or later.
		final int res = mAM.requestAudioFocus(audioFocusRequest);
		return res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
	}

	/** Abandons audio focus for the given request. Returns whether focus was abandoned or not. */
    public boolean abandonFocus(AudioFocusRequest audioFocusRequest) {
		// A null request returns false without calling the AudioManager.
		return audioFocusRequest != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocusRequest(audioFocusRequest);
	}
}
