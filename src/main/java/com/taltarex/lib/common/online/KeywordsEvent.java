package com.taltarex.lib.common.online;

/**
 * Posted on the EventBus when a search starts; each source's list searches the keyword.
 */
public class KeywordsEvent {

    private final String keyword;

    public KeywordsEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
