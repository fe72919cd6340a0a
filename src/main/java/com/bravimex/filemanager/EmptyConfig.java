/*
 * Declares a final class with no fields, methods or behavior.
 */
package com.bravimex.filemanager;

public final class EmptyConfig {
}
