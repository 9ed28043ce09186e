/* Stand-in for the Vungle SDK: its ad plays at once and is watched to the end. See README. */
package com.vungle.publisher;

public class AdConfig {
    private boolean soundEnabled;

    public void setSoundEnabled(boolean isSoundEnabled) {
        soundEnabled = isSoundEnabled;
    }
}
