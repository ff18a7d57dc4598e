/*
 * Shows an ImageCropView and immediately hands off to PhotoPicker, which opens the camera or the
 * gallery depending on the takePhotoCamera extra. When the result comes back, it is passed to
 * PhotoPicker, which then displays the chosen bitmap in the crop view.
 */
package com.telmenia.redkaraoke.singrecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.PhotoPicker;

public class TestActivity extends AppCompatActivity {
	private ImageCropView cropView;
	private boolean isPreview;
	private boolean takePhotoCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		cropView = (ImageCropView) findViewById(R.id.ImageCropView);

		cropView.a();

		Intent intent;
		intent = getIntent();
		try {
			// Both extras default to false, so an intent without them opens the gallery.
			isPreview = intent.getBooleanExtra("isPreview", false);
			takePhotoCamera = intent.getBooleanExtra("takePhotoCamera", false);
		} catch (Exception e) {
		}

		// Take a photo with the camera or pick one from the gallery
		if (takePhotoCamera) {
			PhotoPicker.getInstance(this).launchCamera();
		} else {
			PhotoPicker.getInstance(this).openGallery();
		}


	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and data go to PhotoPicker; resultCode is not passed on.
		PhotoPicker.getInstance(this).onActivityResult(requestCode, data);
		PhotoPicker.getInstance(this).displayBitmapWithCrop(cropView, cropView);
	}

}
