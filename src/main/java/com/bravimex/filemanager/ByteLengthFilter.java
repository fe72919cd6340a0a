package com.bravimex.filemanager;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a name within a number of bytes (UTF-8, as TextInputDialog counts them): typed or pasted
 * text is cut where it would go past the cap, and no single insertion may add more than
 * maxInsert bytes.
 */
class ByteLengthFilter implements InputFilter {
    final TextInputDialog owner;
    private final int maxBytes;
    private final int maxInsert;

    ByteLengthFilter(TextInputDialog owner, int maxBytes, int maxInsert) {
        this.owner = owner;
        this.maxBytes = maxBytes;
        this.maxInsert = maxInsert;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        // The room left may be negative when the kept text is already over the cap; nothing is
        // then inserted.
        int room = Math.min(maxBytes - owner.countBytes(kept), maxInsert);
        int cut = start;
        while (cut < end && owner.countBytes(source.subSequence(start, cut + 1).toString()) <= room) {
            cut++;
        }
        // Null keeps the insertion whole. Example: cap 10, kept 8 bytes, typing éa: é fits (2
        // bytes), a does not, so é alone goes in.
        return cut == end ? null : source.subSequence(start, cut);
    }
}
