package com.zenvodor.talking_clock.listeners;

/**
 * Told by the speaking dialogs when the sleep time or the speaking interval changes.
 */
public interface ClockChangeListener {

    /**
     * Redraws the sleep window text after its setting changes.
     */
    void updateSleepTimeText();

    /**
     * Redraws the speaking interval text after it changes.
     */
    void updateIntervalText();
}
