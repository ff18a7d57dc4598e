/*
 * Binds notification items to list rows, showing user name, styled action text, date, an unread
 * dot and the user photo. A tap on the row opens a screen chosen by the item's type code. Some
 * type codes first query RedKaraokeWebService on a new thread and then start the activity back on
 * the UI thread through runOnUiThread. Every row tap marks the item read and redraws the list,
 * which hides its dot. Any exception while binding a row is logged to Crashlytics, and the view is
 * still returned.
 */
package com.telmenia.redkaraoke.singrecord.notifications;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.dialogs.PrefabDialog;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.messages.DirectMessageActivity;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;
import com.telmenia.redkaraoke.singrecord.webservice.DuetInfo3;
import com.telmenia.redkaraoke.singrecord.webservice.KaraokeFile;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.List;

public final class NotificationAdapter extends BaseAdapter
{

  private Activity activity;
  /**
   * The caller's list is kept as given, not copied, so getCount, getItem and getView always read
   * its current contents.
   */
  private List<NotificationItem> items;

  public NotificationAdapter(Activity activity, List<NotificationItem> items)
  {
    this.activity = activity;
    this.items = items;
  }

  @Override
  public int getCount()
  {
    return items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The position doubles as the row id, so ids shift whenever items are inserted or removed
    // before a row.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {

    // The list hands back a recycled row as convertView, and a new row is inflated only when there
    // is none. Both click listeners are set again on every bind, which replaces the previous
    // item's handlers on a reused row.
    View vi = convertView;

    try {
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) activity
            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        vi = inflater.inflate(R.layout.item_notification, parent, false);
      }

      ImageView userPhoto = (ImageView) vi.findViewById(R.id.userPhoto);
      TextView username = (TextView) vi.findViewById(R.id.username);
      TextView action = (TextView) vi.findViewById(R.id.action);
      TextView date = (TextView) vi.findViewById(R.id.date);
      LinearLayout notificationLayout =
              (LinearLayout) vi.findViewById(R.id.notificationLayout);
      LinearLayout readedDot = (LinearLayout) vi.findViewById(R.id.readeddot);

      // Declared final so the anonymous click handlers below can capture the item bound to this
      // row.
      final NotificationItem item = items.get(position);

      username.setText(item.getUsername());
      final SpannableString spannable =
              new SpannableString(item.getActionText());
      // For every type except "14", the leading user name inside the action text is enlarged and
      // greyed. For example, user "ana" with action text "ana liked your song" styles characters 0
      // to 3. The action text must be at least as long as the user name, or setSpan throws and the
      // catch below leaves the row partly bound.
      if(!item.getType().toString().equals("14")) {
        spannable.setSpan(new RelativeSizeSpan(1.2f), 0,
                item.getUsername().length(), 0);
        spannable.setSpan(new ForegroundColorSpan
                        (activity.getResources().getColor(R.color.darkgrey)), 0,
                item.getUsername().length(), 0);
      }
      action.setText(spannable);
      date.setText(item.getDate());

      // Only the exact string "1" counts as read. Any other status shows the dot.
      if (item.getReadStatus().toString().equals("1")) {
        readedDot.setVisibility(View.GONE);
      } else {
        readedDot.setVisibility(View.VISIBLE);
      }

      Uri uri = Uri.parse(item.getPhotoUrl());
      // Picasso shows the placeholder drawable while the photo loads.
      Picasso.with(activity).load(uri)
              .placeholder(R.drawable.placeholder).into(userPhoto);

      // Tapping the photo opens the profile screen for this user name, whatever the notification
      // type.
      userPhoto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent;
          intent = new Intent(activity, ListProfileActivity.class);
          intent.putExtra("username", item.getUsername());
          activity.startActivity(intent);
        }
      });

      // Type codes are compared as strings. A code with no branch, such as "12", opens nothing but
      // still marks the item read.
      notificationLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = null;

          // Type "1" needs the sender's profile ID for DirectMessageActivity, so the profile is
          // fetched off the UI thread, where Android forbids network calls. If the lookup returns
          // false, nothing opens.
          if (item.getType().toString().equals("1")) {
            new Thread(new Runnable() {
              public void run() {

                final RedKaraokeWebService webService = new RedKaraokeWebService();
                if (webService.getUserProfile(item.getUsername())){
                  activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      Intent intent = new Intent(activity, DirectMessageActivity.class);
                      intent.putExtra("userFromId", webService.userProfile.strUserProfileID);
                      intent.putExtra("userFromName", item.getUsername());
                      activity.startActivity(intent);
                    }
                  });
                }
              }
            }).start();

          } else if(item.getType().toString().equals("2")) {
             intent = new Intent(activity, ListProfileActivity.class);
             intent.putExtra("username", item.getUsername());
            activity.startActivity(intent);

          } else if(item.getType().toString().equals("3")) {
            //go to profile

             intent = new Intent(activity, ListProfileActivity.class);
             intent.putExtra("username", item.getUsername());
            activity.startActivity(intent);
          } else if(item.getType().toString().equals("4")) {
            intent = new Intent(activity, CommentsActivity.class);
            intent.putExtra("recid", item.getRecId());
            intent.putExtra("isLocal", false);
            intent.putExtra("site",
                    UserSession.getInstance().getSiteUrl());
            activity.startActivity(intent);

          } else if(item.getType().toString().equals("5")) {
            intent = new Intent(activity, CommentsActivity.class);
            intent.putExtra("recid", item.getRecId());
            intent.putExtra("isLocal", false);
            intent.putExtra("site",
                    UserSession.getInstance().getSiteUrl());
            activity.startActivity(intent);

          } else if(item.getType().toString().equals("6")) {
            // Unlike types "2", "3" and "7", type "6" passes no username extra.
            intent = new Intent(activity, ListProfileActivity.class);
            activity.startActivity(intent);

          } else if(item.getType().toString().equals("7")) {
            intent = new Intent(activity, ListProfileActivity.class);
            intent.putExtra("username", item.getUsername());
            activity.startActivity(intent);

          } else if(item.getType().toString().equals("9")) {
            intent = new Intent(activity, CommentsActivity.class);
            intent.putExtra("recid", item.getRecId());
            intent.putExtra("isLocal", false);
            intent.putExtra("site",
                    UserSession.getInstance().getSiteUrl());
            activity.startActivity(intent);

          } else if (item.getType().toString().equals("8")) {

            // Type "8" fetches the duet group for the recording and user, then the karaoke file
            // for the group's song ID. From both it builds a SongItem and opens ChooseSingRecord
            // with mode 2. Each lookup must return true before the next one runs.
            new Thread(new Runnable() {
              public void run() {

                final RedKaraokeWebService webService = new RedKaraokeWebService();
                if (webService.getDuetResult(item.getRecId(), item.getUsername())) {
                  DuetInfo3 duetInfo = webService.duetGroup;
                  if (webService.getKaraoke(duetInfo.songId)) {
                    final KaraokeFile kf = webService.karaoke;
                    if (item != null && kf != null && duetInfo != null && activity != null) {
                      // A yt of "1" on the karaoke file sets the last SongItem flag (YouTube); a
                      // null yt would throw on this thread.
                      final SongItem song = new SongItem(item.getRecId(),
                              kf.title, kf.artist, item.getUsername(), "1", "", 1,
                              duetInfo.songId, "3", "",
                              "", duetInfo.duetFile,
                              kf.yt.equals("1"));
                      activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          if (!"rk".equals("tcms")) {
                            activity.startActivity(
                                    ChooseSingRecord.createKaraokeIntent(activity, song, 2)
                            );
                          }
                        }
                      });
                    }
                  }
                }
              }
            }).start();
          } else if(item.getType().toString().equals("10")) {

            // Type "10" follows the same steps as "8". The lookups run inside a catch, so an
            // exception ends the thread without opening anything.
            new Thread(new Runnable() {
              public void run() {
                try {
                  if (item != null) {

                    final RedKaraokeWebService webService = new RedKaraokeWebService();
                    if (webService.getDuetResult(item.getRecId(), item.getUsername())) {
                      final DuetInfo3 duetInfo = webService.duetGroup;
                      if (webService.getKaraoke(duetInfo.songId)) {
                        final KaraokeFile kf = webService.karaoke;
                        if (item != null && kf != null) {
                          final SongItem song = new SongItem(item.getRecId(),
                                  kf.title, kf.artist, item.getUsername(), "1", "", 1,
                                  duetInfo.songId, "3", "",
                                  "", duetInfo.duetFile,
                                  kf.yt.equals("1"));
                          activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                              if (!"rk".equals("tcms")) {
                                activity.startActivity(
                                        ChooseSingRecord.createKaraokeIntent(activity, song, 2)
                                );
                              }
                            }
                          });
                        }
                      }
                    }

                  }
                } catch (Exception e) {

                }
              }
            }).start();

          } else if(item.getType().toString().equals("11")) {
            // Type "11" opens comments with the site taken from the notifying user's profile, not
            // from the current session.
            new Thread(new Runnable() {
              public void run() {
                final RedKaraokeWebService webService = new RedKaraokeWebService();
                if (webService.getUserProfile(item.getUsername())){
                  activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      Intent intent = new Intent(activity, CommentsActivity.class);
                      intent.putExtra("recid", item.getRecId());
                      intent.putExtra("isLocal", false);
                      intent.putExtra("site", webService.userProfile.strUserProfileSite);
                      activity.startActivity(intent);
                    }
                  });
                }
              }
            }).start();
          } else if(item.getType().toString().equals("13")) {

            new Thread(new Runnable() {
              public void run() {

                if (item != null) {

                  final RedKaraokeWebService webService = new RedKaraokeWebService();
                  // Type "13" gets the duet group through the static getDuetGroup, whose result is
                  // used directly. While the group is still processing, a "processing" dialog is
                  // shown instead of the player.
                  final DuetInfo3 duetInfo = RedKaraokeWebService.getDuetGroup(item.getRecId(), item.getUsername());
                  if (!duetInfo.processing) {
                    if (webService.getKaraoke(duetInfo.songId)) {

                      final KaraokeFile kf = webService.karaoke;
                      if (item != null && kf != null) {
                        final SongItem song = new SongItem(item.getRecId(),
                                kf.title, kf.artist, item.getUsername(), "1", "", 1,
                                duetInfo.songId, "3", "",
                                "", duetInfo.duetFile,
                                kf.yt.equals("1"));
                        activity.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            if (!"rk".equals("tcms")) {
                              // A karaoke without a normal version (kn 0) is marked as YouTube
                              // before the intent is built.
                              if (kf.kn == 0) {
                                song.markFinished();
                              }
                              // Type "13" opens ChooseSingRecord with mode 6 rather than the mode
                              // 2 used by types "8" and "10".
                              final Intent i = ChooseSingRecord.createKaraokeIntent(activity, song, 6);

                              // isJoined is added only when the signed-in user's name appears in
                              // the group's joinedMembers.
                              if (duetInfo.joinedMembers.contains(UserSession.getInstance().getUserName())) {
                                i.putExtra("isJoined", true);
                              }
                              activity.startActivity(i);
                            }
                          }
                        });
                      }
                    }
                  } else {
                    activity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // The dialog is skipped once the activity is finishing, because it could
                        // no longer be attached to a window.
                        if (activity != null && !activity.isFinishing()) {
                          String text = activity.getString(R.string.waitamomentandtryagain);
                          PrefabDialog.show(activity, "\uf026",
                                  activity.getResources().getString(R.string.processing),
                                  text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              // The dialog's single button only closes it.
                              PrefabDialog.dismiss();
                            }
                          });
                        }
                      }
                    });

                  }
                }
              }
            }).start();
          } else if (item.getType().toString().equals("14")) {
            intent = new Intent(activity, CommentsActivity.class);
            intent.putExtra("recid", item.getRecId());
            intent.putExtra("isLocal", false);
            intent.putExtra("site",
                    UserSession.getInstance().getSiteUrl());
            activity.startActivity(intent);
          }

          // This runs as soon as the branch returns, before any background lookup finishes. An
          // item is therefore marked read even when its lookup later fails and no screen opens.
          item.setReadStatus("1");
          notifyDataSetChanged();
        }
      });
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    return vi;
  }
}
