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
 * Activity that lists the tracks of a fixed or expandable playlist, shows track info dialogs, and
 * builds an options menu that depends on the playback mode. Dialog and track info state is carried
 * across restarts through saved instance state.
 */
public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements
        View.OnClickListener, AudioAdapter.CreateContextMenuListener, 
		AudioAdapter.ItemClickListener, 
		PodcastAdapter.CreateContextMenuListener, 
		PodcastAdapter.ItemClickListener 
		{

    int mActivityIndex = -1;

    private AudioService mService;

    private Playlist mPlaylist;

    private boolean mAutoplayFirstTrack;
    
    private boolean mStartProgressWhenActionReady;
    private MenuItem mRefresh;
    private boolean mNeedRefreshAction;
    private boolean mPlaylistIsExpandable;

    private android.support.v4.content.c localBroadcastManager;

    protected RecyclerView mRecyclerView;

    protected LinearLayoutManager mLayoutManager;


    private boolean mShowingTrackInfo;

    private View mTrackInfoView;

    private String mTrackInfoTitle;
    private String mTrackInfoAlbum;
    private String mTrackInfoArtist;
    private String mTrackInfoYear;
    private String mTrackInfoShoutcast;
    private String mTrackInfoDescription;
    private int mTrackInfoScrollY;

    private CancellableTask mTrackInfoMetadataTask;

    private AudioItem mGettingTrackInfo;

    private volatile String mLastBad7Html;

    private boolean bOptionsMenuShareEnabled = true;

    private String mStatusText;

    private boolean mOrientationChanging;

    private int mOriginalRotation = -1;

    private int mAutoPlayTrack = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = android.support.v4.content.c.a(this);

        setToolbarTitle(R.string.Audioplayer_1605004423_54dade6abc_activity_title);

        initializeActivity();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Item changes are declared not to change the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // The index is resolved only while it still holds its initial -1.
        if (mActivityIndex == -1) {
            mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this,
                    R.array.activity_000_classes);
        }

        // This becomes true if either dialog was up: the track info dialog, or the progress
        // dialog, which is marked by a pending AudioItem.
        boolean wasShowingDialogBeforeOrientation = false;
        if (savedInstanceState != null) {
            // These keys must match the ones used when the state was saved. Missing keys read back
            // as false, null or 0.
            mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            wasShowingDialogBeforeOrientation = mShowingTrackInfo;
            mLastBad7Html = savedInstanceState.getString("LastBad7Html");
            mGettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (mGettingTrackInfo != null) {
                wasShowingDialogBeforeOrientation = true;
            }
            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            mStatusText = savedInstanceState.getString("StatusText");
            if (mStatusText != null) {
                setStatusText(mStatusText);
            }

            mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // -1 means no track was requested.
            mAutoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }

        mAutoplayFirstTrack = false;
        // While the playlist manager is already loading or expanding, no playlist is built here.
        // The expandable flags come from saved state, or from the track arrays on a fresh start.
        boolean isExpanding = Audioplayer_1605004423_54dade6abc_PlaylistManager.isLoadingOrExpanding(this);
        if (!isExpanding) {
            mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this,
                   R.array.Audioplayer_1605004423_54dade6abc_track_types,
                   R.array.Audioplayer_1605004423_54dade6abc_track_files);
            if (mPlaylistIsExpandable) {
                mNeedRefreshAction = true;
                // The product is worked out in int before widening: 24 * 3600 * 1000 = 86,400,000
                // ms (one day), below the int limit of 2,147,483,647. A span of 25 days or more
                // would overflow unless one factor is made long.
                long stalenessMillis = 24 * 3600 * 1000;
                // a dialog being restored after a configuration change keeps the cached playlist
                if (mShowingTrackInfo || wasShowingDialogBeforeOrientation) {
                    stalenessMillis = 0;
                }
                loadPlaylist(stalenessMillis);
            } else {
                mPlaylist = new Playlist.Builder(this)
                        .setFolder("Audioplayer_1605004423_54dade6abc/playlist_1")
                        .setItems(this, R.array.Audioplayer_1605004423_54dade6abc_track_files, R.array.Audioplayer_1605004423_54dade6abc_track_titles,
                                R.array.Audioplayer_1605004423_54dade6abc_track_descriptions, R.array.Audioplayer_1605004423_54dade6abc_track_types)
                        .setPlaybackMode(getPlaybackMode())
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getActivityClassNameForPlaylist())
                        .build();
                initializeList();
            }
        } else {
            // The two flags are recomputed only when there is no saved state. After a restart, the
            // values restored above are kept.
            if (savedInstanceState == null) {
                mNeedRefreshAction = mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this,
                        R.array.Audioplayer_1605004423_54dade6abc_track_types, R.array.Audioplayer_1605004423_54dade6abc_track_files);
            }
            // Progress is shown only for an expansion in progress, not for a plain load.
            if (Audioplayer_1605004423_54dade6abc_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        AdManager.insertBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), 
		false);

        // The rotation at creation is recorded. It stays -1 if no display is returned.
        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            mOriginalRotation = disp.getRotation();
        }

        setMediaControlColors(-1);
    }

    /**
     * Dialog ids in use are 2 (track info) and 3 (progress while the info is fetched). Any other
     * id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                // The inflated view is kept in mTrackInfoView so onPrepareDialog can fill it. It
                // is replaced each time dialog 2 is created.
                mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(mTrackInfoView)
                        .a(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Clearing the flag on OK and on cancel keeps a closed dialog from
                                // being reopened after a restart.
                                mShowingTrackInfo = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mShowingTrackInfo = false;
                            }
                        })
                        .b();
                break;
            case 3:
                ProgressDialog pdGettingTrackInfo = new ProgressDialog(this);
                pdGettingTrackInfo.setMessage(getString(R.string.getting_track_info));
                pdGettingTrackInfo.setIndeterminate(true);
                pdGettingTrackInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Teardown happens only while a task is pending. removeDialog(3) drops the
                        // managed dialog, so it is not kept or restored with the activity state.
                        if (mTrackInfoMetadataTask != null) {
                            mTrackInfoMetadataTask.cancel(true);
                            mTrackInfoMetadataTask = null;
                            mGettingTrackInfo = null;
                            removeDialog(3);
                        }
                    }
                });


                dialog = pdGettingTrackInfo;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();        
        
        // Soundboard is the default menu. The modes are checked in order, music then radio then
        // podcast, and the first match wins.
        int optionsMenuId = R.menu.soundboard_list_options_menu;
        if (isInMusicMode()) {
            optionsMenuId = R.menu.audio_list_options_menu;

        } else if (isInRadioMode()) {
            optionsMenuId = R.menu.radio_list_options_menu;

        } else if (isInPodcastMode()) {
            optionsMenuId = R.menu.podcast_list_options_menu;    
        }          
        inflater.inflate(optionsMenuId, menu);
        
        if (bOptionsMenuShareEnabled) {
        	MenuItem share = menu.findItem(R.id.share);
	        if (share != null) {
	            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	            if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
	        }	        	        
        } else {
        	menu.removeItem(R.id.share);
        }        

        // The refresh item stays only for expandable playlists. mRefresh is kept so progress can
        // be shown on it later. A progress request made before the menu existed is replayed here.
        if (mNeedRefreshAction) {
            mRefresh =  menu.findItem(R.id.refresh);
            if (mStartProgressWhenActionReady) {
                startProgress();
            }
        } else {
            mRefresh = null;
            menu.removeItem(R.id.refresh);
        }
        
        // Global preference entries are offered in podcast mode, or when global prefs are enabled.
        return super.onCreateOptionsMenu(inflater, menu, isInPodcastMode() || PreferenceUtils.areGlobalPrefsEnabled());
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.insertBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                false);
    }

    @Override
    public void onDestroy() {
        // A metadata fetch still pending is cancelled and its references dropped before the
        // superclass tears down.
        if (mTrackInfoMetadataTask != null) {
            mTrackInfoMetadataTask.cancel(true);
            mTrackInfoMetadataTask = null;
        }


        mGettingTrackInfo = null;
        mService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        Intent i;
        boolean handled = false;

        switch (item.getItemId()) {
            // The shuffle cases leave handled false, so the item also reaches the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                // Repeat modes change only when a playlist exists. Otherwise the item falls
                // through to the superclass.
                if (mPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // A current track exists only if this playlist has the same ids as the service's
                // playlist and its track index is not -1. In every other case a toast is shown
                // instead.
                if (mPlaylist != null && mService != null && isInPodcastMode()) {
                    boolean hasSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                    int trackIndex = mPlaylist.getCurrentTrack();
                    if (!hasSamePlaylist || trackIndex == -1) {
                        Toast.makeText(Audioplayer_1605004423_54dade6abc.this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    } else {
                        i = new Intent(this, Audioplayer_1605004423_54dade6abc.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("TRACK_INDEX", trackIndex);
                        // The playlist is handed to the manager before the activity is started.
                        Audioplayer_1605004423_54dade6abc_PlaylistManager.setPlaylist(mPlaylist);
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(Audioplayer_1605004423_54dade6abc.this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                // This item is always reported as handled, even when only the toast was shown.
                handled = true;
                break;
            case R.id.preferences:
                if (isInPodcastMode()) {
                    i = new Intent(this, PodcastPreferences.class);
                    startActivity(i);
                    handled = true;
                }
                break;
            case R.id.share:
                i = createShareIntent();
                startActivity(i);
                handled = true;
                break;
            case R.id.stop:
                if (mService != null) {
                    // Stop goes through an intent aimed at the service's own class and stop
                    // action, not a direct call.
                    startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is stored before the remote items are expanded.
                saveListPositionToPrefs();	            
	            expandRemotePlaylistItems();	            
	            AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Refresh");
	            AnalyticsUtils.trackUserEvent("Audio", "Refresh", "Audioplayer_1605004423_54dade6abc", null);
	            AnalyticsUtils.trackAndromoEvent("Audio", "Refresh", null, null);
                handled = true;
            	break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is written on every pause, so it survives both a restart and leaving
        // the screen.
        saveListPositionToPrefs();
        mOrientationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Nothing is filled unless the dialog is flagged as showing and its view exists.
                // Each optional field hides its heading, line and text together when it is null or
                // empty. The title alone falls back to a placeholder string.
                if (mShowingTrackInfo && mTrackInfoView != null) {

                    TextView tv = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText(mTrackInfoTitle != null && mTrackInfoTitle.length() > 0 ? mTrackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    View viewHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                    View viewLine = mTrackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                    if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    viewHeading = mTrackInfoView.findViewById(R.id.album_heading);
                    viewLine = mTrackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                    if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    viewHeading = mTrackInfoView.findViewById(R.id.year_heading);
                    viewLine = mTrackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                    if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    viewHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                    viewLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                    if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    viewHeading = mTrackInfoView.findViewById(R.id.description_heading);
                    viewLine = mTrackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                    if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            final ScrollView sv = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // The scroll is posted so it runs after the new text has been laid
                                // out. Before layout there is no content height to scroll within.
                                // The offset is restored only when a description is shown.
                                sv.post(new Runnable() {
                                    public void run() {
                                        sv.scrollTo(0, mTrackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // Dialog 3 begins the metadata fetch here, each time it is about to be shown. It
                // fetches for whatever mGettingTrackInfo holds at that moment, including a value
                // restored from saved state.
                getTrackInfo(mGettingTrackInfo);
                break;
        }

    }

}
