/*
 * Maps the home feed's items to view holders. The type from getItemViewType decides which layout
 * and holder onCreateViewHolder builds. onBindViewHolder then passes each item and its position to
 * that holder's bind.
 */
package com.telmenia.redkaraoke.singrecord.home.videoRecording;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeFeedAdapter;
import com.telmenia.redkaraoke.singrecord.home.SongItem;

import java.util.ArrayList;

/**
 * Video feed adapter: like the audio one, the row type is each SongItem's index; video rows use
 * the card holder, which loads the recording's picture.
 */
public final class HomeItemAdapter extends HomeFeedAdapter {

    public HomeItemAdapter(Activity activity, ArrayList<SongItem> items) {
        super(activity, items);
    }

    @Override
    public final void onBindViewHolder(HomeViewHolder viewHolder, int i) {
        viewHolder.bind(items.get(i), i);
    }

    @Override
    public final HomeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 1 to 4 give the promo buttons, promo image, promo title and ad header. Any other
        // value, including 0, falls to the song card, so an unknown index still shows as a song.
        switch (type) {
            case 1:
                return new PromoButtonsViewHolder(inflater.inflate(R.layout.item_home_promo, parent, false));
            case 2:
                return new PromoImageViewHolder(inflater.inflate(R.layout.item_home_kp, parent, false));
            case 3:
                return new PromoTitleViewHolder(inflater.inflate(R.layout.item_home_micro, parent, false));
            case 4:
                return new FacebookAdViewHolder(inflater.inflate(R.layout.item_home_facepubli_head, parent, false));
            default:
                return new SongCardViewHolder(inflater.inflate(R.layout.item_home_single, parent, false));
        }
    }

    @Override
    public final int getItemViewType(int index) {
        // The type comes straight from the item, so an item's index must match one of the cases in
        // onCreateViewHolder to get a promo or ad layout.
        return items.get(index).index;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
