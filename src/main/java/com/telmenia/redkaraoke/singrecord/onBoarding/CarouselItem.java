package com.telmenia.redkaraoke.singrecord.onBoarding;

import com.telmenia.redkaraoke.singrecord.util.api.ApiStringGroup;

/**
 * One language or genre of the onboarding carousel, built from a parsed (id, name, img, code)
 * group, with its selection state.
 */
public final class CarouselItem {
    private final ApiStringGroup group;
    /**
     * Starts unselected.
     */
    private boolean selected;

    public CarouselItem(ApiStringGroup group) {
        this.group = group;
    }

    /**
     * first to fourth of the group are the id, name, image URL and code, in that order.
     */
    public String getId() {
        return group.first;
    }

    public String getName() {
        return group.second;
    }

    public String getImageUrl() {
        return group.third;
    }

    public String getCode() {
        return group.fourth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
