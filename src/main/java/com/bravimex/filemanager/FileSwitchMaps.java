/*
 * Holds two static tables from enum ordinals to case numbers: SortType name, size, date and type
 * become 1 to 4, and FileCategory Theme, Doc, Zip, Apk, Music, Video and Picture become 1 to 7.
 */
package com.bravimex.filemanager;

class FileSwitchMaps {
    static final int[] sortTypeCases = new int[SortType.values().length];
    static final int[] fileCategoryCases;

    static {
        // Each store is wrapped on its own, so a removed enum constant leaves only its slot at 0.
        try {
            sortTypeCases[SortType.name.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sortTypeCases[SortType.size.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sortTypeCases[SortType.date.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            sortTypeCases[SortType.type.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Categories not listed here, All, Custom, Other, Favorite and app_MM, keep the default 0.
        fileCategoryCases = new int[FileCategory.values().length];
        try {
            fileCategoryCases[FileCategory.Theme.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fileCategoryCases[FileCategory.Doc.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fileCategoryCases[FileCategory.Zip.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            fileCategoryCases[FileCategory.Apk.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            fileCategoryCases[FileCategory.Music.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            fileCategoryCases[FileCategory.Video.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            fileCategoryCases[FileCategory.Picture.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
