/*
 * Coroutine body that turns a list of MediaInfo songs into a list of string-keyed maps, one per
 * song, in one of three layouts chosen by classId. Layout 0 gives id, title, songbook number, file
 * size, artist and media type. Layout 1 parses each song's path for title and artist and adds a
 * key and a group. Any other value gives id, title, artist, number, video and YouTube flags, and a
 * flag for new songs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SongListMapper extends SuspendLambdaBase implements vg0 {
    public final List<MediaInfo> $songs;
    /**
     * Selects the layout; create copies it into the new instance and maps any value other than 0
     * or 1 to 2.
     */
    public final int classId;

    public SongListMapper(List<MediaInfo> list, eu continuation, int i) {
        super(2, continuation);
        this.classId = i;
        this.$songs = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                // All three branches do the same thing: build a fresh copy with the continuation
                // and run its body.
                return ((SongListMapper) create((eu) obj2, (ScopeProvider) obj)).invokeSuspend(of2.INSTANCE);
            case 1:
                return ((SongListMapper) create((eu) obj2, (ScopeProvider) obj)).invokeSuspend(of2.INSTANCE);
            default:
                return ((SongListMapper) create((eu) obj2, (ScopeProvider) obj)).invokeSuspend(of2.INSTANCE);
        }
    }

    @Override
    public final eu create(eu continuation, Object obj) {
        switch (this.classId) {
            case 0:
                return new SongListMapper(this.$songs, continuation, 0);
            case 1:
                return new SongListMapper(this.$songs, continuation, 1);
            default:
                return new SongListMapper(this.$songs, continuation, 2);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        mg1[] pairArr;
        int i = this.classId;
        List<MediaInfo> list = this.$songs;
        switch (i) {
            case 0:
                gb1.throwOnFailure(obj);
                List<MediaInfo> songs = list;
                // Sized to the song count, since each song yields exactly one map.
                ArrayList arrayList = new ArrayList(CollectionUtils.sizeOf(songs));
                for (MediaInfo mediaInfo : songs) {
                    // size is the length() of whatever toLocalFile returns for the song.
                    pairArr = new mg1[]{new mg1("id", new Long(mediaInfo.id)), new mg1("title", mediaInfo.title), new mg1("songBookNumber", mediaInfo.songBookNumber), new mg1("size", new Long(KioskHelpers.toLocalFile(mediaInfo).length())), new mg1("artist", mediaInfo.artist), new mg1("mediaType", mediaInfo.mediaType)};
                    arrayList.add(MapFactory.mapOf(pairArr));
                }
                return arrayList;
            case 1:
                gb1.throwOnFailure(obj);
                List<MediaInfo> songs2 = list;
                ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOf(songs2));
                for (MediaInfo mediaInfo2 : songs2) {
                    // Title and artist come from parsing the file at the song's path, not from the
                    // MediaInfo fields.
                    LyricTiming parse = LyricParserKt.parse(mediaInfo2.path, j70.EMPTY);
                    // key falls back to the path when the songbook number is null or empty; group
                    // is mp3 only when mediaType equals mp3, and karaoke for every other type.
                    pairArr = new mg1[]{new mg1("title", parse.title), new mg1("number", mediaInfo2.songBookNumber), new mg1("key", r52.isNullOrEmpty(mediaInfo2.songBookNumber) ? mediaInfo2.path : mediaInfo2.songBookNumber), new mg1("artist", parse.artist), new mg1("group", StringUtil.isEqual(mediaInfo2.mediaType, "mp3") ? "mp3" : "karaoke")};
                    arrayList2.add(MapFactory.mapOf(pairArr));
                }
                return arrayList2;
            default:
                gb1.throwOnFailure(obj);
                List<MediaInfo> songs3 = list;
                ArrayList arrayList3 = new ArrayList(CollectionUtils.sizeOf(songs3));
                for (MediaInfo mediaInfo3 : songs3) {
                    // a song counts as new for one week (604800 s) after it was added
                    mg1[] pairArr2 = {new mg1("id", new Long(mediaInfo3.id)), new mg1("title", mediaInfo3.title), new mg1("artist", mediaInfo3.artist), new mg1("songBookNumber", mediaInfo3.songBookNumber), new mg1("isVideo", mediaInfo3.isVideo()), new mg1("isYoutube", mediaInfo3.isYoutube()), new mg1("isNew", Boolean.valueOf((System.currentTimeMillis() / 1000) - mediaInfo3.dateAdded <= 604800))};
                    arrayList3.add(MapFactory.mapOf(pairArr2));
                }
                return arrayList3;
        }
    }
}
