/*
 * Named Gson TypeToken for List<MyMap>, used to parse the online list in MapSyncCallback's upload
 * branch.
 */
package com.dramenix.dragonmap.ui.discover.my;

import com.dramenix.dragonmap.model.my.MyMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class LocalMapListType extends TypeToken<List<MyMap>> {

    final MapSyncCallback callback;

    LocalMapListType(MapSyncCallback callback) {
        this.callback = callback;
    }


}
