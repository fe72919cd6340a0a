/*
 * Declares an empty package-private class with no members.
 */
package com.bravimex.secrecy.task;

class TaskMarker {
}
