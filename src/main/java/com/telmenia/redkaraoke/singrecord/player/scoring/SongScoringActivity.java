/*
 * Shows one song's title, style line and two tabs of score lists. Callers build the launching
 * Intent with createIntent, which packs song fields as extras and also stores the song and type in
 * static fields shared by every instance. onCreate reads those extras into the header views and
 * makes the play button close the activity. onResume then rebuilds the tab pager each time the
 * activity comes to the front: a best-scores fragment and a latest-recordings fragment, both keyed
 * by the song id.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.FragmentAdapter;

import io.fabric.sdk.android.Fabric;

public class SongScoringActivity extends AppCompatActivity{

    /**
     * Static, so these hold the song and type of the latest createIntent call for any instance of
     * the activity, until the next call replaces them.
     */
    private static SongItem currentSong;
    private static String currentType;

    /**
     * type must be non-null since equals is called on it; isSingAlong is added only for
     * "singalong", so for other types the extra is absent rather than false.
     */
    public static Intent createIntent(Activity activity, SongItem song, String type) {
        Intent intent = new Intent(activity, SongScoringActivity.class);
        intent.putExtra("KaraokeID", song.getSongId());
        // The title extra carries the song's artist, and the artist extra carries the localized
        // styleof prefix joined to the album by a space.
        intent.putExtra("KaraokeTitle", song.getArtist());
        intent.putExtra("KaraokeArtist", activity.getString(R.string.styleof) + " " + song.getAlbum());
        intent.putExtra("KaraokeYoutube", song.isFinished());
        intent.putExtra("iTypeUploading", 0);
        if (type.equals("singalong")) {
            intent.putExtra("isSingAlong", true);
        }
        SongScoringActivity.currentSong = song;
        SongScoringActivity.currentType = type;
        return intent;
    }

    private String songId;
    private String title;
    private String artist;
    private String youtube;
    private String uploadType;
    private String singAlong;
    private TextView titleView;
    private TextView styleView;
    private TextView playIcon;
    private LinearLayout playButton;
    private ViewPager pager;
    private TabLayout tabLayout;
    private String [] tabTitles = {"TOP PUNTUACION", "ULTIMAS GRABACIONES"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_song_scoring);
        // Each read calls getExtras(), which returns null when the Intent has no extras, so the
        // activity expects to be started with an Intent built by createIntent.
        songId = this.getIntent().getExtras().getString("KaraokeID");
        title = this.getIntent().getExtras().getString("KaraokeTitle");
        artist = this.getIntent().getExtras().getString("KaraokeArtist");
        youtube = this.getIntent().getExtras().getString("KaraokeYoutube");
        uploadType = this.getIntent().getExtras().getString("iTypeUploading");
        singAlong = this.getIntent().getExtras().getString("isSingAlong");
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText(title);
        styleView = (TextView)findViewById(R.id.tvStyleOf);
        styleView.setText(artist);
        playIcon = (TextView) findViewById(R.id.ic_PlaySong);
        playIcon.setTypeface(IconFontLoader.loadIconTypeface(this.getAssets()));
        // The glyph string is drawn in the icon typeface set on the line above, so it renders as
        // an icon rather than as text.
        playIcon.setText("\uf40a");

        playButton = (LinearLayout) findViewById(R.id.btPlaySong);
        // The play button only finishes this activity, returning to whatever launched it.
        playButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.TabLayoutPrincipal);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //create main fragments

        if (pager != null) pager.setOffscreenPageLimit(3);

        // A new adapter and fresh fragment instances are created on every resume.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        int counter = 0;
        for (String tabTitle : tabTitles) {
            // The counter picks the fragment by position: index 0 gets TopScoringFragment and
            // every later title gets TopScoringVideoRecordingFragment, so tab order follows
            // tabTitles.
            if (counter == 0) {
                TopScoringFragment fragment = TopScoringFragment.newInstance(songId);
                adapter.addFragment(fragment, tabTitle);
            } else {
                TopScoringVideoRecordingFragment fragment = TopScoringVideoRecordingFragment.newInstance(songId);
                adapter.addFragment(fragment, tabTitle);
            }
            counter++;
        }
        pager.setAdapter(adapter);
        // The old tabs and listeners go first, so setupWithViewPager builds the tabs and listener
        // of this adapter.
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(pager);


        HomeTabStyler.getInstance();
        // Selected and unselected tabs both use opaque black text.
        tabLayout.setTabTextColors(0xFF000000, 0xFF000000);
        HomeTabStyler.getInstance();
        FontManager.getInstance().getTypeface(this, 1);
        // The tab layout is passed to HomeTabStyler only after setupWithViewPager, when the tabs
        // it works on exist.
        HomeTabStyler.applyTabStyle(tabLayout);
        HomeTabStyler.getInstance().equalizeTabWidths(tabLayout);

    }

}
