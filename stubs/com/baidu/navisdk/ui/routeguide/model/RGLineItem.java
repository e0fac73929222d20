// Stand-in for the Baidu Navi SDK's RGLineItem (not served): one lane of a lane hint.
package com.baidu.navisdk.ui.routeguide.model;

public class RGLineItem {
}
