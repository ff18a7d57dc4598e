/*
 * Shows a profile's duet entries as list rows and wires up each row's taps. getView fills a
 * recycled or newly inflated row from its SongItem, and it picks icons and labels by whether the
 * item is locked (a group recording) and by its media type. Tapping a locked row asks the web
 * service for the group on a background thread, then opens the group welcome page or the sing
 * screen on the UI thread. Other rows go through openSingRecord. The delete icon is wired only for
 * the author's own rows: it confirms with a yes/no dialog, deletes the item on the server, then
 * removes it from the list and refreshes the adapter.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.GroupWelcomeActivity;
import com.telmenia.redkaraoke.singrecord.dialogs.PrefabDialog;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.DuetInfo3;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.List;

/**
 * getItem, getCount and getView all read the items field directly, so that list is the one source
 * of what the rows show.
 */
public final class DuetProfileAdapter extends ArrayAdapter {

  /**
   * Holds the progress dialog of the most recent confirmed delete; that delete's worker thread
   * dismisses whatever this field holds when its request ends.
   */
  private LoadingDialog loadingDialog;
  /**
   * The list the rows render; a successful delete removes its entry by position on the UI thread.
   */
  private List<SongItem> items;
  private Activity activity;

  /**
   * Resource 0 is passed because getView inflates its own layout and never relies on the base
   * implementation.
   */
  public DuetProfileAdapter(final Activity activity, final List<SongItem> items) {
    super(activity, 0, items);
    this.activity = activity;
    this.items = items;
  }

  @Override
  public Object getItem(final int position) {
    return items.get(position);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public long getItemId(final int position) {
    // The position doubles as the id, so ids shift down by one for every row after a removed item.
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View itemView = convertView;
    // A recycled row is reused as is; a new one is inflated with attach set to false so the parent
    // list can add it itself.
    if (itemView == null) {
      // We must create a View:
      LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      itemView = inflater.inflate(R.layout.item_duet_profile2, parent, false);
    }

    TextView title = (TextView) itemView.findViewById(R.id.songTitle);
    TextView album = (TextView) itemView.findViewById(R.id.songArtist);
    ImageView image = (ImageView) itemView.findViewById(R.id.duetPhoto);
    TextView days = (TextView) itemView.findViewById(R.id.days);
    TextView icDays = (TextView) itemView.findViewById(R.id.icDays);
    TextView numR = (TextView) itemView.findViewById(R.id.numRec);
    TextView icRecs = (TextView) itemView.findViewById(R.id.icRecs);
    TextView icDel = (TextView) itemView.findViewById(R.id.icDelete);
    TextView icSystem = (TextView) itemView.findViewById(R.id.icDuet);
    TextView youtxt = (TextView) itemView.findViewById(R.id.you_txt);
    TextView groupTxt = (TextView) itemView.findViewById(R.id.tvDuetGroupInvited);
    TextView mediaIco = (TextView) itemView.findViewById(R.id.icAudioVideo);
    TextView mediaType = (TextView) itemView.findViewById(R.id.tvAudioVideo);
    ConstraintLayout lyMedia = (ConstraintLayout) itemView.findViewById(R.id.lyAudioVideo);

    // The getters map to views as follows: artist fills the title, album the style line, audio
    // path the days text, level the recording count, and video path the owner name.
    final SongItem duets = items.get(position);
    title.setText(duets.getArtist());
    album.setText(activity.getString(R.string.styleof) + " " + duets.getAlbum());
    days.setText(duets.getAudioPath());
    numR.setText(String.valueOf(duets.getLevel()));

    // A locked item is treated as a group recording throughout this adapter: a different icon font
    // and label here, the group lookup on tap, and removeGroup on delete.
    if (duets.isLocked()) {
      icSystem.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
      icSystem.setText("\uf848");
      groupTxt.setText(activity.getResources().getString(R.string.hasopenedagrouprecording));
    } else {
      icSystem.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
      icSystem.setText("\uf10a");
      groupTxt.setText(activity.getResources().getString(R.string.duets1));
    }

    icDays.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
    icDays.setText("\uf1df");
    icRecs.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
    icRecs.setText("\uf331");
    icDel.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
    icDel.setText("\uf228");
    youtxt.setText(duets.getVideoPath());

    // The icon is shown only to the owner. As in the check below, the genre is used instead when
    // the video path is null.
    if (!UserSession.getInstance().isCurrentUserName(duets.getVideoPath() != null
        ? duets.getVideoPath() : duets.getGenre())) {
      icDel.setVisibility(View.GONE);
    } else {
      icDel.setVisibility(View.VISIBLE);
    }

    mediaIco.setTypeface(IconFontLoader.loadIconTypeface(getContext().getAssets()));
    // Media types "3" and "4" show as video on a red badge, and every other value shows as audio
    // on a light blue one; getMediaType must return non-null or equals throws.
    if (duets.getMediaType().equals("3") || duets.getMediaType().equals("4")) {
      mediaIco.setText("\uf0fc");
      mediaType.setText("Video");
      lyMedia.setBackground(activity.getResources().getDrawable(R.drawable.button_red_oval_redkar));
    } else {
      mediaIco.setText("\uf2cb");
      mediaType.setText("Audio");
      lyMedia.setBackground(
          activity.getResources().getDrawable(R.drawable.button_blue_light_oval));
    }

    // The row photo is loaded from the lyrics path, parsed as a URI.
    image.setImageURI(Uri.parse(duets.getLyricsPath()));

    itemView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        if (duets.isLocked()) {
          // The group lookup is a network call, so it runs on its own thread; every view change
          // after it is posted back with runOnUiThread.
          new Thread(new Runnable() {
            @Override
            public void run() {
              final DuetInfo3 duetGroupObject = RedKaraokeWebService.getDuetGroup(duets.getSongId(),
                  UserSession.getInstance().getUserName());
              // A group still marked as processing is not opened; the user gets a wait-and-retry
              // dialog instead.
              if (!duetGroupObject.processing) {
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    // A user not yet in joinedMembers goes to the welcome page, while a member
                    // goes straight to the sing screen.
                    if (!duetGroupObject.joinedMembers.contains(
                        UserSession.getInstance().getUserName())) {
                      //open group duet welcome/acceptance page
                      App.getInstance()
                          .saveKaraokeInfo(KaraokeInfo.createKaraokeObject(duets, 2));
                      // The welcome intent's id is read back from App, so the saveKaraokeInfo call
                      // with mode 2 just above must run first.
                      activity.startActivity(
                          GroupWelcomeActivity.createIntent(activity, App.getInstance()
                              .loadKaraokeInfo()
                              .getKaraokeId()));
                    } else {
                      // Mode 6 plus the isJoined extra is used here, unlike the mode 2 that
                      // openSingRecord passes for ordinary duets.
                      Intent intent = ChooseSingRecord.createKaraokeIntent(activity, duets, 6);
                      intent.putExtra("isJoined", true);
                      activity.startActivity(intent);
                    }
                  }
                });
              } else {
                // show dialog processing again later
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    String message = activity.getString(R.string.waitamomentandtryagain);
                    PrefabDialog.show(activity, "\uf026",
                        activity.getResources().getString(R.string.processing), message,
                        new OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            // The dismiss is skipped when the activity is already finishing by the
                            // time the user taps.
                            if (activity != null && !activity.isFinishing()) {
                              PrefabDialog.dismiss();
                            }
                          }
                        });
                  }
                });
              }
            }
          }).start();
        } else {
          openSingRecord(duets);
        }
      }
    });

    // This is the same icDelete view as icDel; the same author rule (video path, else genre)
    // decides whether it gets the glyph and a click listener.
    final TextView vv = (TextView) itemView.findViewById(R.id.icDelete);

    String author;
    if (duets.getVideoPath() != null) {
      author = duets.getVideoPath();
    } else {
      author = duets.getGenre();
    }
    if (!UserSession.getInstance().isCurrentUserName(author)) {
      // Non-owners get empty text on top of the GONE visibility set earlier.
      vv.setText("");
    } else {
      vv.setText("\uf228");
      vv.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Builds a yes/no confirmation from the alertyesno layout, without a title bar.
          final Dialog dialog = new Dialog(activity);
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(R.layout.alertyesno);

          TextView ttl = (TextView) dialog.findViewById(R.id.alerttitle);
          ttl.setText(activity.getString(R.string.singRecord));

          TextView txt = (TextView) dialog.findViewById(R.id.alerttext);
          txt.setText(activity.getString(R.string.areyousure));

          //set up button
          LinearLayout yesBtn = (LinearLayout) dialog.findViewById(R.id.layoutYES);
          dialog.findViewById(R.id.icnYES);
          yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // The confirmation closes before the request starts, so only the loading dialog
              // stays on screen.
              dialog.dismiss();

              //ini loading dialog
              loadingDialog = new LoadingDialog(activity, R.string.loading);
              // The dialog is not shown while the activity is finishing, but the object is still
              // stored, so the later dismiss call always has a target.
              if (activity.isFinishing()) {
                //if the activity is destroyed, should not attempt to show the dialog
              } else {
                loadingDialog.show();
              }

              new Thread(new Runnable() {
                @Override
                public void run() {
                  RedKaraokeWebService service = new RedKaraokeWebService();

                  // Locked items are deleted as groups and the rest as duets; both calls signal
                  // success with result 1 and share the same UI handling.
                  if (duets.isLocked()) {
                    int result =
                        service.removeGroup(UserSession.getInstance().getUserId(), duets.getSongId(),
                            UserSession.getInstance().getSiteUrl());

                    if (result == 1) {
                      activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          RecordDialogs.showAlertOkDismissable(activity, R.string.duetos,
                              R.string.duetodeleted);
                          // The position captured at bind time is removed. For example, with three
                          // items, deleting position 1 moves the old position 2 to index 1. The
                          // OpenDuets counter then drops by one and notifyDataSetChanged redraws
                          // the rows.
                          items.remove(position);
                          ProfileCounts.getInstance().decrement("OpenDuets");
                          DuetProfileAdapter.this.notifyDataSetChanged();
                        }
                      });
                    } else {
                      // Any result other than 1 keeps the item and shows only the failure alert.
                      activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          RecordDialogs.showAlertOkDismissable(activity, R.string.duetos,
                              R.string.duetofaileddeleted);
                        }
                      });
                    }
                  } else {
                    int result =
                        service.removeDuet(UserSession.getInstance().getUserId(), duets.getSongId(),
                            UserSession.getInstance().getSiteUrl());

                    if (result == 1) {
                      activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          RecordDialogs.showAlertOkDismissable(activity, R.string.duetos,
                              R.string.duetodeleted);
                          items.remove(position);
                          ProfileCounts.getInstance().decrement("OpenDuets");
                          DuetProfileAdapter.this.notifyDataSetChanged();
                        }
                      });
                    } else {
                      activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          RecordDialogs.showAlertOkDismissable(activity, R.string.duetos,
                              R.string.duetofaileddeleted);
                        }
                      });
                    }
                  }

                  // Runs after either branch, whether or not the delete succeeded.
                  if (loadingDialog != null) {
                    loadingDialog.dismiss();
                  }
                }
              }).start();
            }
          });
          LinearLayout noBtn = (LinearLayout) dialog.findViewById(R.id.layoutNO);
          dialog.findViewById(R.id.icnNO);
          noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
          dialog.show();
        }
      });
    }
    return (itemView);
  }

  /**
   * When App.isTcms() returns true the tap does nothing; otherwise it opens the sing screen in
   * mode 2.
   */
  public void openSingRecord(SongItem song) {

    if (!App.isTcms()) {
      Intent singRecordIntent = ChooseSingRecord.createKaraokeIntent(activity, song, 2);
      activity.startActivity(singRecordIntent);
    }
  }
}
