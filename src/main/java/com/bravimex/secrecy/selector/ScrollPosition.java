/*
 * One scroll-history entry: a directory path, its first visible row index and that row's top
 * offset in pixels.
 */
package com.bravimex.secrecy.selector;

class ScrollPosition {

	final FileManagerSelectBase owner;

    String path;
    int position;
    int top;

    ScrollPosition(FileManagerSelectBase a, String path, int position, int top) {
    	owner =a;
        this.path = path;
        this.position = position;
        this.top = top;
    }


}
