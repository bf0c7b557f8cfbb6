package com.ralradex.vrplayer.utils;

import android.app.Activity;

import java.io.File;

// PLACEHOLDER: replaced by issue 7.
public class FileDialog {
    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public interface DirectorySelectedListener {
        void directorySelected(File directory);
    }

    public FileDialog(Activity activity, File path) {
    }

    public void addFileListener(FileSelectedListener listener) {
    }

    public void addDirectoryListener(DirectorySelectedListener listener) {
    }

    public void showDialog() {
    }
}
