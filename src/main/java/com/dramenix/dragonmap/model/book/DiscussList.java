package com.dramenix.dragonmap.model.book;

import java.util.List;

/**
 * One page of comments as the server returns it.
 */
public class DiscussList {
    private List<Discuss> data;

    public List<Discuss> getData() {
        return data;
    }
}
