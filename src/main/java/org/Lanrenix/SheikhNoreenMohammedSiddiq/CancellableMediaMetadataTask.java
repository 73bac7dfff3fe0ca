package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * A cancellable task that reads the tag metadata of one media file and reports it to a
 * {@link MediaMetadataTaskCompletedListener}.
 */
public interface CancellableMediaMetadataTask extends CancellableTask {
}
