package com.telmenia.redkaraoke;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.telmenia.api.Recording;

/**
 * Opens the detail screen for a tapped recording and flashes its play icon.
 */
final class GalleryRecordingActivity$1 implements AdapterView.OnItemClickListener {
	final GalleryRecordingActivity activity;

	GalleryRecordingActivity$1(GalleryRecordingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
		// The item layout must contain R.id.imageplay or this throws.
		ImageView imageView = (ImageView)v.findViewById(R.id.imageplay);				
		imageView.setVisibility(View.VISIBLE);
		Recording rec = this.activity.adapter.getRecording(position);
		Intent ficha = new Intent(v.getContext(),FichaRecordingActivity.class);
		
		ficha.putExtra("recID", rec.id);
	
		activity.startActivityForResult(ficha, 0);
	
		(new Handler()).postDelayed(new GalleryRecordingActivity$1$1(this, imageView), 2000L);
	}
}
