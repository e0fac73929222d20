/*
 * Reuses all of WXEntryActivity's WeChat callback handling unchanged.
 */
package com.weldera.china.map.wxapi;

public class WXPayEntryActivity extends WXEntryActivity {

}
