/*
 * Binds each track of a Playlist to a row inflated from the layout given at construction, filling
 * title and description and marking the current track. Rows forward taps and context-menu requests
 * to the two listeners with the row's adapter position. setPlaylist swaps the data and redraws all
 * rows. A null playlist yields zero rows and a null getItem.
 */
package com.ixlerel.dev291430.app682247;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a playlist: title, description and the playing or paused marker of the current
 * track.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Lets the caller fill the context menu of the long-pressed row, given its position.
     */
    public interface OnItemContextMenuListener {
        void onItemContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final OnItemClickListener clickListener;
    private final OnItemContextMenuListener contextMenuListener;
    /**
     * Layout resource inflated for every row; it must hold views with ids title, description and
     * marker, because ViewHolder looks them up.
     */
    private final int rowLayout;
    /**
     * Null means an empty list; replaced through setPlaylist.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnItemClickListener clickListener,
                           OnItemContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Every row is rebound, since the new playlist may differ in length and in its current
        // track.
        notifyDataSetChanged();
    }

    /**
     * The item at the position, or null for an invalid position.
     */
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        // Zero rows without a playlist is what keeps onBindViewHolder, which reads playlist
        // unchecked, from being called then.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        return new ViewHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // The current track shows whether the player plays or pauses it.
        if (playlist.isCurrentIndex(position) && playlist.playerState == AudioService.PlaybackState.Playing) {
            holder.marker.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            holder.marker.setVisibility(View.VISIBLE);
        } else if (playlist.isCurrentIndex(position) && playlist.playerState == AudioService.PlaybackState.Paused) {
            holder.marker.setImageResource(R.drawable.ic_pause_black_24dp);
            holder.marker.setVisibility(View.VISIBLE);
        } else {
            // Recycled holders may still show a marker from an earlier row, so it is reset here;
            // INVISIBLE keeps its space so row text stays aligned.
            holder.marker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inner, not static, so it can reach the adapter's listeners; the whole row view is both click
     * and context-menu target.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        final TextView title;
        final TextView description;
        final ImageView marker;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            marker = (ImageView) itemView.findViewById(R.id.marker);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) for a row being removed; the
            // listener receives it as is.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            contextMenuListener.onItemContextMenu(menu, getAdapterPosition());
        }
    }
}
