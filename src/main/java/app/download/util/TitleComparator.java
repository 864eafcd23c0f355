/*
 * Orders audio books by title using String.compareTo, with null titles sorting before any non-null
 * title.
 */
package app.download.util;

import com.ebooks.reader.data.db.AudioBook;

import java.util.Comparator;

public class TitleComparator implements Comparator<AudioBook>
{
	@Override
	public int compare(AudioBook lhs, AudioBook rhs) 
	{
		if(lhs.title != null && rhs.title != null)
			return lhs.title.compareTo(rhs.title);

		return lhs.title == null && rhs.title != null ? -1:lhs.title != null && rhs.title == null ? 1 : 0;
	}
}
