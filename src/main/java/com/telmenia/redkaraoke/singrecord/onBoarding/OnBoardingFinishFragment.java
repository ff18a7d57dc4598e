/*
 * Builds the last onboarding step, a data-bound welcome screen. The member count is formatted from
 * the profile ID. The text branch depends on whether AppConfig.pendingToken, read as epoch
 * seconds, falls on today's date. It then styles the member label and both buttons. Each button
 * tells the host activity, which must implement OnBoardingCallback, whether the user chose to
 * watch or to sing.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.databinding.FragmentOnBoardingFinishBinding;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class OnBoardingFinishFragment extends Fragment {

    private TextView membersText;
    private Button watchOtherSingersButton;
    private Button startSingingButton;

    public static OnBoardingFinishFragment newInstance() {
        return new OnBoardingFinishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Resources res = getResources();
        // These defaults survive a failure. An empty member string is kept, and birthDayDate stays
        // "now", so the welcome branch is chosen.
        String members = "";
        Date birthDayDate = new Date();
        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
            // If this parse fails, the token is never read, because both steps share one try
            // block.
            members = nf.format(Long.valueOf(UserSession.getInstance().getUserProfile().strUserProfileID));
            String intentToken = AppConfig.pendingToken;
            // The token holds seconds, so it is scaled to milliseconds. For example, "86400" gives
            // 86,400,000 ms, one day after the epoch.
            long timeLong = Long.valueOf(intentToken) * 1000;
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(timeLong);
            birthDayDate = instance.getTime();
        } catch (Exception ignore) {
        }

        Date compDate = Calendar.getInstance().getTime();


        //Comprobar si es el mismo día
        boolean isSameDay = isSameDay(birthDayDate, compDate);

        CarouselConfig viewModel;
        // On the same day, the welcome text is shown with the member count. Otherwise a thank-you
        // text with tailored-content wording is shown.
        if (isSameDay)
        {
            viewModel = new CarouselConfig(res.getString(R.string.step3of3), res.getString(R.string.welcometoredkaraoke) + ", " + UserSession.getInstance().getUserProfile().strUserProfileName, res.getString(R.string.youjustjoinedacommunitywith), res.getString(R.string.benice), members + " " + res.getString(R.string.members), "");
        }
        else
        {
            viewModel = new CarouselConfig(res.getString(R.string.step3of3), res.getString(R.string.thanksforyourhelp) + ", " + UserSession.getInstance().getUserProfile().strUserProfileName, res.getString(R.string.wehopeyoywillenjoy), res.getString(R.string.andplease), res.getString(R.string.yourtailoredcontents), "");
        }
        FragmentOnBoardingFinishBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_on_boarding_finish, container, false);
        View view = binding.getRoot();
        binding.setViewModel(viewModel);

        membersText = (TextView) view.findViewById(R.id.tv_members);
        membersText.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 2));
        watchOtherSingersButton = (Button) view.findViewById(R.id.bt_watch_other_singers);
        watchOtherSingersButton.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 2));
        startSingingButton = (Button) view.findViewById(R.id.bt_start_singing);
        startSingingButton.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 2));
        // The host activity is cast to OnBoardingCallback. Start singing reports false, and
        // watching reports true.
        startSingingButton.setOnTouchListener(new TouchClickListener(1) {
            @Override
            public void onTouchClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                ((OnBoardingCallback) getActivity()).onChoiceMade(false);
            }
        });
        watchOtherSingersButton.setOnTouchListener(new TouchClickListener(1) {
            @Override
            public void onTouchClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                ((OnBoardingCallback) getActivity()).onChoiceMade(true);
            }
        });

        return view;
    }

    /**
     * Wraps both dates in calendars using the default time zone, then compares them by calendar
     * day. Null input throws IllegalArgumentException.
     */
    private boolean isSameDay(Date date1, Date date2)
    {
        if(date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    private boolean isSameDay(Calendar cal1, Calendar cal2)
    {
        if(cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Era, year and day of year must all match. Times 23:59 and 00:01 on consecutive days give
        // false.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
}
