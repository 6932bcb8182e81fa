package cn.com.prinofen.mvclip.activity_model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the music on the phone from MediaStore.Audio. The soundtracks bundled with or downloaded
 * for the editor are listed by MaterialManager.loadMusicList with the same LocalMusic type.
 */
public final class LocalMusicLoader {

    private static LocalMusicLoader instance;

    private ContentResolver resolver;

    public static synchronized LocalMusicLoader getInstance(ContentResolver resolver) {
        if (instance == null) {
            instance = new LocalMusicLoader();
        }
        instance.resolver = resolver;
        return instance;
    }

    /**
     * Queried anew on each call, sorted by title. A failed query gives an empty list.
     */
    public List<LocalMusic> getMusicList() {
        List<LocalMusic> list = new ArrayList<LocalMusic>();
        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA };
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                LocalMusic music = new LocalMusic();
                music.setId(cursor.getInt(0));
                music.setTitle(cursor.getString(1));
                music.introduction = cursor.getString(2);
                music.setDuration(String.valueOf(cursor.getLong(3)));
                music.setPath(cursor.getString(4));
                list.add(music);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * One piece of music. status (also called download state): 0 ready, 1 not downloaded,
     * 2 downloading, 3 downloaded. A downloadable soundtrack comes as resourceName (its zip) holding
     * the audio file named by title.
     */
    public static class LocalMusic implements Serializable {

        private static final long serialVersionUID = 1L;

        private int id;
        private int index;
        private String title;
        private String introduction;
        private String path;
        private String duration;
        private String resourceName;
        private int status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The downloadable zip's name, else the title.
         */
        public String getFileName() {
            return resourceName != null ? resourceName : title;
        }

        public void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        public String getAudioName() {
            return title;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getPath() {
            return path;
        }

        /**
         * The file to play.
         */
        public String getUrl() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setFilePath(String path) {
            this.path = path;
        }

        /**
         * Milliseconds as a decimal string, or null for the "no music" entry.
         */
        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getStatus() {
            return status;
        }

        public int getDownloadState() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setDownloadStatus(int status) {
            this.status = status;
        }
    }
}
