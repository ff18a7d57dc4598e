package com.telmenia.redkaraoke;

import android.view.View;
import android.widget.ImageView;

	/**
	 * Hides the play overlay shown by the click handler once the delay passes.
	 */
	final class GalleryRecordingActivity$1$1 implements Runnable {
		final GalleryRecordingActivity$1 outer;
		private final ImageView imageView;

		GalleryRecordingActivity$1$1(GalleryRecordingActivity$1 outer, ImageView imageView) {
			this.outer = outer;
			this.imageView = imageView;
		}

		@Override
		public final void run() {
			imageView.setVisibility(View.GONE);

		}
	}
