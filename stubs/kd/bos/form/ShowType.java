/*
 * Stand-in of the form platform's show types.
 */
package kd.bos.form;

public enum ShowType {
    /** Over the opener (the default). */
    Floating,
    /** A new tab of the main page, over the opener. */
    MainNewTabPage,
    /** Inside a control of the opener, named by the open style's target key. */
    InContainer,
    /** Replaces the home page and every page above it. */
    ReplaceHomePage
}
