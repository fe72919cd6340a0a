/*
 * Declares a package-private class with no fields or methods.
 */
package com.bravimex.filemanager;

class UnusedStub {
}
