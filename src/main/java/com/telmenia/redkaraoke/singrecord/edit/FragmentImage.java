/*
 * Shows the bitmap field in the ImageView of the item_image layout when the view is created.
 * Fragment_Pager.getItem sets bitmap right after construction. It is not kept in the fragment's
 * arguments, so an instance re-created through the empty constructor has a null bitmap.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmenia.redkaraoke.R;

public class FragmentImage extends Fragment {
    public Bitmap bitmap;

    private View rootView;
    private ImageView imageView;

    public FragmentImage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_image, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.imgItemImage);

        imageView.setImageBitmap(bitmap);

        return rootView;
    }
}
