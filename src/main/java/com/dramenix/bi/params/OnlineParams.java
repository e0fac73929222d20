package com.dramenix.bi.params;

import java.util.HashMap;
import java.util.Map;

/**
 * The online control parameters, as the server's "<type>.json" gives them: {"data": {key: value}}.
 * Gson target; numbers arrive as Double. A new instance holds an empty map.
 */
public class OnlineParams {
    private Map<String, Object> data = new HashMap<>();

    public Map<String, Object> getData() {
        return data;
    }
}
