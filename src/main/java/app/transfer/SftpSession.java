/*
 * Wraps an SSH session and its SFTP channel for one host. It authenticates with a private key file
 * when keyPath is set and with the password otherwise. connect builds the session through
 * openSession and opens the sftp channel; this must succeed before currentDirectory or listFiles,
 * which use the channel directly. close exits the channel and then disconnects the session.
 * listFiles turns SFTP directory entries into FTPFile objects, so callers can treat them like FTP
 * listings.
 */
package app.transfer;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;

import app.util.FileUtils2;
import app.util.ObjectFormatter;

import app.config.Config;
import app.log.Log2;

public final class SftpSession implements Closeable {
    public final String host;

    public final String user;

    public final String password;

    public final int port;

    public final String keyPath;

    /** Session */
    public Session session;

    public ChannelSftp channel;

    public SftpSession(String host, int port, String user, String pwd, String keyPath) {
        this.host = host;
        this.user = user;
        this.password = pwd;
        this.port = port;
        this.keyPath = keyPath;
    }

    /**
     * Static and usable without an instance. Host key checking is turned off in the session
     * config, and the session is connected, with a 15-second timeout, before it is returned.
     */
    public static Session openSession(String host, int port, final String user, final String pwd, final String proxyStr,
            final String keyPath) throws JSchException {
        JSch jsch = new JSch();
        Session sshSession = jsch.getSession(user, host, port);
        Properties config = new Properties();
        config.put("StrictHostKeyChecking", "no");
        sshSession.setConfig(config);
        if (ObjectFormatter.isNotEmpty(proxyStr)) {
            // 格式: 类型,主机,端口
            String[] arr = proxyStr.split(",");
            Proxy proxy;
            if ("socks".equalsIgnoreCase(arr[0])) {
                proxy = new ProxySOCKS5(arr[1], Integer.parseInt(arr[2]));
            } else {
                proxy = new ProxyHTTP(arr[1], Integer.parseInt(arr[2]));
            }
            sshSession.setProxy(proxy);
        }
        if (ObjectFormatter.isNotEmpty(keyPath)) {
            File keyFile = new File(keyPath);
            byte[] prvKey = null;
            try {
                // The whole key file is read into memory. A read failure is logged and rethrown as
                // JSchException, so callers see one exception type.
                prvKey = FileUtils2.toBytes(new FileInputStream(keyFile));
            } catch (Exception ex) {
                Log2.error("b", ex);
                throw new JSchException(ex.getMessage(), ex);
            }
            // The key is registered under the user name, with no public key and an empty
            // passphrase; in this branch the password is never set on the session.
            jsch.addIdentity(user, prvKey, null, new byte[] {});
        } else {
            sshSession.setPassword(pwd);
        }
        sshSession.connect(15000);
        return sshSession;
    }

    public final int connect() throws Exception {
        try {
            session = openSession(host, port, user, password, null, keyPath);
            Channel cn = session.openChannel("sftp");
            cn.connect();
            channel = (ChannelSftp) cn;
        } catch (Exception ex) {
            Log2.error("d", ex);
            // The proxy is always null here. Any failure is rethrown as a plain Exception carrying
            // only the message; when the message is empty, one of two texts (Chinese or English)
            // is chosen by Config.languageIndex.
            String message = ex.getMessage();
            if (ObjectFormatter.isAnyEmpty(message)) {
                message = new String[] { "连接失败", "Connect failed" }[Config.languageIndex];
            }
            // 向上层重新抛出异常
            throw new Exception(message);
        }
        return 0;
    }

    public final String currentDirectory() {
        String currentDirectory = null;
        try {
            currentDirectory = channel.pwd();
        } catch (Exception ex) {
            Log2.error("d", ex);
        }
        return currentDirectory;
    }

    @Override
    public final void close() {
        try {
            if (channel != null) {
                channel.exit();
            }
            if (session != null) {
                session.disconnect();
            }
        } catch (Exception ex) {
            Log2.error("d", ex);
        }
    }

    public final FTPFile[] listFiles(String currentLoc) throws SftpException {
        Vector objs = channel.ls(currentLoc);
        List<FTPFile> files = new ArrayList<>();
        if (objs != null) {
            for (int i = 0; i < objs.size(); i++) {
                Object obj = objs.elementAt(i);
                if (obj instanceof ChannelSftp.LsEntry) {
                    ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) obj;
                    FTPFile f = new FTPFile();
                    // The . and .. entries and every symbolic link are dropped, so links never
                    // appear in the result, even ones that point to directories.
                    if (!entry.getFilename().equals("..") && !entry.getFilename().equals(".")) {
                        f.setName(entry.getFilename());
                        if (!entry.getAttrs().isLink()) {
                            f.setType(entry.getAttrs().isDir() ? FTPFile.DIRECTORY_TYPE : FTPFile.FILE_TYPE);
                            f.setSize(entry.getAttrs().getSize());
                            Calendar c = Calendar.getInstance();
                            // The modification time is treated as seconds; multiplying by 1000L
                            // gives long milliseconds without int overflow, e.g. 1000 becomes
                            // 1,000,000.
                            c.setTimeInMillis(entry.getAttrs().getMTime() * 1000L);
                            f.setTimestamp(c);
                            files.add(f);
                        }
                    }
                }
            }
        }
        return files.toArray(new FTPFile[files.size()]);
    }
}
