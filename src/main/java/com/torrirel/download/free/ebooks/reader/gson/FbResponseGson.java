/*
 * Models a profile with id, name, email and a picture whose nested data carries a url. Fields are
 * private with no setters or constructor, so values reach them only by being written into the
 * fields directly. The nested classes are plain holders, one per level of the nested structure.
 */
package com.torrirel.download.free.ebooks.reader.gson;

public class FbResponseGson {

    private String id;

    private String name;

    private String email;

    private FbUserPicture picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public FbUserPicture getPicture() {
        return picture;
    }

    /**
     * The inner classes are non-static, so in plain Java each instance belongs to an enclosing
     * FbResponseGson instance.
     */
    public class FbUserCover {

        private String source;

        public String getSource() {
            return source;
        }
    }

    public class FbUserPicture {

        private PictureData data;

        public PictureData getData() {
            return data;
        }
    }

    public class PictureData {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
