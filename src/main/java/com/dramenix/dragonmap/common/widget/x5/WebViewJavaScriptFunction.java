/*
 * Callback contract with one method that receives a string tag.
 */
package com.dramenix.dragonmap.common.widget.x5;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);

}
