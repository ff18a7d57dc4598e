/*
 * Shows a full-screen, transparent-backed message dialog with an icon, title, message and one
 * button, reusing one static Dialog across calls. show() rebuilds it only when the calling
 * activity differs from its owner, then rebinds every text and the button listener on each call.
 * The static showing flag is checked by show() and reshow(); cancel clears it, and dismiss()
 * clears it and drops the instance so the next show() builds a new one.
 */
package com.telmenia.redkaraoke.singrecord.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;

public final class PrefabDialog {

    /**
     * Keeps show() from calling Dialog.show() again on an instance it has already shown.
     */
    private static boolean showing = false;

    private static Dialog dialog;

    private static TextView iconView;

    private static TextView titleView;

    public static void dismiss() {
        // Does nothing unless the dialog is marked as showing, so a cancelled dialog is kept, not
        // released.
        if (showing && dialog != null) {
            dialog.dismiss();
            dialog = null;
            showing = false;
        }
    }

    /**
     * Icon, title, message and listener are set on each call. Nothing is shown for a finishing
     * activity, but the dialog is still returned.
     */
    public static Dialog show(final Activity activity, String icon, String title, String message, final View.OnClickListener listener) {
        // A dialog owned by another activity is replaced; the old one is dismissed first if
        // visible, with any error from that ignored.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignore) {}
            }
            showing = false;
            dialog = new Dialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_prefab);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            // Cancelling keeps the dialog instance, so the next show() from the same activity reuses it.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    showing = false;
                }
            });
        }

        TextView tv = (TextView) dialog.findViewById(R.id.tvTermsAndConditions);
        tv.setText(message);

        Button b = (Button) dialog.findViewById(R.id.lyOK);
        // The button only forwards the click; closing the dialog is left to the listener, for
        // example by calling dismiss().
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.onClick(view);
            }
        });
        b.setTypeface(FontManager.getInstance().getTypeface(activity, 2));

        iconView = (TextView) dialog.findViewById(R.id.tvDialogIcon);
        iconView.setText(icon);

        titleView = (TextView) dialog.findViewById(R.id.tvDialogTittle);
        titleView.setText(title);

        // When it is already showing, only the content is updated in place; a finishing activity
        // gets the configured dialog back without it appearing.
        if (!showing && !activity.isFinishing()) {
            dialog.show();
            showing = true;
        }

        return dialog;
    }

    public static void reshow() {
        if (showing && dialog != null) {
            try {
                dialog.show();
                showing = true;
            } catch (Exception ignore) {}
        }
    }
}
