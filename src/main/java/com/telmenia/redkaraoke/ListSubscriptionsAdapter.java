/*
 * Builds one list row per subscription entry, showing its name, description and price text. Each
 * call inflates a new row and fills a new holder, and the rows get no click handlers here.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.rkinterface.SubscriptionEntry;

import java.util.Vector;

public class ListSubscriptionsAdapter extends ArrayAdapter<SubscriptionEntry> {

    private final Activity context;
    public boolean bIsLocalUserData = false;
    public Vector<SubscriptionEntry> vectorSubscriptionEntryElements;


    /**
     * The entry Vector goes unchanged to the superclass, so the number of rows is that Vector's
     * size.
     */
    public ListSubscriptionsAdapter(Activity context, Vector<SubscriptionEntry> pVectorProfiles) {
        super(context, R.layout.rowsubscriptionlayout, pVectorProfiles);
        this.context = context;

        this.vectorSubscriptionEntryElements = pVectorProfiles;
        AppLog.debug("ListSubscriptionsAdapter", "Adapter initialized");
    }

    static class ViewHolder {
        public TextView textView;
        public TextView description;

        public TextView txtPrice;
        public ImageView imageView;
        public ImageButton btnFavorites;
        public String appleStoreID;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = context.getLayoutInflater();
        // The row is inflated without a parent; the list attaches it after getView returns.
        View rowView = inflater.inflate(R.layout.rowsubscriptionlayout, null, true);
        holder.textView = (TextView) rowView.findViewById(R.id.lblKaraokeTitle);
        holder.imageView = (ImageView) rowView.findViewById(R.id.iconKaraokeList);
        holder.description = (TextView) rowView.findViewById(R.id.lblKaraokeOptions);
        holder.txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);

        // Binding sits in the try, so an out-of-range position or a failed field is logged, and
        // the row is returned with the layout's default text in any label that was not set.
        try {
            // Each row reads its own entry by position; the price is shown as the ready-made text,
            // not formatted here.
            final SubscriptionEntry pSubscriptionEntry = vectorSubscriptionEntryElements.get(position);
            holder.textView.setText(pSubscriptionEntry.strName);
            holder.description.setText(pSubscriptionEntry.strDescription);
            holder.appleStoreID = pSubscriptionEntry.appleStoreID;
            holder.txtPrice.setText(pSubscriptionEntry.strPricetxt);

        } catch (Exception e) {
            AppLog.logError("ListKaraokesAdapter.getView", "EXCEPTION:" + e.getMessage());
            AppLog.logError("ListKaraokesAdapter.getView", "Element number:" + position + " of"
                    + vectorSubscriptionEntryElements.size() + " elements in the array");
            }

        return rowView;
	}
}
