package app.sort;

import com.torrirel.download.free.ebooks.AudioBookDao;

import org.greenrobot.greendao.Property;

/**
 * Unlike the other sort-field enums, this one exposes no property or VALUES array.
 */
public enum AudioBookSortField 
{
	DOWNLOAD_DATE(AudioBookDao.Properties.DownloadDate),
	TITLE(AudioBookDao.Properties.Title),
	AUTHOR(AudioBookDao.Properties.Author);
	
	// the values array is built once at class load and not kept
	static
	{
		AudioBookSortField.values();
	}

	// the property is not kept
	AudioBookSortField(Property property)
	{
	}
}
