/*
 * Gson TypeToken that keeps the List<MyMap> type for deserializing saved JSON.
 */
package com.dramenix.dragonmap.ui.discover.my;

import com.dramenix.dragonmap.model.my.MyMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class MyMapListType extends TypeToken<List<MyMap>> {

}
