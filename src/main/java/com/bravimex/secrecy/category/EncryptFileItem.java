/*
 * Adds the encryption record fields read from the provider to a file item.
 */
package com.bravimex.secrecy.category;

import com.bravimex.filemanager.FileItem;

public class EncryptFileItem extends FileItem {
    public int mediaType;
    public String encryptPath;
    public long encryptDate;
    public String md5;
    public boolean isSdcardFile;
}
