/*
 * Chip family that EncryptFileService picks from the device hardware string.
 */
package com.bravimex.secrecy.service;

enum ChipPlatform
{
    MTK, QUALCOMM, OTHER;
}
