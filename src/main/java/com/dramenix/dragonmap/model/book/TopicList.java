/*
 * Wraps a list of Topic entries behind one getter, with no setter.
 */
package com.dramenix.dragonmap.model.book;

import java.util.List;

public class TopicList {

    private List<Topic> topic;

    public List<Topic> getTopicList() {
        return topic;
    }
}
