// Stand-in for MPAndroidChart's Description (not served by any registry here): the chart's caption, which the app only switches off.
package com.github.mikephil.charting.components;

/**
 * Holds no text here, unlike the library's setText.
 */
public class Description extends ComponentBase {
}
