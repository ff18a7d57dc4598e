/*
 * Immutable: the six texts are fixed by the constructor and only read back through getters.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

/**
 * Texts of one onboarding step, read by the data binding classes of its layout.
 */
public final class CarouselConfig {
    private final String title;
    private final String labelOne;
    private final String labelTwo;
    private final String description;
    private final String subtitle;
    private final String info;

    /**
     * Arguments are stored without checks, so a null passed here comes back from its getter.
     */
    public CarouselConfig(String title, String labelOne, String labelTwo, String description, String subtitle, String info) {
        this.title = title;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.description = description;
        this.subtitle = subtitle;
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public String getLabelOne() {
        return labelOne;
    }

    public String getLabelTwo() {
        return labelTwo;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getInfo() {
        return info;
    }
}
