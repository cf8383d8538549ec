/*
 * Gives each app style a readable constant holding its generated R.style id, so code can pick a
 * dark or light theme through these names.
 */
package com.midabex.homebuh;

/** Readable names of the app's style resources. */
public final class Styles {
    /**
     * Each constant equals the id of the style with the same name; names that look alike, such as
     * darkTheme and dark_theme, are separate styles.
     */
    public static final int DarkTheme1 = R.style.DarkTheme1;
    public static final int LightTheme1 = R.style.LightTheme1;
    public static final int Theme_BaseActivity_Dark = R.style.Theme_BaseActivity_Dark;
    public static final int Theme_BaseActivity_White = R.style.Theme_BaseActivity_White;
    public static final int appThemeDark = R.style.appThemeDark;
    public static final int appThemeLight = R.style.appThemeLight;
    public static final int darkTheme = R.style.darkTheme;
    public static final int dark_theme = R.style.dark_theme;
    public static final int lightTheme = R.style.lightTheme;
    public static final int light_theme = R.style.light_theme;
    public static final int themeDark = R.style.themeDark;
    public static final int themeLight = R.style.themeLight;
    public static final int theme_black = R.style.theme_black;
    public static final int theme_default = R.style.theme_default;
}
