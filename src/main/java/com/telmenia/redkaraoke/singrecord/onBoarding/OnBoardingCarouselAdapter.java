/*
 * Shows one onboarding category, either genres or languages, as a RecyclerView carousel of
 * selectable circles. The category string picks the item layout when holders are created. It also
 * decides whether binding loads an image or shows a language code. Each tap flips the item's
 * selected flag and adjusts a running counter. Callers later read that counter and the dash-joined
 * ids of the selected items. Selection lives on each CarouselItem, so recycled views get the right
 * colours back when they are rebound.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;

import java.util.ArrayList;
import java.util.Iterator;

final class OnBoardingCarouselAdapter extends RecyclerView.Adapter {
    /**
     * Counts taps that selected minus taps that deselected. It is only changed by the click
     * listener, never by the initial item state, so preselected items are not counted.
     */
    private int selectedCount = 0;
    private Activity activity;
    private ArrayList<CarouselItem> items;
    private String category;

    public OnBoardingCarouselAdapter(Activity activity, ArrayList<CarouselItem> items, String category) {
        this.activity = activity;
        this.category = category;
        this.items = items;
    }

    /**
     * Only "Genres" and "Languages" inflate a layout; any other category leaves the view null.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (this.category.equals("Genres")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_item_genre, parent, false);
        } else if (this.category.equals("Languages")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_item_language, parent, false);
        }
        return new CarouselViewHolder(view);
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        CarouselViewHolder holder = (CarouselViewHolder) recyclerHolder;
        // The item is read from the list before the null checks, so an out-of-range position
        // throws here.
        final CarouselItem item = (CarouselItem) this.items.get(position);
        if ((recyclerHolder == null) || (item == null) || (this.activity == null)) {
            return;
        }
        CarouselViewHolder viewHolder = holder;
        ((CarouselViewHolder) holder).nameText.setText(item.getName());
        ((CarouselViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Toggles the flag on the shared item, then repaints this holder immediately,
                // without waiting for a rebind.
                item.setSelected(!item.isSelected());
                viewHolder.itemLayout.setBackgroundDrawable(item.isSelected() ? OnBoardingCarouselAdapter.this.activity.getResources().getDrawable(R.drawable.circle_red) : OnBoardingCarouselAdapter.this.activity.getResources().getDrawable(R.drawable.circle_black));
                viewHolder.nameText.setTextColor(item.isSelected() ? OnBoardingCarouselAdapter.this.activity.getResources().getColor(R.color.redkar) : OnBoardingCarouselAdapter.this.activity.getResources().getColor(R.color.black));
                if (item.isSelected()) {
                    selectedCount += 1;
                    return;
                }
                selectedCount -= 1;
            }
        });
        // Every category other than "Genres" falls into the language branch and shows the item
        // code.
        if (this.category.equals("Genres")) {
            Picasso.with(this.activity).load(item.getImageUrl()).into(holder.genreImage);
        } else {
            holder.languageText.setText(item.getCode());
        }
        // Reapplies the colours from the item's stored state, because a recycled holder may still
        // carry another item's look.
        holder.itemLayout.setBackgroundDrawable(item.isSelected() ? this.activity.getResources().getDrawable(R.drawable.circle_red) : this.activity.getResources().getDrawable(R.drawable.circle_black));
        holder.nameText.setTextColor(item.isSelected() ? this.activity.getResources().getColor(R.color.redkar) : this.activity.getResources().getColor(R.color.black));
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final int getSelectedCount() {
        return this.selectedCount;
    }

    /**
     * Joins the ids of selected items with "-" and cuts off the trailing dash. For example, ids 3
     * and 7 become "3-7-", then "3-7". When nothing is selected, lastIndexOf returns -1 and
     * substring throws. That exception is logged and "" is returned.
     */
    public final String getSelectedNames() {
        String str = "";
        Iterator<CarouselItem> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            CarouselItem item = (CarouselItem) iterator.next();
            str = item.isSelected() ? str + item.getId() + "-" : str;
        }
        try {
            str = str.substring(0, str.lastIndexOf("-"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return str;
    }

    /**
     * Finds the first item whose code matches the name, ignoring case. A miss also returns 0, the
     * same as a match on the first item.
     */
    public final int indexOfName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((CarouselItem) this.items.get(i)).getCode().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    private final class CarouselViewHolder extends RecyclerView.ViewHolder {
        public TextView languageText;
        public TextView nameText;
        public ImageView genreImage;
        public RelativeLayout itemLayout;

        public CarouselViewHolder(View view) {
            super(view);
            this.languageText = (TextView) view.findViewById(R.id.tvLanguage);
            this.nameText = (TextView) view.findViewById(R.id.tvName);
            this.genreImage = (ImageView) view.findViewById(R.id.imgGenre);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.lyItemCarrousel);

        }
    }
}
