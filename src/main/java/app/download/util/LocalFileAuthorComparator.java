package app.download.util;

import com.ebooks.reader.data.db.LocalFile;

import java.util.Comparator;

// Sorts by author (the local files' AUTHOR choice); null authors come first.
public class LocalFileAuthorComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Both elements must be LocalFile instances or the casts throw. Two null authors compare
        // equal.
        String s1 = ((LocalFile) o1).author;
        String s2 = ((LocalFile) o2).author;
        if (s1 != null && s2 != null) {
            return s1.compareTo(s2);
        }
        if (s1 == null && s2 != null) {
            return -1;
        }
        if (s1 == null || s2 != null) {
            return 0;
        }
        return 1;
    }
}
