/*
 * Shows the terms-and-conditions consent dialog and records acceptance in the static
 * AppConfig.isRecording flag. showTermsWithMessage builds a new dialog only when that flag is
 * false and no terms dialog is showing, and returns null otherwise; showTerms is the same call
 * with the default text. acceptTerms sets the flag and can report acceptance to the web service on
 * a background thread, while resetAccepted clears it so the dialog can appear again. The button
 * only forwards to the caller's listener, so closing the dialog and accepting are up to the
 * caller.
 */
package com.telmenia.redkaraoke.singrecord.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoginEmailActivity;
import com.telmenia.redkaraoke.singrecord.util.CustomTypefaceSpan;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.IndexFinder;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public final class TermsDialog {

    /**
     * Set only after dialog.show() succeeds; cleared by dismiss() and, in LoginEmailActivity, by
     * cancel.
     */
    private static boolean showing = false;

    /**
     * Kept after dismiss(), unlike in PrefabDialog; each call that builds a dialog replaces it
     * with a new one.
     */
    private static Dialog dialog;

    public static Dialog showTerms(Activity activity, View.OnClickListener listener) {
        return showTermsWithMessage(activity, listener, null);
    }

    public static void dismiss() {
        if (showing && dialog != null) {
            dialog.dismiss();
            showing = false;
        }
    }

    public static void acceptTerms(boolean fromServer) {
        // The flag is set at once, before any server reply; the web call runs on a plain new
        // thread, and its outcome is not checked here.
        AppConfig.isRecording = true;

        if (fromServer) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    new RedKaraokeWebService().acceptGdpr(UserSession.getInstance().getUserId());
                }
            }).start();
        }

    }

    public static void resetAccepted() {
        AppConfig.isRecording = false;
    }

    public static Dialog showTermsWithMessage(final Activity activity, final View.OnClickListener listener, String termsMessage) {
        if (!AppConfig.isRecording && !AppConfig.isRecording && !showing) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_terms_and_conditions);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Only in LoginEmailActivity can the user cancel the dialog, for example with back;
            // everywhere else the button is the only way on.
            if (!(activity instanceof LoginEmailActivity)) {
                dialog.setCancelable(false);
            } else {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showing = false;
                    }
                });
            }

            TextView tv = (TextView) dialog.findViewById(R.id.tvTermsAndConditions);
            if (termsMessage == null) {
                // The default text is built from string resources plus the support address, with
                // blank lines between parts; the spans below are placed by searching this exact
                // string.
                String tAndC = activity.getString(R.string.newterms)+"\n\n";
                tAndC += activity.getString(R.string.revoke)+"\n";
                tAndC += "customersupport@singapp.example"+"\n\n\n";
                tAndC += activity.getString(R.string.clickAgree);

                Spannable s = new SpannableString(tAndC);

                // The plain text is shown first and is replaced by the styled copy below, even if
                // span setup stops partway.
                tv.setText(tAndC);

                try {
                    Integer[] iPrivacy = IndexFinder.findAllIndexes(tAndC, activity.getString(R.string.newprivacypolicy));
                    Integer[] iTerms = IndexFinder.findAllIndexes(tAndC, activity.getString(R.string.newtermsservice));

                    // Every occurrence of the privacy phrase becomes a link, and likewise for the
                    // terms phrase below; each span runs from the match index to that index plus
                    // the phrase length.
                    for (Integer i : iPrivacy)
                        s.setSpan(new URLSpan("https://www.singapp.example/help/privacy.php"), i, i+activity.getString(R.string.newprivacypolicy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    for (Integer i : iTerms)
                        s.setSpan(new URLSpan("https://www.singapp.example/help/terms.php"), i, i+activity.getString(R.string.newtermsservice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Needed for taps on the URLSpans to open them; without it the links render
                    // but do not respond.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    Integer[] iNotice = IndexFinder.findAllIndexes(tAndC, activity.getString(R.string.weneed));

                    // Styles only the first match; any exception here or below is swallowed by the
                    // catch, which keeps the spans already set and skips the rest.
                    s.setSpan(new CustomTypefaceSpan("", FontManager.getInstance().getTypeface(activity, 2)), iNotice[0], iNotice[0]+activity.getString(R.string.weneed).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    Integer[] pEmail = IndexFinder.findAllIndexes(tAndC, "customersupport@singapp.example");

                    // The address gets both the redkar colour and an underline over the same
                    // range.
                    s.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.redkar)), pEmail[0], pEmail[0]+"customersupport@singapp.example".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new UnderlineSpan(), pEmail[0], pEmail[0]+"customersupport@singapp.example".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ex) {}


                tv.setText(s);

                try {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    // Sized from the activity's visible frame, not the screen: a 1080x1920 frame
                    // gives a 972x1344 dialog.
                    layoutParams.width = (int)(r.width() * 0.9f);
                    layoutParams.height = (int)(r.height() * 0.7f);

                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.show();

                    // Reached only if show() did not throw; on failure showing stays false, and
                    // the dialog that was never shown is still returned.
                    showing = true;
                } catch (Exception ignore) {}
            } else {
                tv.setText(termsMessage);

                (dialog.findViewById(R.id.lyTittle)).setVisibility(View.INVISIBLE);


                try {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());

                    // Custom messages get a smaller box: in portrait a 1080x1800 frame gives
                    // 972x540, and in landscape a 1920x1080 frame gives 1536x540.
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layoutParams.width = (int)(r.width() * 0.8f);
                        layoutParams.height = (int)(r.height() * 0.5f);
                    } else {
                        layoutParams.width = (int)(r.width() * 0.9f);
                        layoutParams.height = (int)(r.height() * 0.3f);
                    }

                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.show();

                    showing = true;
                } catch (Exception ignore) {}
            }

            Button b = (Button) dialog.findViewById(R.id.lyOK);
            // The click only reaches the listener; it neither dismisses the dialog nor calls
            // acceptTerms, so the listener must do both as needed.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    listener.onClick(view);
                }
            });
            b.setTypeface(FontManager.getInstance().getTypeface(activity, 2));
            return dialog;
        } else {
            // Also returned while the terms dialog is already showing, so callers must handle
            // null.
            return null;
        }
    }
}
