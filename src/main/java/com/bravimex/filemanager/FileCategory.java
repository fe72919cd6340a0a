/*
 * File categories; FileSwitchMaps maps some of their ordinals to case numbers.
 */
package com.bravimex.filemanager;

public enum FileCategory {
    All,
    Music,
    Video,
    Picture,
    Theme,
    Doc,
    Zip,
    Apk,
    Custom,
    Other,
    Favorite,
    app_MM;
}
