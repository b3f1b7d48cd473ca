/*
 * Exercises MediaDateTakenResolver's two entry points. resolveFromUri reads a row served by a fake
 * content provider, and resolveFromFile reads EXIF or video metadata from temporary files. Each
 * URI test assigns the provider's static cursor before calling the resolver. The cases pin the
 * fallback order, the seconds-to-milliseconds conversion, the time-zone handling and the zero
 * result on failure.
 */
package com.galdemex.babyphoto;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public final class MediaDateTakenResolverTest {

    private static final Uri ITEM = Uri.parse("content://test.media/item/1");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentResolver resolver;

    /** Stands in for MediaStore: answers the cursor a test sets, and throws when there is none. */
    public static final class FakeMediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. Tests reach it only
         * through this field, so each URI case sets it before querying, and null makes query
         * throw.
         */
        static Cursor answer;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (answer == null) {
                throw new IllegalStateException("query failed");
            }
            return answer;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registered under the authority used by ITEM, so the resolver obtained next routes its
        // queries to the fake.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "test.media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a one-row cursor whose values line up with the given column names in order.
     */
    private static MatrixCursor row(String[] columns, Object... values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        return cursor;
    }

    @Test
    public void takenDateWinsOverAddedAndModified() {
        // datetaken is already in milliseconds and wins even though both second-based columns are
        // present.
        FakeMediaProvider.answer = row(new String[] {"datetaken", "date_added", "date_modified"},
            1_700_000_000_123L, 1_600_000_000L, 1_650_000_000L);
        assertEquals(1_700_000_000_123L, MediaDateTakenResolver.resolveFromUri(resolver, ITEM));
    }

    @Test
    public void addedSecondsBecomeMillisWhenNoTakenDate() {
        // A datetaken of zero counts as missing, so date_added in seconds is used: 1_600_000_000 s
        // × 1000 = 1_600_000_000_000 ms.
        FakeMediaProvider.answer = row(new String[] {"datetaken", "date_added"}, 0L, 1_600_000_000L);
        assertEquals(1_600_000_000_000L, MediaDateTakenResolver.resolveFromUri(resolver, ITEM));
    }

    @Test
    public void nullUriNoRowOrFailingQueryGiveZero() {
        // Three failure paths in turn: a null URI, a cursor with no rows, and a provider that
        // throws. Each must yield 0 rather than an exception.
        assertEquals(0L, MediaDateTakenResolver.resolveFromUri(resolver, null));
        FakeMediaProvider.answer = new MatrixCursor(new String[] {"datetaken"});
        assertEquals(0L, MediaDateTakenResolver.resolveFromUri(resolver, ITEM));
        FakeMediaProvider.answer = null;
        assertEquals(0L, MediaDateTakenResolver.resolveFromUri(resolver, ITEM));
    }

    private File jpegWith(String name, String tag, String value) throws IOException {
        File file = tmp.newFile(name);
        // A blank 4×4 RGB image gives ExifInterface a valid JPEG to write one tag into. The name
        // only sets the file's extension.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(tag, value);
        exif.saveAttributes();
        return file;
    }

    @Test
    public void exifOriginalDateIsReadAsSeoulTime() throws IOException {
        // EXIF time carries no zone, so 09:00 is read at UTC+9, which is 00:00 UTC and gives the
        // expected epoch value.
        File photo = jpegWith("photo.jpg", ExifInterface.TAG_DATETIME_ORIGINAL, "2024:03:01 09:00:00");
        assertEquals(1_709_251_200_000L, MediaDateTakenResolver.resolveFromFile(photo, "image/jpeg"));
    }

    @Test
    public void exifDateTimeIsUsedWithoutHintOrImageName() throws IOException {
        // No MIME hint and no image extension are given, so the image must be recognised by
        // content, and TAG_DATETIME is used when DateTimeOriginal is absent.
        File photo = jpegWith("photo.bin", ExifInterface.TAG_DATETIME, "2024:03:01 09:00:00");
        assertEquals(1_709_251_200_000L, MediaDateTakenResolver.resolveFromFile(photo, null));
    }

    @Test
    public void videoDateIsReadByHintAndWithoutOne() throws IOException {
        File hinted = tmp.newFile("clip.mp4");
        File unhinted = tmp.newFile("clip.dat");
        for (File video : new File[] {hinted, unhinted}) {
            // The shadow retriever serves metadata keyed by absolute path, so these files can stay
            // empty.
            ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DATE, "20231105T103000.000+0900");
        }
        // 10:30 at +09:00 is 01:30 UTC, so the offset form and the Z form below must resolve to
        // the same instant.
        assertEquals(1_699_147_800_000L, MediaDateTakenResolver.resolveFromFile(hinted, "video/mp4"));
        assertEquals(1_699_147_800_000L, MediaDateTakenResolver.resolveFromFile(unhinted, null));
        File utc = tmp.newFile("utc.mp4");
        ShadowMediaMetadataRetriever.addMetadata(utc.getAbsolutePath(),
            MediaMetadataRetriever.METADATA_KEY_DATE, "20231105T013000.000Z");
        assertEquals(1_699_147_800_000L, MediaDateTakenResolver.resolveFromFile(utc, "video/mp4"));
    }

    @Test
    public void unreadableDateFallsBackToLastModifiedAndMissingFileGivesZero() throws IOException {
        File video = tmp.newFile("clip.mov");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        video.setLastModified(1_600_000_000_000L);
        // A slash-separated date is not the compact form above, so the resolver falls back to the
        // file's last-modified time.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
            MediaMetadataRetriever.METADATA_KEY_DATE, "05/11/2023");
        assertEquals(1_600_000_000_000L, MediaDateTakenResolver.resolveFromFile(video, "video/quicktime"));
        // A file that does not exist yields 0 rather than any timestamp.
        assertEquals(0L, MediaDateTakenResolver.resolveFromFile(new File(tmp.getRoot(), "gone.jpg"), null));
    }
}
