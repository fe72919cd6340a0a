/*
 * Rebuilds its row of path buttons on each setCurrentPath, always starting with the root button,
 * then scrolls to the end after layout so the deepest folder is in view. The root defaults to "/"
 * until setRootPath is called.
 */
package com.bravimex.cloudfile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * A scrolling path bar: the root's title, then one button per folder down to the current path.
 * Tapping a button reports that folder's path.
 */
public class NavigationScrollView extends HorizontalScrollView {
    private final LinearLayout segments;
    private NavigationClickCallback callback;
    private String rootPath = "/";
    private String rootTitle = "/";

    public NavigationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        segments = new LinearLayout(context);
        segments.setOrientation(LinearLayout.HORIZONTAL);
        addView(segments);
    }

    public void setNavigationClickListener(NavigationClickCallback callback) {
        this.callback = callback;
    }

    public void setRootPath(String path, String title) {
        rootPath = path;
        rootTitle = title;
        setCurrentPath(path);
    }

    public void setCurrentPath(String path) {
        segments.removeAllViews();
        addSegment(rootTitle, rootPath);
        // Only a path that starts with rootPath and is longer gets folder buttons; any other path
        // shows the root alone. For root "/storage/emulated/0" and path
        // "/storage/emulated/0/DCIM/Camera", the remainder "/DCIM/Camera" splits into "", "DCIM"
        // and "Camera". The empty piece is skipped, which gives buttons for ".../DCIM" and
        // ".../DCIM/Camera".
        if (path.startsWith(rootPath) && path.length() > rootPath.length()) {
            String current = rootPath;
            for (String name : path.substring(rootPath.length()).split(File.separator)) {
                if (!name.isEmpty()) {
                    current = new File(current, name).getPath();
                    addSegment(name, current);
                }
            }
        }
        // Posted so the scroll runs after the new buttons are laid out and the full width is
        // known.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    private void addSegment(String title, final String path) {
        Button button = new Button(getContext());
        button.setText(title);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPathSelected(path);
                }
            }
        });
        segments.addView(button);
    }
}
