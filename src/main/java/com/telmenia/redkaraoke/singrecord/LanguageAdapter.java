/*
 * Adapts a list of LanguageItem entries to rows built from R.layout.languageitem, reusing inflated
 * rows through a tag-held ItemHolder. Each row shows the item's name and icon, with the icon
 * always hidden. It is highlighted in red with white text when its name matches the language_array
 * entry paired with the current AppConfig.languageCode. Every other row is drawn white with grey
 * text.
 */
package com.telmenia.redkaraoke.singrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.LanguageItem;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import java.util.List;

public final class LanguageAdapter extends ArrayAdapter<LanguageItem> {

	/**
	 * Used for the inflater and for reading the language_array resource on every getView call.
	 */
	Context context;

	public LanguageAdapter(Context context, List<LanguageItem> resource) {
		super(context, R.layout.languageitem, resource);
		this.context = context;
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		LanguageItem item = getItem(position);
		ItemHolder holder;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null view means the list has no row to recycle, so a new one is inflated and its child
		// views are cached in a holder stored as the tag.
		if (itemView == null) {

			itemView = inflater.inflate(R.layout.languageitem, null);

			holder = new ItemHolder();

			holder.title = (TextView) itemView.findViewById(R.id.title);
			holder.icon = (ImageView) itemView.findViewById(R.id.icon);
			holder.background = (RelativeLayout) itemView.findViewById(R.id.fondolanguages);

			itemView.setTag(holder);
		} else {
			holder = (ItemHolder) itemView.getTag();
		}

		// Set data into item holder
		holder.title.setText(item.getName());
		holder.icon.setImageResource(item.getIconResource());
		//hide checks if no selected
		holder.icon.setVisibility(View.INVISIBLE);
		//check
		if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[0]) && AppConfig.languageCode.equalsIgnoreCase("es")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[1]) && AppConfig.languageCode.equalsIgnoreCase("en")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[2]) && AppConfig.languageCode.equalsIgnoreCase("ja")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[3]) && AppConfig.languageCode.equalsIgnoreCase("pt")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[4]) && AppConfig.languageCode.equalsIgnoreCase("fr")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[5]) && AppConfig.languageCode.equalsIgnoreCase("de")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[6]) && AppConfig.languageCode.equalsIgnoreCase("in")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[7]) && AppConfig.languageCode.equalsIgnoreCase("zh")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (item.getName().equalsIgnoreCase(context.getResources().getStringArray(R.array.language_array)[8]) && AppConfig.languageCode.equalsIgnoreCase("vi")){
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.redkar));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
		} else {
			holder.background.setBackgroundColor(getContext().getResources().getColor(R.color.white));
			holder.title.setTextColor(getContext().getResources().getColor(R.color.mediumgrey));
		}
		
		return itemView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private final class ItemHolder {
		TextView title;
		ImageView icon;
		RelativeLayout background;
	}

}
