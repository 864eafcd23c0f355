/*
 * SQLException subclass used for DAO errors, with an optional cause.
 */
package app.dao;

import android.database.SQLException;

import app.download.util.SortPreferences;

public class DaoException extends SQLException {

	public DaoException(String message) {
		super(message);
	}

	public DaoException(String message, Throwable cause) {
		super(message);
		// A failure to attach the cause is logged rather than thrown from the constructor.
		try {
			initCause(cause);
		} catch (Throwable t) {
			SortPreferences.log("Could not set initial cause", t);
			SortPreferences.log("Initial cause is:", cause);
		}
	}

}
