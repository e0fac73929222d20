package com.dramenix.dragonmap.model.question;

/**
 * Base of the quiz questions read from the knowledge database: id, options and analysis.
 */
public class Question {

    protected int id;

    /**
     * The options as stored: comma-separated texts.
     */
    protected String options;

    protected String analysis;

    public int getId() {
        return id;
    }

    public String getAnalysis() {
        return analysis;
    }

    /**
     * The stored options split on ASCII commas; empty when there are none.
     */
    public String[] getOptions() {
        return options == null || options.isEmpty() ? new String[0] : options.split(",");
    }
}
