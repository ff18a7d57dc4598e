/*
 * Dialog fragment that invites the user to connect friends, plus a static check that decides
 * whether to show it. The No thanks button only closes the dialog; the Sure button opens
 * SocialNetworkActivity and then closes it. shouldShowPromo keeps a visit counter and a last-visit
 * date in AppPreferences. It returns true only when more than a day has passed since the stored
 * date and the counter is a multiple of 10.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FriendsPromoDialog extends DialogFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_promo, container, false);

        View btNoThanks = v.findViewById(R.id.btNoThanks);
        btNoThanks.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onTouchClick(View view) {
                try {
                    // dismiss is attempted only while the activity is alive; any exception from it
                    // is ignored.
                    if (FriendsPromoDialog.this.getActivity() != null && !FriendsPromoDialog.this.getActivity().isFinishing())
                        FriendsPromoDialog.this.dismiss();
                } catch (Exception e) {
                }
            }
        });

        View btSure = v.findViewById(R.id.btSure);
        btSure.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onTouchClick(View view) {
                if (FriendsPromoDialog.this.getActivity() != null) {
                    Intent i = new Intent(FriendsPromoDialog.this.getActivity(), SocialNetworkActivity.class);
                    FriendsPromoDialog.this.getActivity().startActivity(i);
                    if (FriendsPromoDialog.this.getActivity() != null && !FriendsPromoDialog.this.getActivity().isFinishing())
                        FriendsPromoDialog.this.dismiss();
                }
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Nothing is counted once AppPreferences reports the promo as viewed; the method then returns
     * false.
     */
    public static boolean shouldShowPromo() {

        boolean result = false;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String dateCurrentTime = dateFormat.format(date);

        if (!AppPreferences.isPromoFriendsViewed()) {
            try {
                // The viewed flag is written to the "SFTBLT.CFG" preferences before the decision
                // is made; any failure while writing is ignored.
                PreferencesWrapper preferenceffs = new PreferencesWrapper(App.getCurrentActivity(),
                        App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG",
                                Context.MODE_PRIVATE));
                SharedPreferences.Editor editor = preferenceffs.edit();
                editor.putString("promo_friends_is_viewed", "true").commit();
            } catch (Exception e) {
            }

            String dateLastTime = AppPreferences.getPromoFriendsDateLastTime();
            if (dateLastTime != null && !dateLastTime.equals("")) {
                SimpleDateFormat date_formatter = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date dateLastvisit = date_formatter.parse(dateLastTime);
                    // Both dates become fractional days since the epoch. The stored date parses to
                    // midnight, so a stored date of yesterday gives a value above 1 at any later
                    // time of day, e.g. 1.5 at noon, while today's date gives less than 1.
                    float timeDifference = (date.getTime() / (1000 * 60 * 60 * 24f)) - (dateLastvisit.getTime() / (1000 * 60 * 60 * 24f));
                    if (timeDifference > 1) {
                        //show the doalog each 10 times, but only each day
                        String number = AppPreferences.getHomeActivityTimes();
                        if (number != null && !number.equals("")) {
                            int times = Integer.valueOf(number);
                            // Example: counter "20" stores "21" and returns true; counter "23"
                            // stores "24" and returns false. The date is not updated on this path,
                            // so the next call also sees a gap of more than one day. A non-numeric
                            // counter throws NumberFormatException out of the method.
                            if (times % 10 == 0) {
                                times = times + 1;
                                AppPreferences.setHomeActivityTimes(String.valueOf(times));
                                result = true;
                            } else {
                                times = times + 1;
                                AppPreferences.setHomeActivityTimes(String.valueOf(times));
                            }
                        } else {
                            AppPreferences.setHomeActivityTimes("1");
                        }

                    } else {
                        String number = AppPreferences.getHomeActivityTimes();
                        if (number != null && !number.equals("")) {
                            AppPreferences.setHomeActivityTimes(String.valueOf(Integer.valueOf(number) + 1));
                        } else {
                            AppPreferences.setHomeActivityTimes("1");
                        }
                        // Within a day the counter still rises, and the stored date moves to
                        // today.
                        AppPreferences.setPromoFriendsDateLastTime(dateCurrentTime);
                    }
                } catch (ParseException e) {
                    // An unparsable stored date leaves the counter untouched and returns false.
                    e.printStackTrace();
                }
            } else {
                // With no stored date the counter rises, and a date is first stored on a visit
                // whose counter was a multiple of 10 before incrementing; this path never returns
                // true.
                String number = AppPreferences.getHomeActivityTimes();
                if (number != null && !number.equals("")) {
                    int times = Integer.valueOf(number);
                    if (times % 10 == 0) {
                        times = times + 1;
                        AppPreferences.setHomeActivityTimes(String.valueOf(times));
                        AppPreferences.setPromoFriendsDateLastTime(dateCurrentTime);
                    } else {
                        times = times + 1;
                        AppPreferences.setHomeActivityTimes(String.valueOf(times));
                    }

                } else {
                    AppPreferences.setHomeActivityTimes("1");
                }
            }
        }
        return result;
    }
}
