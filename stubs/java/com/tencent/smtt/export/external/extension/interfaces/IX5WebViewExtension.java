// Stand-in for Tencent X5's IX5WebViewExtension: the extra calls only the X5 core offers.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    void setScrollBarFadingEnabled(boolean enabled);
}
