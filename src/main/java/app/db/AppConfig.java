package app.db;

import android.Manifest;

public class AppConfig {


    public enum Language {
        EN("en"), HI("hi");

        /**
         * Cached once, because values() returns a new copy of the array on each call.
         */
        public static final AppConfig.Language[] VALUES = values();

        public String code;

        Language(final String code)
        {
            this.code = code;
        }

    }

    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


}
