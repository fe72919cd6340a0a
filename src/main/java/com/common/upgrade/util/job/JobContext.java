package com.common.upgrade.util.job;

/**
 * What a running job is handed about its run; the jobs read nothing from it.
 */
public class JobContext {
}
