/*
 * Builds and shows the app's modal dialogs and overlays: plain alerts, a star-rating prompt, a
 * microphone promo video, account deletion, and per-recording actions such as delete, upload,
 * duet, sharing, download and reporting. Each method inflates a layout into a Dialog, fills its
 * text and icon-font glyphs through FontManager, wires listeners, and shows it, several of them
 * only when the host activity is not finishing. Calls to RedKaraokeWebService run on a new Thread
 * and post their UI changes back with runOnUiThread, with a LoadingDialog shown in between. State
 * shared across calls lives in statics: the promo call counter here, plus AppConfig and
 * UserSession values that several methods read or set.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.edit.PublishRecordingActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeFeedAdapter;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.internetBrowser;
import com.telmenia.redkaraoke.singrecord.networks.NetworkSharer;
import com.telmenia.redkaraoke.singrecord.networks.YouTubeUploader;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.ChangePerfilActivity;
import com.telmenia.redkaraoke.singrecord.subscriptions.UnsubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.videoComments.Recording;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingInfo2;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.File;
import java.util.List;

/**
 * Holds only static members, so the counter below is shared by every activity in the process and
 * starts again from 0 only when the process restarts.
 */
public final class RecordDialogs {
    public static YouTubeUploader remoteUploader;
    /**
     * Counts calls to showMicVideoPromo; nothing here resets it, so once it passes 22 the promo
     * never shows again in this process.
     */
    public static int micShowCount = 0;

    /**
     * Compares the installed versionCode with the integer stored under
     * AppPreferences.getIsRatingUs() and can switch the app into offline mode; it never switches
     * offline mode back off.
     */
    public static void checkAppVersion(Activity activity) {
        int appVersion = 0;
        try {
            // If the package lookup fails the exception is only printed and appVersion stays 0.
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: installed version 40 with a stored value of 40 sets offline mode, while a
        // stored value of 39 leaves it as it was. After a failed lookup, 0 is compared instead, so
        // any stored value of 0 or more sets it.
        if (appVersion <= AppPreferences.getIsRatingUs())
            AppConfig.isOfflineMode = true;
    }

    /**
     * Shows a full-screen promo video that links to the microphone page, but only on certain calls
     * while AppConfig.isSearching is set. It returns the dialog when the call count matches and
     * null otherwise, so callers must check for null.
     */
    public static Dialog showMicVideoPromo(final Activity activity) {
        // Reads the launch count numExec from the named private preferences file; a missing key
        // gives 0, which falls into the under-2 schedule.
        PreferencesWrapper prefs = new PreferencesWrapper(activity, activity.getSharedPreferences("SFTBLT.CFG", Context.MODE_PRIVATE));
        int numExec = prefs.getInt("numExec", 0);
        // The counter goes up before the isSearching check, so calls made outside a search still
        // use up counts.
        micShowCount++;
        // Example: a user with numExec 3 sees the promo on the 1st, 8th and 18th call, and one
        // with numExec 0 on the 5th, 12th and 22nd; if isSearching is false on one of those calls,
        // that showing is skipped and does not come back.
        if (AppConfig.isSearching) {
            // Shown on fixed call counts, which differ for new and returning users
            if (((micShowCount == 5 || micShowCount == 12 || micShowCount == 22) && numExec < 2)
                    || ((micShowCount == 1 || micShowCount == 8 || micShowCount == 18) && numExec >= 2)) {
                // The dialog uses a full-screen no-title theme, and its window background is set
                // to colour 0 (fully transparent) so only the layout shows.
                final Dialog promoDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                promoDialog.setContentView(R.layout.alertmic);
                promoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                final VideoView videoView = (VideoView) promoDialog.findViewById(R.id.video_view);
                // The clip is chosen by AppConfig.songTitle: exactly "es" picks one video URI and
                // any other value picks the other. A null songTitle would throw here, because
                // equals is called on it.
                if (AppConfig.songTitle.equals("es"))
                    videoView.setVideoURI(Uri.parse("http://img.singalong.example/rkmices.mp4"));
                else
                    videoView.setVideoURI(Uri.parse("http://img.singalong.example/rkmic.mp4"));
                // Once the stream is prepared, the view's background is cleared to transparent and
                // playback starts; any exception, for example from a view that has already been
                // torn down, is ignored.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        try {
                            videoView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                            videoView.start();
                        } catch (Exception xe) {
                            ;
                        }
                    }
                });
                // On completion the player is restarted and paused again 200 ms later, so the view
                // keeps showing an early frame instead of a finished one; failures are ignored.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        try {
                            player.start();
                            Thread.sleep(200);
                            player.pause();
                        } catch (Exception xe) {
                            ;
                        }
                    }
                });
                // A tap on the video (ACTION_DOWN) opens the microphone page and closes the promo.
                // Returning true consumes every touch event, including moves and releases, so the
                // VideoView never handles them itself.
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ActivityUtils.openMicrophonePage(activity);
                            if (promoDialog != null)
                                promoDialog.dismiss();
                        }
                        return true;
                    }
                });
                // The cancel control shows a glyph from icon typeface 0 and closes the dialog
                // without opening anything.
                final TextView cancelbtn = (TextView) promoDialog.findViewById(R.id.cancel_video);
                Typeface icnTF = FontManager.getInstance().getTypeface(cancelbtn.getContext(), 0);
                cancelbtn.setTypeface(icnTF);
                cancelbtn.setText("\uf1e1");
                cancelbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (promoDialog != null)
                            promoDialog.dismiss();
                    }
                });
                // When the activity is finishing, the dialog is built but not shown and still
                // returned, so callers can receive a Dialog that is not showing.
                if (!activity.isFinishing())
                    promoDialog.show();
                return promoDialog;
            }
        }
        // Reached whenever the search flag is off or the count does not match either schedule.
        return null;
    }

    /**
     * Shows a purchase-confirmation alert whose single button finishes the given activity rather
     * than only closing the alert.
     */
    public static AlertDialog showPurchaseSuccess(final Activity act) {
        AlertDialog alertCommentPosted = new AlertDialog.Builder(act).create();
        alertCommentPosted.setTitle(act.getString(R.string.subscription));
        alertCommentPosted.setMessage(act.getString(R.string.successfulpurchase));
        alertCommentPosted.setIcon(R.drawable.icon);
        // Pressing the button calls act.finish(); the dialog is not dismissed separately and goes
        // away with the activity's window.
        alertCommentPosted.setButton("OK! \ud83d\udc4d", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                act.finish();
            }
        });
        if (!act.isFinishing())
            alertCommentPosted.show();
        return alertCommentPosted;
    }

    /**
     * Shows a title and message with a single icon button that dismisses it. It takes any Context,
     * and both show and dismiss swallow their exceptions.
     */
    public static Dialog showAlertOk(Context context, String title, String message) {
        final Dialog myAlert = new Dialog(context);
        myAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myAlert.setContentView(R.layout.alertok);

        ((TextView) myAlert.findViewById(R.id.alerttitle)).setText(title);
        ((TextView) myAlert.findViewById(R.id.alerttext)).setText(message);

        Typeface icnTF = FontManager.getInstance().getTypeface(context, 0);
        RelativeLayout iconOK = (RelativeLayout) myAlert.findViewById(R.id.layoutOK);
        TextView btnOK = (TextView) myAlert.findViewById(R.id.icnOK);
        btnOK.setTypeface(icnTF);
        btnOK.setText("\uf429");
        // TouchClickListener is built with the argument 3 and its onTouchClick closes the alert; a
        // failed dismiss is ignored.
        iconOK.setOnTouchListener(new TouchClickListener(3) {
            @Override
            public void onTouchClick(View v) {
                try {
                    myAlert.dismiss();
                } catch (Exception e) {
                    ;
                }
            }
        });
        // show is not guarded by a finishing check here; any exception it throws (such as a window
        // that is no longer valid) is swallowed, and the unshown dialog is still returned.
        try {
            myAlert.show();
        } catch (Exception e) {
            ;
        }
        return myAlert;
    }

    /**
     * Shows a five-star rating prompt. Stars 1 to 3 lead to a feedback email, and stars 4 and 5
     * lead to the app's store page. Which action runs is decided by the text of the yes button,
     * not by a stored rating.
     */
    public static Dialog showPromoDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.promo_overlay);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // All six star views get the same glyph from icon typeface 0; only star1 to star5 get
        // click listeners, so the extra icnStar view is decoration only.
        Typeface icnTF = FontManager.getInstance().getTypeface(activity, 0);

        final TextView star1 = (TextView) dialog.findViewById(R.id.icnStar1);
        star1.setTypeface(icnTF);
        star1.setText("\uf401");

        final TextView star2 = (TextView) dialog.findViewById(R.id.icnStar2);
        star2.setTypeface(icnTF);
        star2.setText("\uf401");

        final TextView star3 = (TextView) dialog.findViewById(R.id.icnStar3);
        star3.setTypeface(icnTF);
        star3.setText("\uf401");

        final TextView star4 = (TextView) dialog.findViewById(R.id.icnStar4);
        star4.setTypeface(icnTF);
        star4.setText("\uf401");

        final TextView star5 = (TextView) dialog.findViewById(R.id.icnStar5);
        star5.setTypeface(icnTF);
        star5.setText("\uf401");

        final TextView star = (TextView) dialog.findViewById(R.id.icnStar);
        star.setTypeface(icnTF);
        star.setText("\uf401");

        // These views are final so the star listeners below can rewrite the title, subtitle and
        // button texts in place.
        final TextView title = (TextView) dialog.findViewById(R.id.textView16);
        final TextView subtitle = (TextView) dialog.findViewById(R.id.textView17);
        final LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.downbottons);
        final TextView nobtn = (TextView) dialog.findViewById(R.id.btnnothanks);
        final TextView yesbtn = (TextView) dialog.findViewById(R.id.btnyesdo);
        final LinearLayout separationline = (LinearLayout) dialog.findViewById(R.id.separationline);

        // Each star listener colours itself and every lower star with redkar and the higher stars
        // with stardisabled, then reveals the button row and separator line. Stars 1 to 3 use the
        // "2" title and subtitle with the feedback label on the yes button.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star1.setTextColor(view.getResources().getColor(R.color.redkar));
                star2.setTextColor(view.getResources().getColor(R.color.stardisabled));
                star3.setTextColor(view.getResources().getColor(R.color.stardisabled));
                star4.setTextColor(view.getResources().getColor(R.color.stardisabled));
                star5.setTextColor(view.getResources().getColor(R.color.stardisabled));
                title.setText(view.getResources().getString(R.string.promooverlaytitle2));
                subtitle.setText(view.getResources().getString(R.string.promooverlaysubtitle2));
                nobtn.setText(view.getResources().getString(R.string.promobuttonleft2));
                yesbtn.setText(view.getResources().getString(R.string.feedback));
                buttons.setVisibility(View.VISIBLE);
                separationline.setVisibility(View.VISIBLE);
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star1.setTextColor(view.getResources().getColor(R.color.redkar));
                star2.setTextColor(view.getResources().getColor(R.color.redkar));
                star3.setTextColor(view.getResources().getColor(R.color.stardisabled));
                star4.setTextColor(view.getResources().getColor(R.color.stardisabled));
                star5.setTextColor(view.getResources().getColor(R.color.stardisabled));
                title.setText(view.getResources().getString(R.string.promooverlaytitle2));
                subtitle.setText(view.getResources().getString(R.string.promooverlaysubtitle2));
                nobtn.setText(view.getResources().getString(R.string.promobuttonleft2));
                yesbtn.setText(view.getResources().getString(R.string.feedback));
                buttons.setVisibility(View.VISIBLE);
                separationline.setVisibility(View.VISIBLE);
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star1.setTextColor(view.getResources().getColor(R.color.redkar));
                star2.setTextColor(view.getResources().getColor(R.color.redkar));
                star3.setTextColor(view.getResources().getColor(R.color.redkar));
                star4.setTextColor(view.getResources().getColor(R.color.stardisabled));
                star5.setTextColor(view.getResources().getColor(R.color.stardisabled));
                title.setText(view.getResources().getString(R.string.promooverlaytitle2));
                subtitle.setText(view.getResources().getString(R.string.promooverlaysubtitle2));
                nobtn.setText(view.getResources().getString(R.string.promobuttonleft2));
                yesbtn.setText(view.getResources().getString(R.string.feedback));
                buttons.setVisibility(View.VISIBLE);
                separationline.setVisibility(View.VISIBLE);
            }
        });

        // Stars 4 and 5 switch to the "3" title and subtitle and label the yes button reviewnow;
        // that label is what the yes listener checks.
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star1.setTextColor(view.getResources().getColor(R.color.redkar));
                star2.setTextColor(view.getResources().getColor(R.color.redkar));
                star3.setTextColor(view.getResources().getColor(R.color.redkar));
                star4.setTextColor(view.getResources().getColor(R.color.redkar));
                star5.setTextColor(view.getResources().getColor(R.color.stardisabled));
                title.setText(view.getResources().getString(R.string.promooverlaytitle3));
                subtitle.setText(view.getResources().getString(R.string.promooverlaysubtitle3));
                nobtn.setText(view.getResources().getString(R.string.promobuttonleft2));
                yesbtn.setText(view.getResources().getString(R.string.reviewnow));
                buttons.setVisibility(View.VISIBLE);
                separationline.setVisibility(View.VISIBLE);
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                star1.setTextColor(view.getResources().getColor(R.color.redkar));
                star2.setTextColor(view.getResources().getColor(R.color.redkar));
                star3.setTextColor(view.getResources().getColor(R.color.redkar));
                star4.setTextColor(view.getResources().getColor(R.color.redkar));
                star5.setTextColor(view.getResources().getColor(R.color.redkar));
                title.setText(view.getResources().getString(R.string.promooverlaytitle3));
                subtitle.setText(view.getResources().getString(R.string.promooverlaysubtitle3));
                nobtn.setText(view.getResources().getString(R.string.promobuttonleft2));
                yesbtn.setText(view.getResources().getString(R.string.reviewnow));
                buttons.setVisibility(View.VISIBLE);
                separationline.setVisibility(View.VISIBLE);
            }
        });

        // Closes the prompt without doing anything else.
        nobtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        // The branch compares the button's current text with the reviewnow string. A tap after
        // star 4 or 5 opens the store page, and anything else (stars 1 to 3) sends feedback. If
        // the two labels were ever translated to the same text, every rating would go to the
        // store.
        yesbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (yesbtn.getText().equals(view.getResources().getString(R.string.reviewnow)))
                    ActivityUtils.openOwnAppPage(activity);
                else
                    ActivityUtils.sendFeedbackEmail(activity);
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        // The prompt is returned even when it was not shown because the activity is finishing.
        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    /**
     * Shows the account-deletion confirmation. VIP users get an extra line that opens the
     * unsubscribe screen. Confirming calls the web service on a worker thread and then rewrites
     * the same dialog into a result message whose only button is btnOK3.
     */
    public static Dialog showDeleteAccount(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deleteaccount_overlay);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView mainIcon = (TextView) dialog.findViewById(R.id.icndeleteaccount);
        Typeface icnTF = FontManager.getInstance().getTypeface(activity, 0);
        mainIcon.setTypeface(icnTF);
        mainIcon.setText("\uf110");

        // The VIP branch puts the data-loss warning in vipmessage3 and hides vipmessage2. The
        // non-VIP branch puts the warning in vipmessage2 and blanks vipmessage3, so both result
        // branches below have to set vipmessage2 to visible again.
        if (UserSession.getInstance().isVip()) {
            ((TextView) dialog.findViewById(R.id.vipmessage1)).setText("Sentimos que quieras eliminar tu cuenta :(");
            TextView vipLink = (TextView) dialog.findViewById(R.id.vipmessagelink);
            SpannableStringBuilder linkstr = new SpannableStringBuilder("Parece que tienes una suscripci\u00f3n activa a TCMS. Es muy importante que antes de eliminar tu perfil canceles la renovaci\u00f3n autom\u00e1tica AQU\u00cd, o seguiremos cargando pagos a tu cuenta.");
            // The colour span covers indices 133 to 137 of this exact string, which are the link
            // word ending in "AQUÍ" and the comma after it; any edit to the sentence shifts which
            // characters get coloured.
            linkstr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.secondcolor)), 133, 138, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vipLink.setText(linkstr);
            vipLink.setVisibility(View.VISIBLE);
            TextView vipMsg2 = (TextView) dialog.findViewById(R.id.vipmessage2);
            vipMsg2.setText("");
            vipMsg2.setVisibility(View.GONE);
            TextView vipMsg3 = (TextView) dialog.findViewById(R.id.vipmessage3);
            SpannableStringBuilder strb3 = new SpannableStringBuilder("Aviso importante: al eliminar tu cuenta se borrar\u00e1 definitivamente de nuestro sistema toda la informaci\u00f3n asociada a ella, incluyendo tus grabaciones, comentarios, votos, mensajes, seguidores, etc. Una vez hecho, no podr\u00e1n ser recuperados de nuevo.");
            // Indices 0 to 16 cover the "Aviso importante:" prefix; the same range is used for the
            // non-VIP copy of this text, so both strings must keep that prefix.
            strb3.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.secondcolor)), 0, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vipMsg3.setText(strb3);
            ((TextView) dialog.findViewById(R.id.vipmessage4)).setText("\u00BFSeguro que quieres eliminar todo? ");
        } else {
            ((TextView) dialog.findViewById(R.id.vipmessage1)).setText("Sentimos que quieras eliminar tu cuenta :(");
            // Non-VIP users never see vipmessagelink here; its visibility comes from the layout.
            TextView vipMsg2 = (TextView) dialog.findViewById(R.id.vipmessage2);
            SpannableStringBuilder str2 = new SpannableStringBuilder("Aviso importante: al eliminar tu cuenta se borrar\u00e1 definitivamente de nuestro sistema toda la informaci\u00f3n asociada a ella, incluyendo tus grabaciones, comentarios, votos, mensajes, seguidores, etc. Una vez hecho, no podr\u00e1n ser recuperados de nuevo.");
            str2.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.secondcolor)), 0, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vipMsg2.setText(str2);
            ((TextView) dialog.findViewById(R.id.vipmessage3)).setText("");
            ((TextView) dialog.findViewById(R.id.vipmessage4)).setText("\u00BFSeguro que quieres eliminar todo? ");
        }

        LinearLayout closeBtn = (LinearLayout) dialog.findViewById(R.id.btnClose);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        // Confirming shows a LoadingDialog, but only if the activity is still alive, and then runs
        // the deletion off the UI thread because the web service call blocks.
        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.btnOK);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final LoadingDialog loading = new LoadingDialog(activity, R.string.loading);
                if (!activity.isFinishing())
                    loading.show();
                new Thread(new Runnable() {
                    public void run() {
                        RedKaraokeWebService service = new RedKaraokeWebService();
                        // The user id and user name are read from UserSession at the moment of the
                        // call. A result of 0 means failure and any other value means the request
                        // was accepted.
                        final int result = service.deleteAccount(UserSession.getInstance().getUserId(), UserSession.getInstance().getUserName());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both outcomes hide the link, the OK and Close buttons and their
                                // divider, and show btnOK3 instead, so after one attempt the
                                // dialog can only be left through btnOK3. The failure text
                                // suggests the deletion may already be pending.
                                if (result == 0) {
                                    TextView vipmsg1 = (TextView) dialog.findViewById(R.id.vipmessage1);
                                    vipmsg1.setText("Se ha producido un error. ");
                                    vipmsg1.setTextColor(activity.getResources().getColor(R.color.secondcolor));
                                    TextView vipmsg2 = (TextView) dialog.findViewById(R.id.vipmessage2);
                                    vipmsg2.setVisibility(View.VISIBLE);
                                    vipmsg2.setText("Seguramente ya has pedido tu baja antes y se est\u00e1 tramitando. ");
                                    ((TextView) dialog.findViewById(R.id.vipmessagelink)).setVisibility(View.GONE);
                                    ((TextView) dialog.findViewById(R.id.vipmessage3)).setText("Si no es as\u00ed, int\u00e9ntalo m\u00e1s adelante. ");
                                    ((TextView) dialog.findViewById(R.id.vipmessage4)).setText(" ");
                                    ((LinearLayout) dialog.findViewById(R.id.btnOK)).setVisibility(View.GONE);
                                    ((LinearLayout) dialog.findViewById(R.id.btnOK3)).setVisibility(View.VISIBLE);
                                    ((LinearLayout) dialog.findViewById(R.id.btnClose)).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.dividerCloseOk).setVisibility(View.GONE);
                                } else {
                                    TextView vipmsg1 = (TextView) dialog.findViewById(R.id.vipmessage1);
                                    vipmsg1.setText("Ok, entendido. ");
                                    vipmsg1.setTextColor(activity.getResources().getColor(R.color.secondcolor));
                                    TextView vipmsg2 = (TextView) dialog.findViewById(R.id.vipmessage2);
                                    vipmsg2.setVisibility(View.VISIBLE);
                                    vipmsg2.setText("La eliminaci\u00f3n de tu cuenta se tramitar\u00e1 en las pr\u00f3ximas 24 horas. ");
                                    ((TextView) dialog.findViewById(R.id.vipmessagelink)).setVisibility(View.GONE);
                                    ((TextView) dialog.findViewById(R.id.vipmessage3)).setText("No tienes que hacer nada, pero si antes de ese plazo te arrepientes de la baja, a\u00fan podr\u00edas pararla en la secci\u00f3n de Ajustes de nuestra p\u00e1gina web. ");
                                    ((TextView) dialog.findViewById(R.id.vipmessage4)).setText("\u00A1Gracias por probar nuestra app! ");
                                    ((LinearLayout) dialog.findViewById(R.id.btnOK)).setVisibility(View.GONE);
                                    ((LinearLayout) dialog.findViewById(R.id.btnOK3)).setVisibility(View.VISIBLE);
                                    ((LinearLayout) dialog.findViewById(R.id.btnClose)).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.dividerCloseOk).setVisibility(View.GONE);
                                }
                            }
                        });
                        // Dismissal runs on the worker thread right after the UI update is posted,
                        // so the loading dialog may go away before the result text appears.
                        if (loading != null)
                            loading.dismiss();
                    }
                }).start();
            }
        });

        LinearLayout okBtn2 = (LinearLayout) dialog.findViewById(R.id.btnOK3);
        // The final button closes the dialog and, only when hosted by ChangePerfilActivity, logs
        // the user out; the logout happens for both failure and success.
        okBtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    if (activity instanceof ChangePerfilActivity)
                        ((ChangePerfilActivity) activity).logout();
                }
            }
        });

        ((TextView) dialog.findViewById(R.id.vipmessagelink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                // The dialog closes before UnsubscriptionActivity starts, with request code 0, so
                // the host activity gets the result in onActivityResult with that code.
                Intent i = new Intent(activity, UnsubscriptionActivity.class);
                activity.startActivityForResult(i, 0);
            }
        });

        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    /**
     * Builds the same single-button alert as showAlertOk from string resource ids. Taps outside
     * the dialog do not close it, although the back key still can, since the dialog stays
     * cancelable.
     */
    public static Dialog showAlertOkDismissable(final Activity activity, int title, int text) {
        final Dialog myAlert = new Dialog(activity);
        myAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myAlert.setContentView(R.layout.alertok);
        myAlert.setCanceledOnTouchOutside(false);

        ((TextView) myAlert.findViewById(R.id.alerttitle)).setText(activity.getString(title));
        ((TextView) myAlert.findViewById(R.id.alerttext)).setText(activity.getString(text));

        Typeface icnTF = FontManager.getInstance().getTypeface(activity, 0);
        RelativeLayout iconOK = (RelativeLayout) myAlert.findViewById(R.id.layoutOK);
        TextView btnOK = (TextView) myAlert.findViewById(R.id.icnOK);
        btnOK.setTypeface(icnTF);
        btnOK.setText("\uf429");
        iconOK.setOnTouchListener(new TouchClickListener(3) {
            @Override
            public void onTouchClick(View v) {
                // Dismissal is skipped when the activity is finishing, leaving the dialog to go
                // with the activity's window.
                if (activity != null && !activity.isFinishing())
                    myAlert.dismiss();
            }
        });
        // show is skipped while finishing, and any exception from it is swallowed; the dialog is
        // returned either way.
        try {
            if (!activity.isFinishing())
                myAlert.show();
        } catch (Exception e) {
            ;
        }
        return myAlert;
    }

    /**
     * Builds the same single-button alert, but its button ends the host activity instead of only
     * closing the dialog.
     */
    public static Dialog showAlertOkFinish(final Activity activity, int title, int text) {
        final Dialog myAlert = new Dialog(activity);
        myAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myAlert.setContentView(R.layout.alertok);

        ((TextView) myAlert.findViewById(R.id.alerttitle)).setText(activity.getString(title));
        ((TextView) myAlert.findViewById(R.id.alerttext)).setText(activity.getString(text));

        Typeface icnTF = FontManager.getInstance().getTypeface(activity, 0);
        RelativeLayout iconOK = (RelativeLayout) myAlert.findViewById(R.id.layoutOK);
        TextView btnOK = (TextView) myAlert.findViewById(R.id.icnOK);
        btnOK.setTypeface(icnTF);
        btnOK.setText("\uf429");
        iconOK.setOnTouchListener(new TouchClickListener(3) {
            @Override
            public void onTouchClick(View v) {
                // Only the OK touch finishes the activity; closing the dialog any other way leaves
                // the activity running.
                activity.finish();
            }
        });
        if (!activity.isFinishing())
            myAlert.show();
        return myAlert;
    }

    /**
     * Fixed alert reporting that a server-side recording was deleted, called from the remote
     * delete flow below with the anchor view's Context.
     */
    public static Dialog showRemoteFileDeleted(final Context context) {
        final Dialog myAlert = new Dialog(context);
        myAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myAlert.setContentView(R.layout.alertok);
        myAlert.setCanceledOnTouchOutside(false);

        ((TextView) myAlert.findViewById(R.id.alerttitle)).setText(context.getString(R.string.recordings));
        ((TextView) myAlert.findViewById(R.id.alerttext)).setText(context.getString(R.string.remotefiledeleted));

        Typeface icnTF = FontManager.getInstance().getTypeface(context, 0);
        RelativeLayout iconOK = (RelativeLayout) myAlert.findViewById(R.id.layoutOK);
        TextView btnOK = (TextView) myAlert.findViewById(R.id.icnOK);
        btnOK.setTypeface(icnTF);
        btnOK.setText("\uf429");
        iconOK.setOnTouchListener(new TouchClickListener(3) {
            @Override
            public void onTouchClick(View v) {
                myAlert.dismiss();
            }
        });
        // Unlike the Activity-based variants, there is no finishing check before show, because
        // only a Context is available.
        myAlert.show();
        return myAlert;
    }

    /**
     * Generic yes/no alert in which the caller supplies both touch listeners. Nothing here
     * dismisses the dialog, so the listeners should close it through the returned Dialog.
     */
    public static Dialog showYesNoAlert(Context context, String title, String text, TouchClickListener listenerYES, TouchClickListener listenerNO) {
        final Dialog myAlert = new Dialog(context);
        myAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myAlert.setContentView(R.layout.alertyesno);
        myAlert.setCanceledOnTouchOutside(false);

        ((TextView) myAlert.findViewById(R.id.alerttitle)).setText(title);
        ((TextView) myAlert.findViewById(R.id.alerttext)).setText(text);

        LinearLayout btn1 = (LinearLayout) myAlert.findViewById(R.id.layoutYES);
        myAlert.findViewById(R.id.icnYES);
        // The listeners are attached to the whole YES and NO layouts, so a touch anywhere in each
        // row triggers them.
        btn1.setOnTouchListener(listenerYES);

        LinearLayout btn2 = (LinearLayout) myAlert.findViewById(R.id.layoutNO);
        myAlert.findViewById(R.id.icnNO);
        btn2.setOnTouchListener(listenerNO);

        myAlert.show();
        return myAlert;
    }

    /**
     * Shows the action overlay for one recording. fromSD marks a recording stored on the device;
     * otherwise it is on the server. The choice decides which buttons appear and which backend
     * each action uses. songs and the adapter are the feed's backing list, changed in place after
     * a successful delete.
     */
    public static void showRecordingOptions(final Activity activity, final String recordingId, List<SongItem> mSongs, final SongItem song, final View anchorView, boolean fromSD, HomeFeedAdapter mHomeFeedAdapter) {
        final List<SongItem> songs = mSongs;
        final HomeFeedAdapter adapter = mHomeFeedAdapter;
        final boolean isLocal = fromSD;
        final Dialog overlay = new Dialog(activity);
        overlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlay.setContentView(R.layout.recording_overlay);
        overlay.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        FontManager.getInstance().getTypeface(activity, 0);

        final TextView btnRemove = (TextView) overlay.findViewById(R.id.btnRemove);
        // Remove closes the overlay and asks for confirmation in a new yes/no dialog built on the
        // anchor view's context, so it still works after the overlay is gone.
        btnRemove.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onTouchClick(View v) {
                if (overlay != null && activity != null && !activity.isFinishing())
                    overlay.dismiss();
                final Dialog confirmDialog = new Dialog(anchorView.getContext());
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(R.layout.alertyesno);
                TextView delTitle = ((TextView) confirmDialog
                        .findViewById(R.id.alerttitle));
                delTitle.setText(anchorView.getContext().getString(R.string.singRecord));
                TextView delText = (TextView) confirmDialog
                        .findViewById(R.id.alerttext);
                delText.setText(anchorView.getContext().getString(R.string.areyousure));
                Typeface.createFromAsset(anchorView
                        .getContext().getAssets(), "fonts/material.ttf");
                LinearLayout btn1 = (LinearLayout) confirmDialog
                        .findViewById(R.id.layoutYES);
                confirmDialog.findViewById(R.id.icnYES);

                btn1.setOnTouchListener(new TouchClickListener(3) {
                    @Override
                    public void onTouchClick(View v) {
                        if (activity != null && !activity.isFinishing())
                            confirmDialog.dismiss();
                        // Server recordings are deleted through the web service on a worker
                        // thread, using the recording id, the session's site URL and the user id.
                        if (isLocal == false) {
                            final LoadingDialog loading = new LoadingDialog(activity, R.string.loading);
                            if (!activity.isFinishing())
                                loading.show();
                            new Thread(new Runnable() {
                                public void run() {
                                    RedKaraokeWebService webService = new RedKaraokeWebService();
                                    int result = webService.deleteRecording(recordingId,
                                            UserSession.getInstance().getSiteUrl(), UserSession.getInstance().getUserId());
                                    // Only a result of exactly 1 counts as success; any other
                                    // value shows the failure alert and leaves the list untouched.
                                    if (result == 1) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                RecordDialogs.showRemoteFileDeleted(anchorView.getContext());
                                                // The song is removed from the shared list and the
                                                // adapter notified on the UI thread, because the
                                                // adapter's data must not change from a worker
                                                // thread.
                                                songs.remove(song);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                RecordDialogs.showAlertOkDismissable(activity, R.string.recordings, R.string.remotefilefaileddeleted);
                                            }
                                        });
                                    }
                                    // The loading dialog is dismissed from the worker thread after
                                    // either result has been posted, and only while the activity
                                    // is alive.
                                    if (loading != null && activity != null && !activity.isFinishing())
                                        loading.dismiss();
                                }
                            }).start();
                        } else if (LocalRecordingManager.deleteRecording(activity,
                                Integer.parseInt(recordingId))) {
                            // Reached when LocalRecordingManager.deleteRecording, given
                            // recordingId parsed as an int, returns true; a non-numeric id throws
                            // NumberFormatException before either alert can appear. Local deletes
                            // run on the UI thread with no loading dialog.
                            RecordDialogs.showAlertOkDismissable(activity, R.string.recordings, R.string.localfiledeleted);
                            songs.remove(song);
                            adapter.notifyDataSetChanged();
                        } else
                            RecordDialogs.showAlertOkDismissable(activity, R.string.recordings, R.string.localfilefaileddeleted);
                    }
                });

                LinearLayout btn2 = (LinearLayout) confirmDialog
                        .findViewById(R.id.layoutNO);
                confirmDialog.findViewById(R.id.icnNO);

                // The No button closes only the confirmation; the overlay was already dismissed
                // when Remove was tapped.
                btn2.setOnTouchListener(new TouchClickListener(3) {
                    @Override
                    public void onTouchClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });

        final TextView btnUpload = (TextView) overlay.findViewById(R.id.btnUpload);
        final TextView btnAddVoice = (TextView) overlay.findViewById(R.id.btnAddVoice);
        // Device recordings show Upload and hide Add Voice, and server recordings do the reverse,
        // so each listener below also checks isLocal to match.
        if (fromSD) {
            btnAddVoice.setVisibility(View.GONE);
        } else {
            btnUpload.setVisibility(View.GONE);
        }

        // Add Voice opens the duet recorder for a server recording. createKaraokeIntent gets mode
        // 3, and iTypeUploading 3 repeats it as an extra.
        btnAddVoice.setOnTouchListener(new TouchClickListener(3) {
            @Override
            public void onTouchClick(View v) {
                if (overlay != null)
                    overlay.dismiss();
                if (isLocal == false) {
                    SongItem item = song;
                    Intent intent = ChooseSingRecord.createKaraokeIntent(activity, item, 3);
                    // Each extra takes a specific SongItem getter whose name differs from the key
                    // (for example KaraokeTitle comes from getArtist and avatar from
                    // getLyricsPath); the receiver reads these keys, so the pairings have to stay
                    // matched.
                    intent.putExtra("KaraokeID", item.getHeader());
                    intent.putExtra("KaraokeTitle", item.getArtist());
                    intent.putExtra("KaraokeArtist", activity.getString(R.string.styleof) + " " + item.getAlbum());
                    intent.putExtra("KaraokeYoutube", item.isFinished());
                    intent.putExtra("fileDueto", item.getMediaPath());
                    intent.putExtra("idDueto", item.getSongId());
                    intent.putExtra("duetType", item.getMediaType());
                    intent.putExtra("avatar", item.getLyricsPath());
                    intent.putExtra("user", item.getVideoPath());
                    intent.putExtra("iTypeUploading", 3);
                    activity.startActivity(intent);
                }
            }
        });

        // Upload sends a device recording to the publish screen with iTypeUploading 4 and the
        // local file path.
        btnUpload.setOnTouchListener(new TouchClickListener(3) {
            @Override
            public void onTouchClick(View v) {
                if (overlay != null)
                    overlay.dismiss();
                if (isLocal == true) {
                    SongItem item = song;
                    // The shared cover bitmap is cleared first, so the publish screen does not
                    // reuse a cover from an earlier upload.
                    AppConfig.coverBitmap = null;
                    Intent i = new Intent(activity, PublishRecordingActivity.class);
                    i.putExtra("iTypeUploading", 4);
                    i.putExtra("fileUploading", item.getMediaPath());
                    // Media types "3" and "4" count as video. Example: "4" gives true, while "1"
                    // gives false. A null media type would throw here.
                    i.putExtra("isVideoRecording", (item.getMediaType().equals("3")) || (item.getMediaType().equals("4")));
                    i.putExtra("karaokeIdUploading", item.getHeader());
                    i.putExtra("IdUploading", recordingId);
                    activity.startActivity(i);
                }
            }
        });

        final TextView btnYoutube = (TextView) overlay.findViewById(R.id.btnYoutube);

        // The YouTube action is wired only for a non-null song of media type "3" or "4"; otherwise
        // the button is hidden.
        if (song != null && ("3".equals(song.getMediaType()) || "4".equals(song.getMediaType()))) {
            btnYoutube.setOnTouchListener(new TouchClickListener(3) {
                @Override
                public void onTouchClick(View v) {
                    if (overlay != null)
                        overlay.dismiss();
                    new Thread(new Runnable() {
                        public void run() {
                            if (isLocal == true) {
                                LocalRecordingManager manager = new LocalRecordingManager(activity);
                                SongItem item = manager.getRecording(song.getSongId());
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                sendIntent.setPackage("com.google.android.youtube");
                                sendIntent.setType("video/*");
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getMediaPath())));
                                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share)));
                            } else {
                                // The server path runs only from HomeActivity, whose loadingDialog
                                // is shown on the UI thread. From any other activity the thread
                                // returns without any message to the user.
                                if (activity instanceof HomeActivity) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ((HomeActivity) activity).loadingDialog.show();
                                        }
                                    });
                                } else {
                                    return;
                                }
                                // getRecordingInLanguage blocks this worker thread and leaves its
                                // result in the service's recordingDetail field, which is read
                                // right after the call and passed with the song to the sign-in
                                // flow.
                                RedKaraokeWebService webService = new RedKaraokeWebService();
                                webService.getRecordingInLanguage(song.getSongId(), UserSession.getInstance().getSiteUrl());
                                RecordingInfo2 info = webService.recordingDetail;
                                // HomeActivity hands the sign-in result (request 333) to NetworkSharer.
                                NetworkSharer.getInstance().startLogin(activity, song, info);
                            }
                        }
                    }).start();
                }
            });
        } else {
            btnYoutube.setVisibility(View.GONE);
        }

        final TextView btnDownload = (TextView) overlay.findViewById(R.id.btnDownload);
        // Download is offered only for server recordings; a device recording already has a local
        // file.
        if (isLocal == true) {
            btnDownload.setVisibility(View.GONE);
        } else {
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setOnTouchListener(new TouchClickListener() {
                @Override
                public void onTouchClick(View v) {
                    Toast.makeText(activity, activity.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                    new Thread(new Runnable() {
                        public void run() {
                            SongItem item1 = song;
                            // The play URL is fetched off the UI thread, and DownloadManager gets
                            // the activity attached before any download starts. When no Recording
                            // comes back, nothing is downloaded and only the earlier toast was
                            // shown.
                            Recording obj = RedKaraokeWebService.getPlayRecording(item1.getSongId(), UserSession.getInstance().getSiteUrl()).getRecording();
                            DownloadManager.getInstance().attachActivity(activity);
                            if (obj != null && item1 != null)
                                DownloadManager.getInstance().startDownload(obj.getVideoUrl(), item1.getSongId());
                        }
                    }).start();
                    // Closing the overlay is posted to the UI thread; the listener already runs
                    // there, so this only defers the dismissal, while the download thread runs
                    // separately.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            overlay.dismiss();
                        }
                    });
                }
            });
        }
        // The overlay is shown with no finishing check and nothing is returned, so callers cannot
        // close it themselves.
        overlay.show();
    }

    /**
     * Shows an overlay with two actions for a song: a store search for its album in the in-app
     * browser, and a content report sent to the web service.
     */
    public static void showReportOptions(final Activity activity, final SongItem song) {
        final Dialog overlay = new Dialog(activity);
        overlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlay.setContentView(R.layout.reporting_overlay);
        overlay.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView btnAmazon = (TextView) overlay.findViewById(R.id.btnAmazon);
        btnAmazon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlay != null)
                    overlay.dismiss();
                Intent i = new Intent(v.getContext(),
                        internetBrowser.class);
                // The album text is escaped with Uri.encode before it goes into the query.
                // Example: "Rock & Roll" becomes "Rock%20%26%20Roll", so spaces and ampersands
                // cannot break the query string.
                String url = "http://www.amazon.com/gp/search?ie=UTF8&keywords="
                        + Uri.encode(song.getAlbum())
                        + "&tag=YOUR_AFFILIATE_TAG&index=music&linkCode=ur2&camp=1789&creative=9325";
                i.putExtra("url", url);
                // internetBrowser receives the built URL and type 3.
                i.putExtra("type", 3);
                activity.startActivity(i);
            }
        });

        TextView btnReport = (TextView) overlay.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlay != null)
                    overlay.dismiss();
                // The report chooser is built on the tapped view's context after the overlay
                // closes, and holds two radio choices styled with typeface 1.
                final Dialog myAlert1 = new Dialog(v.getContext());
                myAlert1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myAlert1.setContentView(R.layout.alertreportchoose);

                LinearLayout btn1 = (LinearLayout) myAlert1.findViewById(R.id.layoutYES);
                RadioButton uno = ((RadioButton) myAlert1.findViewById(R.id.radio_uno));
                uno.setTypeface(FontManager.getInstance().getTypeface(activity, 1));
                final RadioButton dos = ((RadioButton) myAlert1.findViewById(R.id.radio_dos));
                dos.setTypeface(FontManager.getInstance().getTypeface(activity, 1));

                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAlert1.dismiss();
                        // The report code defaults to "1" and becomes "2" only when the second
                        // radio is checked. If neither is checked, "1" is sent.
                        String reportCode = "1";
                        if (dos.isChecked())
                            reportCode = "2";
                        final LoadingDialog ld = new LoadingDialog(activity, R.string.loading);
                        if (!activity.isFinishing())
                            ld.show();
                        final String reporterCode = reportCode;
                        new Thread(new Runnable() {
                            public void run() {
                                RedKaraokeWebService webService = new RedKaraokeWebService();
                                // The return value of reportSong is not checked, so the "you have
                                // reported" alert appears after every attempt, whether or not it
                                // succeeded.
                                webService.reportSong(song.getSongId(), reporterCode);
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        RecordDialogs.showAlertOkDismissable(activity, R.string.recordings, R.string.youhavereported);
                                    }
                                });
                                // dismissDialog runs on the worker thread after the confirmation
                                // alert has been posted.
                                if (ld != null)
                                    ld.dismissDialog();
                            }
                        }).start();
                    }
                });

                LinearLayout btn2 = (LinearLayout) myAlert1.findViewById(R.id.layoutNO);
                btn2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAlert1.dismiss();
                    }
                });
                // Shown with no finishing check, in the same way as the overlay at the end of this
                // method.
                myAlert1.show();
            }
        });
        overlay.show();
    }
}
