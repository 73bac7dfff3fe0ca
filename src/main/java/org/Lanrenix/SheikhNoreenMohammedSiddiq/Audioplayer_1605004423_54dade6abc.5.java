package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * Audio list screen that works in two modes: in podcast mode rows can be downloaded, cached,
 * streamed and deleted, otherwise rows can be played and set as ringtone, notification or alarm
 * sound. It also handles the player buttons and the row context menu.
 */
public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements View.OnClickListener,
		AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener,
		PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {
	private static boolean				mDownloadEnabled = true;

    private static ParentCheck			mParentCheck=new ParentCheck();

	// Context menu items
	private int                         mPermissionRequestType = -1;
	private int                         mPermissionRequestPosition = -1;
	private boolean						bContextRingtoneEnabled = true;
	private boolean						bContextNotificationSoundEnabled = true;
	private boolean						bContextAlarmSoundEnabled = true;
	private boolean						bContextShareEnabled = true;

	private Playlist					mPlaylist;
	private AudioService				mService;
	private AudioCacheService			mAudioCacheService;
	private AudioItem					mGettingTrackInfo;

	protected RecyclerView						mRecyclerView;

	@Override
	public void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int position) {
		if (mPlaylist == null || !mPlaylist.isValidTrack(position)) {
			return;
		}

		AudioItem item = mPlaylist.getItem(position);

		if (item != null) {
			menu.setHeaderTitle(item.getTitle());

			if (isInAudioMode()) {
				menu.add(Menu.NONE + 6, position, 0, R.string.audio_context_menu_track_info);
			}
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (isInPodcastMode()) {
			if (mAudioCacheService != null) {
				// Only a streamed, non-Shoutcast item that is not yet cached gets download
				// entries. Cached, local and Shoutcast items take the else branch.
				if (item != null && item.isStreaming() && !item.isShoutcast() && !mAudioCacheService.isCached(item.getFile())) {
					if (mDownloadEnabled && canDownload(item.getFile())) {
						// Download-and-play is hidden while the cache already reports STREAMING
						// for this file.
						if (mAudioCacheService.getStatus(item.getFile()) != CacheItem.Status.STREAMING) {
							menu.add(Menu.NONE + 11, position, 0, R.string.audio_context_menu_download_and_play);
						}

						menu.add(Menu.NONE + 12, position, 0, R.string.audio_context_menu_download);
					}

					if (isDownloading(item.getFile())) {
						menu.add(Menu.NONE + 13, position, 0, R.string.audio_context_menu_cancel_download);
					}

					if (canStream(item.getFile())) {
						menu.add(Menu.NONE + 14, position, 0, R.string.audio_context_menu_stream);
					}

					boolean bIsSamePlaylist = (mService != null && mPlaylist.hasSameIds(mService.getPlaylist())) ? true : false;
					boolean bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);

					// bIsCurrentTrack can only be true when mService is non-null, so these calls
					// on mService are reached only with a service.
					if (bIsCurrentTrack && mService.isPlaying()) {
						menu.add(Menu.NONE + 16, position, 0, R.string.audio_context_menu_pause);
					}

					if (bIsCurrentTrack && (mService.isPlaying() || mService.isPaused())) {
						menu.add(Menu.NONE + 17, position, 0, R.string.audio_context_menu_stop);

						if (mService != null && mService.getCurrentPosition() > 0) {
							menu.add(Menu.NONE + 18, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (mAudioCacheService.getSeek(item.getFile()) > 0) {
						menu.add(Menu.NONE + 18, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					boolean bIsSamePlaylist = (mService != null && mPlaylist.hasSameIds(mService.getPlaylist())) ? true : false;
					boolean bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);
					AudioService.State state = mPlaylist.getPlayerState();

					// Play is offered unless this row is the current track and is already playing.
					if (!bIsCurrentTrack || (state != AudioService.State.Playing)) {
						menu.add(Menu.NONE + 15, position, 0, R.string.audio_context_menu_play);
					}

					// Handle current track options
					if (bIsCurrentTrack) {
						// Pause
						if (state == AudioService.State.Playing || state == AudioService.State.Preparing) {
							menu.add(Menu.NONE + 16, position, 0, R.string.audio_context_menu_pause);
						}

						if (state != AudioService.State.Stopped) {
							menu.add(Menu.NONE + 17, position, 0, R.string.audio_context_menu_stop);
						}

						// Rewind
						if (mService != null && mService.getCurrentPosition() > 0) {
							menu.add(Menu.NONE + 18, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (mAudioCacheService.getSeek(item.getFile()) > 0) {
						menu.add(Menu.NONE + 18, position, 0, R.string.audio_context_menu_rewind);
					}

					if (item != null && mAudioCacheService.isCached(item.getFile())) {
						menu.add(Menu.NONE + 19, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (bContextShareEnabled) {
				menu.add(Menu.NONE + 4, position, 0, R.string.audio_context_menu_share);
			}
		}
		else {
			if (bContextRingtoneEnabled) {
				// The ringtone entry is shown only on devices that report being a phone.
				if (isPhone()) {
					menu.add(Menu.NONE + 1, position, 0, R.string.audio_context_menu_ringtone);
				}
			}

			if (bContextNotificationSoundEnabled) {
				menu.add(Menu.NONE + 2, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (bContextAlarmSoundEnabled) {
				menu.add(Menu.NONE + 3, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (bContextShareEnabled) {
				menu.add(Menu.NONE + 4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1605004423_54dade6abc_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	// Retrieve the parent class names from resources
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return mParentCheck.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void itemClicked(int position) {
		if (position < 0) {
			return;
		}

		if (isInPodcastMode()) {
			Intent newIntent = new Intent(this, Audioplayer_1605004423_54dade6abc.class);
			// CLEAR_TOP brings back an existing instance of this activity rather than stacking a
			// new one. The interstitial ad runs before the launch.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("TRACK_INDEX", position);

			// The playlist is handed over through the manager before launch, because the intent
			// carries only the track index.
			Audioplayer_1605004423_54dade6abc_PlaylistManager.setPlaylist(mPlaylist);

			ActivityLauncher activityLauncher = new ActivityLauncher(this, newIntent);
			AdManager.showInterstitialAndRun(this, activityLauncher);
		}
		else {
			playTrack(position);

			AndromoFirebaseAnalytics.recordEvent(
				getFirebaseActivityTypeEventName(),
				"activity_name",
				getActivityTitleForAnalytics(),
				"action",
				"Play"
			);
			AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004423_54dade6abc", null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Returning from the system settings screen
		if (requestCode == 50) {
			if (canModifySystemSettings()) {
				if (mPermissionRequestType != -1 && mPermissionRequestPosition != -1) {
					requestWriteExternalStoragePermission(mPermissionRequestType, mPermissionRequestPosition);
				}
			}
			else {
				mPermissionRequestType = -1;
				mPermissionRequestPosition = -1;
			}
		}

		// The superclass still sees every result, including code 50.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			if (v.getId() == R.id.play) {
				if (mService != null) {
					// The service is given this screen's playlist before the play intent, so play
					// starts this list. With no playlist the track index falls back to 0.
					mService.setPlaylist(mPlaylist);
					mService.setPlayerType(0);

					Intent playIntent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
					playIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentTrack() : 0);
					playIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE", 0);

					startService(playIntent);

					AndromoFirebaseAnalytics.recordEvent(
						getFirebaseActivityTypeEventName(),
						"activity_name",
						getActivityTitleForAnalytics(),
						"action",
						"Play"
					);
					AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004423_54dade6abc", null);
				}
			}
			else if (v.getId() == R.id.pause) {
				if (mService != null) {
					startService(new Intent(mService.getPauseAction(), null, this, mService.getClass()));
				}
			}
			else if (v.getId() == R.id.stop) {
				if (mService != null) {
					startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
				}
			}
			else if (v.getId() == R.id.prev) {
				// When the service is playing this same list, previous/next go to the service.
				// Otherwise only the local selection moves and the list is redrawn to show it.
				if (isSamePlaylist()) {
					startService(new Intent(mService.getRewindAction(), null, this, mService.getClass()));
				}
				else if (mPlaylist != null) {
					mPlaylist.goToPreviousTrack();

					// Apply new position of selection
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == R.id.next) {
				if (isSamePlaylist()) {
					startService(new Intent(mService.getSkipAction(), null, this, mService.getClass()));
				}
				else if (mPlaylist != null) {
					mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);

					// Apply new position of selection
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == R.id.indicator_shuffle) {
				if (getPlaylistMode() == Playlist.PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (v.getId() == R.id.indicator_repeat) {
				cycleRepeatMode();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        boolean bResult = true;
		int position = item.getItemId();

		// The menu item id is the list row position and the group id (Menu.NONE + n) is the
		// action, matching what createContextMenu adds. An id of -1 is passed straight to the
		// superclass.
		if (position != -1) {
			switch (item.getGroupId()) {
				// Ringtone
				case (Menu.NONE + 1): {
					if (bContextRingtoneEnabled) {
						if (canModifySystemSettings()) {
							requestWriteExternalStoragePermission(1, position);
						}
						else {
							askToModifySystemSettings(1, position);
						}
					}
					break;
				}

				// Notification Sound
				case (Menu.NONE + 2): {
					if (bContextNotificationSoundEnabled) {
						if (canModifySystemSettings()) {
							requestWriteExternalStoragePermission(2, position);
						}
						else {
							askToModifySystemSettings(2, position);
						}
					}
					break;
				}

				// Alarm Sound
				case (Menu.NONE + 3): {
					if (bContextAlarmSoundEnabled) {
						if (canModifySystemSettings()) {
							requestWriteExternalStoragePermission(3, position);
						}
						else {
							askToModifySystemSettings(3, position);
						}
					}
					break;
				}

				// Share Track
				case (Menu.NONE + 4): {
					if (bContextShareEnabled) {
						Intent i = createShareIntent(position);
						if (i != null) {
							startActivity(i);
						}
					}
					break;
				}

				// Show Track Info
				case (Menu.NONE + 6): {
					if (mPlaylist == null) {
						break;
					}

					AudioItem audioFile = mPlaylist.getItem(position);
					if (audioFile != null) {
						audioFile.getTrackType().isShoutcast();

						// The selected item is stored before the dialog with id 3 is shown, since
						// it is passed only through this field.
						mGettingTrackInfo = audioFile;
						showDialog(3);
					}

					break;
				}

				// Play (Download and Play)
				case (Menu.NONE + 11): {
					if (mPlaylist != null) {
						AudioItem audioFile = mPlaylist.getItem(position);
						if (audioFile != null) {
							// Download is refused for non-streamed and Shoutcast items, the same
							// rule the menu uses.
							if (!audioFile.isStreaming() || audioFile.getTrackType().isShoutcast()) {
								break;
							}

							// A fresh request code keeps this PendingIntent distinct from ones
							// made for earlier downloads.
							int requestCode = RequestCode.getNext();
							PendingIntent pendingIntent = getPendingLoadAndPlayIntent(this, mPlaylist, 0, position, audioFile.getTitle(), requestCode, 0);
							if (pendingIntent != null) {
								if (mAudioCacheService != null) {
									mAudioCacheService.downloadAndAddToCache(audioFile.getFile(), false, true, pendingIntent);
								}
								else {
									Intent downloadIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI", audioFile.getFile());
									downloadIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUTOPLAY", true);
									downloadIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUTOPLAY_INTENT", pendingIntent);

									startService(downloadIntent);
								}

								AndromoFirebaseAnalytics.recordEvent(
									getFirebaseActivityTypeEventName(),
									"activity_name",
									getActivityTitleForAnalytics(),
									"action",
									"Play"
								);
								AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004423_54dade6abc", null);
							}
							else {
								// Without a PendingIntent nothing is downloaded, and the user sees
								// the service error.
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}

					break;
				}

				// Download Only
				case (Menu.NONE + 12): {
					if (mPlaylist != null) {
						AudioItem audioFile = mPlaylist.getItem(position);
						if (audioFile != null) {
							if (!audioFile.isStreaming() || audioFile.getTrackType().isShoutcast()) {
								break;
							}

							if (mAudioCacheService != null) {
								mAudioCacheService.downloadAndAddToCache(audioFile.getFile(), false, false);
							}
							else {
								Intent downloadIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI", audioFile.getFile());
								downloadIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUTOPLAY", false);

								startService(downloadIntent);
							}
						}
					}

					break;
				}

				// Cancel Download
				case (Menu.NONE + 13): {
					if (mPlaylist != null && mAudioCacheService != null) {
						AudioItem audioFile = mPlaylist.getItem(position);
						if (audioFile != null) {
							mAudioCacheService.cancelDownload(audioFile.getFile());
						}
					}

					break;
				}

				// Play (Stream)
				case (Menu.NONE + 14):
				// Streaming and plain play both go through playTrack.
				case (Menu.NONE + 15): {
					playTrack(position);

					AndromoFirebaseAnalytics.recordEvent(
						getFirebaseActivityTypeEventName(),
						"activity_name",
						getActivityTitleForAnalytics(),
						"action",
						"Play"
					);
					AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004423_54dade6abc", null);
					break;
				}

				// Pause
				case (Menu.NONE + 16): {
					if (mService != null && mPlaylist != null) {
						boolean
							bIsSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist()),
							bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);

						// Pause, stop and rewind act on the service only when this row is its
						// current track. Player type and cache use are set first so the service
						// handles the right mode.
						if (bIsCurrentTrack) {
							mService.setPlayerType(0);
							mService.setUseAudioCache(isInPodcastMode());

							startService(new Intent(mService.getPauseAction(), null, this, mService.getClass()));
						}
					}
					break;
				}

				// Stop
				case (Menu.NONE + 17): {
					if (mService != null && mPlaylist != null) {
						boolean
							bIsSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist()),
							bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);

						if (bIsCurrentTrack) {
							mService.setPlayerType(0);
							mService.setUseAudioCache(isInPodcastMode());

							startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
						}
					}
					break;
				}

				// Rewind
				case (Menu.NONE + 18): {
					if (mService != null && mPlaylist != null) {
						boolean
							bIsSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist()),
							bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);

						boolean bNeedsUpdate = false;
						if (bIsCurrentTrack) {
							mService.setPlayerType(0);
							mService.setUseAudioCache(isInPodcastMode());
							mService.seekTo(0);

							// Clearing the cached seek as well means the track does not resume
							// from its old position next time.
							if (mAudioCacheService != null) {
								mAudioCacheService.setSeek(mPlaylist.getFile(position), 0);
							}

							bNeedsUpdate = true;
						}
						else {
							if (mAudioCacheService != null) {
								mAudioCacheService.setSeek(mPlaylist.getFile(position), 0);
								bNeedsUpdate = true;
							}
						}

						// Refresh the list
						if (bNeedsUpdate) {
							RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				// Delete
				case (Menu.NONE + 19): {
					if (mPlaylist != null) {
						AudioItem audioFile = mPlaylist.getItem(position);
						if (audioFile != null) {
							if (mAudioCacheService != null) {
								mAudioCacheService.deleteAndRemoveFromCache(audioFile.getFile());
							}
							else {
								Intent deleteIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI", audioFile.getFile());
								startService(deleteIntent);
							}
						}
					}
					break;
				}

				default:
                    bResult = super.onContextItemSelected(item);
                    break;
			}
		}
		else {
			bResult = super.onContextItemSelected(item);
		}

		return bResult;
	}


}
