/*
 * RecyclerView adapter that keeps the very list the activity passes in. It binds each station's
 * image and title, shows the favourite star, highlights the selected row, and forwards taps and
 * long presses with the row's current position. Favourite flags are copied from preferences into
 * the Station objects at construction and in resetItems. After preferences change, the caller must
 * call resetItems and then notify the adapter. TV mode hides the stars and turns off long presses.
 */
package com.ValleVo.home.radio.stations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValleVo.home.radio.R;

import java.util.ArrayList;

/**
 * Shows the activity's station list. Taps and long presses go to the activity, which implements
 * OnStationClickListener. The favorite flags are read from the IsFavorite preferences, where the
 * activity keeps "Favorite" + title for each saved station.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder> {

    public interface OnStationClickListener {
        void onStationClick(View view, int position);

        void onStationLongClick(View view, int position);
    }

    private final Context context;
    private final OnStationClickListener listener;
    private final ArrayList<Station> stations;
    /**
     * At -1 no row matches, so nothing is highlighted until a station is selected. Setting it does
     * not rebind rows, so the caller has to notify the adapter.
     */
    private int selectedPosition = -1;
    private boolean tvMode;

    public StationAdapter(Context context, ArrayList<Station> stations) {
        this.context = context;
        // The context must implement OnStationClickListener, otherwise this cast throws
        // ClassCastException when the adapter is built.
        this.listener = (OnStationClickListener) context;
        this.stations = stations;
        resetItems();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setTvMode(boolean tvMode) {
        this.tvMode = tvMode;
    }

    public void resetItems() {
        SharedPreferences prefs = context.getSharedPreferences("IsFavorite", Context.MODE_PRIVATE);
        for (Station station : stations) {
            // A title with no saved key reads as false, which also clears the stars of entries
            // taken out of favourites. Two stations with the same title share one flag.
            station.setFavorite(prefs.getBoolean("Favorite" + station.getTitle(), false));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.station_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Station station = stations.get(position);
        holder.image.setImageResource(station.getImage());
        holder.title.setText(station.getTitle());
        // The star shows only outside TV mode: favorite true with tvMode true gives GONE.
        holder.favorite.setVisibility(station.isFavorite() && !tvMode ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.SelectedStation) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time rather than using the bound position, which can
                // be stale after items move without a rebind.
                listener.onStationClick(view, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (tvMode) {
                    // Returning false leaves the long press unconsumed, so no favourite is toggled
                    // in TV mode.
                    return false;
                }
                listener.onStationLongClick(view, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Caches the three child views so that binding does not call findViewById for every row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final ImageView favorite;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgStation);
            title = itemView.findViewById(R.id.tvStation);
            favorite = itemView.findViewById(R.id.imgFavorite);
        }
    }
}
