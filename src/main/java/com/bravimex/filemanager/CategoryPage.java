package com.bravimex.filemanager;

/**
 * The pages of the category tab.
 */
enum CategoryPage {
    /**
     * Declaration order sets each constant's ordinal, so reordering changes it.
     */
    Invalid,
    Home,
    Category,
    NoSD,
    Favorite
}
