package com.taltetro.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens FilePickerActivity for a result: chosen files come back as the string list "paths", a
 * chosen folder (choose mode off) as the string "path".
 */
public class FilePicker {
    private Activity activity;
    private Fragment fragment;
    private final Intent options = new Intent();
    private int requestCode;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setTitle(String title) {
        options.putExtra(FilePickerActivity.TITLE, title);
    }

    public void setStartPath(String path) {
        options.putExtra(FilePickerActivity.START_PATH, path);
    }

    public void setMultiMode(boolean multi) {
        options.putExtra(FilePickerActivity.MULTI, multi);
    }

    /**
     * true (the default) picks files, false picks a folder.
     */
    public void setChooseMode(boolean chooseFile) {
        options.putExtra(FilePickerActivity.CHOOSE_FILE, chooseFile);
    }

    public void setFileFilter(String[] suffixes) {
        options.putExtra(FilePickerActivity.SUFFIXES, suffixes);
    }

    /**
     * Files larger than size are hidden, or smaller ones once setIsGreater(true) is set.
     */
    public void setMaxFileSize(long size) {
        options.putExtra(FilePickerActivity.SIZE, size);
    }

    public void setIsGreater(boolean greater) {
        options.putExtra(FilePickerActivity.GREATER, greater);
    }

    public void setShowHidden(boolean showHidden) {
        options.putExtra(FilePickerActivity.SHOW_HIDDEN, showHidden);
    }

    public void start() {
        Intent intent = new Intent(options);
        if (fragment != null) {
            intent.setClass(fragment.requireContext(), FilePickerActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        } else {
            intent.setClass(activity, FilePickerActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
