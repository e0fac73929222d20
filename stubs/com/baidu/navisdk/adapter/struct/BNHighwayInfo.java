// Stand-in for the Baidu Navi SDK's BNHighwayInfo (not served): data of a guidance event.
package com.baidu.navisdk.adapter.struct;

public class BNHighwayInfo {
}
