/*
 * Five-byte header marking a scrambled block: the marker, then the block length in little-endian
 * order with its four bytes passed through EncryptBase.xorRange, so parse undoes what toBytes
 * writes.
 */
package com.bravimex.secrecy.crypt;

public class FileHeader {
    private byte marker; // one byte, 0xa1
    private int length; // four bytes

    public FileHeader() {
    }

    public FileHeader(int marker, int length) {
        this.marker = (byte) marker;
        this.length = length;
    }

    /**
     * Unscrambles bytes 1-4 in the caller's array in place. For len below 5, len itself becomes
     * the length, matching fillHeader, which then writes only the marker. Example: [0xa1, 0x85,
     * 0x81, 0x81, 0x81] unscrambles to [0, 4, 0, 0], length 1024.
     */
    public static FileHeader parse(byte[] bytes, int len) {
        FileHeader fileHeader = null;
        if (bytes != null &&
                bytes.length >= 1) {
            fileHeader = new FileHeader();
            fileHeader.marker = bytes[0];
            if (len < 5) {
                fileHeader.setLength(len);
            } else {
                EncryptBase.xorRangeReverse(bytes, 1, 4);
                fileHeader.length = (bytes[4] & 0xff) << 24
                        | (bytes[3] & 0xff) << 16
                        | (bytes[2] & 0xff) << 8
                        | (bytes[1] & 0xff);
            }
        }
        return fileHeader;
    }

    public byte getMarker() {
        return marker;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    /**
     * 生成5字节文件头：标记0xa1加上小端序长度，长度的4个字节经异或打乱
     */
    public byte[] toBytes() {
        int len = length;
        // The marker field is not read; 0xa1 is always written. Length 1024 gives [0x00, 0x04,
        // 0x00, 0x00] before scrambling.
        byte[] bytes = new byte[]{(byte) 0xa1, (byte) (len & 0xff), (byte) ((len >> 8) & 0xff), (byte) ((len >> 16) & 0xff),
                (byte) ((len >> 24) & 0xff)};
        EncryptBase.xorRange(bytes, 1, 4);
        return bytes;
    }
}
