/*
 * Sends bottom-bar action 1, the confirm item, to the category picker's encrypt step. It returns
 * false for every action, including that one.
 */
package com.bravimex.secrecy.selector;

class BottomBarListener implements com.bravimex.cloudfile.widget.BottomActionBarListener {

    final FileCategorySelectFile activity;

    BottomBarListener(FileCategorySelectFile activity) {
        this.activity = activity;
    }

    @Override
    public boolean onBarAction(int action) {
        switch (action) {
        case 1:
            activity.encryptSelectedFiles();
            break;
        default:
            break;
        }
        return false;
    }

}
