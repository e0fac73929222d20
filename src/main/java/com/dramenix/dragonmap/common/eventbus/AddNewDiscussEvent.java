/*
 * Holds an int type and a Discuss object in public fields set by the constructor.
 */
package com.dramenix.dragonmap.common.eventbus;

import com.dramenix.dragonmap.model.book.Discuss;

public class AddNewDiscussEvent {

    public int type;

    public Discuss discuss;

    public AddNewDiscussEvent(int type, Discuss discuss) {
        this.type = type;
        this.discuss = discuss;
    }

}
