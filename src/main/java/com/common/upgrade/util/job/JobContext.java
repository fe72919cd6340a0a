package com.common.upgrade.util.job;

/**
 * What a running job is told about its run: the tag it was started with.
 */
public class JobContext {
    private final String tag;

    public JobContext(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
