// Stand-in for the Baidu Trace SDK's Trace (not served): the track service id and entity name.
package com.baidu.trace;

public class Trace {
    final String entityName;

    public Trace(long serviceId, String entityName) {
        this.entityName = entityName;
    }
}
