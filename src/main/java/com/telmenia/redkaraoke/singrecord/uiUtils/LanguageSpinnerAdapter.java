/*
 * Spinner adapter over a plain string array of language names, drawing every row from one custom
 * layout. The closed spinner shows the selected name and adds an arrow icon only at position 0.
 * Dropdown rows always hide the arrow.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

public final class LanguageSpinnerAdapter extends ArrayAdapter {
    private final Activity activity;
    /**
     * This is the same array handed to the superclass, so its length sets the row count and every
     * position passed in indexes it.
     */
    private String[] items;

    public LanguageSpinnerAdapter(Activity activity, String[] items) {
        super(activity, R.id.tvLanguage, items);
        this.activity = activity;
        this.items = items;
    }

    @Override public View getDropDownView(final int position, final View convertView,
                                          final ViewGroup parent) {
        // Each call inflates a new row and does not reuse convertView.
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.cusom_spinner_countries, parent, false);
        TextView tvArrow = layout.findViewById(R.id.tvArrow);
        TextView tvLanguage = layout.findViewById(R.id.tvLanguage);
        tvLanguage.setText(items[position]);
        ImageView flag = layout.findViewById(R.id.imgLanguage);
        tvArrow.setVisibility(View.GONE);
        return layout;
    }

    @Override public View getView(final int position, final View convertView,
                                  final ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.cusom_spinner_countries, parent, false);
        TextView tvArrow = layout.findViewById(R.id.tvArrow);
        TextView tvLanguage = layout.findViewById(R.id.tvLanguage);
        tvLanguage.setText(items[position]);
        ImageView flag = layout.findViewById(R.id.imgLanguage);
        // Only row 0 gets the icon typeface, glyph and visibility. For other positions the arrow
        // keeps whatever visibility the layout declares.
        if (position == 0) {
            tvArrow.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            tvArrow.setText("\uf140");
            tvArrow.setVisibility(View.VISIBLE);
        }
        return layout;
    }
}
