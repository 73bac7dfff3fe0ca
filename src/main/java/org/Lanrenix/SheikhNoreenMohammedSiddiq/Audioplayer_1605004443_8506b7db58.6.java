package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

 /**
  * Lists the playlist tracks for this screen and serves as the click and context-menu listener for
  * both the audio and podcast adapters.
  */
 public class  Audioplayer_1605004443_8506b7db58 extends AndromoActivity implements View.OnClickListener, AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener
	{
		private android.support.v4.content.c localBroadcastManager;

		private String mStatusText;

		int mActivityIndex = -1;

		protected RecyclerView mRecyclerView;
		protected LinearLayoutManager mLayoutManager;

		private Playlist mPlaylist;
		private AudioService mService;
		
		private boolean mShowingTrackInfo;
		private boolean mAutoplayFirstTrack;
		private volatile String mLastBad7Html;
		private boolean mNeedRefreshAction;
		private boolean mStartProgressWhenActionReady;
		private boolean mPlaylistIsExpandable;

		private CancellableTask mTrackInfoMetadataTask;
		private View mTrackInfoView;
		private AudioItem mGettingTrackInfo;
		private String mTrackInfoTitle;
		private String mTrackInfoAlbum;
		private String mTrackInfoArtist;
		private String mTrackInfoYear;
		private String mTrackInfoShoutcast;
		private String mTrackInfoDescription;
		private int mTrackInfoScrollY;
		/**
		 * -1 means the intent did not ask for a track to autoplay.
		 */
		private int mAutoPlayTrack = -1;

		private boolean bOptionsMenuShareEnabled = true;
		private MenuItem mRefresh;

		/**
		 * Stays -1 if there is no default display.
		 */
		private int mOriginalRotation = -1;
		private boolean mOrientationChanging;

	/**
	 * Saved state is restored before the playlist is loaded, because the load's age limit depends
	 * on whether track info was showing or still being fetched.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
			localBroadcastManager = android.support.v4.content.c.a(this);
			
			setToolbarTitle(R.string.Audioplayer_1605004443_8506b7db58_activity_title);
	
			
			initializeActivity(); 

			mRecyclerView = (RecyclerView)findViewById(R.id.recycler);
  mRecyclerView.setHasFixedSize(true);
			mLayoutManager = new LinearLayoutManager(this);
  mRecyclerView.setLayoutManager(mLayoutManager);

			if (mActivityIndex == -1)
				mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);

			// Set when track info is shown or still being fetched.
			boolean bTrackInfoPending = false;
			if (savedInstanceState != null)
			{
				mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
				// Pending means the info dialog was open, or a fetch was still running, which is
				// shown by a saved GettingTrackInfo item.
				bTrackInfoPending = mShowingTrackInfo;
				mLastBad7Html = savedInstanceState.getString("LastBad7Html");

				mGettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
				if (mGettingTrackInfo != null)
				{
					bTrackInfoPending = true;
				}

				// Get track info.
				mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
				mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
				// Scroll offset defaults to 0, the top of the info view.
				mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

				// Get status line.
				mStatusText = savedInstanceState.getString("StatusText");
				// The status line is reapplied only if one was saved.
				if (mStatusText != null)
					setStatusText(mStatusText);

				// Action bar progress and such.
				mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
				mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
				mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}

			// Extract intent extras.
			Intent intent = getIntent();
			if (intent != null)
			{
				mAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
				intent.getBooleanExtra("fromNotification", false);
			}

			// Playlist items.
			
				// If the playlist manager is not loading or expanding, do it ourselves.
			
			 {
					mAutoplayFirstTrack = false;
					// If the playlist manager is already loading or expanding, no second load is
					// started here.
					if (!Audioplayer_1605004443_8506b7db58_PlaylistManager.isLoadingOrExpanding(this))
					{

						mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this, R.array.Audioplayer_1605004443_8506b7db58_track_types, R.array.Audioplayer_1605004443_8506b7db58_track_files);
						if (mPlaylistIsExpandable)
						{
							mNeedRefreshAction = true;
							// 24 * 60 * 60 * 1000 = 86,400,000 ms. When track info is pending, the
							// limit drops to 0.
							long maxAge = 24 * 60 * 60 * 1000;  // still valid 24 hours.
							if (mShowingTrackInfo || bTrackInfoPending)
								maxAge = 0;  // need it now.
							loadPlaylist(maxAge);
						}
						else
						{
							// Build any playlist set from prefs and xml arrays.
							mPlaylist = new Playlist.Builder(this).setFolder("Audioplayer_1605004443_8506b7db58/playlist_2")
							.setItems(this, R.array.Audioplayer_1605004443_8506b7db58_track_files, R.array.Audioplayer_1605004443_8506b7db58_track_titles, R.array.Audioplayer_1605004443_8506b7db58_track_descriptions
							, R.array.Audioplayer_1605004443_8506b7db58_track_types)
								.setPlaybackMode(getPlaybackMode())
								.setPlaylistMode(getPlaylistMode())
								   .setRepeatMode(getRepeatMode())
							   .setActivityClassName(getActivityClassNameForPlaylist())
							   .build();

							// Initialize the list.
							initializeList();
						}

					}
				else
				{
					// On recreation the expandable and refresh flags keep their saved values. They
					// are only recomputed on a fresh start.
					if (savedInstanceState == null)
					{
						mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this, R.array.Audioplayer_1605004443_8506b7db58_track_types, R.array.Audioplayer_1605004443_8506b7db58_track_files);
						mNeedRefreshAction = mPlaylistIsExpandable;
						
					}
					// Shows progress for an expansion that is already under way, so the running
					// load stays visible.
					if (Audioplayer_1605004443_8506b7db58_PlaylistManager.isExpanding(this))
							{
						startProgress();
					}
				}
				}

			setVolumeControlStream(AudioManager.STREAM_MUSIC); // let user control music stream, not just phone ring stream!!

			AdManager.insertBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), false);
		

			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (display != null)
			{
				int rotation = display.getRotation();
				mOriginalRotation = rotation;
			}

			setMediaControlColors(-1);
		}

		/**
		 * Dialog 2 shows track info and dialog 3 is the progress dialog shown while info is
		 * fetched. The info view is kept in a field so onPrepareDialog can fill it each time the
		 * dialog is shown.
		 */
		@Override
		protected Dialog onCreateDialog(int id)
		{
			Dialog dialog = null;
			switch (id)
			{
				case 2:
					{
						mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
						Dialog dialogcompat = new android.support.v7.app.c.a_2(this)
							.a(R.string.track_info_dialog_title)
							   .a(mTrackInfoView)
							   .a(android.R.string.ok, new DialogInterface.OnClickListener()
							   {
								   @Override
								   public void onClick(DialogInterface di, int which)
								   {
									   // Closing with OK or by cancelling clears the flag, so
									   // onPrepareDialog stops filling the view.
									   mShowingTrackInfo = false;
								   }
							   })
							   .a(new  MyCancelListener())
							    .b();
						return dialogcompat;
					}
				case 3:
					{
					
						ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.getting_track_info));
						progressDialog.setIndeterminate(true);
						progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener());
						return progressDialog;
					}
			}
			// Any other id goes to the superclass.
			dialog = super.onCreateDialog(id);
			return dialog;
		}

		class MyCancelListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
			{
				mShowingTrackInfo = false;
			}

	}


	/**
	 * Stops a running metadata fetch. removeDialog(3) discards the progress dialog, so the next
	 * request builds a new one. With no task set, this does nothing.
	 */
	class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			if (mTrackInfoMetadataTask != null)
			{
				mTrackInfoMetadataTask.cancel(true);
				mTrackInfoMetadataTask = null;
				mGettingTrackInfo = null;
				removeDialog(3);
			}
		}

	}


		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			MenuInflater inflater = getMenuInflater();
			int resource;
			// The menu is chosen by mode, and soundboard is the fallback when no other mode
			// applies.
			if (isInMusicMode())
				resource = R.menu.audio_list_options_menu;
			else if (isInRadioMode())
				resource = R.menu.radio_list_options_menu;
			else if (isInPodcastMode())
				resource = R.menu.podcast_list_options_menu;
			else
				resource = R.menu.soundboard_list_options_menu;
			inflater.inflate(resource, menu);

		
			{

			if (bOptionsMenuShareEnabled) 
			{
				MenuItem share = menu.findItem(R.id.share);
				if (share != null) { share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); }
						if (share != null)
						{
							share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
							share.setIcon(R.drawable.ic_share_black_24dp);
						}
			}
			else
				menu.removeItem(R.id.share);

			// Add the auto-refresh menu item if necessary.
			if (mNeedRefreshAction)
			{
				// The item is kept so refresh progress can be shown on it. Progress asked for
				// before the menu existed is started here.
				mRefresh = menu.findItem(R.id.refresh);
				if (mStartProgressWhenActionReady)
					startProgress();
			}
			else
			{
				mRefresh = null;
				// The refresh item is removed when the playlist has nothing to expand.
				menu.removeItem(R.id.refresh);
			}
			}
			
			// The flag passed on is true in podcast mode or when global prefs are enabled.
			return super.onCreateOptionsMenu(inflater, menu, isInPodcastMode() || PreferenceUtils.areGlobalPrefsEnabled());
		}
 		
		@Override
		public void onDelayedAdLoad()
		{
			// Insert ads programmatically.
			super.onDelayedAdLoad();

			AdManager.insertBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), false);
	
		}

		/**
		 * Cancels any running fetch and drops the service reference before the superclass tears
		 * down.
		 */
		@Override
		public void onDestroy()
		{
			// Clean up.
			if (mTrackInfoMetadataTask != null)
			{
				mTrackInfoMetadataTask.cancel(true);
				mTrackInfoMetadataTask = null;
			}
			mGettingTrackInfo = null;
			mService = null;

			super.onDestroy();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			boolean handled = false;
			int id = item.getItemId();
			Intent intent;
			
			switch (id)
			{
		
								// Shuffle choices leave handled false, so after the mode is set
								// the item is also passed to super.
								case R.id.shuffle_mode_off:
					setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, null);
					break;

				case R.id.shuffle_mode_on:
					setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, null);
					break;

				// Repeat choices count as handled only when a playlist exists. Otherwise super
				// gets the item.
				case R.id.repeat_mode_off:
					if (mPlaylist != null)
					{
						setRepeatMode(Playlist.RepeatMode.OFF, null);
						handled = true;
					}
					break;

				case R.id.repeat_mode_all:
					if (mPlaylist != null)
					{
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
						handled = true;
					}
					break;

				case R.id.repeat_mode_single:
					if (mPlaylist != null)
					{
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
						handled = true;
					}
					break;

				case R.id.share:
					intent = createShareIntent();
					startActivity(intent);
					handled = true;
					break;

				case R.id.goto_current_track:
					// Go to Podcast of current track.
					boolean bDoneAlready = false;
					// Only in podcast mode, and only when this playlist has the same ids as the
					// service's playlist and has a current track. The playlist is handed to the
					// manager before this activity is restarted with CLEAR_TOP and TRACK_INDEX.
					if (mPlaylist != null && mService != null && (isInPodcastMode()))
					{
						boolean playlistHasSameIds = mPlaylist.hasSameIds(mService.getPlaylist());
						int currentTrack = mPlaylist.getCurrentTrack();
						if (playlistHasSameIds && currentTrack != -1)
						{
							bDoneAlready = true;
							intent = new Intent(this, Audioplayer_1605004443_8506b7db58.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("TRACK_INDEX", currentTrack);

							Audioplayer_1605004443_8506b7db58_PlaylistManager.setPlaylist(mPlaylist);

							startActivity(intent);
						}
					}

					// In every other case a toast is shown, and the item still counts as handled.
					if (!bDoneAlready)
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					handled = true;
					break;

				case R.id.preferences:
					// Outside podcast mode, preferences fall through to super.
					if (isInPodcastMode())
					{
						intent = new Intent(this, PodcastPreferences.class);
						startActivity(intent);
						handled = true;
					}
					break;

				case R.id.stop:
					// Stop playback.
					if (mService != null)
					{
						// Stop is sent as a service intent built from the service's own stop
						// action. The item counts as handled even when no service is bound.
						Intent serviceIntent = new Intent(mService.getStopAction(), null, this, mService.getClass());
						startService(serviceIntent);
					}
					handled = true;
					break;

				case R.id.refresh:
					// Save position before the list changes.
					saveListPositionToPrefs();
					
					// Load the playlist.
					expandRemotePlaylistItems();

					AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Refresh");

					// Analytics.
					AnalyticsUtils.trackUserEvent("Audio", "Refresh", "Audioplayer_1605004443_8506b7db58", null);
					AnalyticsUtils.trackAndromoEvent("Audio", "Refresh", null, null);
					handled = true;
					break;
			
			}

			// Not handled? Let super try.
			if (!handled)
				return super.onOptionsItemSelected(item);

			// Handled.
			return true;
		}

		@Override
		public void onPause()
		{
			super.onPause();

			// Save current list position.
			saveListPositionToPrefs();
			
			mOrientationChanging = false;
		}

		/**
		 * Dialog 2 is refilled from the stored track-info fields on every show. Dialog 3 starts a
		 * fetch for mGettingTrackInfo each time it is prepared.
		 */
		@Override
		protected void onPrepareDialog(int id, Dialog dialog)
		{
			super.onPrepareDialog(id, dialog);

			switch (id)
			{
				case 2:
					if (mShowingTrackInfo && mTrackInfoView != null)
					{
						// Title.
						TextView text = (TextView)mTrackInfoView.findViewById(R.id.title_text);
						if (text != null)
						{
							// A null or empty title falls back to a fixed string.
							if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0)
								text.setText(mTrackInfoTitle);
							else
								text.setText(getString(R.string.track_has_no_title));
						}

						// Artist.
						View heading = mTrackInfoView.findViewById(R.id.artist_heading);
						View line = mTrackInfoView.findViewById(R.id.artist_line);
						text = (TextView)mTrackInfoView.findViewById(R.id.artist_text);
						// For artist, album, year, shoutcast and description, a null or empty
						// value hides the heading, line and text together. A filled value shows
						// all three.
						if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoArtist);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}

						// Album.
						heading = mTrackInfoView.findViewById(R.id.album_heading);
						line = mTrackInfoView.findViewById(R.id.album_line);
						text = (TextView)mTrackInfoView.findViewById(R.id.album_text);
						if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoAlbum);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}

						// Year.
						heading = mTrackInfoView.findViewById(R.id.year_heading);
						line = mTrackInfoView.findViewById(R.id.year_line);
						text = (TextView)mTrackInfoView.findViewById(R.id.year_text);
						if (mTrackInfoYear != null && mTrackInfoYear.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoYear);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}

						// Shoutcast.
						heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
						line = mTrackInfoView.findViewById(R.id.shoutcast_line);
						text = (TextView)mTrackInfoView.findViewById(R.id.shoutcast_text);
						if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoShoutcast);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}

						// Description.
						heading = mTrackInfoView.findViewById(R.id.description_heading);
						line = mTrackInfoView.findViewById(R.id.description_line);
						text = (TextView)mTrackInfoView.findViewById(R.id.description_text);
						if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoDescription);
								text.setVisibility(View.VISIBLE);
								final ScrollView scrollview = (ScrollView)mTrackInfoView.findViewById(R.id.scrollview);
								if (scrollview != null)
								{
									// Posted so the saved scroll offset is applied after the new
									// text is laid out. Scrolling before layout can be clamped to
									// the old content height.
									scrollview.post(new Runnable()
									{
										@Override
										public void run()
										{ scrollview.scrollTo(0, mTrackInfoScrollY); }
									});
								}
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}
					}
					break;
				case 3:
					getTrackInfo(mGettingTrackInfo);
					break;
			}
		}

		
	}
