package app.audio.details;

import java.io.File;
import java.io.FileFilter;

import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Keeps the entries FileChooserFragment lists: folders, and the book files the importer can read
 * (those the reader has a format plugin for).
 */
public class ImportFileFilter implements FileFilter {

    public ImportFileFilter(FileChooserFragment fragment) {
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory()
                || PluginCollection.Instance().getPlugin(ZLFile.createFileByPath(file.getPath())) != null;
    }
}
