/*
 * Runs a three-page wizard: a language carousel, a genre carousel, then a finish page. The Next
 * button checks a minimum number of picks on each carousel page (1 language, 3 genres), saves the
 * chosen names into AppConfig fields and advances. Reaching the finish page hides the buttons, and
 * that page reports back through onChoiceMade. onChoiceMade pushes the preferences to the web
 * service in the background and finishes with result code 1111. Back steps one page back and shows
 * the buttons again, and on the first page it does nothing.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import io.fabric.sdk.android.Fabric;

/**
 * Onboarding wizard where the user picks languages and music genres
 */
public class OnBoardingActivity extends AppCompatActivity implements OnBoardingCallback {
    /**
     * View pager holding the wizard pages
     */
    private ViewPager viewPager;
    /**
     * Button to switch different views of the wizard
     */
    private Button nextButton;
    /**
     * Layout that contains the wizard buttons
     */
    private View buttonsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_carousel);

        viewPager = (ViewPager) findViewById(R.id.onboarding_container);
        // A limit of 3 keeps all three pages attached, so each carousel's fetched list and picks
        // survive moving between pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new OnBoardingAdapter(getSupportFragmentManager()));

        buttonsLayout = findViewById(R.id.ly_onboarding_buttons);

        nextButton = (Button) findViewById(R.id.btn_onboarding_next);
        nextButton.setText(getResources().getString(R.string.next));
        nextButton.setTypeface(FontManager.getInstance().getTypeface(this, 2));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the adapter's map has no entry (e.g. pages restored after recreation), the
                // pager's existing fragment is looked up; the tap is ignored if none is found.
                OnBoardingAdapter adapter = (OnBoardingAdapter) viewPager.getAdapter();
                Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
                if (fragment == null) {
                    // instantiateItem returns the fragment the FragmentManager already holds for
                    // this position, if there is one. The startUpdate and finishUpdate calls
                    // around it let the adapter commit any pending transaction.
                    adapter.startUpdate(viewPager);
                    Object item = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    adapter.finishUpdate(viewPager);
                    if (item instanceof Fragment)
                        fragment = (Fragment) item;
                }
                if (fragment == null)
                    return;

                // Text shown if there are not enough selections (language/genres)
                String msgRequiredSelection = "";
                int selections = 0;
                int requiredSelections = 0;

                if (fragment instanceof CarouselFragment) {
                    selections = ((CarouselFragment) fragment).getSelectedCount();

                    // requiredSelections stays 0 on any page other than the two carousels.
                    if (viewPager.getCurrentItem() == 0){
                        requiredSelections = 1;
                    }else if (viewPager.getCurrentItem() == 1){
                        requiredSelections = 3;
                    }


                      // For example, on page 0 with one language picked, the chosen names are
                      // stored in AppConfig.deviceModel and the pager moves to the genre page.
                      if (selections >= requiredSelections && viewPager.getCurrentItem() == 0) {
                          String currentSelectedValue = ((CarouselFragment) fragment).getSelectedValue();
                          viewPager.setCurrentItem(1);
                          AppConfig.deviceModel = currentSelectedValue;

                    }
                    else if (selections >=requiredSelections && viewPager.getCurrentItem() ==1){
                        String currentSelectedValue = ((CarouselFragment) fragment).getSelectedValue();
                        // Moving to the finish page hides the button row, so from here the wizard
                        // continues only through that page's callback.
                        viewPager.setCurrentItem(2);
                        AppConfig.deviceName = currentSelectedValue;
                        buttonsLayout.setVisibility(View.GONE);
                    }
                    else {
                        // The alert joins the "choose at least" text, the required count and the
                        // page's label, such as the count 3 followed by the genres label.
                        if (requiredSelections == 1)
                            msgRequiredSelection = OnBoardingActivity.this.getResources().getString(R.string.language);
                        else
                            msgRequiredSelection = OnBoardingActivity.this.getResources().getString(R.string.musicgenres);

                        RecordDialogs
                                .showAlertOk(OnBoardingActivity.this, "Sing & Record", OnBoardingActivity.this.getResources().getString(R.string.chooseatleast) + " "
                                        + requiredSelections + " " + msgRequiredSelection);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back on the first page neither closes the activity nor changes
        // the page.
        if (viewPager.getCurrentItem() != 0) {
            buttonsLayout.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public final void onChoiceMade(boolean goingToVideoRecording) {
        // The preference upload is started and not awaited. The activity finishes at once, whether
        // or not the upload succeeds.
        new Thread(new Runnable() {
            public void run() {
                final RedKaraokeWebService ws = new RedKaraokeWebService();
                ws.updatePreferences(UserSession.getInstance().getUserProfile().strUserProfileID);
            }
        }).start();

        Intent i = new Intent();
        i.putExtra("GoingToVideoRecording", goingToVideoRecording);
        // The caller reads result code 1111 and the GoingToVideoRecording extra to decide where to
        // go next.
        setResult(1111, i);
        finish();
    }
}
