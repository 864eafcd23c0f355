package app.db;

import android.Manifest;

public class AppConfig {

    /**
     * Base URL of the backend's v2 API. The Java system property "backend.url" overrides the
     * default; tests and local runs point it (or this field) at the local catalog server.
     */
    public static String BACKEND_URL = System.getProperty("backend.url", "https://api.books.example/v2/");

    /**
     * Base URL of the older v34 API, on the same host as BACKEND_URL.
     */
    public static String legacyUrl() {
        return BACKEND_URL.replaceFirst("v2/$", "api/v34/");
    }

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
