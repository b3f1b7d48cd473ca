/*
 * Finds a capture or creation time, in epoch milliseconds, for a media item, either from the
 * MediaStore columns behind a content URI or from the file's own metadata. resolveFromFile tries
 * video metadata and image EXIF in an order chosen by the MIME hint and the extension, and falls
 * back to the file's modification time. Each reader catches its own errors and returns 0, so 0
 * everywhere means no usable time. EXIF text is read as Seoul local time, and video dates are
 * parsed against a fixed list of patterns. All methods are static and keep no state.
 */
package com.galdemex.babyphoto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 파일 또는 MediaStore URI에서 촬영·생성 시각(epoch ms)을 찾는다.
 *
 * <p>동영상은 {@link MediaMetadataRetriever#METADATA_KEY_DATE},
 * 사진은 {@link ExifInterface}의 DateTimeOriginal/DateTime을 우선 사용하고,
 * 모두 실패하면 {@link File#lastModified()}로 폴백한다.
 */
public final class MediaDateTakenResolver {

    private static final String TAG = "MediaDateTaken";

    private MediaDateTakenResolver() {}

    /**
     * URI에서 기존 MediaStore 날짜 칼럼을 읽는다.
     */
    public static long resolveFromUri(ContentResolver resolver, Uri uri) {
        // Null arguments yield 0, the same value used for any failure or missing date, so callers
        // need only test for a positive result.
        if (resolver == null || uri == null) {
            return 0L;
        }
        final String[] projection = {
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
        };
        // try-with-resources closes the cursor on every path, including the early return inside
        // the loop. Any exception from the query or the reads is logged and turns into 0.
        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return 0L;
            }
            // projection 순서대로 조회해 처음으로 0보다 큰 값을 쓴다.
            for (String column : projection) {
                // getColumnIndex gives -1 when the provider does not return a column, and that
                // column is skipped rather than read.
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex < 0) {
                    continue;
                }
                // date_added and date_modified are always treated as seconds. Other columns are
                // scaled only if their magnitude looks like seconds, as decided in readEpochMs.
                long value = readEpochMs(cursor, columnIndex, isSecondsColumn(column));
                if (value > 0L) {
                    return value;
                }
            }
        } catch (Throwable error) {
            Log.w(TAG, "resolveFromUri query failed uri=" + uri, error);
        }
        return 0L;
    }

    /**
     * MIME·확장자 힌트로 파일에서 생성 시각을 찾는다.
     */
    public static long resolveFromFile(File file, String mimeTypeHint) {
        if (file == null || !file.isFile()) {
            return 0L;
        }
        // A null hint becomes empty, so only the extension can select the first two branches.
        String mime = mimeTypeHint != null ? mimeTypeHint.toLowerCase(Locale.ROOT) : "";
        String nameLower = file.getName().toLowerCase(Locale.ROOT);
        // 동영상 힌트가 있으면 동영상 메타를 먼저 읽는다.
        long millis = 0L;
        if (mime.startsWith("video/") || isVideoName(nameLower)) {
            millis = readVideoDateMs(file);
        }
        if (millis <= 0L && (mime.startsWith("image/") || isImageName(nameLower))) {
            millis = readImageExifDateMs(file);
        }
        // 이름으로 먼저 구분하지 못한 이미지에도 최종 Exif 확인을 적용한다.
        if (millis <= 0L) {
            // For a file with no recognised hint or extension, these two passes are the only
            // reads: EXIF first, then video metadata.
            millis = readImageExifDateMs(file);
        }
        if (millis <= 0L) {
            millis = readVideoDateMs(file);
        }
        if (millis > 0L) {
            return millis;
        }
        // lastModified is 0 when the time cannot be read, so the final result stays 0 in that
        // case.
        long lm = file.lastModified();
        return lm > 0L ? lm : 0L;
    }

    /**
     * 칼럼명만으로 초 단위(date_added 등)인지 판단한다.
     */
    private static boolean isSecondsColumn(String column) {
        if (column == null) {
            return false;
        }
        return MediaStore.MediaColumns.DATE_ADDED.equals(column)
            || MediaStore.MediaColumns.DATE_MODIFIED.equals(column);
    }

    /**
     * Cursor 값을 밀리초 Epoch으로 맞춘다.
     */
    private static long readEpochMs(Cursor cursor, int columnIndex, boolean isSeconds) {
        // A NULL or non-positive value counts as missing and gives 0.
        if (cursor.isNull(columnIndex)) {
            return 0L;
        }
        long value = cursor.getLong(columnIndex);
        if (value <= 0L) {
            return 0L;
        }
        // Values below 10^12 are treated as seconds even in millisecond columns. For example,
        // 1,700,000,000 becomes 1,700,000,000,000, while a value of 1,700,000,000,000 is returned
        // unchanged.
        if (isSeconds || value < 1_000_000_000_000L) {
            // 초 단위로 보이는 값은 밀리초로 바꾼다.
            return value * 1000L;
        }
        return value;
    }

    /**
     * 이미지 EXIF 촬영 시각을 읽는다.
     */
    private static long readImageExifDateMs(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // DateTimeOriginal is preferred, and DateTime is read only when the first is absent or
            // empty.
            String dateText = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (dateText == null || dateText.isEmpty()) {
                dateText = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (dateText == null || dateText.isEmpty()) {
                return 0L;
            }
            return parseExifLocalDateTimeMs(dateText.trim());
        } catch (Throwable error) {
            Log.w(TAG, "readImageExifDateMs " + file.getName(), error);
        }
        return 0L;
    }

    /**
     * 동영상 날짜 메타를 읽는다.
     */
    private static long readVideoDateMs(File file) {
        // The retriever holds native resources, so release runs in finally after the early return
        // and after exceptions as well.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String dateText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            if (dateText == null || dateText.isEmpty()) {
                return 0L;
            }
            long parsed = parseRfc822OrIsoMs(dateText.trim());
            // Negative results, which a date before the epoch would produce, are clamped to 0 to
            // keep the missing-date convention.
            return parsed > 0L ? parsed : 0L;
        } catch (Throwable error) {
            Log.w(TAG, "readVideoDateMs " + file.getName(), error);
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignore) {
                // release 실패는 무시한다.
            }
        }
        return 0L;
    }

    /**
     * EXIF "yyyy:MM:dd HH:mm:ss" (보통 타임존 없음)를 KST로 해석한다.
     */
    private static long parseExifLocalDateTimeMs(String trimmed) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. The fixed zone makes the result independent of the device's default zone. The
        // ParsePosition overload returns null on a mismatch instead of throwing, and the pattern
        // only has to match from the start of the text.
        SimpleDateFormat exifFmt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        exifFmt.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        ParsePosition pos = new ParsePosition(0);
        Date parsedDate = exifFmt.parse(trimmed, pos);
        if (parsedDate == null) {
            return 0L;
        }
        return parsedDate.getTime();
    }

    /**
     * RFC 822 형식 또는 ISO-8601 오프셋(+0900 등) 날짜를 ms로 변환한다.
     */
    private static long parseRfc822OrIsoMs(String trimmed) {
        // Patterns are tried in order and the first one that parses wins. Z accepts offsets like
        // +0900 or -0500; a trailing UTC designator "Z" is read as +0000.
        String[] patterns = {
            "yyyyMMdd'T'HHmmss.SSSZ",
            "yyyyMMdd'T'HHmmssZ",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        };
        // A fresh lenient formatter is built for each pattern, so out-of-range fields roll over
        // instead of failing. A ParseException from a non-matching pattern is caught and the next
        // pattern is tried. If none matches, the method returns 0.
        for (String pattern : patterns) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
                fmt.setLenient(true);
                Date d = fmt.parse(trimmed.replaceFirst("Z$", "+0000"));
                if (d != null) {
                    return d.getTime();
                }
            } catch (Throwable ignore) {
                // 다음 패턴으로 넘어감.
            }
        }
        return 0L;
    }

    /**
     * Callers pass an already lower-cased name, so these suffix checks ignore case in effect.
     */
    private static boolean isImageName(String nameLower) {
        return nameLower.endsWith(".jpg")
            || nameLower.endsWith(".jpeg")
            || nameLower.endsWith(".png")
            || nameLower.endsWith(".heic")
            || nameLower.endsWith(".heif")
            || nameLower.endsWith(".webp");
    }

    private static boolean isVideoName(String nameLower) {
        return nameLower.endsWith(".mp4")
            || nameLower.endsWith(".mov")
            || nameLower.endsWith(".m4v")
            || nameLower.endsWith(".3gp")
            || nameLower.endsWith(".mkv");
    }
}
