/*
 * Builds the sign-up screen, where a user registers with an email, user name, password and
 * country, or switches to a Facebook, Google or Instagram login. Each of these four actions first
 * requires the legal-conditions check box. When it is unchecked, the terms dialog is shown, and
 * its accept callback ticks the box and carries on with the same action. Email sign-up input is
 * checked locally by validateRegistration, which on failure shows one alert listing every problem
 * and reports the error through a DownloadTask. On success a non-cancelable progress dialog is
 * shown and a RegistrationRunnable is started on a new thread; that runnable reads progressDialog
 * and thisActivity back from this activity.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.networks.GoogleSignInHelper;
import com.telmenia.redkaraoke.singrecord.networks.InstagramLogin;
import com.telmenia.redkaraoke.singrecord.dialogs.TermsDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LanguageSpinnerAdapter;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.webservice.DownloadTask;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class LoginEmailActivity extends AppCompatActivity {

    /**
     * Set to this instance in onCreate. RegistrationRunnable uses it to post work to the UI
     * thread, to read views and to start the home screen.
     */
    LoginEmailActivity thisActivity;
    /**
     * Null until the first sign-up attempt passes validation. It is dismissed by onPause or by
     * whichever RegistrationRunnable branch runs.
     */
    ProgressDialog progressDialog;

    /**
     * Gates the social logins and sign-up. The terms-dialog accept callbacks set it to true, so a
     * second tap skips the dialog.
     */
    private CheckBox legalConditionsCheckBox;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing() is false here when the system destroys the activity without it being
        // finished, for example on a configuration change. The terms dialog is dismissed in that
        // case.
        if(!isFinishing()){
            TermsDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before anything else on this screen, because later catch blocks
        // here and in RegistrationRunnable report through Crashlytics.logException.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.login_email);
        thisActivity = this;

        // Each of the three social buttons gets a glyph from the icon font. The typeface is loaded
        // separately for each one.
        TextView text2 = (TextView) findViewById(R.id.tvButtonGoogle);
        final Typeface font_google = IconFontLoader.loadIconTypeface(getAssets());
        text2.setTypeface(font_google);
        text2.setText("\uf2b8");

        TextView text3 = (TextView) findViewById(R.id.tvButtonFacebook);
        final Typeface font_google3 = IconFontLoader.loadIconTypeface(getAssets());
        text3.setTypeface(font_google3);
        text3.setText("\uf20d");

        TextView text4 = (TextView) findViewById(R.id.tvButtonInstragram);
        final Typeface font_google4 = IconFontLoader.loadIconTypeface(getAssets());
        text4.setTypeface(font_google4);
        text4.setText("\uf2fe");

        // Field icons all use FontManager typeface index 0.
        TextView icTextEmail = (TextView) findViewById(R.id.icEmail);
        icTextEmail.setTypeface(FontManager.getInstance().getTypeface(this, 0));
        icTextEmail.setText("\uF246");

        TextView icTextUserName = (TextView) findViewById(R.id.icUsername);
        icTextUserName.setTypeface(FontManager.getInstance().getTypeface(this, 0));
        icTextUserName.setText("\uF101");

        TextView icTextPassword = (TextView) findViewById(R.id.icPassword);
        icTextPassword.setTypeface(FontManager.getInstance().getTypeface(this, 0));
        icTextPassword.setText("\uF30E");

        TextView icTextCountry = (TextView) findViewById(R.id.icCountry);
        icTextCountry.setTypeface(FontManager.getInstance().getTypeface(this, 0));
        icTextCountry.setText("\uF31B");

        // The three input fields first get typeface index 2 and, for email and user name,
        // single-line input types.
        final Typeface fontLogin = FontManager.getInstance().getTypeface(this, 2);
        TextView textViewEmail = (TextView) findViewById(R.id.email);
        textViewEmail.setTypeface(fontLogin);
        textViewEmail.setSingleLine(true);
        textViewEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        TextView textViewUserName = (TextView) findViewById(R.id.userName);
        textViewUserName.setTypeface(fontLogin);
        textViewUserName.setSingleLine(true);
        textViewUserName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        TextView textViewPass = (TextView) findViewById(R.id.pass);
        textViewPass.setTypeface(fontLogin);

        // The same three fields are looked up again and given typeface index 3. This replaces the
        // typeface set just above, so index 3 is what the fields finally display.
        EditText overlayFont = (EditText) findViewById(R.id.email);
        Typeface fontRkLogo = FontManager.getInstance().getTypeface(this, 3);
        overlayFont.setTypeface(fontRkLogo);

        EditText overlayFont2 = (EditText) findViewById(R.id.userName);
        Typeface fontRkLogo2 = FontManager.getInstance().getTypeface(this, 3);
        overlayFont2.setTypeface(fontRkLogo2);

        EditText overlayFont3 = (EditText) findViewById(R.id.pass);
        Typeface fontRkLogo3 = FontManager.getInstance().getTypeface(this, 3);
        overlayFont3.setTypeface(fontRkLogo3);

        legalConditionsCheckBox = (CheckBox) findViewById(R.id.chkLegalConditions);

        final LinearLayout btnFacebook = (LinearLayout) findViewById(R.id.btnFacebook);
        // Facebook login: with the box checked, LoginFacebookActivity starts at once. Otherwise
        // the terms dialog's accepted state is reset and the dialog is shown with the
        // legalconditions message.
        btnFacebook.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onClicked(View v) {
                if (legalConditionsCheckBox.isChecked()) {
                    final Intent intent = new Intent(LoginEmailActivity.this, LoginFacebookActivity.class);
                    startActivity(intent);
                } else {
                    // Show terms dialog

                    TermsDialog.resetAccepted();
                    TermsDialog.showTermsWithMessage(LoginEmailActivity.this, (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // In this handler acceptance is recorded before the
                                    // isFinishing() check, whereas the Google and Instagram
                                    // handlers record it only while the activity is alive.
                                    TermsDialog.acceptTerms(false);
                                    if (!isFinishing()) {
                                        TermsDialog.dismiss();
                                        legalConditionsCheckBox.setChecked(true);
                                        Intent intent = new Intent(LoginEmailActivity.this, LoginFacebookActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                    ), getResources().getString(R.string.legalconditions));
                }
            }
        });

        final LinearLayout btnGoogle = (LinearLayout) findViewById(R.id.btnGoogle);
        // Same gating as the Facebook button, but it hands off to GoogleSignInHelper.start.
        // onActivityResult routes request code 2 back to the helper's instance.
        btnGoogle.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onClicked(View v) {
                if (legalConditionsCheckBox.isChecked()) {

                    GoogleSignInHelper.start(LoginEmailActivity.this);

                } else {

                    // Show terms dialog
                    TermsDialog.resetAccepted();
                    TermsDialog.showTermsWithMessage(LoginEmailActivity.this, (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isFinishing()) {
                                        TermsDialog.acceptTerms(false);
                                        TermsDialog.dismiss();
                                        legalConditionsCheckBox.setChecked(true);
                                        GoogleSignInHelper.start(LoginEmailActivity.this);
                                    }
                                }
                            }
                    ), getResources().getString(R.string.legalconditions));
                }
            }
        });


        final LinearLayout btnInstagram = (LinearLayout) findViewById(R.id.btnInstragram);
        // Same gating pattern, starting the Instagram login.
        btnInstagram.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onClicked(View v) {

                if (legalConditionsCheckBox.isChecked()) {

                    InstagramLogin.start(LoginEmailActivity.this);

                } else {

                    // Show terms dialog
                    TermsDialog.resetAccepted();
                    TermsDialog.showTermsWithMessage(LoginEmailActivity.this, (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isFinishing()) {
                                        {
                                            TermsDialog.acceptTerms(false);
                                            TermsDialog.dismiss();
                                            legalConditionsCheckBox.setChecked(true);
                                            InstagramLogin.start(LoginEmailActivity.this);
                                        }
                                    }
                                }
                            }
                    ), getResources().getString(R.string.legalconditions));
                }
            }
        });


        // Makes only the terms_and_privacy substring of the legal-conditions label tappable; the
        // rest stays plain text.
        TextView legalConditions = (TextView) findViewById(R.id.legalconditions);
        String mystring = legalConditions.getText().toString();
        SpannableString content = new SpannableString(mystring);


        ClickableSpan clickableSpan = new ClickableSpan() {


            @Override
            public void onClick(View widget) {
                // Opens the terms page in internetBrowser, passing the address under "url" and the
                // number 3 under "type".
                Intent myIntent = new Intent(widget.getContext(), internetBrowser.class);
                myIntent.putExtra("url", "https://www.singing-app.example/terms/");
                myIntent.putExtra("type", 3);
                startActivity(myIntent);
            }

            // Draws the link bold, black and underlined instead of in the theme's default link
            // colour.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int colorBlack = ContextCompat.getColor(LoginEmailActivity.this, R.color.black);
                ds.setFakeBoldText(true);
                ds.setColor(colorBlack);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setUnderlineText(true);
            }
        };

        int start = mystring.indexOf(getString(R.string.terms_and_privacy));
        content.setSpan(clickableSpan, start, start + getString(R.string.terms_and_privacy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        legalConditions.setText(content);

        // Without LinkMovementMethod the ClickableSpan would be drawn but would not receive taps.
        legalConditions.setMovementMethod(LinkMovementMethod.getInstance());

        TextView btnHaveAccount = (TextView) findViewById(R.id.btnHaveAccount);
        Typeface fontLogin2 = FontManager.getInstance().getTypeface(this, 1);
        btnHaveAccount.setTypeface(fontLogin2);
        final LinearLayout signUp = (LinearLayout) findViewById(R.id.signUp);

        // Goes to the user/password login and finishes this screen; this path has no terms check.
        btnHaveAccount.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onClicked(View v) {

                final Intent i = new Intent(thisActivity, LoginUserPassActivity.class);
                startActivity(i);
                finish();
            }
        });

        LanguageSpinnerAdapter dataAdapter = new LanguageSpinnerAdapter(this, getResources().getStringArray(R.array.countries_array));
        ArrayAdapter<CharSequence> myAdapter = ArrayAdapter.createFromResource(this, R.array.countries_array, R.layout.spinner_layout);

        myAdapter.setDropDownViewResource(R.layout.spinner_countries_dropdown);


        Spinner mySpinner = (Spinner) findViewById(R.id.spinner);
        // The spinner is filled by LanguageSpinnerAdapter over countries_array. Its selected
        // position becomes the country id sent at registration.
        mySpinner.setAdapter(dataAdapter);

        // Email sign-up: the fields are read and trimmed, then validated. Only valid input shows
        // the progress dialog and starts the registration thread.
        signUp.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onClicked(View view) {
                if (legalConditionsCheckBox.isChecked()) {
                    ActivityUtils.applyScreenOrientation(thisActivity);

                    String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
                    String userName = ((EditText) findViewById(R.id.userName)).getText().toString().trim();
                    String pass = ((EditText) findViewById(R.id.pass)).getText().toString().trim();
                    Spinner mySpinner = (Spinner) findViewById(R.id.spinner);
                    String strSpinner = mySpinner.getSelectedItem().toString();
                    // Positions are zero-based but the country id passed on is position + 1, so
                    // the third entry (position 2) is sent as 3.
                    int position = mySpinner.getSelectedItemPosition();

                    if (validateRegistration(view, userName, email, pass)) {
                        // The dialog is indeterminate and not cancelable (true, false), so the
                        // user cannot close it while the thread runs. It is stored in the field
                        // for RegistrationRunnable to dismiss.
                        progressDialog = ProgressDialog.show(thisActivity, "", view.getContext().getString(R.string.registerwaiting), true, false);
                        // The availability check and login are network calls, so they run on a
                        // separate thread rather than the UI thread.
                        new Thread(new RegistrationRunnable(LoginEmailActivity.this, view, userName, email, pass, position + 1)).start();
                    }
                } else {

                    // Show terms dialog

                    TermsDialog.resetAccepted();
                    // After terms acceptance the same read, validate and start steps repeat. The
                    // dialog's clicked view v supplies the context for the alert and progress
                    // dialog.
                    TermsDialog.showTermsWithMessage(LoginEmailActivity.this, (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isFinishing()) {
                                        {
                                            TermsDialog.acceptTerms(false);
                                            TermsDialog.dismiss();
                                            legalConditionsCheckBox.setChecked(true);

                                            ActivityUtils.applyScreenOrientation(thisActivity);

                                            String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
                                            String userName = ((EditText) findViewById(R.id.userName)).getText().toString().trim();
                                            String pass = ((EditText) findViewById(R.id.pass)).getText().toString().trim();
                                            Spinner mySpinner = (Spinner) findViewById(R.id.spinner);
                                            String strSpinner = mySpinner.getSelectedItem().toString();
                                            int position = mySpinner.getSelectedItemPosition();

                                            if (validateRegistration(v, userName, email, pass)) {
                                                progressDialog = ProgressDialog.show(thisActivity, "", v.getContext().getString(R.string.registerwaiting), true, false);
                                                new Thread(new RegistrationRunnable(LoginEmailActivity.this, v, userName, email, pass, position + 1)).start();
                                            }
                                        }
                                    }
                                }
                            }
                    ), getResources().getString(R.string.legalconditions));
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items.
        return true;
    }

    /**
     * Every failing rule appends its message to messageAlert instead of returning early, so one
     * alert lists all problems. Returns true only when no rule failed.
     */
    private boolean validateRegistration(View v, String un, String em, String pas) {

        String messageAlert = "";
        final String validChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        final String validAtEmail = "@";
        final String points = ".";
        final String blanks = " ";
        boolean fatalerror = false;

        // Length must be 3 to 25 inclusive: "ab" fails, while a 25-character name passes.
        if (un.length() < 3 || un.length() > 25) {
            messageAlert += getString(R.string.regko1);
            fatalerror = true;
        }

        boolean validUserName = true;
        // Each character must be a letter, a digit, '-' or '_'. "jo.hn" fails on the '.'. An empty
        // name passes this loop but has already failed the length rule.
        for (int k = 0; k < un.length(); k++) {
            int indexOfChar = validChars.indexOf(un.charAt(k));

            if (indexOfChar == -1) {
                validUserName = false;
            }
        }

        if (!validUserName) {
            messageAlert += getString(R.string.regko2);

            fatalerror = true;
        }

        // 0 = valid, 1 = malformed address, 2 = address contains blanks
        int emailValidationResult = 0;
        // A space anywhere yields code 2 and skips all other address checks.
        int blankIndex = em.indexOf(blanks);
        if (blankIndex != -1) {
            emailValidationResult = 2;
        } else {
            int atIndex = em.indexOf(validAtEmail);
            if (atIndex == -1) {
                emailValidationResult = 1;
            } else {
                String localPart = em.substring(0, atIndex);
                String domain = em.substring(atIndex + 1);
                // The local part is only required to be non-empty and not exactly "."; its
                // characters are not otherwise checked.
                if (localPart.length() == 0) {
                    emailValidationResult = 1;
                } else if (localPart.equals(points)) {
                    emailValidationResult = 1;
                } else if (domain.length() == 0) {
                    emailValidationResult = 1;
                } else {
                    int dotIndex = domain.indexOf(points);
                    if (dotIndex == -1) {
                        emailValidationResult = 1;
                    } else {
                        int lastIndex = domain.length() - 1;
                        int firstChar = domain.charAt(0);
                        int lastChar = domain.charAt(lastIndex);
                        if (firstChar == (int) points.charAt(0) || lastChar == (int) points.charAt(0)) {
                            emailValidationResult = 1;
                        } else {
                            // reject invalid characters and consecutive dots
                            if (isInvalidDomain(domain))
                                emailValidationResult = 1;
                        }
                    }
                }
            }
        }

        if (emailValidationResult != 0) {
            if (emailValidationResult == 1) {
                messageAlert += getString(R.string.regko3);

                fatalerror = true;
            }
            if (emailValidationResult == 2) {
                messageAlert += getString(R.string.regko4);
                fatalerror = true;
            }
        }

        // Length is checked apart from format, so a long, malformed address collects two messages.
        if (em.length() > 100) {
            messageAlert += getString(R.string.regko5);
            fatalerror = true;
        }

        // The caller trims the password, so one made only of spaces counts as empty here. No other
        // password rule is applied.
        if (pas.equals("")) {
            messageAlert += getString(R.string.regko6);
            fatalerror = true;
        }


        if (fatalerror) {
            RecordDialogs.showAlertOk(v.getContext(),
                    getString(R.string.regko7),
                    messageAlert);

            // The failure report carries the error text, the entered email and user name, and the
            // device's ANDROID_ID. Any exception from the lookup or the task is logged, so the
            // method still returns its result.
            try {
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);


                HashMap<String, String> params = new HashMap<String, String>();
                params.put("error", messageAlert);
                // Empty strings replace nulls so the map always holds all four keys.
                params.put("email", em == null ? "" : em);
                params.put("username", un == null ? "" : un);
                params.put("android_id", android_id == null ? "" : android_id);

                new DownloadTask().execute(params);
            } catch (Exception err) {
                Crashlytics.logException(err);
            }
        }

        return !fatalerror;
    }

    /**
     * Returns true at the first character outside letters, digits, '-', '_' and '.', or at a dot
     * directly followed by another dot. For example, "a..com" fails at index 1. The j != length -
     * 1 test keeps charAt(j + 1) inside the string.
     */
    private static boolean isInvalidDomain(String domain) {
        boolean result = false;
        for (int j = 0; j < domain.length(); j++) {
            int indexOfChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.".indexOf(domain.charAt(j));

            if (indexOfChar == -1) {
                result = true;
                break;
            } else {
                if (domain.charAt(j) == '.') {
                    if (j != domain.length() - 1 && domain.charAt(j + 1) == '.') {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The registration thread is not stopped here and may later try to dismiss this dialog
        // again.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 2 is handled, and it goes to the GoogleSignInHelper singleton with
        // data; resultCode is not passed on. Exceptions are logged so a bad result does not crash
        // the screen.
        switch (requestCode) {
            case 2:

                try {
                    GoogleSignInHelper googleSignInHelper = GoogleSignInHelper.getInstance();
                    googleSignInHelper.onActivityResult(requestCode, data);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                break;
            default:
                break;
        }
    }

}
