/*
 * Asks a view to show a PDF, passing a single string to it.
 */
package com.dorrovia.friggatrack.view;

public interface IPdfView extends IBaseView {
    void showPdf(String str);
}
