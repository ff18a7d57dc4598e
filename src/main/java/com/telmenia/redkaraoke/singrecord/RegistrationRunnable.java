/*
 * Runs the network part of email sign-up off the UI thread: it asks the web service whether the
 * user name and email are free and branches on the integer reply. When both are free and a stored
 * counter is below 9999, it logs in through UserSession with the entered profile data. On success
 * it records events and terms acceptance, then opens HomeActivity in a cleared task. A taken user
 * name leads to a second request for suggestions and a dialog that writes the chosen one into the
 * sign-up form. A taken email or a failed request shows an alert instead. Dialogs and view changes
 * are posted through the activity's runOnUiThread, and each branch dismisses the activity's
 * progress dialog while the activity is not finishing; in the login branch this happens in the
 * result callback.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.SignUpEvent2;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.dialogs.TermsDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

final class RegistrationRunnable implements Runnable {
    /**
     * countryId arrives as the spinner position plus one; the strings come trimmed from
     * LoginEmailActivity.
     */
    RegistrationRunnable(LoginEmailActivity activity, View view, String userName, String email, String password, int countryId){
        this.activity = activity;
        this.view = view;
        this.userName = userName;
        this.email = email;
        this.password = password;
        this.countryId = countryId;
    }

    final LoginEmailActivity activity;
    final View view;
    final String userName;
    final String email;
    final String password;
    final int countryId;

    @Override
    public void run() {
        // The reg1 and reg2 timestamps bracket the availability call, so the log shows how long it
        // took.
        Log.v("reg1", String.valueOf(System.currentTimeMillis()));
        // -1: request failed, 0: available, 1: user name taken, 2: email taken
        int success = RedKaraokeWebService.checkUserAvailability(userName, email);
        Log.v("reg2", String.valueOf(System.currentTimeMillis()));
        // On failure the alert is shown only while thisActivity is set, and a failed SignUpEvent2
        // is dispatched from the same UI runnable.
        if (success == -1) {
            if (activity.progressDialog != null && !activity.isFinishing()) {
                activity.progressDialog.dismiss();
            }

            if (activity.thisActivity != null) {
                activity.thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        RecordDialogs.showAlertOk(
                                view.getContext(),
                                view.getContext().getString(R.string.checkerrors),
                                view.getContext().getString(R.string.uploadfailed));

                        AnalyticsDispatcher.dispatch(new SignUpEvent2("Email", false));
                    }
                });
            }
        } else if (success == 0) {
            // Reads the numRegistrations counter from the "SFTBLT.CFG" preferences opened with
            // mode 0 (MODE_PRIVATE).
            PreferencesWrapper sharedPref =
                    new PreferencesWrapper(activity.thisActivity, activity.thisActivity.getSharedPreferences("SFTBLT.CFG", 0));
            int numRegistrations = sharedPref.getInt("numRegistrations", 0);

            // At 9999 or more, the only action is dismissing the progress dialog: no login and no
            // message.
            if (numRegistrations >= 9999) {
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
            } else {
                // The language from AppPreferences is passed in the UserCountry argument, while
                // the spinner-based country id is passed as a string.
                String UserCountry = AppPreferences.getLanguage();
                UserSession.getInstance().loginWithProfileData(activity.thisActivity, userName, email, password,
                        "", "", "", String.valueOf(countryId), "", "", UserCountry, false, "", "", 0,
                        (new UserSession.ResultCallback() {
                            @Override
                            public void onResult(boolean result) {

                                // A false result skips all of this and only reaches the dismissal
                                // below; no message is shown.
                                if (result) {

                                    // Facebook event logging is wrapped so a failure there cannot
                                    // stop the move to the home screen.
                                    try {
                                        AppEventsLogger.newLogger(activity.thisActivity).logEvent("fb_mobile_complete_registration");
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }

                                    AnalyticsDispatcher.dispatch(new SignUpEvent2("Email", true));

                                    TermsDialog.acceptTerms(false);
                                    final Intent i = new Intent(activity.thisActivity, HomeActivity.class);
                                    // NEW_TASK with CLEAR_TASK removes the sign-up screens from
                                    // the back stack, so Back from home does not return here.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.thisActivity.startActivityForResult(i, 0);
                                    activity.finish();
                                }

                                // After a successful login, finish() has already run, so
                                // isFinishing() is true and this dismissal is skipped. It only
                                // runs for a false result.
                                if (activity.progressDialog != null && !activity.isFinishing()) {
                                    activity.progressDialog.dismiss();
                                }
                            }
                        }));
            }
        } else if (success == 1) {
            // Asks for user-name suggestions. The reply is parsed as a JSON object with a "status"
            // string and a "data" array.
            String jsonRepdata = RedKaraokeWebService.checkAvailableUsername(userName, email);
            JSONParser parser = new JSONParser();
            String firstSuggestion = "";
            String secondSuggestion = "";

            try {
                Object obj = parser.parse(jsonRepdata);
                JSONObject jsonObject = (JSONObject) obj;
                String status = (String) jsonObject.get("status");

                Log.e("LoginEmailActivity", status);

                // Any status other than "success" shows the plain user-exists alert and returns
                // without the suggestion dialog.
                if (!status.equals("success")) {
                    if (activity.progressDialog != null && !activity.isFinishing()) {
                        activity.progressDialog.dismiss();
                    }

                    activity.thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            RecordDialogs.showAlertOk(
                                    view.getContext(),
                                    view.getContext().getString(R.string.checkerrors),
                                    view.getContext().getString(R.string.userexists));
                        }
                    });

                    return;
                }

                JSONArray msg = (JSONArray) jsonObject.get("data");
                // At most two suggestions are used; a missing one stays empty, so its button shows
                // blank text.
                if (msg.size() > 0) {
                    firstSuggestion = (String) msg.get(0);
                    Log.e("LoginEmailActivity", firstSuggestion);
                } else {
                    firstSuggestion = "";
                }

                if (msg.size() > 1) {
                    secondSuggestion = (String) msg.get(1);
                    Log.e("LoginEmailActivity", secondSuggestion);
                } else {
                    secondSuggestion = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // Final copies let the anonymous UI runnable and click listeners capture the
            // suggestions.
            final String firstSuggestedName = firstSuggestion;
            // The second suggestion goes into the views whose ids end in FromEmail, but it is a user
            // name and is put into the user-name field.
            final String secondSuggestedName = secondSuggestion;

            activity.thisActivity.runOnUiThread(new Runnable() {
                public void run() {

                    Context context = activity.thisActivity;
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.login_user_name_exits_dialog);
                    ((TextView) dialog.findViewById(R.id.alerttitle)).setText(context.getString(R.string.checkerrors));
                    ((TextView) dialog.findViewById(R.id.btnuserNameAvailbleFromName)).setText(firstSuggestedName);
                    ((TextView) dialog.findViewById(R.id.btnUserNameAvailbleFromEmail)).setText(secondSuggestedName);
                    ((TextView) dialog.findViewById(R.id.alerttext)).setText(context.getString(R.string.userexists));

                    // picking a suggestion fills the user name field
                    dialog.findViewById(R.id.userNameAvailbleFromName).setOnTouchListener(new TouchClickListener(3) {
                        @Override
                        public void onClicked(View v) {
                            ((EditText) activity.thisActivity.findViewById(R.id.userName)).setText(firstSuggestedName);
                            if (!activity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.findViewById(R.id.userNameAvailbleFromEmail).setOnTouchListener(new TouchClickListener(3) {
                        @Override
                        public void onClicked(View v) {
                            ((EditText) activity.thisActivity.findViewById(R.id.userName)).setText(secondSuggestedName);
                            if (!activity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // OK clears the user-name field so the user types a new name.
                    dialog.findViewById(R.id.layoutOK).setOnTouchListener(new TouchClickListener(3) {
                        @Override
                        public void onClicked(View v) {
                            ((EditText) activity.thisActivity.findViewById(R.id.userName)).setText("");
                            if (!activity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });

                    if (activity.progressDialog != null && !activity.isFinishing()) {
                        // Only here is the dismissal wrapped in a try, with any exception logged
                        // instead of thrown on the UI thread.
                        try {
                            activity.progressDialog.dismiss();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }

                    // Showing a dialog for an activity that is finishing would fail on its window,
                    // so it is shown only while the activity is alive.
                    if (activity.thisActivity != null && !activity.thisActivity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        } else if (success == 2) {
            // Code 2 from the availability check means the email is taken, which shows the
            // emailexists alert.
            if (activity.progressDialog != null && !activity.isFinishing()) {
                activity.progressDialog.dismiss();
            }

            activity.thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    RecordDialogs.showAlertOk(
                            view.getContext(),
                            view.getContext().getString(R.string.checkerrors),
                            view.getContext().getString(R.string.emailexists));
                }
            });
        } else {
            // Any reply code other than -1, 0, 1 or 2 only dismisses the progress dialog, with no
            // message.
            if (activity.progressDialog != null && !activity.isFinishing()) {
                activity.progressDialog.dismiss();
            }
        }
    }
}
