/*
 * Stands in for Realm (io.realm 1.x API), in-memory: where a Realm lives (the app's files folder
 * and a file name, which name the in-memory store). The store starts empty, so, as with a new
 * Realm file, the schema version and the migration are taken but not needed.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.folder, builder.fileName).getAbsolutePath();
    }

    String getPath() {
        return path;
    }

    public static class Builder {

        private final File folder;
        private String fileName = "default.realm";

        public Builder(Context context) {
            this.folder = context.getFilesDir();
        }

        public Builder name(String filename) {
            this.fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
