/*
 * Uses TaggedHolder in four roles: font matcher, typeface maker, delayed callback runner over a
 * HandlerState chain, and big-endian buffer reader. It then checks ObjectFormatter's text and the
 * thread BackgroundRunner uses. Timed callbacks run on the main looper, which the test advances by
 * hand with idleFor.
 */
package com.evrator.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import annotation.Described;
import annotation.ExcludeField;
import annotation.HexFormat;
import annotation.IpAddress;
import annotation.Ipv6Address;
import app.font.ChainNode;
import app.font.HandlerState;
import app.font.MenuEvent;
import app.font.MessageKey;
import app.font.TaggedHolder;
import app.util.BackgroundRunner;
import app.util.ObjectFormatter;
import compat.FontCandidate;
import fontresource.FontEntry;
import fontresource.FontInfo;
import typefacecache.TypefaceCache;

/** The program's classes as libraries: TaggedHolder's other roles, ObjectFormatter, BackgroundRunner. */
@RunWith(AppTestRunner.class)
public class LibraryTest {
    @Test
    public void taggedHolderMatchesFontsMakesTypefacesRunsHoverCallbacksAndReadsBigEndian() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TaggedHolder fonts = new TaggedHolder(0);
        FontCandidate regular = new FontCandidate(400, false, null);
        FontCandidate boldItalic = new FontCandidate(700, true, null);
        // Style 3 selects the 700-weight italic candidate, and style 2 the 400-weight upright one.
        assertSame(boldItalic, fonts.selectBestEntry(3, new FontCandidate[] {regular, boldItalic}));
        assertSame(regular, fonts.selectBestEntry(2, new FontCandidate[] {regular, boldItalic}));

        // Three arbitrary bytes still yield a typeface under Robolectric.
        assertNotNull(fonts.createFromStream(context, new ByteArrayInputStream(new byte[] {1, 2, 3})));
        FontEntry entry = new FontEntry(700, false, R.layout.activity_webview, "bold.ttf");
        FontInfo info = new FontInfo(new FontEntry[] {new FontEntry(400, true, R.layout.activity_webview, "x.ttf"), entry});
        Typeface typeface = fonts.createFromFontInfo(context, info, context.getResources(), 1);
        assertNotNull(typeface);
        // The typeface made for style 1 is cached under the key of the 700-weight bold.ttf entry,
        // with cookie 0.
        assertSame(typeface, TypefaceCache.cache.get(
                TypefaceCache.createKey(context.getResources(), R.layout.activity_webview, "bold.ttf", 0, 1)));

        HandlerState state = new HandlerState(new Handler(Looper.getMainLooper()));
        MessageKey first = new MessageKey();
        MessageKey second = new MessageKey();
        state.chain.addAll(Arrays.asList(new ChainNode(null, first, 0), new ChainNode(null, second, 1),
                new ChainNode(null, new MessageKey(), 2)));
        TaggedHolder menu = new TaggedHolder(state, 5);
        menu.postDelayedCallback(second, new MenuEvent());
        // Cancelling the callback for second before it runs leaves the three-node chain intact
        // after 250 ms.
        menu.cancelCallbacks(second, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(3, state.chain.size());
        menu.postDelayedCallback(first, new MenuEvent());
        // The callback for first has not run at 150 ms. By 250 ms it has run, and the chain has
        // shrunk from three nodes to one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(3, state.chain.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, state.chain.size());

        TaggedHolder buffer = new TaggedHolder(ByteBuffer.wrap(new byte[] {9, 9, (byte) 0x80, 0, 0, 1, -1, -1, -1, -2}));
        buffer.skipBytes(2);
        // After two bytes are skipped, 80 00 00 01 reads as 2147483649 rather than a negative int,
        // and FF FF FF FE reads as 4294967294.
        assertEquals(0x80000001L, buffer.readUnsignedInt());
        assertEquals(0xFFFFFFFEL, buffer.readUnsignedInt());
    }

    /**
     * Each annotation shows up in the formatted text checked below: the Described title, the
     * dotted IP bytes, the hex flags, and the missing secret field.
     */
    @Described("Lease")
    static class Sample {
        @IpAddress
        byte[] address = {(byte) 192, (byte) 168, 0, 7};
        @HexFormat
        int flags = 255;
        @ExcludeField
        String secret = "hidden";
        List<String> tags = Arrays.asList("a", "b");
        Inner inner = new Inner();
    }

    static class InnerItem {
        String name = "x";
    }

    /**
     * Inner has no fields of its own, so the formatter must pick up name from InnerItem.
     */
    static class Inner extends InnerItem {
    }

    @Test
    public void objectFormatterDescribesObjects() {
        // Plain fields sit in braces after the title. The list and the nested object follow on
        // their own lines, each after CRLF and indented two spaces.
        assertEquals("(Lease): {address: 192.168.0.7, flags: 0xff}\r\n  tags: [a, b]\r\n"
                + "  inner(LibraryTest): {name: x}", ObjectFormatter.toDisplayText(new Sample()));
        assertEquals("[1, 2]", ObjectFormatter.toDisplayText(new int[] {1, 2}));
        assertEquals("NaN", ObjectFormatter.formatValue(Double.NaN, null));
        // Groups print in uppercase hex without leading zeros. Only the run of seven zero groups
        // is shortened to ::, while single zero groups stay as they are.
        assertEquals("2001:DB8:0:1:0:1:0:1", ipv6(0x2001, 0xdb8, 0, 1, 0, 1, 0, 1));
        assertEquals("0:1:2:3:4:5:6:7", ipv6(0, 1, 2, 3, 4, 5, 6, 7));
        assertEquals("::1", ipv6(0, 0, 0, 0, 0, 0, 0, 1));
    }

    private static String ipv6(int... groups) {
        // Each group goes in as a big-endian short, filling the 16 address bytes.
        ByteBuffer bytes = ByteBuffer.allocate(16);
        for (int group : groups) bytes.putShort((short) group);
        return ObjectFormatter.formatValue(bytes.array(), Ipv6Address.class);
    }

    @Test
    public void backgroundRunnerRunsTheListenerOnItsOwnThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Thread caller = Thread.currentThread();
        Thread[] ran = new Thread[1];
        BackgroundRunner.runInBackground(() -> {
            ran[0] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The listener ran on a daemon thread other than the caller's.
        assertTrue(ran[0] != caller && ran[0].isDaemon());
    }
}
