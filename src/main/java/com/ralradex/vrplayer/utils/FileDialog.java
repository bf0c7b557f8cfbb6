package com.ralradex.vrplayer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple file browser in an AlertDialog. The folder being shown is listed with ".." first (except
 * at the root), then its folders, then its files, each group sorted by name. Tapping a folder shows
 * that folder, and tapping a file calls the file listeners.
 */
public class FileDialog {
    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public interface DirectorySelectedListener {
        void directorySelected(File directory);
    }

    private static final String PARENT_DIR = "..";

    private final Activity activity;
    private final List<FileSelectedListener> fileListeners = new ArrayList<FileSelectedListener>();
    private final List<DirectorySelectedListener> directoryListeners =
            new ArrayList<DirectorySelectedListener>();
    private File currentPath;
    // Entries of the current folder, in the order they are listed. The parent folder is listed
    // as "..".
    private File[] entries;
    private String[] labels;

    public FileDialog(Activity activity, File path) {
        this.activity = activity;
        loadFileList(path);
    }

    public void addFileListener(FileSelectedListener listener) {
        fileListeners.add(listener);
    }

    public void addDirectoryListener(DirectorySelectedListener listener) {
        directoryListeners.add(listener);
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentPath.getPath());
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File chosen = entries[which];
                if (chosen.isDirectory()) {
                    // The dialog closes on any tap, so the chosen folder gets a new one.
                    loadFileList(chosen);
                    showDialog();
                } else {
                    for (FileSelectedListener listener : fileListeners) {
                        listener.fileSelected(chosen);
                    }
                }
            }
        });

        // The folder button is only offered when someone listens for folders.
        if (!directoryListeners.isEmpty()) {
            builder.setPositiveButton("Select directory", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (DirectorySelectedListener listener : directoryListeners) {
                        listener.directorySelected(currentPath);
                    }
                }
            });
        }

        builder.show();
    }

    private void loadFileList(File path) {
        currentPath = path;
        List<File> folders = new ArrayList<File>();
        List<File> files = new ArrayList<File>();
        // listFiles gives null for a folder that cannot be read, which is then shown empty.
        File[] children = path.listFiles();
        if (children != null) {
            for (File child : children) {
                (child.isDirectory() ? folders : files).add(child);
            }
        }
        Collections.sort(folders);
        Collections.sort(files);

        List<File> list = new ArrayList<File>();
        List<String> names = new ArrayList<String>();
        File parent = path.getParentFile();
        if (parent != null) {
            list.add(parent);
            names.add(PARENT_DIR);
        }
        for (File folder : folders) {
            list.add(folder);
            names.add(folder.getName());
        }
        for (File file : files) {
            list.add(file);
            names.add(file.getName());
        }
        entries = list.toArray(new File[list.size()]);
        labels = names.toArray(new String[names.size()]);
    }
}
