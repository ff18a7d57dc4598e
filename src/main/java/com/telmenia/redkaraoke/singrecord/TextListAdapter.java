/*
 * Adapts a list of genre or language labels to rows built from R.layout.listitem, reusing rows
 * through a tag-held RowHolder. Tapping a row sets the owning RecordingFragment's category to
 * genre when its source type is 1, and to language otherwise. The query comes from the matching
 * AppConfig request list entry at the same position. The fragment's list is then hidden and a
 * fresh load started. Inside HomeActivity, the current fragment also gets that entry's label as a
 * header or a tab.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingCategory;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingFragment;
import com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes.ListKaraokesFragment;
import com.telmenia.redkaraoke.singrecord.recordingStudio.singAlongs.SingAlongFragment;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.api.ApiStringGroup;

import java.util.List;

public final class TextListAdapter extends ArrayAdapter<String> {

	Activity activity;
	/**
	 * Receives the category change and the reload when a row is tapped.
	 */
	RecordingFragment fragment;

	public TextListAdapter(Activity activity, List<String> resource, RecordingFragment fragment) {
		super(activity, R.layout.listitem, resource);
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		String item = getItem(position);
		RowHolder holder;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (rowView == null) {

			rowView = inflater.inflate(R.layout.listitem, null);

			holder = new RowHolder();

			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.background = (RelativeLayout) rowView.findViewById(R.id.fondolistado);

			rowView.setTag(holder);
		} else {
			holder = (RowHolder) rowView.getTag();
		}
		
		holder.title.setText(item);
		
		// The listener is attached again on every call, so a recycled row acts on its current
		// position rather than the one it first showed.
		holder.background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RecordingCategory cat = fragment.getCategory();
				// Source type 1 means genre; any other value means language. The position indexes
				// AppConfig.primaryApiRequest or secondaryApiRequest, so this adapter's strings must
				// match that list in order and count.
				if (fragment.getSourceType() == 1){
					cat.setType("genre");
					cat.setQuery(((ApiStringGroup) AppConfig.primaryApiRequest.getItems().get(position)).first);
				} else {
					cat.setType("lang");
					cat.setQuery(((ApiStringGroup) AppConfig.secondaryApiRequest.getItems().get(position)).first);
				}
				// Order matters: the category is stored before hasMore is reset and loadMore runs,
				// so the load uses the new query.
				fragment.setCategory(cat);
				
				fragment.listLayout.setVisibility(View.GONE);
				fragment.hasMore = true;
				fragment.loadMore();
				
				// The entry's second value is used as the display label. Any current fragment that
				// is not a ListKaraokesFragment is cast to SingAlongFragment, so that cast needs
				// the current fragment to be one of these two types.
				if (activity instanceof HomeActivity){
					Fragment aFragment = (Fragment) ((HomeActivity)activity).getCurrentFragment();
					if (fragment.getSourceType() == 1){
						if (aFragment instanceof ListKaraokesFragment){
							((ListKaraokesFragment)aFragment).showHeader(((ApiStringGroup) AppConfig.primaryApiRequest.getItems().get(position)).second);
						} else {
							((SingAlongFragment)aFragment).addTabWithLabel(((ApiStringGroup) AppConfig.primaryApiRequest.getItems().get(position)).second);
						}
					} else {
						if (aFragment instanceof ListKaraokesFragment){
							((ListKaraokesFragment)aFragment).showHeader(((ApiStringGroup) AppConfig.secondaryApiRequest.getItems().get(position)).second);
						} else {
							((SingAlongFragment)aFragment).addTabWithLabel(((ApiStringGroup) AppConfig.secondaryApiRequest.getItems().get(position)).second);
						}
					}
				}
			}			
		});
			
		
		return rowView;
	}

	private final class RowHolder {
		TextView title;
		RelativeLayout background;
	}

}
