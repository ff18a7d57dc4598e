/*
 * Restyles a support-library TabLayout after its tabs exist: applyTabStyle swaps each tab's label
 * for a centered black custom text view, and equalizeTabWidths gives every tab view the same
 * layout weight so the tabs share the width equally.
 */
package com.telmenia.redkaraoke.singrecord.home;

import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.GothamRoundedBoldTV;
import com.telmenia.redkaraoke.singrecord.util.GothamRoundedMediumTV;

public final class HomeTabStyler {

    public static HomeTabStyler instance;

    private HomeTabStyler() {
    }

    /**
     * Lazily creates one shared instance; the static styling methods do not use it.
     */
    public static HomeTabStyler getInstance() {
        if (instance == null) {
            instance = new HomeTabStyler();
        }

        return instance;
    }

    /**
     * Requires a non-null layout whose tabs already carry their text, since each label copies
     * getText from its tab.
     */
    public static void applyTabStyle(TabLayout tabLayout) {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            if ("rk".equalsIgnoreCase("tcms")) {
                /**
                 * Create a custom view
                 */
                GothamRoundedBoldTV tv = new GothamRoundedBoldTV(tabLayout.getContext());
                tv.setText(tabLayout.getTabAt(i).getText());
                tv.setTextColor(tabLayout.getContext().getResources().getColor(R.color.black));
                // getDimension already returns density-scaled pixels, so the unit is PX to avoid
                // scaling the size a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabLayout.getContext().getResources().getDimension(R.dimen.size16dp));
                tv.setGravity(Gravity.CENTER);
                //assign custom view to tab.
                tabLayout.getTabAt(i).setCustomView(tv);
            } else {
                /**
                 * Create a custom view
                 */
                GothamRoundedMediumTV tv = new GothamRoundedMediumTV(tabLayout.getContext());
                tv.setText(tabLayout.getTabAt(i).getText());
                tv.setTextColor(tabLayout.getContext().getResources().getColor(R.color.black));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabLayout.getContext().getResources().getDimension(R.dimen.size16dp));
                tv.setGravity(Gravity.CENTER);
                //assign custom view to tab.
                tabLayout.getTabAt(i).setCustomView(tv);
            }

        }

    }

    /**
     * A null layout is ignored. Child 0 must be the tab strip whose children use LinearLayout
     * params, or the cast throws; weight 1 on each of, say, four tabs gives each a quarter of the
     * strip.
     */
    public static void equalizeTabWidths(TabLayout tabLayout) {
        if (tabLayout != null) {

            ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View tab = slidingTabStrip.getChildAt(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER;
                tab.setLayoutParams(layoutParams);
            }
        }
    }
}
