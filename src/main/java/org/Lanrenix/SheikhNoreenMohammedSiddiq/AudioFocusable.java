package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * Interface that can be implemented by a class that wants to be notified of
 * audio focus changes.
 */
public interface AudioFocusable {
	
	/** Signals that focus was gained. */
	void onGainedAudioFocus();
	
	/**
	 * Signals that focus was lost.
	 * @param canDuck If true, audio can continue in "ducked" mode (low volume). Otherwise,
	 * all audio must stop.
	 */
	void onLostAudioFocus(boolean canDuck);
}
