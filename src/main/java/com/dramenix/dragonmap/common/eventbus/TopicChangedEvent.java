/*
 * Pairs an int position with a Topic, both public fields set by the constructor.
 */
package com.dramenix.dragonmap.common.eventbus;

import com.dramenix.dragonmap.model.book.Topic;

public class TopicChangedEvent {

    public int position;

    public Topic topic;

    public TopicChangedEvent(int position, Topic topic) {
        this.position = position;
        this.topic = topic;
    }
}
