/*
 * Lists three file operations: encrypt, decrypt and delete.
 */
package com.bravimex.secrecy.selector;

public enum FileOperation {
    encrypt,
    decrypt,
    delete
}
