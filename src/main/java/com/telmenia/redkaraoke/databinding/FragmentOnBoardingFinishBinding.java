/*
 * Binds the on-boarding finish layout to a CarouselConfig and exposes its two buttons and two
 * images, which carry no binding, so listeners and images must be set by the caller. Setting a
 * model ORs in dirty bit 0x1 and requests a rebind, and invalidateAll sets bit 0x2.
 * executeBindings takes and clears those bits under the lock and copies title, subtitle, both
 * labels and description into five text views. The static bind only accepts a root tagged with
 * this layout's marker.
 */
package com.telmenia.redkaraoke.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.onBoarding.CarouselConfig;
import com.telmenia.redkaraoke.singrecord.util.AutoResizeTextView;
import com.telmenia.redkaraoke.singrecord.util.GothamRoundedBookTV;
import com.telmenia.redkaraoke.singrecord.util.GothamRoundedMediumTV;

public final class FragmentOnBoardingFinishBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 6 to 9 hold the id-only views; slots 0 to 5 are the root and the five bound text
        // views.
        sViewsWithIds.put(R.id.img_rk, 6);
        sViewsWithIds.put(R.id.imgFriends, 7);
        sViewsWithIds.put(R.id.bt_watch_other_singers, 8);
        sViewsWithIds.put(R.id.bt_start_singing, 9);
    }

    public final Button btStartSinging;
    public final Button btWatchOtherSingers;
    public final ImageView imgFriends;
    public final ImageView imgRk;
    @NonNull
    private final RelativeLayout rootLayout;

    public final GothamRoundedBookTV tvTitle;

    public final AutoResizeTextView tvSubtitle;

    public final GothamRoundedBookTV tvLabelOne;

    public final GothamRoundedMediumTV tvLabelTwo;

    public final GothamRoundedBookTV tvBody;

    // Instance variables
    @Nullable
    private CarouselConfig mViewModel;

    /**
     * All bits set until the constructor stores 0x2.
     */
    private long mDirtyFlags = -1;

    private FragmentOnBoardingFinishBinding(@Nullable final DataBindingComponent bindingComponent,
            @NonNull final View root) {
        super(bindingComponent, root, 0);

        // The ten-slot array from mapBindings must line up with the casts below; a layout change
        // that moves a view to another slot breaks the matching cast.
        final Object[] bindings =
                mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);

        this.btStartSinging = (Button) bindings[9];

        this.btWatchOtherSingers = (Button) bindings[8];

        this.imgFriends = (ImageView) bindings[7];

        this.imgRk = (ImageView) bindings[6];

        this.rootLayout = (RelativeLayout) bindings[0];
        // The root and the five text views lose the tag mapBindings used to locate them; the
        // buttons and images are left as found.
        this.rootLayout.setTag(null);
        this.tvTitle = (GothamRoundedBookTV) bindings[5];

        this.tvTitle.setTag(null);
        this.tvSubtitle = (AutoResizeTextView) bindings[4];

        this.tvSubtitle.setTag(null);
        this.tvLabelOne = (GothamRoundedBookTV) bindings[1];

        this.tvLabelOne.setTag(null);
        this.tvLabelTwo = (GothamRoundedMediumTV) bindings[2];

        this.tvLabelTwo.setTag(null);
        this.tvBody = (GothamRoundedBookTV) bindings[3];

        this.tvBody.setTag(null);

        setRootTag(root);
        synchronized (this) {
            // Forces one initial pass of executeBindings, which with no model yet writes null into
            // all five texts.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until executeBindings has taken the pending bits.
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
        // The id-based setter accepts nothing, so setViewModel is the only way to supply the
        // model.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing inside the model is observed, so edits to an already set CarouselConfig need
        // another setViewModel or invalidateAll to show.
        return false;
    }

    public void setViewModel(@Nullable final CarouselConfig ViewModel) {
        this.mViewModel = ViewModel;
        // Marks bit 0x1 under the same lock that executeBindings uses, then notifies listeners and
        // schedules the rebind.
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
            // Taking and zeroing the flags together lets any call that arrives during the pass
            // schedule its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelBodyString = null;
        java.lang.String viewModelTitleString = null;
        com.telmenia.redkaraoke.singrecord.onBoarding.CarouselConfig viewModel = mViewModel;
        java.lang.String viewModelLabelOneString = null;
        java.lang.String viewModelSubtitleString = null;
        java.lang.String viewModelLabelTwoString = null;

        // Either bit in 0x3 leads to a full refresh; a null model leaves all five strings null.
        if ((dirtyFlags & 0x3L) != 0) {



                // The model's description feeds tvBody, so the body text and the carousel page's
                // description share one getter.
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitleString = viewModel.getTitle();
                    // read viewModel.labelOne
                    viewModelLabelOneString = viewModel.getLabelOne();
                    // read viewModel.subtitle
                    viewModelSubtitleString = viewModel.getSubtitle();
                    // read viewModel.labelTwo
                    viewModelLabelTwoString = viewModel.getLabelTwo();
                    // read viewModel.description
                    viewModelBodyString = viewModel.getDescription();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.tvTitle, viewModelTitleString);
            TextViewBindingAdapter.setText(this.tvSubtitle, viewModelSubtitleString);
            TextViewBindingAdapter.setText(this.tvLabelOne, viewModelLabelOneString);
            TextViewBindingAdapter.setText(this.tvLabelTwo, viewModelLabelTwoString);
            TextViewBindingAdapter.setText(this.tvBody, viewModelBodyString);
        }
    }
    @NonNull
    public static FragmentOnBoardingFinishBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        final Object tag = view.getTag();
        // Any tag other than this layout's marker, null included, ends in a RuntimeException
        // instead of a half-built binding.
        if (!"layout/fragment_on_boarding_finish_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new FragmentOnBoardingFinishBinding(bindingComponent, view);
    }
/* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
