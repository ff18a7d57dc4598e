/*
 * Adapts the home-feed list of SongItem entries for a RecyclerView, choosing a row layout and
 * holder per item. getItemViewType reads each item's own index field, and RecyclerView passes that
 * value to onCreateViewHolder to inflate the matching layout. onBindViewHolder then hands the item
 * and its position to the holder's bind. The item list and the holder classes come from
 * HomeFeedAdapter.
 */
package com.telmenia.redkaraoke.singrecord.home.audioRecording;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeFeedAdapter;
import com.telmenia.redkaraoke.singrecord.home.SongItem;

import java.util.ArrayList;

public final class AudioRecordingAdapter extends HomeFeedAdapter {

    public AudioRecordingAdapter(Activity activity, ArrayList<SongItem> items) {
        super(activity, items);
    }

    //region Bind
    @Override
    public final void onBindViewHolder(final HomeViewHolder viewHolder, int i) {
        ((HomeViewHolder) viewHolder).bind(items.get(i), i);
    }
    //endregion

    //region Create ViewHolder
    @Override
    public final HomeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        HomeFeedAdapter.HomeViewHolder viewHolder;

        View v;

        // Each type code maps to a layout and a holder. For example, an item whose index is 2 gets
        // item_home_kp with a PromoImageViewHolder, and any code outside 0 to 4 lands in the
        // default branch.
        switch (type) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_single, parent, false);
                viewHolder = new HomeFeedAdapter.SongViewHolder(v);
                break;

            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_promo, parent, false);
                viewHolder = new HomeFeedAdapter.PromoButtonsViewHolder(v);
                break;

            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_kp, parent, false);
                viewHolder = new HomeFeedAdapter.PromoImageViewHolder(v);
                break;

            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_micro, parent, false);
                viewHolder = new HomeFeedAdapter.PromoTitleViewHolder(v);
                break;

            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_facepubli_head, parent, false);
                viewHolder = new HomeFeedAdapter.FacebookAdViewHolder(v);
                break;

            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_promo, parent, false);
                viewHolder = new HomeFeedAdapter.SongCardViewHolder(v);
                break;
        }

        return viewHolder;
    }
    //endregion

    @Override
    public final int getItemViewType(int index) {
        // The view type is taken straight from the item, so the codes stored in the list must
        // match the switch cases in onCreateViewHolder.
        return items.get(index).index;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the adapter position, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
