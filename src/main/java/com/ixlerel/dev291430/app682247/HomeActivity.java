/*
 * Shows the home_entries string array as a one-column grid of text rows; a tap sends the row's
 * position to openEntry, which starts the audio player for the first entry and opens the store
 * link for any other.
 */
package com.ixlerel.dev291430.app682247;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: a grid of the app's entries.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        final String[] entries = getResources().getStringArray(R.array.home_entries);
        RecyclerView grid = (RecyclerView) findViewById(R.id.grid);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // inflated row.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.home_entry, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(entries[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not captured at bind time,
                        // because a recycled holder can be rebound to another row.
                        openEntry(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return entries.length;
            }
        });
    }

    /**
     * Opens the entry at the position of R.array.home_entries.
     */
    protected void openEntry(int position) {
        // Only position 0 opens the player; any other index, such as 1 or 2, opens the store link,
        // so the player must stay first in the array.
        if (position == 0) {
            startActivity(new Intent(this, Audioplayer_1607122215_f22f953b33.class));
        } else {
            new GoogleplayMarketLink().runIntent(this);
        }
    }
}
