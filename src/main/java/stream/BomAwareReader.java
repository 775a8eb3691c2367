/*
 * Detects a byte-order mark at the head of pushbackStream, drops it, and afterwards hands every
 * read and close straight to that stream. getEncoding must run before the first read, because it
 * takes up to four bytes and gives back only those that are not part of a mark.
 */
package stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads through pushbackStream after getEncoding has taken off any byte-order mark.
 */
public final class BomAwareReader extends InputStream {
    public boolean initialized;
    public PushbackInputStream pushbackStream;
    public String defaultEncoding;

    /**
     * The charset named by a leading byte-order mark, which is dropped; without one the probed
     * bytes are pushed back and defaultEncoding is the answer.
     */
    public String getEncoding() throws IOException {
        byte[] bom = new byte[4];
        int read = pushbackStream.read(bom, 0, 4);
        int length = 0;
        String encoding = defaultEncoding;
        // Bytes are signed, so each one is masked with 0xFF before comparing. The UTF-32 marks are
        // tried first because the UTF-32LE mark begins with the UTF-16LE one.
        if (read >= 4 && bom[0] == 0 && bom[1] == 0 && (bom[2] & 0xFF) == 0xFE && (bom[3] & 0xFF) == 0xFF) {
            encoding = "UTF-32BE";
            length = 4;
        } else if (read >= 4 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE && bom[2] == 0 && bom[3] == 0) {
            encoding = "UTF-32LE";
            length = 4;
        } else if (read >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
            encoding = "UTF-8";
            length = 3;
        } else if (read >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
            encoding = "UTF-16BE";
            length = 2;
        } else if (read >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
            encoding = "UTF-16LE";
            length = 2;
        }
        // For EF BB BF 41, length is 3 and only 41 is unread. At end of stream read is -1, so
        // nothing is unread and defaultEncoding is returned.
        if (read > length) {
            pushbackStream.unread(bom, length, read - length);
        }
        initialized = true;
        return encoding;
    }

    @Override
    public int read() throws IOException {
        return pushbackStream.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return pushbackStream.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        pushbackStream.close();
    }
}
