package com.weldera.china.map.wxapi;

public class WXPayEntryActivity extends com.dramenix.dragonmap.wxapi.WXEntryActivity {

}
