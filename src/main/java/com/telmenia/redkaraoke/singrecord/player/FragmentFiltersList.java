/*
 * Shows a row of three option tabs (themes, customes, effects) above a horizontal RecyclerView of
 * filters, plus a camera on/off switch. Tab clicks are ignored until enableSelection runs. A click
 * sets activeTabId to 1, 2 or 3; animateToTabs then restyles the tab row inside a delayed
 * transition, updateTabColors highlights the chosen tab, and updateAdapter builds a FiltersAdapter
 * for it. The adapter reports picks back into activeFrameId and activeEffectId, which callers read
 * through the getters and which are kept in the saved Bundle. The camera switch first notifies the
 * listener set through setOnCameraCheckedChangeListener, then dims or re-enables the options.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.uiUtils.DisplayUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.transitionseverywhere.ArcMotion;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeImageTransform;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Recolor;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

public class FragmentFiltersList extends Fragment {


    /**
     * Kept in a field so the camera switch handler can attach it again after disableOptions
     * removes it; a click while tab 1 is already active is ignored, so the list is not rebuilt.
     */
    View.OnClickListener themesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectionEnabled && activeTabId != 1) {
                activeTabId = 1;
                animateToTabs();
                updateTabColors();
                updateAdapter();
            }
        }
    };

    /**
     * Same as the themes listener but for tab 3, and kept in a field for the same reason.
     */
    View.OnClickListener effectsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectionEnabled && activeTabId != 3) {
                activeTabId = 3;
                animateToTabs();
                updateTabColors();
                updateAdapter();
            }
        }
    };

    /**
     * Callback that updateAdapter hands to each FiltersAdapter; each method stores the picked id
     * in the matching field of this fragment.
     */
    interface SelectionListener {
        void onFrameSelected(int frameId);
        void onEffectSelected(int effectId);
    }

    Switch cameraSwitch;
    RecyclerView filtersList;
    LinearLayout themesLayout;
    private LinearLayout customesLayout;
    LinearLayout effectsLayout;
    private LinearLayout cameraSwitchLayout;
    private LinearLayout cameraSwitchOnOffLayout;

    TextView cameraOnLabel;
    TextView cameraOffLabel;
    FiltersAdapter adapter;

    private ConstraintLayout variousLayout;
    private TextView effectsIcon, framesIcon;
    /**
     * Becomes 1, 2 or 3 after a tab click. It starts at 4, which no tab uses, so onResume and
     * enableSelection skip the tab setup and updateTabColors highlights nothing until a tab is
     * clicked.
     */
    private int activeTabId;
    /**
     * Last ids reported through SelectionListener; both start at 0 and are written to and restored
     * from the saved Bundle.
     */
    private int activeFrameId;
    private int activeEffectId;

    ViewGroup rootView;

    /**
     * Static, so every instance of this class shares it; it is reset to true on a fresh create,
     * stored in onSaveInstanceState and applied to the switch in onCreateView.
     */
    private static boolean cameraCheckedState = true;


    /**
     * Set to true at the end of animateToTabs and never reset here; a retained instance keeps the
     * value when its view is recreated.
     */
    private boolean layoutReady = false;
    /**
     * Gate for all three tab click listeners; only enableSelection sets it.
     */
    private boolean selectionEnabled;

    /**
     * While this is null the switch handler does nothing at all, not even the label colours.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public FragmentFiltersList() {
        activeTabId = 4;
        activeFrameId = 0;
        activeEffectId = 0;
        layoutReady = false;
        selectionEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Init state

        if (savedInstanceState != null) {
            // A missing key yields 0 from getInt, the same as the constructor default.
            activeFrameId = savedInstanceState.getInt("activeFrameId");
            activeEffectId = savedInstanceState.getInt("activeEffectId");

            if (layoutReady) {
                updateAdapter();
            }
        }
        else {
            // A fresh start drops whatever state an earlier instance left in the static field.
            cameraCheckedState = true;
        }


        // Init layout from xml
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_filters, container, false);

        variousLayout = (ConstraintLayout) rootView.findViewById(R.id.linearLayoutVarios);

        cameraSwitchLayout = (LinearLayout) rootView.findViewById(R.id.lySwitchCamera);

        cameraOnLabel = (TextView) rootView.findViewById(R.id.tvCameraOn);
        cameraOffLabel = (TextView) rootView.findViewById(R.id.tvCameraOff);

        cameraSwitch = (Switch) rootView.findViewById(R.id.switchCamera);
        // The switch is dimmed and disabled when no karaoke info is loaded, when its type is 5, or
        // when its type is 2 and isVideoDueto is false; in every other case it gets the handler
        // below.
        if (App.getInstance().loadKaraokeInfo() == null || App.getInstance().loadKaraokeInfo().getKaraokeType() == 5 || (App.getInstance().loadKaraokeInfo().getKaraokeType() == 2 && !App.getInstance().loadKaraokeInfo().isVideoDueto())) {
            cameraSwitch.setOnCheckedChangeListener(null);
            cameraSwitchLayout.setAlpha(0.5f);
            cameraSwitch.setEnabled(false);
        } else {
            cameraSwitch.setEnabled(true);
            cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                    if (checkedListener != null) {
                        // The outer listener runs first and synchronously; the option and label
                        // updates are posted to the main looper.
                        checkedListener.onCheckedChanged(buttonView, isChecked);

                        // Posting defers the work until the current message finishes, so a toggle
                        // made inside onCreateView runs this only after themesLayout,
                        // effectsLayout and filtersList have been assigned.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                int textSelectedColor = getResources().getColor(R.color.redkar);
                                int textNoSelectedColor = getResources().getColor(R.color.black);
                                if (cameraSwitch.isChecked()) {
                                    // On a low-memory device the options are never re-enabled
                                    // here.
                                    if (!App.isLowMemoryDevice(getActivity())) {
                                        rootView.findViewById(R.id.lyRootOptions).setAlpha(1F);

                                        if (adapter != null)
                                            adapter.setEnabled(true);

                                        if (filtersList != null)
                                            filtersList.setAlpha(1F);

                                        themesLayout.setOnClickListener(themesClickListener);
                                        effectsLayout.setOnClickListener(effectsClickListener);

                                        rootView.findViewById(R.id.lstFilters).setClickable(true);
                                    }


                                    cameraOnLabel.setTextColor(textSelectedColor);
                                    cameraOffLabel.setTextColor(textNoSelectedColor);
                                } else {
                                    if (!App.isLowMemoryDevice(getActivity())) {
                                        disableOptions();
                                    }

                                    cameraOnLabel.setTextColor(textNoSelectedColor);
                                    cameraOffLabel.setTextColor(textSelectedColor);
                                }

                                // Runs after both branches, so on a low-memory device the options
                                // always end up disabled, even with the camera on.
                                if (App.isLowMemoryDevice(getActivity())) {
                                    disableOptions();
                                }

                            }
                        });
                    }
                }
            });
        }

        themesLayout = (LinearLayout) rootView.findViewById(R.id.rootAnimLayoutThemes);
        customesLayout = (LinearLayout) rootView.findViewById(R.id.rootAnimLayoutCustomes);
        cameraSwitchOnOffLayout = (LinearLayout) rootView.findViewById(R.id.lySwitchCameraOnOff);
        // In landscape the right margin becomes size10dp + cameraviewWidth + size20dp;
        // getDimension returns each in pixels, and the sum is truncated to int once.
        if (DisplayUtils.isLandscape(getActivity())) {
            LinearLayout.LayoutParams lprams = (LinearLayout.LayoutParams) cameraSwitchOnOffLayout.getLayoutParams();
            lprams.rightMargin = (int) (getResources().getDimension(R.dimen.size10dp) + getResources().getDimension(R.dimen.cameraviewWidth) + getResources().getDimension(R.dimen.size20dp));
            cameraSwitchOnOffLayout.setLayoutParams(lprams);
        }
        effectsLayout = (LinearLayout) rootView.findViewById(R.id.rootAnimLayoutEffects);

        // Forces the switch on before the saved state is applied below; if cameraCheckedState is
        // false the switch turns on and then off, and each change fires the handler.
        if (Build.VERSION.SDK_INT >= 14)
            cameraSwitch.setChecked(true);

        themesLayout.setOnClickListener(themesClickListener);

        // Unlike the other two tabs, this one rebuilds the adapter even when tab 2 is already
        // active.
        customesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionEnabled) {
                    activeTabId = 2;
                    animateToTabs();
                    updateTabColors();
                    updateAdapter();
                }
            }
        });
        effectsLayout.setOnClickListener(effectsClickListener);

        filtersList = (RecyclerView) rootView.findViewById(R.id.lstFilters);

        filtersList.setHasFixedSize(true);
        filtersList.setLayoutManager(new HPLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filtersList.setItemAnimator(new DefaultItemAnimator());

        cameraSwitch.setChecked(cameraCheckedState);

        effectsIcon = (TextView) rootView.findViewById(R.id.icEffects);
        effectsIcon.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        effectsIcon.setText("\uf0e5");

        framesIcon = (TextView) rootView.findViewById(R.id.icFrames);
        framesIcon.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        framesIcon.setText("\uf554");

        // Keeps this Fragment instance across configuration changes, so fields such as activeTabId
        // survive while onCreateView builds fresh views.
        setRetainInstance(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The order matters: updateAdapter installs a new adapter, and the low-memory check below
        // then disables that new one.
        if (activeTabId <= 3) {
            animateToTabs();
            updateTabColors();
            updateAdapter();
        }

        if (App.isLowMemoryDevice(getActivity())) {
            disableOptions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ResourceManager singleton is cleared only when the fragment is destroyed, not when
        // its view is torn down.
        ResourceManager.getInstance().clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The switch state goes into the shared static field, not the Bundle; cameraSwitch must
        // already exist, so onCreateView has to have run.
        cameraCheckedState = cameraSwitch.isChecked();
        outState.putInt("activeEffectId", activeEffectId);
        outState.putInt("activeFrameId", activeFrameId);
    }

    /**
     * Must be set before the switch changes, or the option and label updates are skipped.
     */
    public final void setOnCameraCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    /**
     * Does nothing before onCreateView assigns cameraSwitch; otherwise the change fires the switch
     * handler like a user toggle.
     */
    public final void uncheckCamera() {
        if (cameraSwitch != null)
            cameraSwitch.setChecked(false);
    }

    /**
     * Only the switch handler undoes this: it restores full alpha, the two saved listeners and the
     * adapter's enabled state.
     */
    final void disableOptions() {
        rootView.findViewById(R.id.lyRootOptions).setAlpha(0.5F);
        themesLayout.setOnClickListener(null);
        effectsLayout.setOnClickListener(null);

        rootView.findViewById(R.id.lstFilters).setClickable(false);

        if (adapter != null)
            adapter.setEnabled(false);

        if (filtersList != null)
            filtersList.setAlpha(0.5F);
    }

    /**
     * beginDelayedTransition records the current layout first, so every view change made later in
     * this method animates with the set; changes made before that call would not animate.
     */
    private void animateToTabs() {
        // Set lstFilters to a visible state
        filtersList.setVisibility(View.VISIBLE);

        // The set's interpolator covers all its transitions; only the arc-path ChangeBounds has an
        // explicit 500 ms duration.
        TransitionSet set = new TransitionSet()
                .addTransition(new ChangeBounds())
                .addTransition(new ChangeImageTransform())
                .addTransition(new Fade())
                .addTransition(new ChangeBounds().setPathMotion(new ArcMotion()).setDuration(500L))
                .addTransition(new Recolor())
                .setInterpolator(new LinearOutSlowInInterpolator());

        TransitionManager.beginDelayedTransition((ConstraintLayout) rootView.findViewById(R.id.linearLayoutVarios), set);

        Resources r = getResources();
        // The value from getDimension is already in pixels and is used as such, also as the icon
        // text size in pixels.
        int ICON_WIDTH_PX = (int) getResources().getDimension(R.dimen.iconEffect);

        int CIRCLE_WIDTH_PX = (int) getResources().getDimension(R.dimen.circleEffect);

        // One density-independent pixel converted to pixels and truncated: density 2.0 gives 2,
        // and density 1.5 gives 1.
        int BORDER_WIDTH_PX = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                r.getDisplayMetrics());

        TextView tvThemes = (TextView) rootView.findViewById(R.id.tvThemes);
        TextView tvCustomes = (TextView) rootView.findViewById(R.id.tvCustomes);
        TextView tvEffects = (TextView) rootView.findViewById(R.id.tvEffects);
        TextView tvThemes2 = (TextView) rootView.findViewById(R.id.tvThemes2);
        TextView tvEffects2 = (TextView) rootView.findViewById(R.id.tvFilters2);

        Typeface iconFont = IconFontLoader.loadIconTypeface(getActivity().getAssets());

        tvThemes.setTypeface(iconFont);
        tvThemes.setText("\uf068");
        tvThemes.setTextSize(TypedValue.COMPLEX_UNIT_PX, ICON_WIDTH_PX);
        // Every tab starts in the unselected style with red text; updateTabColors then highlights
        // the active one.
        tvThemes.setTextColor(getResources().getColor(R.color.redkar));

        tvCustomes.setTypeface(iconFont);
        tvCustomes.setText("\uf5f9");
        tvCustomes.setTextSize(TypedValue.COMPLEX_UNIT_PX, ICON_WIDTH_PX);
        tvCustomes.setTextColor(getResources().getColor(R.color.redkar));

        tvEffects.setTypeface(iconFont);
        tvEffects.setText("\uf0fc");
        tvEffects.setTextSize(TypedValue.COMPLEX_UNIT_PX, ICON_WIDTH_PX);
        tvEffects.setTextColor(getResources().getColor(R.color.redkar));

        tvThemes.setVisibility(View.VISIBLE);
        tvCustomes.setVisibility(View.VISIBLE);
        tvEffects.setVisibility(View.VISIBLE);

        // The alternate labels are hidden so that only the icon texts remain visible.
        tvThemes2.setVisibility(View.GONE);
        tvEffects2.setVisibility(View.GONE);


        LinearLayout rounded = (LinearLayout) rootView
                .findViewById(R.id.rootAnimLayoutThemes);
        LinearLayout rounded2 = (LinearLayout) rootView
                .findViewById(R.id.rootAnimLayoutCustomes);
        LinearLayout rounded3 = (LinearLayout) rootView
                .findViewById(R.id.rootAnimLayoutEffects);

        // Backgrounds are removed and each tab becomes a CIRCLE_WIDTH_PX square with no margins;
        // the casts require these layouts to sit inside a RelativeLayout.
        rounded.setBackgroundDrawable(null);
        rounded2.setBackgroundDrawable(null);
        rounded3.setBackgroundDrawable(null);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rounded
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rounded2
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) rounded3
                .getLayoutParams();

        layoutParams1.height = CIRCLE_WIDTH_PX;
        layoutParams1.width = CIRCLE_WIDTH_PX;
        layoutParams1.setMargins(0, 0, 0, 0);

        layoutParams2.height = CIRCLE_WIDTH_PX;
        layoutParams2.width = CIRCLE_WIDTH_PX;
        layoutParams2.setMargins(0, 0, 0, 0);

        layoutParams3.height = CIRCLE_WIDTH_PX;
        layoutParams3.width = CIRCLE_WIDTH_PX;
        layoutParams3.setMargins(0, 0, 0, 0);

        rounded.setLayoutParams(layoutParams1);
        rounded2.setLayoutParams(layoutParams2);
        rounded3.setLayoutParams(layoutParams3);

        LinearLayout llForTvBelow = (LinearLayout) rootView
                .findViewById(R.id.lyRootOptions);

        llForTvBelow.getLayoutParams();
        llForTvBelow.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView imgCircleThemes = (ImageView) rootView
                .findViewById(R.id.imgCircleThemes);
        ImageView imgCircleCustomes = (ImageView) rootView
                .findViewById(R.id.imgCircleCustomes);
        ImageView imgCircleEffects = (ImageView) rootView
                .findViewById(R.id.imgCircleEffects);
        // A single white bitmap is shared by all three circle images, and CENTER_CROP scales it to
        // fill each one.
        Bitmap circleBitmap = DisplayUtils.createColorBitmap(Color.WHITE);

        imgCircleThemes.setImageBitmap(circleBitmap);
        imgCircleThemes.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCircleThemes.setBackgroundDrawable(null);

        imgCircleCustomes.setImageBitmap(circleBitmap);
        imgCircleCustomes.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCircleCustomes.setBackgroundDrawable(null);

        imgCircleEffects.setImageBitmap(circleBitmap);
        imgCircleEffects.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCircleEffects.setBackgroundDrawable(null);

        RelativeLayout framegroup1 = (RelativeLayout) rootView
                .findViewById(R.id.animLayoutThemes);
        RelativeLayout framegroup2 = (RelativeLayout) rootView
                .findViewById(R.id.animLayoutCustomes);
        RelativeLayout framegroup3 = (RelativeLayout) rootView
                .findViewById(R.id.animLayoutEffects);

        // Each circle group gets the same one-dp inset on every side.
        framegroup1.setPadding(BORDER_WIDTH_PX, BORDER_WIDTH_PX, BORDER_WIDTH_PX, BORDER_WIDTH_PX);
        framegroup2.setPadding(BORDER_WIDTH_PX, BORDER_WIDTH_PX, BORDER_WIDTH_PX, BORDER_WIDTH_PX);
        framegroup3.setPadding(BORDER_WIDTH_PX, BORDER_WIDTH_PX, BORDER_WIDTH_PX, BORDER_WIDTH_PX);

        TextView tittleThemes = (TextView) rootView
                .findViewById(R.id.tvTittleThemes);
        TextView tittleEffects = (TextView) rootView
                .findViewById(R.id.tvTittleEffects);

        tittleThemes.setVisibility(View.GONE);
        tittleEffects.setVisibility(View.GONE);

        framesIcon.setVisibility(View.GONE);
        effectsIcon.setVisibility(View.GONE);

        // onCreateView checks this flag on restore before it rebuilds the adapter.
        layoutReady = true;
    }

    /**
     * Resets all three tabs to white circles with red text, then inverts the active tab to a red
     * circle with white text. For example, activeTabId 2 turns only the customes circle red, and
     * any value outside 1 to 3 leaves all three tabs unselected.
     */
    private void updateTabColors() {
        TextView tvThemes = (TextView) rootView.findViewById(R.id.tvThemes);
        TextView tvCustomes = (TextView) rootView.findViewById(R.id.tvCustomes);
        TextView tvEffects = (TextView) rootView.findViewById(R.id.tvEffects);

        ImageView imgCircleThemes = (ImageView) rootView
                .findViewById(R.id.imgCircleThemes);

        ImageView imgCircleCustomes = (ImageView) rootView
                .findViewById(R.id.imgCircleCustomes);

        ImageView imgCircleEffects = (ImageView) rootView
                .findViewById(R.id.imgCircleEffects);

        // Fresh bitmaps are created on every call rather than reused.
        Bitmap circleBitmap = DisplayUtils.createColorBitmap(Color.WHITE);

        imgCircleThemes.setImageBitmap(circleBitmap);
        imgCircleCustomes.setImageBitmap(circleBitmap);
        imgCircleEffects.setImageBitmap(circleBitmap);

        tvThemes.setTextColor(getResources().getColor(R.color.redkar));
        tvCustomes.setTextColor(getResources().getColor(R.color.redkar));
        tvEffects.setTextColor(getResources().getColor(R.color.redkar));

        switch (activeTabId) {
            case 1:
                imgCircleThemes.setImageBitmap(DisplayUtils.createColorBitmap(getResources().getColor(R.color.redkar)));
                tvThemes.setTextColor(Color.WHITE);
                break;

            case 2:
                imgCircleCustomes.setImageBitmap(DisplayUtils.createColorBitmap(getResources().getColor(R.color.redkar)));
                tvCustomes.setTextColor(Color.WHITE);
                break;

            case 3:
                imgCircleEffects.setImageBitmap(DisplayUtils.createColorBitmap(getResources().getColor(R.color.redkar)));
                tvEffects.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Builds a new FiltersAdapter for the current activeTabId and puts it on the list in place of
     * the old one, so disableOptions must run again to disable it; filtersList must exist, so
     * onCreateView has to have run.
     */
    public final void updateAdapter() {
        adapter = new FiltersAdapter(activeTabId, getActivity(), new SelectionListener() {
            @Override
            public void onFrameSelected(int frameId) {
                activeFrameId = frameId;
            }

            @Override
            public void onEffectSelected(int effectId) {
                activeEffectId = effectId;
            }
        });

        filtersList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public final int getActiveEffectId() {
        return activeEffectId;
    }

    public final int getActiveFrameId() {
        return activeFrameId;
    }

    /**
     * If a tab is already active, for instance on a retained instance, the row, colours and list
     * are rebuilt at once; with activeTabId still 4 nothing more happens until a tab is clicked.
     */
    public final void enableSelection() {
        selectionEnabled = true;


        if (activeTabId <= 3) {
            animateToTabs();
            updateTabColors();
            updateAdapter();
        }
    }
}
