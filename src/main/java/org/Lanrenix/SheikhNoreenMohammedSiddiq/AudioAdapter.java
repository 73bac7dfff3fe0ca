/*
 * Binds a Playlist to a RecyclerView: the item count and row contents come from the playlist. Each
 * row's holder forwards taps and context-menu requests to the two listener interfaces, with the
 * holder's current adapter position. setPlaylist swaps the playlist and redraws every row. The
 * adapter keeps only a reference, so changes made to the playlist elsewhere appear only after a
 * notify call.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one playlist track per row of the given row layout: its title, its description, and a
 * marker on the playlist's current track. A tap and a long press (context menu) reach the
 * listeners with the row's position. A null playlist counts as empty.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {
    /**
     * Inflated for every row in onCreateViewHolder. It must contain R.id.title, R.id.description
     * and R.id.play_marker, because onBindViewHolder uses them without null checks.
     */
    private final int mLayoutResourceId;
    private Playlist mPlaylist;

    private final ItemClickListener mItemClickListener;
    private final CreateContextMenuListener mCreateContextMenuListener;

    /**
     * The context parameter is not kept; rows are inflated from the parent view's context.
     */
    public AudioAdapter(Context context, ItemClickListener onClickListener,
                        CreateContextMenuListener onCreateContextMenuListener, Playlist playlist,
                        int layoutResourceId) {
        this.mPlaylist = playlist;
        this.mLayoutResourceId = layoutResourceId;
        this.mItemClickListener = onClickListener;
        this.mCreateContextMenuListener = onCreateContextMenuListener;
    }

    /**
     * The AudioItem at that position, or null without a playlist.
     */
    public Object getItem(int position) {
        return mPlaylist != null ? mPlaylist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return mPlaylist != null ? mPlaylist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResourceId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AudioItem item = mPlaylist != null ? mPlaylist.getItem(position) : null;
        // Every field is set on every bind, as holders are recycled between rows.
        holder.title.setText(item != null ? item.getTitle() : "");
        String description = item != null ? item.getDescription() : null;
        holder.description.setText(description != null ? description : "");
        // An empty description is hidden with GONE, so the row collapses to its title.
        holder.description.setVisibility(description != null && description.length() > 0
                ? View.VISIBLE : View.GONE);
        boolean current = item != null && mPlaylist.isCurrentTrack(position);
        // INVISIBLE rather than GONE keeps the marker's space, so titles line up whether or not a
        // row is current.
        holder.playMarker.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPlaylist(Playlist playlist) {
        this.mPlaylist = playlist;
        // notifyDataSetChanged redraws all rows without item animations, as the adapter cannot
        // tell what changed between the playlists.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final ImageView playMarker;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder itself is the listener, set once per view. Because it reads
            // getAdapterPosition when the event happens, a recycled view reports the row it
            // currently shows.
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            playMarker = itemView.findViewById(R.id.play_marker);
        }

        /**
         * The position may be RecyclerView.NO_POSITION (-1) while the row is being removed; the
         * listener gets it unchanged.
         */
        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.itemClicked(getAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (mCreateContextMenuListener != null) {
                mCreateContextMenuListener.createContextMenu(menu, v, menuInfo, getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener {
        void itemClicked(int position);
    }

    public interface CreateContextMenuListener {
        void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int position);
    }
}
