/*
 * When the encrypt box entry on the category page is tapped, starts the encrypt box activity from
 * the fragment's activity with a need_token extra set to true.
 */
package com.bravimex.filemanager;

import android.content.Intent;
import android.view.View;

import com.bravimex.secrecy.category.EncryptMainActivity;

class EncryptBoxClickListener implements View.OnClickListener {
    final CategoryFragment fragment;
    EncryptBoxClickListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(fragment.activity, EncryptMainActivity.class);
        intent.putExtra("need_token", true);
        fragment.startActivity(intent);
    }
}
