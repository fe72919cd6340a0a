/*
 * Mutable pair of two long values in public fields, both starting at zero.
 */
package com.bravimex.filemanager;

public class LongPair {
    public long first;
    public long second;
}
