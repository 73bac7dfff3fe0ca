/*
 * Shows the audio items of a Playlist as RecyclerView rows, inflated from the layout resource
 * given to the constructor. onBindViewHolder reads the AudioItem at a position and fills whichever
 * of title, description, play marker, date and status views the layout contains. Views the layout
 * lacks are skipped. The play marker follows the playlist's current track and player state, and
 * the status text comes from the AudioCache. Row clicks and context-menu requests are passed, with
 * the adapter position, to the two listener interfaces. Replacing the playlist or cache rebinds
 * every row; changing the HTML flag does not.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.ViewHolder> 
{
	private static final String TAG = "PodcastAdapter";

    private final int layoutResourceId;
    /**
     * While null, the adapter reports zero rows and getItem returns null.
     */
    private Playlist playlist = null;
    private AudioCache audioCache = null;
    private LayoutInflater inflater;
    
    private ItemClickListener mItemClickListener;
    private CreateContextMenuListener mCreateContextMenuListener;

    /**
     * When true, the description goes through Html.fromHtml and toString, so the row shows text
     * without markup.
     */
    private boolean stripHtmlFromDescriptionText = false;
    
    public PodcastAdapter(Context context, ItemClickListener onClickListener, CreateContextMenuListener onCreateContextMenuListener, Playlist playlist, AudioCache audioCache, int layoutResourceId) 
    {
    	inflater = LayoutInflater.from(context);
    	this.playlist = playlist;
    	this.audioCache = audioCache;
        this.layoutResourceId = layoutResourceId;
        this.mItemClickListener = onClickListener;
        this.mCreateContextMenuListener = onCreateContextMenuListener;
    }

    public Object getItem(int position) 
    {
        Object result = null;
        if (playlist != null)
        	result = playlist.getItem(position);
        return result;
    }
    
	@Override
	public int getItemCount() 
	{
		int result = 0;
		if (playlist != null)
			result = playlist.size();
		return result;
	}

    /**
     * The id is just the position, so a row's id changes when items are inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) 
    {
        return position;
    }
    
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) 
	{
		if (playlist != null && holder != null)
		{
	        final AudioItem item = playlist.getItem(position);
	        
	        if (item != null)
	        {
		        if (holder.title != null)
		        	holder.title.setText(item.getTitle());
		        if (holder.description != null)
		        {
		        	// Both parts start empty so that either one can be absent without a null check
		        	// below.
		        	String duration_text = "";
		        	String description = "";
		        	if (item.getDuration() > 0)
		        		duration_text = MathUtils.formatCounterString(item.getDuration());
		        	if (item.getDescription() != null)
		        	{
		        		if (stripHtmlFromDescriptionText)
		        			description = Html.fromHtml(item.getDescription()).toString();
		        		else
		        			description = item.getDescription();
		        	}
		        	// The extra 3 in the capacity is for the " - " separator. With duration text D
		        	// and description X the row reads "D - X". With only one of them there is no
		        	// separator, and with neither the text is empty.
		        	StringBuilder description_builder = new StringBuilder(duration_text.length() + description.length() + 3);
		        	description_builder.append(duration_text);
		        	if (description.length() > 0)
		        	{
		        		if (duration_text.length() > 0)
		        			description_builder.append(" - ");
		        		description_builder.append(description);
		        	}
		        	holder.description.setText(description_builder);
		        }
		        if (holder.play_marker != null)
		        {
		        	// Only the current track shows a marker: Stopped gives the stop icon, Paused
		        	// gives the pause icon, and any other state gives the play icon. INVISIBLE
		        	// keeps the marker's space, so row text does not shift.
		        	if (playlist.isCurrentTrack(position))
		        	{
			        	if (playlist.getPlayerState() == AudioService.State.Stopped)
			        		holder.play_marker.setImageResource(R.drawable.ic_stop_black_24dp);
			        	else if (playlist.getPlayerState() == AudioService.State.Paused)
			        		holder.play_marker.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
			        	else
			        		holder.play_marker.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
			        	holder.play_marker.setVisibility(View.VISIBLE);
		        	}
		        	else
		        	{
		        		holder.play_marker.setVisibility(View.INVISIBLE);
		        	}
		        }
		        
		        // The raw date string is set first. It is replaced by an abbreviated relative
		        // span, at minute resolution, only when DateHelper can parse it; otherwise the raw
		        // string stays.
		        if (holder.date != null)
		        	holder.date.setText(item.getDate());
		        if (holder.date != null && item.getDate() != null && item.getDate().length() > 0)
		        {
		        	Date parsed_date = DateHelper.parseDate(item.getDate());
		        	Date now = new Date();
		        	if (parsed_date != null)
		        		holder.date.setText(DateUtils.getRelativeTimeSpanString(parsed_date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
		        	else
		        		holder.date.setText(item.getDate());
		        }
		        
	            // Every branch sets the status text, because recycled holders would otherwise keep
	            // the previous row's status.
	            if (holder.status != null && audioCache != null)
	            {
	            	CacheItem.Status status = audioCache.getStatus(item.getFile());
	            	if (status == CacheItem.Status.PAUSED)
	            	{
	            		final Context context = holder.status.getContext();
	            		// The seek is in milliseconds while item durations are in seconds. seek /
	            		// 1000 makes the percent use matching units: a seek of 90000 with a
	            		// duration of 360 calls getPercentString(90, 360).
	            		int seek = audioCache.getSeek(item.getFile());
	            		if (seek > 0)
	            		{
	            			int duration = item.getDuration();
	            			if (duration > 0)
	            			{
	            				holder.status.setText(context.getString(R.string.paused_at_x_with_percent, 
	            						MathUtils.formatCounterStringFromMillisecs(seek),
	            						MathUtils.getPercentString(seek / 1000, duration)));
	            			}
	            			else
	            			{
		            			holder.status.setText(context.getString(R.string.paused_at_x, 
		            					MathUtils.formatCounterStringFromMillisecs(seek)));
	            			}
	            		}
	            		else
	            			holder.status.setText(status.toString(context));
	            	}
	            	else if (status == CacheItem.Status.STOPPED)
	            	{
	            		final Context context = holder.status.getContext();
	            		int seek = audioCache.getSeek(item.getFile());
	            		if (seek > 0)
	            		{
	            			int duration = item.getDuration();
	            			if (duration > 0)
	            			{
	            				holder.status.setText(context.getString(R.string.paused_at_x_with_percent, 
	            						MathUtils.formatCounterStringFromMillisecs(seek),
	            						MathUtils.getPercentString(seek / 1000, duration)));
	            			}
	            			else
	            			{
		            			holder.status.setText(context.getString(R.string.paused_at_x, 
		            					MathUtils.formatCounterStringFromMillisecs(seek)));
	            			}
	            		}
	            		else
	            			holder.status.setText("");
	            	}
	            	else if (status == CacheItem.Status.READY || status == CacheItem.Status.ERROR || status == CacheItem.Status.CANCELLED)
	            		holder.status.setText("");
	            	else
	            		holder.status.setText(status.toString(holder.status.getContext()));
	            }
	            else if (holder.status != null)
	            	holder.status.setText("");

	        }
	        else
	        {
		        // A null item puts a message with its position in the title and clears the
		        // description; the other views keep whatever the recycled holder last showed.
		        if (holder.title != null)
		        	holder.title.setText("Error: item " + position + " is null");
		        if (holder.description != null)
		        	holder.description.setText("");
	        }
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
	{
        TextView title = null;
        TextView description = null;
        TextView duration = null;
        TextView status = null;
        TextView date = null;
        ImageView play_marker = null;

        /**
         * findViewById returns null for ids the layout lacks, which is why every bind step checks
         * its view first.
         */
        public ViewHolder(View itemView) 
        {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            status = itemView.findViewById(R.id.status);
            date = itemView.findViewById(R.id.date);
            play_marker = itemView.findViewById(R.id.play_marker);
        }

        @Override
        public void onClick(View view) 
        {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is being
            // removed; it is passed to the listener unchanged.
            int itemPosition = getAdapterPosition();
            mItemClickListener.itemClicked(itemPosition);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
        {
            int pos = getAdapterPosition();
            mCreateContextMenuListener.createContextMenu(menu, v, menuInfo, pos);
        }
    }
    
    /* these interfaces allow an activity to respond to the recycler view's events */
    public interface ItemClickListener 
    {
        void itemClicked(int position);
    }

    public interface CreateContextMenuListener
    {
        void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int position);
    }

    public void setAudioCache(AudioCache audioCache)
    {
    	this.audioCache = audioCache;
    	// Rebinds every row so status text reflects the new cache.
    	notifyDataSetChanged();
    }
    
	public void setPlaylist(Playlist playlist) 
	{
    	this.playlist = playlist;
    	// A null playlist is allowed and empties the list.
    	notifyDataSetChanged();
	}
	
	public void setStripHtmlFromDescriptionText(boolean stripHtmlFromDescriptionText)
	{
		// Only rows bound after this call pick up the new setting.
		this.stripHtmlFromDescriptionText = stripHtmlFromDescriptionText;
	}
}
