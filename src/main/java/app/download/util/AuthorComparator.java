/*
 * Orders audio books by author using String.compareTo; a null author sorts before any non-null
 * author, and two null authors compare as equal.
 */
package app.download.util;

import com.ebooks.reader.data.db.AudioBook;

import java.util.Comparator;

public class AuthorComparator implements Comparator<AudioBook>
{
	@Override
	public int compare(AudioBook lhs, AudioBook rhs)
	{
		if(lhs.author != null && rhs.author != null)
			return lhs.author.compareTo(rhs.author);

		return lhs.author == null && rhs.author != null ? -1:lhs.author != null && rhs.author == null ? 1 : 0;
	}
}
