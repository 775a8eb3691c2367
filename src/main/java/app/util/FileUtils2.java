/*
 * Stream and file helpers that mostly log failures through Log2 and report them as null or false,
 * releasing streams with ReflectionUtils.closeAll in a finally block. toBytes is the exception: it
 * rethrows as WrappedRuntimeException. Text loading goes loadTextFile, then readStreamAsString,
 * which wraps the file stream in a BomAwareReader to pick the charset and reads everything through
 * toBytes. Writes replace the target file's contents whole.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import app.log.Log2;
import stream.BomAwareReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileUtils2 {
    public static final int ZERO;

    static {
        ZERO = 0;
        // File type / magic signature pairs
        Object[] signatures = new Object[]{"pdf", "%PDF-,25 25 45 4F 46 0A", "gif", "GIF87a", "gif", "GIF89a", "tiff", "49 49 2A 00", "tiff", "4D 4D 00 2A", "jpg", "FF D8 FF", "png", "89 50 4E 47", "ps", "%!PS", "chm", "ITSF", "wav", "RIFF", "avi", "RIFF", "iso", "CD001", "dmg", "koly", "tar", "ustar", "7z", "7z", "mkv", "1A 45 DF A3", "mpeg", "00 00 01 BA", "mp4", "ftypisom", "doc", ".DOC", "m3u8", "#EXTM3U"};
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < 40; i += 2) {
            map.put(signatures[i], signatures[i + 1]);
        }
    }

    /**
     * Reads to end of stream in 10 KB chunks and closes the given stream, so callers must not
     * reuse it. Any failure, an IOException included, leaves as an unchecked
     * WrappedRuntimeException; one already wrapped is rethrown as it is rather than wrapped twice.
     */
    public static byte[] toBytes(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[10240];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            if (e instanceof WrappedRuntimeException) {
                throw ((WrappedRuntimeException) e);
            }
            throw new WrappedRuntimeException(e);
        } finally {
            ReflectionUtils.closeAll(byteArrayOutputStream, inputStream);
        }
        // ByteArrayOutputStream.close has no effect, so its bytes are still readable after the
        // finally block closed it.
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Gives null when the path is missing or is not a regular file, such as a directory. A read
     * error raised in toBytes is not caught here and escapes as WrappedRuntimeException.
     */
    public static String loadTextFile(File file) {
        FileInputStream fileInputStream = null;
        String text = null;
        try {
            try {
                if (file.isFile()) {
                    fileInputStream = new FileInputStream(file);
                    text = readStreamAsString(fileInputStream);
                }
            } catch (FileNotFoundException e) {
                Log2.error("b", e);
            }
            return text;
        } finally {
            ReflectionUtils.closeAll(fileInputStream);
        }
    }

    public static String readStreamAsString(FileInputStream fileInputStream) {
        InputStream inputStream = fileInputStream;
        String encoding = "utf-8";
        BomAwareReader reader = null;
        try {
            // The tested string is a constant containing "UTF", so this branch always runs and the
            // text is always read through the BomAwareReader.
            if ("utf-8".toUpperCase().contains("UTF")) {
                reader = new BomAwareReader();
                reader.initialized = false;
                // A PushbackInputStream with room for four bytes lets up to four leading bytes be
                // read and returned to the stream.
                reader.pushbackStream = new PushbackInputStream(fileInputStream, 4);
                reader.defaultEncoding = "utf-8";
                // Detect the encoding from a byte order mark, if present
                encoding = reader.getEncoding();
                inputStream = reader;
            }
            byte[] bytes = toBytes(inputStream);
            // An unknown encoding name raises UnsupportedEncodingException, an IOException, so it
            // is logged and gives null.
            return new String(bytes, encoding);
        } catch (IOException e) {
            Log2.error("b", e);
            return null;
        } finally {
            // After the branch both names point at the same reader, so it is closed twice; errors
            // from closing are only logged.
            ReflectionUtils.closeAll(reader, inputStream);
        }
    }

    /**
     * Encodes as UTF-8; every failure is logged and never thrown, including a null string, and
     * gives false.
     */
    public static boolean writeFile(File file, String text) {
        try {
            return writeFile(file, text.getBytes("utf-8"));
        } catch (Exception e) {
            Log2.error("b", e);
            return false;
        }
    }

    /**
     * Replaces any existing file whole and creates missing parent directories. If creation fails,
     * it is only logged and the write is still attempted. False when the write failed.
     */
    public static boolean writeFile(File file, byte[] bytes) {
        try {
            if (file.exists()) {
                // The result of delete is ignored; FileOutputStream truncates an existing file
                // anyway.
                file.delete();
            }
            // getAbsoluteFile comes first so that a bare name like "a.txt", whose own parent is
            // null, still has the working directory as parent.
            file.getAbsoluteFile().getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Log2.error("b", e, "create new file: " + file.getAbsolutePath() + " failed");
        }
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                // Closing inside the try makes a failed close count as a failed write; the repeat
                // close in finally does nothing on a closed FileOutputStream.
                fileOutputStream.close();
                return true;
            } catch (Exception e2) {
                Log2.error("b", e2);
                return false;
            }
        } finally {
            ReflectionUtils.closeAll(fileOutputStream);
        }
    }

    /**
     * A new empty temporary file in the context's cache folder, or null when none can be made.
     */
    public static File cacheFile(Context context) {
        try {
            // With a null suffix, File.createTempFile uses ".tmp", so names start with "tmp" and
            // end with ".tmp".
            return File.createTempFile("tmp", null, context.getCacheDir());
        } catch (IOException e) {
            Log2.error("b", e);
            return null;
        }
    }

    /**
     * Copies the stream into the file; false when that fails.
     */
    public static boolean writeStream(File file, InputStream inputStream) {
        FileOutputStream outputStream = null;
        try {
            // false opens for overwrite, not append. The input stream is left open for the caller
            // to close, as writeResource does; a failure midway leaves the bytes copied so far in
            // the file.
            outputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[10240];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log2.error("b", e);
            return false;
        } finally {
            ReflectionUtils.closeAll(outputStream);
        }
    }

    /**
     * Copies the raw resource into the file; false when that fails.
     */
    public static boolean writeResource(File file, Resources resources, int resourceId) {
        InputStream inputStream = null;
        try {
            // An unknown id makes openRawResource throw Resources.NotFoundException, caught below;
            // copy failures are reported by writeStream itself.
            inputStream = resources.openRawResource(resourceId);
            return writeStream(file, inputStream);
        } catch (Resources.NotFoundException e) {
            Log2.error("b", e);
            return false;
        } finally {
            ReflectionUtils.closeAll(inputStream);
        }
    }
}
