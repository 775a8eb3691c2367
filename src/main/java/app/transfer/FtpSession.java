/*
 * Opens an FTP or FTPS connection from the public host, port, secure, user and password fields,
 * reads the server's working directory, and ends the session. connect must run first, because it
 * creates the client that currentDirectory and close use. connect reports failure through a return
 * code instead of throwing. In secure mode, after login, the FTPS buffer size is set to zero and
 * the data channel is set to protected.
 */
package app.transfer;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

import app.util.ObjectFormatter;

import app.log.Log2;

/**
 * FTP Session.
 *
 */
public final class FtpSession implements Closeable {
    public static final long MEGABYTE = 1024L * 1024L;
    public static final long GIGABYTE = 1024L * MEGABYTE;

    /** Host. */
    public String host;

    /** 端口 */
    public int port;

    /** 安全类型. */
    public boolean secure;

    /** 用户名 */
    public String user;

    /** 密码 */
    public String password;

    /** FTP client */
    public FTPClient client;

    /**
     * 连接到服务器
     *
     * @return 错误代码: 0 成功, 1 连接失败, 2 登录失败
     */
    public final int connect() {
        int ret = 0;
        // Read once, so the same value picks the client class and later decides whether the
        // FTPS-only commands run, which cast the client to FTPSClient.
        boolean proto = secure;
        try {
            if (!proto) {
                client = new PlainFtpClient();
            } else {
                SecureFtpClient ftps = new SecureFtpClient(true);
                ftps.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
                ftps.setEndpointCheckingEnabled(true);
                client = ftps;
            }

            // 设置控制台字符集
            client.setControlEncoding("utf-8");
            // 设置连接超时时间为15秒
            client.setConnectTimeout(15000);

            // A port of -1 means none was given, so the library's default FTP port is used.
            if (port != -1) {
                client.connect(host, port);
            } else {
                client.connect(host);
            }

            // A refused login gives 2, but any exception anywhere in the block, including the
            // connect or the later FTPS commands, gives 1.
            if (client.login(user, password)) {
                // 以二进制传输方式,用以支持所有类型的文件.例如:图片等.
                client.setFileType(FTP.BINARY_FILE_TYPE);
                client.sendCommand("OPTS UTF8 ON"); // 明确指定是 utf8编码
            } else {
                ret = 2;
            }

            if (proto) {
                FTPSClient ftps = (FTPSClient) client;
                ftps.execPBSZ(0L);
                ftps.execPROT("P");
            }

        } catch (Exception e) {
            ret = 1;
        }
        return ret;
    }

    public final String currentDirectory() {
        String currentDirectory = null;
        try {
            // Only reply code 257 is parsed; any other code, no reply lines or an exception leaves
            // the result null.
            if (client.pwd() == FTPReply.PATHNAME_CREATED) {
                String[] replyStrings = client.getReplyStrings();
                if (replyStrings != null && replyStrings.length > 0) {
                    int lastIndex = replyStrings.length - 1;
                    String replyStr = replyStrings[lastIndex];
                    // The last reply line is cut before its last double quote and then after its
                    // first, so a line like 257 "/pub" is current directory yields /pub.
                    replyStr = ObjectFormatter.substringBeforeLast(replyStr, "\"");
                    replyStr = ObjectFormatter.substringAfterFirst(replyStr, "\"");
                    currentDirectory = replyStr;
                }
            }
        } catch (Exception ex) {
            Log2.error("c", ex);
        }
        return currentDirectory;
    }

    @Override
    public final void close() {
        try {
            if (client != null) {
                // An IOException from NOOP or LOGOUT skips the log message, but the finally block
                // still disconnects whenever the socket is connected and swallows its own errors.
                client.noop(); // check that control connection is working OK
                client.logout();
            }
            Log2.info("c", "已从服务器断开");
        } catch (final IOException ex) {
            ex.printStackTrace();
        } finally {
            if (client != null) {
                if (client.isConnected()) {
                    try {
                        client.disconnect();
                    } catch (final IOException ex) {
                        /* ignore */
                    }
                }
            }
        }
    }
}
