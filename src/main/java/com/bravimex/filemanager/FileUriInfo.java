/*
 * Pairs a display name with a Uri in two mutable, package-visible fields.
 */
package com.bravimex.filemanager;

import android.net.Uri;

public class FileUriInfo {
    String name;
    Uri uri;
}
