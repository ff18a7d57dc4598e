/*
 * Displays one slide's sentence with its key phrase in bold. onCreateView reads the slide index
 * from the arguments and builds the list of six SliderItem entries, and onResume applies the font
 * and renders the item at that index. When the string resource whichflavor equals "tcms", ignoring
 * case, slides 2 to 6 use inline Spanish text; otherwise every slide comes from string resources.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils.slider;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;

public class SliderTextFragment extends Fragment {

	private TextView instructionText;
	private String title = "";
	/**
	 * Set by newInstance and kept in the arguments, so a re-created fragment shows the same
	 * slide.
	 */
	private int position = 0;

	/**
	 * Rebuilt on each onCreateView, and indexed by position in onResume, so it must exist before
	 * the fragment resumes.
	 */
	SliderItem[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			position = getArguments().getInt("position", position);
		}

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.slider_text_fragment, container, false);

		instructionText = (TextView) view.findViewById(R.id.tvInstruction);

		// Both branches build exactly six items, matching the adapter's count, so positions 0 to 5
		// are all valid.
		if (getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
			items = new SliderItem[]{
			new SliderItem(getString(R.string.slider1), getString(R.string.slider1bold)),
					new SliderItem("Gana puntos comparando tu forma de cantar con el cantante original ", "Gana puntos"),
					new SliderItem("Consigue fans compartiendo tus videos con el mundo", "Consigue fans"),
					new SliderItem("Efectos vocales y de vídeo para mejorar tu voz y grabar vídeos increíbles", "Efectos vocales y de vídeo"),
					new SliderItem("Únete a una comunidad de gente real cantando por todo el mundo", "Únete a una comunidad "),
					new SliderItem("Guarda tus grabaciones en público o privado, y compártelas como desees", "Guarda")
			};
		} else {
			items = new SliderItem[]{
			new SliderItem(getString(R.string.slider1), getString(R.string.slider1bold)),
					new SliderItem(getString(R.string.slider2), getString(R.string.slider2bold)),
					new SliderItem(getString(R.string.slider3), getString(R.string.slider3bold)),
					new SliderItem(getString(R.string.slider4), getString(R.string.slider4bold)),
					new SliderItem(getString(R.string.slider5), getString(R.string.slider5bold)),
					new SliderItem(getString(R.string.slider6), getString(R.string.slider6bold))
			};
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		instructionText.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 4));
		try {
			SpannableString WordtoSpan = new SpannableString(items[position].getText());
			// indexOf finds the first occurrence of the bold phrase, for example 0 for "Consigue
			// fans" in its sentence, so the span covers characters 0 to 13.
			int boldStart = items[position].getText().indexOf(items[position].getBoldText());
			// If the phrase is absent, boldStart is -1 and setSpan throws; the catch then leaves
			// the text view as it was inflated.
			WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldStart + items[position].getBoldText().length(), 0);
			instructionText.setText(WordtoSpan);
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Sets the field directly and also stores it in the arguments, so both a fresh instance and a
	 * re-created one resolve the same slide.
	 */
	public static SliderTextFragment newInstance(int pos) {
		SliderTextFragment sliderTextFragment = new SliderTextFragment();
		sliderTextFragment.position = pos;
		Bundle args = new Bundle();
		args.putInt("position", pos);
		sliderTextFragment.setArguments(args);
		return sliderTextFragment;
	}
}
