package com.example.fuvision.imageco;

/**
 * Receives the showcase view when it is displayed and again when it is dismissed.
 */
public interface IShowcaseListener {

    /**
     * Called when a {@link com.example.fuvision.imageco.MaterialShowcaseView} is displayed
     *
     * @param showcaseView {@link com.example.fuvision.imageco.MaterialShowcaseView} that was shown
     */
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    /**
     * Called when a {@link com.example.fuvision.imageco.MaterialShowcaseView} is dismissed
     *
     * @param showcaseView {@link com.example.fuvision.imageco.MaterialShowcaseView} that was dismissed
     */
    void onShowcaseDismissed(MaterialShowcaseView showcaseView);

}
