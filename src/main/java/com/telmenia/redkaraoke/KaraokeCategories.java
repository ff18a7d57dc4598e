/*
 * Shows a grid of genre image buttons, each of which opens ListItemsActivity. Buttons 0 to 8 pass
 * ListType 3 with their own index as Category and log a screen view. Button 9 passes ListType 14
 * with no category. At creation each of the first nine buttons starts its own background download,
 * which scales the image to a square derived from the screen width and hands it back to the UI
 * thread through the activity field. onStart and onStop open and close a Flurry session around the
 * screen's visible lifetime, and onResume hides the credit label and image.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.helpers.DialogHelper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Activity for choosing a karaoke genre; the grid layout, downloads and analytics calls all start
 * from onCreate.
 */
public class KaraokeCategories extends Activity {

    /**
     * Holds this activity for the loader threads, which post their bitmaps through it; it is
     * assigned in onCreate before the first loadImage call so it is never null when a thread reads
     * it.
     */
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only releases older than Gingerbread are forced into landscape; on newer releases
        // orientation is left to the manifest and the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Called before setContentView, so any window setup the helper performs happens before the
        // layout is inflated.
        DialogHelper.setup(this, true);

        setContentView(R.layout.karaokescategories);
        // Must come before the loadImage calls below, because their threads dereference this field
        // when they finish.
        activity = this;

        // Each genre button follows the same three steps: find the view, start its image download,
        // attach the click handler.
        final ImageView btnGenero00 = (ImageView) findViewById(R.id.btnGenero00);
        // The layout's placeholder image stays visible until the download finishes; if the
        // download fails it remains.
        loadImage(btnGenero00, 0);
        btnGenero00.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                // ListType 3 together with Category 0 selects the genre list; the other buttons
                // differ only in the Category value.
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 0);
                // Started for a result with request code 0, which every button in this screen
                // shares.
                startActivityForResult(categoryactivity, 0);

                // Logged after the activity is started; the language code is read at click time,
                // so a language change made while this screen is open is reflected.
                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=0&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());
                
               
            }
        });

        // Same pattern as button 0, with index 1 for the image, the Category extra and the cat_id
        // in the tracked screen.
        final ImageView btnGenero01 = (ImageView) findViewById(R.id.btnGenero01);
        loadImage(btnGenero01, 1);
        btnGenero01.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 1);
                startActivityForResult(categoryactivity, 0);

                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=1&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());

            }
        });

        // Same pattern with index 2.
        final ImageView btnGenero02 = (ImageView) findViewById(R.id.btnGenero02);
        loadImage(btnGenero02, 2);
        btnGenero02.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 2);
                startActivityForResult(categoryactivity, 0);

                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=2&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());

            }
        });

        // Same pattern with index 3.
        final ImageView btnGenero03 = (ImageView) findViewById(R.id.btnGenero03);
        loadImage(btnGenero03, 3);
        btnGenero03.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 3);
                startActivityForResult(categoryactivity, 0);

                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=3&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());

            }
        });

        // Same pattern with index 4.
        final ImageView btnGenero04 = (ImageView) findViewById(R.id.btnGenero04);

        loadImage(btnGenero04, 4);

        btnGenero04.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 4);
                startActivityForResult(categoryactivity, 0);

                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=4&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());

            }
        });

        // Same pattern with index 5.
        final ImageView btnGenero05 = (ImageView) findViewById(R.id.btnGenero05);

        loadImage(btnGenero05, 5);

        btnGenero05.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 5);
                startActivityForResult(categoryactivity, 0);

                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=5&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());

            }
        });

        // Same pattern with index 6.
        final ImageView btnGenero06 = (ImageView) findViewById(R.id.btnGenero06);

        loadImage(btnGenero06, 6);

        btnGenero06.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 6);
                startActivityForResult(categoryactivity, 0);

                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=6&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());

            }
        });

        // Same pattern with index 7.
        final ImageView btnGenero07 = (ImageView) findViewById(R.id.btnGenero07);

        loadImage(btnGenero07, 7);

        btnGenero07.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 7);
                startActivityForResult(categoryactivity, 0);

                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=7&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());

            }
        });

        // Index 8 is the last button that goes through loadImage; the format string gives single
        // digits a leading zero.
        final ImageView btnGenero08 = (ImageView) findViewById(R.id.btnGenero08);

        loadImage(btnGenero08, 8);

        btnGenero08.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                categoryactivity.putExtra("ListType", 3);
                categoryactivity.putExtra("Category", 8);
                startActivityForResult(categoryactivity, 0);

                com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker
                        .trackScreen("[PFX]category[SFX]?cat_id=8&lang="
                                + com.telmenia.redkaraoke.singrecord.util.AppConfig.languageCode,
                                v.getContext());

            }
        });

        // Unlike the others, this button keeps its layout image and sends no analytics call.
        final ImageView btnGenero09 = (ImageView) findViewById(R.id.btnGenero09);
        btnGenero09.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent categoryactivity = new Intent(v.getContext(),
                        ListItemsActivity.class);
                // A different list type and no Category extra, so the target activity receives
                // only ListType.
                categoryactivity.putExtra("ListType", 14);
                startActivityForResult(categoryactivity, 0);
            }
        });

        View btnBack = (View)findViewById(R.id.btnBack);
        
        // Hidden as soon as it is found, so the finish handler below only runs if other code makes
        // the view visible again.
        btnBack.setVisibility(View.GONE);
        btnBack.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }});
    }

    // Downloads the category image in the background and shows it scaled on the button.
    private void loadImage(final ImageView view, final int number) {

        // Read on the UI thread before the worker starts, so the thread only reads captured values
        // for sizing.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        // One new thread per button, so up to nine downloads can be in flight at once.
        new Thread(new Runnable() {
            public void run() {
                try {

                    String dpi = "";

                    // The placeholder's intrinsic width chooses which image folder is requested:
                    // below 100 picks one folder, 100 or more picks the other. If the view has no
                    // drawable, the exception is caught below and nothing is loaded.
                    if (view.getDrawable().getIntrinsicWidth() < 100)
                        dpi = "movill";
                    else
                        dpi = "movilh";
                    String lang = com.telmenia.redkaraoke.singrecord.util.AppConfig.language;

                    // The language code "ja" is mapped to "jp" for the URL path; every other code
                    // is used as is.
                    if (lang.equals("ja"))
                        lang = "jp";

                    // With dpi, language and number 4, the file part becomes genero04.png.
                    String url = String
                            .format(
                                    "http://www.songhost.example/api/image/android/%1$s/%2$s/genero0%3$d.png",
                                    dpi, lang, number);
                    URL _url = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) _url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // Decoding returns null when the response is not a readable image, and that
                    // case is skipped by the check below.
                    Bitmap bitmapRow = BitmapFactory.decodeStream(connection
                            .getInputStream());

                    if (bitmapRow != null) {

                        int width = metrics.widthPixels;
                        bitmapRow.getWidth();

                        int newWidth = 0;
                        int newHeight = 0; 

                        // Square side: a fifth of 90% of the screen width
                        newWidth =  width - width/10;
                        // Example: a 1080-pixel-wide screen gives 1080 - 108 = 972, then integer
                        // division 972 / 5 = 194, so the bitmap becomes 194 by 194 whatever its
                        // downloaded aspect ratio.
                        newWidth = newWidth/5;
                        newHeight = newWidth;
                        
                        // Filtering is on, which smooths the result when the image is scaled up or
                        // down.
                        final Bitmap bitmap = Bitmap.createScaledBitmap(
                                bitmapRow,
                                newWidth,
                                newHeight, true);

                        // Views may only be changed on the UI thread, so the finished bitmap is
                        // posted there instead of being set from the worker.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any network, decode or null-drawable failure ends only this thread and
                    // leaves the button's placeholder in place.
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    
    @Override
    public void onResume() {
        super.onResume();
        // If either view is missing from the layout, findViewById returns null and the exception
        // is swallowed, so the screen still resumes.
        try{

            ((TextView) findViewById(R.id.lblCredits)).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.imgCredit)).setVisibility(View.INVISIBLE);
        
        } catch (Exception ex) { }
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // Opens the analytics session each time the activity becomes visible, paired with the end
        // call in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the session opened in onStart, so sessions match visible periods rather than the
        // activity's whole lifetime.
        FlurryAgent.onEndSession(this);
    }

}
