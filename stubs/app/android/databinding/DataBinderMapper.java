// Stand-in for the code the data binding compiler generates per app (this build runs without that
// compiler): maps the app's two binding layouts to their binding classes for DataBindingUtil.
package android.databinding;

import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.databinding.FragmentCarouselBinding;
import com.telmenia.redkaraoke.databinding.FragmentOnBoardingFinishBinding;

class DataBinderMapper {

    // The app's minimum SDK, read by ViewDataBinding when it loads.
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_carousel) {
            return FragmentCarouselBinding.bind(view, component);
        }
        if (layoutId == R.layout.fragment_on_boarding_finish) {
            return FragmentOnBoardingFinishBinding.bind(view, component);
        }
        return null;
    }

    // Both layouts have a single root, so no multi-root layout is mapped.
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/fragment_carousel_0".equals(tag)) {
            return R.layout.fragment_carousel;
        }
        if ("layout/fragment_on_boarding_finish_0".equals(tag)) {
            return R.layout.fragment_on_boarding_finish;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : id == 1 ? "viewModel" : null;
    }
}
