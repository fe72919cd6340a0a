/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bravimex.filemanager.media;

class MediaPlaceholder {
}
