/*
 * Activity that hosts the podcast preferences fragment under a toolbar, plus a static reader for
 * the stored default play mode. getDefaultPlayMode reads the default shared preferences and falls
 * back to STREAM when nothing is stored. The lifecycle methods report screen views and activity
 * start and stop to the analytics and ad helpers.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity 
{
	private static final String TAG = "PodcastPreferences";
	protected Toolbar toolbar;
	
	/**
	 * Keys used in the default shared preferences and intent extras.
	 */
	public static final String AUDIO_CACHE_FOLDER = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUDIO_CACHE_FOLDER";
	public static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";
	public static final String DELETE_DOWNLOADED_FILES = "DELETE_DOWNLOADED_FILES";
	
	private static PlayMode DEFAULT_PLAY_MODE_DEFAULT_VALUE = PlayMode.STREAM;
	public static PlayMode getDefaultPlayMode(Context context)
	{
		PlayMode result = DEFAULT_PLAY_MODE_DEFAULT_VALUE;
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	if (prefs != null)
    	{
    		String default_play_mode = prefs.getString(DEFAULT_PLAY_MODE, DEFAULT_PLAY_MODE_DEFAULT_VALUE.name());
    		// The stored value must be a PlayMode constant name, such as "STREAM"; valueOf throws
    		// IllegalArgumentException for any other string.
    		result = PlayMode.valueOf(default_play_mode);
    	}
		return result;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.setContext(this);
        
        setContentView(R.layout.podcast_preferences_layout);
        
        // The fragment is placed into the layout's podcast_pref_content container, so
        // setContentView must run first.
        getSupportFragmentManager().beginTransaction().replace(R.id.podcast_pref_content, new PodcastPreferencesFragment()).commit();

        setupToolbar();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int itemId = item.getItemId();
        // The Up arrow enabled in setupToolbar arrives as android.R.id.home and closes the screen.
        if (itemId == android.R.id.home) 
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume()
    {
		super.onResume();
		AndromoFirebaseAnalytics.recordScreenView(this, "Settings", "Podcast Settings");
    }

	@Override
    public void onStart()
	{
		super.onStart();

		AnalyticsUtils.activityStart(this, "Podcast Settings");
    }
    

    @Override
    public void onStop() 
    {
        super.onStop();

		AdManager.onActivityStopped(this);
        AnalyticsUtils.activityStop(this);
    }
    
	void setupToolbar()
	{
		// The action bar is configured only after the layout is set, because the toolbar comes
		// from that layout.
		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null)
		{
	    	setSupportActionBar(toolbar);
		}

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			actionBar.getDisplayOptions();
	    	actionBar.setDisplayShowCustomEnabled(false);
		}

		if (actionBar != null)
		{
		    actionBar.show();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowTitleEnabled(true);
		    actionBar.setTitle(R.string.options_menu_preferences);
		}
	}
}
