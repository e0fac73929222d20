package com.dramenix.dragonmap.model.book;

import java.util.List;

/**
 * The books of the book list, as the data asset holds them ({"data": [book, ...]}).
 */
public class BookList {
    private List<Book> data;

    public List<Book> getData() {
        return data;
    }
}
