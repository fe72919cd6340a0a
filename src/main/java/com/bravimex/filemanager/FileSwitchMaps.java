package com.bravimex.filemanager;

/**
 * Lookup tables that turn an enum constant's ordinal into a small positive case number, so a
 * switch keeps working if the enum's declaration order changes.
 */
class FileSwitchMaps {
    static final int[] $SwitchMap$com$ape$filemanager$SortMethod = new int[SortType.values().length];
    static final int[] $SwitchMap$com$ape$filemanager$FileCategory;

    static {
        try {
            // Each entry sits in its own try so a constant missing at run time leaves only that
            // slot at 0 and the others still fill in.
            $SwitchMap$com$ape$filemanager$SortMethod[SortType.name.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$SortMethod[SortType.size.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$SortMethod[SortType.date.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$SortMethod[SortType.type.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Sized from the enum itself; constants with no case here, such as All or Other, keep the
        // default 0.
        $SwitchMap$com$ape$filemanager$FileCategory = new int[FileCategory.values().length];
        try {
            $SwitchMap$com$ape$filemanager$FileCategory[FileCategory.Theme.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$FileCategory[FileCategory.Doc.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$FileCategory[FileCategory.Zip.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$FileCategory[FileCategory.Apk.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$FileCategory[FileCategory.Music.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$FileCategory[FileCategory.Video.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ape$filemanager$FileCategory[FileCategory.Picture.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
