/*
 * Three UI styles; setUiStyle matches config text against these lowercase constant names.
 */
package com.bravimex.filemanager;

public enum UiStyle {
    style1,
    style2,
    style3
}
