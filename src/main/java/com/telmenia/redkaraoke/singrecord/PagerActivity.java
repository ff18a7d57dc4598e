/*
 * Shows a four-page swipeable tutorial. Each page is a SwipeFragment built from its position. Each
 * page draws four dot indicators with the current one emphasised, then shows a remote image chosen
 * by orientation, screen height, AppConfig.languageCode and the page name. Downloaded bitmaps are
 * kept in the static pageBitmaps array, indexed by position, so recreated pages reuse them.
 * onPause empties that cache.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PagerActivity extends FragmentActivity {
	
	/**
	 * Set in onCreate and read by the static fragments for resources, the display and the UI
	 * thread, so fragments need onCreate to have run first.
	 */
	private static Activity currentActivity;
	/**
	 * Supplies both the page count and each page's image file name, so pageBitmaps must have the
	 * same length.
	 */
	public final static String[] tabNames = {"home","sb", "sing", "edit"};
	public final static Bitmap[] pageBitmaps = {null,null,null,null};
	ImageFragmentPagerAdapter adapter;
	ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		setContentView(R.layout.fragment_pager);

		adapter = new ImageFragmentPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
	}
	
	@Override
	public void onPause(){
		
		// Dropping the cached bitmaps means the pages download their images again the next time
		// their views are created.
		for (int i = 0; i < pageBitmaps.length; i++){
			if (pageBitmaps[i] != null){
				pageBitmaps[i] = null;	
			}
		}
		super.onPause();
	}

	public static class ImageFragmentPagerAdapter extends FragmentPagerAdapter {

		public ImageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public Fragment getItem(int position) {
			// The adapter passes its position through newInstance, and the fragment reads it back
			// from its arguments.
			return SwipeFragment.newInstance(position);
		}

	}

	public static class SwipeFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View swipeView = inflater
					.inflate(R.layout.swipe_fragment, container, false);

			// The key must match the one written in newInstance.
			final int position = getArguments().getInt("position");
			
			//pager puntos de navegación
			TextView tv1 = (TextView) swipeView
					.findViewById(R.id.punto1);
			tv1.setTypeface(FontManager.getInstance().getTypeface(this.getContext(), 0));
			tv1.setText("\uf1c6");
			// Below API 11, View.setAlpha is not available, so the dots are dimmed with a grey
			// text color instead.
			if (Integer.valueOf(Build.VERSION.SDK) < 11) {
				tv1.setTextColor(currentActivity.getResources().getColor(R.color.greyemail));
			} else {
				tv1.setAlpha(0.4f);
			}
			TextView tv2 = (TextView) swipeView
					.findViewById(R.id.punto2);
			tv2.setTypeface(FontManager.getInstance().getTypeface(this.getContext(), 0));
			tv2.setText("\uf1c6");
			if (Integer.valueOf(Build.VERSION.SDK) < 11) {
				tv2.setTextColor(currentActivity.getResources().getColor(R.color.greyemail));
			} else {
				tv2.setAlpha(0.4f);
			}
			TextView tv3 = (TextView) swipeView
					.findViewById(R.id.punto3);
			tv3.setTypeface(FontManager.getInstance().getTypeface(this.getContext(), 0));
			tv3.setText("\uf1c6");
			if (Integer.valueOf(Build.VERSION.SDK) < 11) {
				tv3.setTextColor(currentActivity.getResources().getColor(R.color.greyemail));
			} else {
				tv3.setAlpha(0.4f);
			}
			TextView tv4 = (TextView) swipeView
					.findViewById(R.id.punto4);
			tv4.setTypeface(FontManager.getInstance().getTypeface(this.getContext(), 0));
			tv4.setText("\uf1c6");
			if (Integer.valueOf(Build.VERSION.SDK) < 11) {
				tv4.setTextColor(currentActivity.getResources().getColor(R.color.greyemail));
			} else {
				tv4.setAlpha(0.4f);
			}
			//selected
			switch (position){
			case 0:
				if (Integer.valueOf(Build.VERSION.SDK) < 11) {
					tv1.setTextColor(currentActivity.getResources().getColor(R.color.white));
				} else {
					tv1.setAlpha(1f);
				}
				break;
			case 1:
				if (Integer.valueOf(Build.VERSION.SDK) < 11) {
					tv2.setTextColor(currentActivity.getResources().getColor(R.color.white));
				} else {
					tv2.setAlpha(1f);
				}
				break;
			case 2:
				if (Integer.valueOf(Build.VERSION.SDK) < 11) {
					tv3.setTextColor(currentActivity.getResources().getColor(R.color.white));
				} else {
					tv3.setAlpha(1f);
				}
				break;
			case 3:
				if (Integer.valueOf(Build.VERSION.SDK) < 11) {
					tv4.setTextColor(currentActivity.getResources().getColor(R.color.white));
				} else {
					tv4.setAlpha(1f);
				}
				break;
			}
			final ImageView imageView = (ImageView) swipeView.findViewById(R.id.imageView);
			
			String selLabel = tabNames[position];
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        int height;
	    // Display.getSize needs API 13, so older versions fall back to getHeight.
	    if (Integer.valueOf(Build.VERSION.SDK) > 12) {
	        Point size = new Point();
	        display.getSize(size);
	        height = size.y;
	    } else {
	        height = display.getHeight();
	    }
	    // Height buckets: below 780 gives android640, below 1200 gives android800, otherwise
	    // android1280. Example: portrait, height 1920, language "en", position 2 gives
	    // .../portrait/android1280/en/sing.jpg.
	    final String url = "http://img.singapp.example/tutorial/" + (currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape") + "/" + (height < 780 ? "android640" : height < 1200 ? "android800" : "android1280") + "/" + AppConfig.languageCode + "/" + selLabel + ".jpg";
	    // Only positions without a cached bitmap download; otherwise the cached image is shown at
	    // once.
	    if (pageBitmaps[position] == null){
	        new Thread(new Runnable() {
	            public void run() {
	            	byte[] bytes = null;
	            	try {
	            		bytes = readStream(new URL(url).openStream()); //put image in bytes;
	           		} catch (IOException e) {
	    				e.printStackTrace();
	    				return;
	    			}
	            	
	            	if (bytes == null)
	            		return; //download failed
	            	
	            	// bytes is reassigned, so a final copy is needed for the inner Runnable to
	            	// capture it.
	            	final byte[] bytesCopy = bytes;
	            	currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							BitmapFactory.Options options = new BitmapFactory.Options();
		            		// Decoding and the cache write both happen on the UI thread. If the
		            		// bytes are not an image, decodeByteArray returns null and the view
		            		// gets no bitmap.
		            		pageBitmaps[position] = BitmapFactory.decodeByteArray(bytesCopy, 0, bytesCopy.length, options);
		            		imageView.setImageBitmap(pageBitmaps[position]);
		            		imageView.setVisibility(View.VISIBLE);
						}
					});
            		
	            }
	        }).start();  
	    } else {
    		imageView.setImageBitmap(pageBitmaps[position]);
    		imageView.setVisibility(View.VISIBLE);
	    }
	
			return swipeView;

		}

		static SwipeFragment newInstance(int position) {
			SwipeFragment swipeFragment = new SwipeFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			swipeFragment.setArguments(bundle);
			return swipeFragment;
		}
		
		/**
		 * Copies the whole stream into memory in 1024-byte chunks until read returns -1, writing
		 * only the count actually read each time.
		 */
		public static byte[] readStream(InputStream is) throws IOException {
		    ByteArrayOutputStream bo = new ByteArrayOutputStream();
		    byte[] buffer = new byte[1024];
		    int b;
		    while((b = is.read(buffer)) != -1)
		         bo.write(buffer, 0, b);
		    return bo.toByteArray();
		}
		
		

	}

}
