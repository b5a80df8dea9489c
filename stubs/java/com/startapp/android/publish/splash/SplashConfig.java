/*
 * Stand-in for the StartApp ad SDK's SplashConfig: it only holds the theme the splash asks for.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {
    public enum Theme {
        DEEP_BLUE
    }

    private Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Theme getTheme() {
        return theme;
    }
}
