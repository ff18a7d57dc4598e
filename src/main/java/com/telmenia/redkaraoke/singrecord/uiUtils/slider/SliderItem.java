/*
 * Holds one slide's full sentence together with the phrase inside it that is drawn in bold.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils.slider;

final class SliderItem {
	private String text;
	private String boldText;

	public SliderItem(String text, String boldText) {
		this.text = text;
		this.boldText = boldText;
	}

	public String getText() {
		return text;
	}

	public String getBoldText() {
		return boldText;
	}
}
