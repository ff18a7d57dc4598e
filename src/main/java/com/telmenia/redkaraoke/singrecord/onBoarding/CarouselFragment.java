/*
 * Shows one onboarding step as a horizontal carousel of either languages or genres, chosen by the
 * "Carousel_Type_Param" argument that newInstance stores. onCreateView binds the step texts
 * through data binding and sets the icon fonts. An AsyncTask then fetches the category list from
 * the web service in the background, and on the UI thread it builds the adapter and scrolls toward
 * the device language. The host activity reads the picks through getSelectedCount and
 * getSelectedValue, which return 0 and "" until that fetch has finished.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.databinding.FragmentCarouselBinding;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.util.api.ApiStringGroup;
import com.telmenia.redkaraoke.singrecord.util.api.CategoryListParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment class that represents common UI for Language and Genre screens
 */
public class CarouselFragment extends Fragment {
    /**
     * TextView component that contains the icon related with the carousel type
     */
    private TextView iconView;
    /**
     * TextView component showing the minimum selection hint
     */
    private TextView atLeastView;
    /**
     * Carousel list containing the items in HORIZONTAL orientation
     */
    private RecyclerView recyclerView;
    /**
     * Recycler view adapter
     */
    private OnBoardingCarouselAdapter adapter;
    /**
     * Type of carousel: Languages or Genres
     */
    private String carouselType;
    /**
     * Carousel items
     */
    private ArrayList<CarouselItem> items;

    public CarouselFragment() {
        // Starting with an empty list keeps items non-null before the background fetch replaces
        // it.
        items = new ArrayList<CarouselItem>();
        // Required empty public constructor
    }

    /**
     * The type travels in the arguments Bundle, which Android restores when it recreates the
     * fragment through the empty constructor.
     */
    public static CarouselFragment newInstance(String carouselType) {
        CarouselFragment fragment = new CarouselFragment();
        Bundle args = new Bundle();
        args.putString("Carousel_Type_Param", carouselType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        CarouselConfig config = null;
        FragmentCarouselBinding binding;
        View v;

        // Without arguments, carouselType stays null and the equals call below throws. Instances
        // must therefore come from newInstance.
        if (getArguments() != null) {
            carouselType = getArguments().getString("Carousel_Type_Param");
        }

        Resources res = getResources();

        // Any type other than "Genres" gets the language texts, including an unknown type.
        if (carouselType.equals("Genres"))
            config = new CarouselConfig(res.getString(R.string.step2of3), res.getString(R.string.tapongenresyoulike), res.getString(R.string.chooseatleast),
                    res.getString(R.string.musicgenres), "", "3");
        else
            config = new CarouselConfig(res.getString(R.string.step1of3), res.getString(R.string.taponthelanguages), res.getString(R.string.chooseatleast),
                    res.getString(R.string.language), "", "1");

        binding = (FragmentCarouselBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_carousel, container, false);
        v = binding.getRoot();
        binding.setViewModel(config);
        recyclerView = (RecyclerView) v.findViewById(R.id.carousel);
        iconView = (TextView) v.findViewById(R.id.tv_ic);
        iconView.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        atLeastView = (TextView) v.findViewById(R.id.tv_at_least);
        atLeastView.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 3));

        // A type that is neither "Genres" nor "Languages" leaves the icon text unset.
        if (carouselType.equals("Genres"))
            iconView.setText("\uF387");
        else if (carouselType.equals("Languages"))
            iconView.setText("\uf1e7");

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {

                CategoryListParser parser = null;
                // For any other type the parser stays null, and reading its items throws on the
                // background thread.
                if (carouselType.equals("Genres"))
                    parser = RedKaraokeWebService.getGenres();
                else if (carouselType.equals("Languages"))
                    parser = RedKaraokeWebService.getLanguages();

                ArrayList<CarouselItem> carouselItems = new ArrayList<CarouselItem>();
                List<ApiStringGroup> list = parser.getItems();
                for (ApiStringGroup group : list)
                    carouselItems.add(new CarouselItem(group));

                // The list is swapped on the worker thread and read only in onPostExecute, which
                // runs on the UI thread after doInBackground returns.
                items = carouselItems;

                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
                layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

                // The adapter is created only here, so getSelectedCount and getSelectedValue fall
                // back to their defaults until the fetch finishes.
                adapter = new OnBoardingCarouselAdapter(getActivity(), items, carouselType);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);

                recyclerView.addOnScrollListener(new CenterScrollListener());
                // The device locale's language code is looked up by name, for example "es" on a
                // Spanish device, so that entry is scrolled toward the centre.
                recyclerView.smoothScrollToPosition
                        (adapter.indexOfName(Locale.getDefault().getLanguage()));
                if (carouselType.equals("Languages"))
                    ;
            }
        }.execute(carouselType);

        return v;
    }

    /**
     * Returns 0 while the adapter has not been created yet.
     */
    public final int getSelectedCount() {
        if (adapter != null) {
            return adapter.getSelectedCount();
        }
        return 0;
    }

    /**
     * Returns an empty string while the adapter has not been created yet.
     */
    public final String getSelectedValue() {
        if (adapter != null) {
            return adapter.getSelectedNames();
        }
        return "";
    }
}
