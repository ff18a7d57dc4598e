/*
 * Binds the fragment_carousel layout's views to a CarouselConfig. The constructor takes the views
 * out of the inflated tree by slot index. setViewModel marks the model dirty and asks for a
 * rebind. executeBindings then takes and clears the dirty bits under the object lock, reads five
 * strings from the model and writes them into the five bound text views. Bit 0x1 means a new model
 * was set and bit 0x2 means invalidate-all, and either one triggers the same full text refresh.
 * bind checks the root view's tag before it builds the binding.
 */
package com.telmenia.redkaraoke.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.onBoarding.CarouselConfig;
import com.telmenia.redkaraoke.singrecord.util.GothamRoundedBookTV;

public final class FragmentCarouselBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views that carry an id but no binding expression get fixed slots 6 to 9 in the array
        // that mapBindings returns; slot 0 is the root and slots 1 to 5 are the bound text views.
        sViewsWithIds.put(R.id.ly_information, 6);
        sViewsWithIds.put(R.id.tv_ic, 7);
        sViewsWithIds.put(R.id.ly_number_select, 8);
        sViewsWithIds.put(R.id.carousel, 9);
    }

    public final RecyclerView carousel;
    public final RelativeLayout lyInformation;
    public final LinearLayout lyNumberSelect;
    @NonNull
    private final RelativeLayout rootLayout;

    private final GothamRoundedBookTV tvInfo;

    public final TextView tvName;

    public final GothamRoundedBookTV tvDescription;

    public final TextView tvIcon;

    public final GothamRoundedBookTV tvValueOne;

    public final GothamRoundedBookTV tvValueTwo;

    // Instance variables
    @Nullable
    private CarouselConfig mViewModel;

    /**
     * Starts at -1, with every bit set, until the constructor replaces it with the invalidate-all
     * bit 0x2.
     */
    private long mDirtyFlags = -1;

    private FragmentCarouselBinding(@Nullable final DataBindingComponent bindingComponent,
            @NonNull final View root) {
        super(bindingComponent, root, 0);

        // mapBindings fills an array of 10 slots, and the index in each cast below must match the
        // slot given in sViewsWithIds or in the layout's tags, or the cast fails.
        final Object[] bindings =
                mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);

        this.carousel = (RecyclerView) bindings[9];

        this.lyInformation = (RelativeLayout) bindings[6];

        this.lyNumberSelect = (LinearLayout) bindings[8];

        this.rootLayout = (RelativeLayout) bindings[0];
        // Clearing the tag on each bound view removes the marker mapBindings used to find it;
        // views found by id keep their tags.
        this.rootLayout.setTag(null);
        this.tvInfo = (GothamRoundedBookTV) bindings[4];

        this.tvInfo.setTag(null);
        this.tvName = (TextView) bindings[5];
        this.tvName.setTag(null);
        this.tvDescription = (GothamRoundedBookTV) bindings[3];

        this.tvDescription.setTag(null);
        this.tvIcon = (TextView) bindings[7];

        this.tvValueOne = (GothamRoundedBookTV) bindings[1];

        this.tvValueOne.setTag(null);
        this.tvValueTwo = (GothamRoundedBookTV) bindings[2];

        this.tvValueTwo.setTag(null);

        setRootTag(root);
        synchronized (this) {
            // Setting the invalidate-all bit makes the first executeBindings pass run even before
            // any model is set, so each bound view gets a null string.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true while any dirty bit is still waiting for executeBindings to clear it.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is handled through the generic id-based setter, so callers must go through
        // setViewModel.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so later changes inside a CarouselConfig reach the
        // views only after setViewModel or invalidateAll is called again.
        return false;
    }

    public void setViewModel(@Nullable final CarouselConfig ViewModel) {
        this.mViewModel = ViewModel;
        // ORs in bit 0x1; notifyChange informs property listeners of this binding and
        // requestRebind schedules executeBindings.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyChange();
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing the flags in one locked step means a setViewModel call during
            // this pass sets fresh bits and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDescriptionString = null;
        java.lang.String viewModelInfoString = null;
        java.lang.String viewModelTitleString = null;
        com.telmenia.redkaraoke.singrecord.onBoarding.CarouselConfig viewModel = mViewModel;
        java.lang.String viewModelLabelOneString = null;
        java.lang.String viewModelLabelTwoString = null;

        // The mask 0x3 covers both bits, so a new model and invalidateAll refresh all five texts
        // alike; with a null model every string stays null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitleString = viewModel.getTitle();
                    // read viewModel.labelOne
                    viewModelLabelOneString = viewModel.getLabelOne();
                    // read viewModel.labelTwo
                    viewModelLabelTwoString = viewModel.getLabelTwo();
                    // read viewModel.info
                    viewModelInfoString = viewModel.getInfo();
                    // read viewModel.description
                    viewModelDescriptionString = viewModel.getDescription();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.tvInfo, viewModelInfoString);
            TextViewBindingAdapter.setText(this.tvName, viewModelTitleString);
            TextViewBindingAdapter.setText(this.tvDescription, viewModelDescriptionString);
            TextViewBindingAdapter.setText(this.tvValueOne, viewModelLabelOneString);
            TextViewBindingAdapter.setText(this.tvValueTwo, viewModelLabelTwoString);
        }
    }
    @NonNull
    public static FragmentCarouselBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        final Object tag = view.getTag();
        // Only a root whose tag is this layout's marker string is accepted; any other tag, null
        // included, throws a RuntimeException.
        if (!"layout/fragment_carousel_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new FragmentCarouselBinding(bindingComponent, view);
    }
/* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
