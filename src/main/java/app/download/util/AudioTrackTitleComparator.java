/*
 * Orders audio tracks alphabetically by title using String.compareTo, which compares characters by
 * code and so ranks upper case before lower case.
 */
package app.download.util;

import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;

import java.util.Comparator;

public class AudioTrackTitleComparator implements Comparator<AudioTrackGson>
{
    @Override
    public int compare(AudioTrackGson lhs, AudioTrackGson rhs)
    {
        if(lhs.getTitle() != null && rhs.getTitle() != null)
            return lhs.getTitle().compareTo(rhs.getTitle());

        // A null title sorts first: null against "A" gives -1, "A" against null gives 1, and two
        // nulls give 0.
        return lhs.getTitle() == null && rhs.getTitle() != null ? -1:lhs.getTitle() != null && rhs.getTitle() == null ? 1 : 0;
    }
}
