// Stand-in for AMap's search SDK TaxiItem.
package com.amap.api.services.route;

public class TaxiItem {
}
