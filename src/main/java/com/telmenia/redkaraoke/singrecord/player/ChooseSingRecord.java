/*
 * An activity that lets the user choose how to perform the karaoke song stored in App. "Sing"
 * opens the player with the Record extra set to false. "Alone" sets it to true, and for type 2 it
 * first requires headphones. Duet and group are VIP-only. They rewrite the stored karaoke type to
 * 1 or 5 before launching. createKaraokeIntent must run first, because it saves the KaraokeInfo
 * that this screen and the player read back from App. Each launch finishes this activity.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.GroupWelcomeActivity;
import com.telmenia.redkaraoke.singrecord.dialogs.PrefabDialog;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

public class ChooseSingRecord extends AppCompatActivity {

    /**
     * Holds four VIP info string resource IDs.
     */
    public int[] vipInfoStrings = {R.string.govipinfo,R.string.govipinfo2,R.string.govipinfo3,R.string.govipinfo4};



    private TextView aloneLabel;
    private boolean headphoneWarningShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alertrecordsing);

        // Closing here, without stored karaoke info, keeps the lookups below from working on null.
        if (App.getInstance().loadKaraokeInfo() == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tvSongTittle)).setText(App.getInstance().loadKaraokeInfo().getKaraokeTitle());
        ((TextView) findViewById(R.id.tvSongArtist)).setText(getString(R.string.styleof) + " " + App.getInstance().loadKaraokeInfo().getKaraokeArtist());

        // The type captured here only drives the icons and hiding. The Alone handler reads the
        // type again at tap time.
        int karaokeType = App.getInstance().loadKaraokeInfo().getKaraokeType();

         ((ConstraintLayout) findViewById(R.id.btSing)).setOnTouchListener(new TouchClickListener(1) {
            @Override
            public void onTouchClick(View view) {
                // Passes false, so the player gets Record=false, while every other option passes
                // true.
                Intent i = ChooseSingRecord.createPlayerIntent(ChooseSingRecord.this, false);
                startActivity(i);
                finish();
            }
        });

        ((ConstraintLayout) findViewById(R.id.btAlone)).setOnTouchListener(new TouchClickListener(1) {
            @Override
            public void onTouchClick(View view) {
                // Type 2 goes ahead only when showHeadphoneWarning returns false, meaning an audio
                // output is connected.
                if (App.getInstance().loadKaraokeInfo().getKaraokeType() == 2) {
                    // Karaoke type 2 requires headphones. Make sure they're plugged in
                    if(!showHeadphoneWarning()) {
                        startActivity(ChooseSingRecord.createPlayerIntent(ChooseSingRecord.this, true));
                        finish();
                    }
                }
                else {
                    startActivity(ChooseSingRecord.createPlayerIntent(ChooseSingRecord.this, true));
                    finish();
                }
            }
        });


        ConstraintLayout btDuetContainer =  (ConstraintLayout)  findViewById(R.id.btDuet);
        ConstraintLayout btGroupContainer =  (ConstraintLayout)  findViewById(R.id.btGroup);

        // Non-VIP users get dimmed duet and group buttons with no listener, so tapping them does
        // nothing.
        if (!UserSession.getInstance().isVip()) {
            btDuetContainer.setAlpha(.5f);
            btGroupContainer.setAlpha(.5f);
        }
        else
        {
            btDuetContainer.setOnTouchListener(new TouchClickListener(1) {
                @Override
                public void onTouchClick(View view) {
                    if(!showHeadphoneWarning()) {
                        // Changes the shared KaraokeInfo in place, so the player launched next
                        // reads type 1. Group does the same with type 5.
                        App.getInstance().loadKaraokeInfo().setKaraokeType(1);
                        startActivity(ChooseSingRecord.createPlayerIntent(ChooseSingRecord.this, true));
                        finish();
                    }
                }
            });

            btGroupContainer.setOnTouchListener(new TouchClickListener(1) {
                @Override
                public void onTouchClick(View view) {
                    if(!showHeadphoneWarning()) {
                        App.getInstance().loadKaraokeInfo().setKaraokeType(5);
                        startActivity(ChooseSingRecord.createPlayerIntent(ChooseSingRecord.this, true));
                        finish();
                    }
                }
            });


        }

        TextView icSing = (TextView) findViewById(R.id.icBtSing);
        icSing.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
        icSing.setText("\uF370");

        aloneLabel = (TextView) findViewById(R.id.tvAlone);
        TextView icAlone = (TextView) findViewById(R.id.icBtAlone);
        icAlone.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));

        // Type 2 swaps the Alone icon and clears its label.
        if (karaokeType != 2) {
            icAlone.setText("\uF004");

        } else {
            icAlone.setText("\uF00E");
            aloneLabel.setText("");
        }

        TextView icDuet = (TextView) findViewById(R.id.icBtDuet);
        icDuet.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
        icDuet.setText("\uF00E");

        TextView icGroup = (TextView) findViewById(R.id.icBtGroup);
        icGroup.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
        icGroup.setText("\uF848");

        // Duet and group are hidden for types 3 and 2 and for sing-along songs. INVISIBLE keeps
        // their space in the layout.
        boolean hideDuety = karaokeType == 3
                || karaokeType == 2
                || App.getInstance().loadKaraokeInfo().isSingAlong();

        if (hideDuety) {
            findViewById(R.id.lyDuet).setVisibility(View.INVISIBLE);
            findViewById(R.id.lyGroup).setVisibility(View.INVISIBLE);
        }

        // VIP users don't need the VIP badges
        if (UserSession.getInstance().isVip()) {
            findViewById(R.id.vipBadgeDuet).setVisibility(View.INVISIBLE);
            findViewById(R.id.vipBadgeGroup).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returns true when no wired, A2DP or SCO output is active, after showing a dialog; callers
     * then do not launch. Either way, it stores the plugged state in AppConfig.isPaused.
     */
    private boolean showHeadphoneWarning()
    {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        boolean isPlugged = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
        AppConfig.isPaused = isPlugged;

        if (!isPlugged) {
            PrefabDialog.show(ChooseSingRecord.this, "\uf2cb", getResources().getString(R.string.pluginyourheadphone), getResources().getString(R.string.pleaseuseheadphones), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PrefabDialog.dismiss();
                }
            });
            return true;
        }

        return false;
    }


    /**
     * Saves a KaraokeInfo built from the song before returning any intent, which this activity
     * later depends on. Type 6 skips this screen and goes to GroupWelcomeActivity, using the id
     * read back from the saved info.
     */
    public static Intent createKaraokeIntent(Activity launcher, SongItem song, int karaokeType) {


        Intent intent = new Intent(launcher, ChooseSingRecord.class);

        KaraokeInfo info = KaraokeInfo.createKaraokeObject(song, karaokeType);
        App.getInstance().saveKaraokeInfo(info);

        if (karaokeType == 6)
        {
            intent = GroupWelcomeActivity.createIntent(launcher, App.getInstance().loadKaraokeInfo().getKaraokeId());
        }

        return intent;
    }

    /**
     * Chooses the IceCream player on low-memory devices and GlobalPlayerActivity otherwise.
     * singAlone travels as the "Record" extra.
     */
    public static Intent createPlayerIntent(Activity launcher, boolean singAlone)
    {
        Intent intent = null;

        if (App.isLowMemoryDevice(launcher)) {
            intent = new Intent(launcher, GlobalPlayerActivityIceCream.class);
        }
        else
        {
            intent = new Intent(launcher, GlobalPlayerActivity.class);
        }

        intent.putExtra("Record", singAlone);
        return intent;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // PrefabDialog is dismissed through a static call, so it is closed here as this activity
        // goes away.
        PrefabDialog.dismiss();
    }
}
