/*
 * Holds one FTP account's name, password, home directory and authority list for Apache FtpServer,
 * which queries it at login and calls authorize for each request. The account is always enabled
 * and reports a max idle time of 0.
 */
package app.filebrowser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.AuthorizationRequest;
import org.apache.ftpserver.ftplet.User;

public final class SimpleFtpUser implements User {
    /**
     * Raw list of Authority objects; it must be non-null before authorize or getAuthorities(Class)
     * runs, or they throw NullPointerException.
     */
    public ArrayList authorities;
    public String name;
    public String password;
    public String homeDirectory;

    @Override
    public final AuthorizationRequest authorize(AuthorizationRequest request) {
        // Granted only when some authority handles the request and none of them refuses it.
        boolean handled = false;
        for (Object object : this.authorities) {
            Authority authority = (Authority) object;
            if (authority.canAuthorize(request)) {
                handled = true;
                // Each matching authority may return a changed request, which the next one
                // receives; a null return denies at once.
                request = authority.authorize(request);
                if (request == null) {
                    return null;
                }
            }
        }
        return handled ? request : null;
    }

    @Override
    public final List getAuthorities() {
        if (this.authorities != null) {
            // Read-only view; changes to the field's list still show through it.
            return Collections.unmodifiableList(this.authorities);
        }
        return null;
    }

    @Override
    public final boolean getEnabled() {
        return true;
    }

    @Override
    public final String getHomeDirectory() {
        return this.homeDirectory;
    }

    @Override
    public final int getMaxIdleTime() {
        return 0;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getPassword() {
        return this.password;
    }

    @Override
    public final List getAuthorities(Class cls) {
        ArrayList list = new ArrayList();
        Iterator it = this.authorities.iterator();
        while (it.hasNext()) {
            Object object = it.next();
            // Exact class match, so instances of subclasses of cls are not returned.
            if (object.getClass().equals(cls)) {
                list.add(object);
            }
        }
        return list;
    }
}
