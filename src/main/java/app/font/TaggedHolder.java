/*
 * Wraps one value whose meaning is set by an integer kind, and each instance method casts that
 * value to the type its role needs, so a method only works on a holder built with the matching
 * value. The int constructor builds a font backend chosen by SDK level, a map or a main-thread
 * Handler, while the other constructors hold a big-endian ByteBuffer, a TextView wrapper or a
 * single FTP user. Font loading uses pickBestMatch to choose the closest weight and italic, copies
 * the chosen font to a cache file, loads a Typeface from it and deletes the file. The FTP
 * UserManager methods answer queries against the one stored user. Menu callbacks post or cancel
 * handler messages tokened by a MessageKey.
 */
package app.font;

import fontbackend.Api29FontBackend;
import fontbackend.Api30FontBackend;
import fontbackend.LegacyFontBackend;

import app.util.FileUtils2;
import app.util.ReflectionUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import menu.MenuHoverListener;

import textview.TextViewWrapper;

import app.filebrowser.FileBrowserBridge;
import app.filebrowser.SimpleFtpUser;
import app.web.BaseActivity;
import app.web.SessionListener;

import app.task.ConnectionListener;

import fontresource.FontEntry;
import fontresource.FontInfo;

import typefacecache.TypefaceCache;

import handlercompat.HandlerCompatHelper;

import compat.FontCandidate;
import compat.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class TaggedHolder implements MenuHoverListener, ConnectionListener, UserManager, SessionListener {
    /**
     * Selects what value holds; among the methods here only toString reads it, giving kind 17 its
     * own form.
     */
    public final int kind;
    /**
     * Shared payload for all roles; since methods cast it, calling a method on a holder of another
     * kind throws ClassCastException.
     */
    public final Object value;

    /**
     * Kind 4 picks a font backend by SDK level, kinds 10 and 12 get a HashMap, kind 13 a
     * main-looper Handler, and any other kind a ConcurrentHashMap, which createFromFontInfo fills.
     */
    public TaggedHolder(int kind) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.kind = kind;
        int sdk;
        switch (kind) {
            case 4:
                sdk = Build.VERSION.SDK_INT;
                // Checked newest first: R or later gets the API 30 backend, Q the API 29 one,
                // anything older the legacy one.
                this.value = sdk >= Build.VERSION_CODES.R ? new Api30FontBackend() :
                        (sdk >= Build.VERSION_CODES.Q) ? new Api29FontBackend() : new LegacyFontBackend();
                return;
            case 10:
                this.value = new HashMap();
                return;
            case 12:
                this.value = new HashMap();
                return;
            case 13:
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // Before P, the Handler(Looper, Callback, boolean) constructor is not public, so
                // it is reached by reflection with true asking for an asynchronous handler.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    try {
                        handler = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(mainLooper, null, true);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        // If reflection fails, fall back to an ordinary main-looper handler.
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        // An exception thrown inside the constructor is rethrown unwrapped when it
                        // is unchecked; a checked cause is wrapped in RuntimeException.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw ((RuntimeException) cause);
                        }
                        if (cause instanceof Error) {
                            throw ((Error) cause);
                        }
                        throw new RuntimeException(cause);
                    }
                } else {
                    // From P on, creation is delegated to HandlerCompatHelper.createAsync.
                    handler = HandlerCompatHelper.createAsync(mainLooper);
                }
                this.value = handler;
                return;
            default:
                this.value = new ConcurrentHashMap();
        }
    }

    /**
     * Returns null for an empty array. A mode whose kind is 0 reads items as FontCandidate; any
     * other value reads them as FontEntry.
     */
    public static Object pickBestMatch(Object[] items, int style, MatchMode mode) {
        // A plain style maps to weight 400 and BOLD to 700.
        int weight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean italic = (style & Typeface.ITALIC) != 0;
        Object result = null;
        int bestScore = Integer.MAX_VALUE;
        for (Object item : items) {
            // The mode is fixed for the call, so all items must be the one type it names, or the
            // cast fails.
            int itemKind = mode.kind;
            int itemWeight;
            switch (itemKind) {
                case 0:
                    itemWeight = ((FontCandidate) item).weight;
                    break;
                default:
                    itemWeight = ((FontEntry) item).weight;
                    break;
            }
            boolean itemItalic;
            switch (itemKind) {
                case 0:
                    itemItalic = ((FontCandidate) item).italic;
                    break;
                default:
                    itemItalic = ((FontEntry) item).italic;
                    break;
            }
            // Weight distance counts double and an italic mismatch adds 1; for bold upright (700),
            // an italic 700 entry scores 1 while an upright 400 entry scores 600.
            int score = (Math.abs(itemWeight - weight) * 2) + (itemItalic == italic ? 0 : 1);
            // Only a strictly lower score replaces the pick, so ties keep the earlier item.
            if (result == null || bestScore > score) {
                result = item;
                bestScore = score;
            }
        }
        return result;
    }

    /**
     * Closes the held activity on confirmation; the holder must wrap a BaseActivity.
     */
    @Override
    public final void onConfirm() {
        ((BaseActivity) this.value).finish();
    }

    /**
     * Only username/password logins are checked; any other authentication type returns null, as a
     * mismatch does.
     */
    @Override
    public final User authenticate(Authentication authentication) {
        if (authentication instanceof UsernamePasswordAuthentication) {
            UsernamePasswordAuthentication upa = (UsernamePasswordAuthentication) authentication;
            // Compares name and password case-sensitively with the single stored user and returns
            // that same object on success.
            if (((SimpleFtpUser) this.value).name.equals(upa.getUsername())
                    && ((SimpleFtpUser) this.value).password.equals(upa.getPassword())) {
                return (SimpleFtpUser) this.value;
            }
            return null;
        }
        return null;
    }

    /**
     * Clears every pending callback and message of the handler, whatever its token, before
     * scheduling a new one.
     */
    @Override
    public final void postDelayedCallback(MessageKey key, MenuEvent menuEvent) {
        ((HandlerState) this.value).handler.removeCallbacksAndMessages(null);
        int i = 0;
        int keyIndex = -1;
        // Linear search for the node whose key is the same instance, compared by identity, not
        // equals.
        while (true) {
            int size = ((HandlerState) this.value).chain.size();
            if (i >= size) {
                break;
            } else if (key == ((HandlerState) this.value).chain.get(i).key) {
                keyIndex = i;
                break;
            } else {
                i++;
            }
        }
        // An unknown key schedules nothing, though the clear above has already run.
        if (keyIndex == -1) {
            return;
        }
        // The node after the match is passed on, or null if the match is last; with three nodes
        // and the key at index 2, nextNode stays null.
        int nextIndex = keyIndex + 1;
        ChainNode nextNode = null;
        int sz = ((HandlerState)this.value).chain.size();
        if (nextIndex < sz) {
            nextNode = ((HandlerState)this.value).chain.get(nextIndex);
        }

        // Posted with the key as token so cancelCallbacks can remove it, and run 200 ms from now
        // on the uptime clock.
        DelayedRunnable wrapper = new DelayedRunnable(this, nextNode, menuEvent, key, 0);
        ((HandlerState)this.value).handler.postAtTime(wrapper, key, SystemClock.uptimeMillis() + 200);
    }

    /**
     * Loads the best-matching resource font through the cache's backend, caches the Typeface, and
     * records fontInfo under the Typeface's native handle in the held ConcurrentHashMap.
     */
    public Typeface createFromFontInfo(Context context, FontInfo fontInfo, Resources resources, int style) {
        // Mode 1 makes pickBestMatch read the entries as FontEntry.
        MatchMode mode = new MatchMode(1);
        FontEntry entry = (FontEntry) pickBestMatch(fontInfo.entries, style, mode);
        if (entry == null) {
            return null;
        } else {
            Typeface typeface = TypefaceCache.backend.createFromResource(context, resources, entry.resourceId, entry.path, style);
            Object loaded;
            String cacheKey;
            if (typeface != null) {
                cacheKey = TypefaceCache.createKey(resources, entry.resourceId, entry.path, 0, style);
                TypefaceCache.cache.put(cacheKey, typeface);
                loaded = typeface;
            } else {
                loaded = null;
            }

            // Stays 0 when loading failed or the field could not be read, and then nothing is
            // recorded.
            long nativeInstance = 0L;
            if (loaded != null) {
                try {
                    // Reads the private native_instance field by reflection to get the native
                    // handle used as the map key.
                    Field field = Typeface.class.getDeclaredField("native_instance");
                    field.setAccessible(true);
                    nativeInstance = ((Number) field.get(loaded)).longValue();

                } catch (NoSuchFieldException | IllegalAccessException e) {
                    Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
                }
            }

            if (nativeInstance != 0L) {
                ((ConcurrentHashMap) this.value).put(nativeInstance, fontInfo);
            }

            return typeface;
        }
    }

    /**
     * Builds default JSON, stores it on the activity under a generated key, then passes only that
     * key to the JS function connect_finish and hides the mask.
     */
    @Override
    public final void call() {
        JSON json = ((FileBrowserBridge) this.value).buildDefaultJson();
        BaseActivity activity = (FileBrowserBridge) this.value;
        String argumentsKey = null;
        // Holds the activity's lock so the stash does not interleave with other code synchronized
        // on it.
        synchronized (activity) {
            argumentsKey = activity.stashArguments(json.toJSONString());
        }
        ((FileBrowserBridge) this.value).callJs("connect_finish", argumentsKey);
        ((FileBrowserBridge) this.value).hideMask();
    }

    /**
     * Returns null for an empty array, an IOException while opening or a failed load; the finally
     * block passes the stream, possibly still null, to closeAll.
     */
    public Typeface createFromUri(Context context, FontCandidate[] candidates, int style) {
        if (candidates.length < 1) {
            return null;
        } else {
            FontCandidate candidate = selectBestEntry(style, candidates);
            Uri uri = candidate.uri;
            InputStream stream = null;

            try {
                stream = context.getContentResolver().openInputStream(uri);
                return createFromStream(context, stream);
            } catch (IOException e) {
                return null;
            } finally {
                ReflectionUtils.closeAll(stream);
            }
        }
    }

    /**
     * Users are fixed at construction, so delete and save leave the single user unchanged.
     */
    @Override
    public final void delete(String username) {
        // do nothing
    }

    /**
     * Only the stored user's name exists, compared case-sensitively.
     */
    @Override
    public final boolean doesExist(String username) {
        if (((SimpleFtpUser)this.value).name.equals(username)) {
            return true;
        }
        return false;
    }

    /**
     * Removes only callbacks posted with this key as token, as postDelayedCallback posts them.
     */
    @Override
    public final void cancelCallbacks(MessageKey key, MenuItem item) {
        ((HandlerState)this.value).handler.removeCallbacksAndMessages(key);
    }

    /**
     * Copies the stream to a temporary cache file, loads the Typeface from it and deletes the file
     * in finally, whether loading succeeded, returned early or threw.
     */
    public Typeface createFromStream(Context context, InputStream stream) {
        File file = FileUtils2.cacheFile(context);
        // Without a cache file there is nowhere to load from, so no font.
        if (file == null) {
            return null;
        } else {
            Typeface typeface;
            try {
                if (!FileUtils2.writeStream(file, stream)) {
                    return null;
                }

                typeface = Typeface.createFromFile(file.getPath());
            } catch (RuntimeException e) {
                return null;
            } finally {
                file.delete();
            }

            return typeface;
        }
    }

    /**
     * Same cache-file steps as createFromStream, with the bytes copied from the resource id.
     */
    public Typeface createFromResource(Context context, Resources resources, int resourceId, String path, int style) {
        File file = FileUtils2.cacheFile(context);
        if (file == null) {
            return null;
        } else {
            Typeface typeface;
            try {
                if (!FileUtils2.writeResource(file, resources, resourceId)) {
                    return null;
                }

                typeface = Typeface.createFromFile(file.getPath());
            } catch (RuntimeException e) {
                return null;
            } finally {
                file.delete();
            }

            return typeface;
        }
    }

    /**
     * The single stored user doubles as administrator.
     */
    @Override
    public final String getAdminName() {
        return ((SimpleFtpUser)this.value).name;
    }

    /**
     * Always exactly one name.
     */
    @Override
    public final String[] getAllUserNames() {
        return new String[] {((SimpleFtpUser)this.value).name};
    }

    /**
     * Calls equals on the argument, so a null username throws NullPointerException, unlike
     * doesExist and isAdmin.
     */
    @Override
    public final User getUserByName(String username) {
        if (username.equals(((SimpleFtpUser)this.value).name)) {
            return (SimpleFtpUser)this.value;
        }
        return null;
    }

    /**
     * Mode 0 makes pickBestMatch read the candidates as FontCandidate; an empty array gives null.
     */
    public FontCandidate selectBestEntry(int style, FontCandidate[] candidates) {
        return (FontCandidate) pickBestMatch(candidates, style, new MatchMode(0));
    }

    @Override
    public final boolean isAdmin(String username) {
        if (((SimpleFtpUser)this.value).name.equals(username)) {
            return true;
        }
        return false;
    }

    /**
     * Reads four bytes in the buffer's order and masks into a long, so bytes FF FF FF FF read as
     * 4294967295 rather than -1.
     */
    public final long readUnsignedInt() {
        return ((ByteBuffer)this.value).getInt() & 0xFFFFFFFFL;
    }

    /**
     * Moves the position forward n bytes without reading; Buffer.position throws
     * IllegalArgumentException if the result is negative or past the limit.
     */
    public final void skipBytes(int n) {
        ((Buffer) this.value).position(((ByteBuffer) this.value).position() + n);
    }

    @Override
    public final void save(User user) {
        // ignore
    }

    /**
     * Only kind 17 has its own form, the held string in angle brackets, so abc prints as <abc>;
     * other kinds use Object.toString.
     */
    @Override
    public final String toString() {
        StringBuilder sb;
        switch (this.kind) {
            case 17:
                sb = new StringBuilder();
                sb.append("<");
                sb.append((String)this.value);
                sb.append(">");
                return sb.toString();
        }
        return super.toString();
    }
    /**
     * Kind 8 holder for the byte readers; sets the passed buffer itself to big-endian, so anyone
     * else sharing it sees that order too.
     */
    public TaggedHolder(ByteBuffer buff) {
        this.kind = 8;
        this.value = buff;
        buff.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Kind 9; rejects a null TextView before wrapping it.
     */
    public TaggedHolder(TextView textView) {
        this.kind = 9;
        Preconditions.checkNotNull(textView, "textView cannot be null");
        this.value = new TextViewWrapper(textView);
    }
    /**
     * Kind 15: the one FTP account that the UserManager methods serve.
     */
    public TaggedHolder(String name, String password, String homeDirectory) {
        this.kind = 15;
        SimpleFtpUser simpleFtpUser = new SimpleFtpUser();
        simpleFtpUser.authorities = new ArrayList();
        // Writes anywhere under the home folder, with no per-user login limit.
        simpleFtpUser.authorities.add(new WritePermission());
        simpleFtpUser.authorities.add(new ConcurrentLoginPermission(0, 0));
        simpleFtpUser.name = name;
        simpleFtpUser.password = password;
        simpleFtpUser.homeDirectory = homeDirectory;
        this.value = simpleFtpUser;
    }

    public TaggedHolder(Kind2Value holder) {
        this.kind = 2;
        this.value = holder;
    }

    /**
     * Generic form; the caller must pair the type with a value of the type the called methods cast
     * to.
     */
    public TaggedHolder(Object object, int type) {
        this.kind = type;
        this.value = object;
    }
}
