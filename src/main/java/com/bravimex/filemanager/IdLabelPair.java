/*
 * Immutable pair of an integer resource id and a label, constructed only inside this package.
 */
package com.bravimex.filemanager;

public class IdLabelPair {
    public final int resourceId;
    public final String label;
    
    IdLabelPair(final int resourceId, final String label) {
        this.resourceId = resourceId;
        this.label = label;
    }
}
