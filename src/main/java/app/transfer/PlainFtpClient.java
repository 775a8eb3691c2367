/*
 * FTP client whose sendCommand holds this object's lock, so commands from different threads reach
 * the control connection one at a time.
 */
package app.transfer;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 新建的FTP客户端类.
 *
 */
public final class PlainFtpClient extends FTPClient {

    /**
     * 采用带同步发送控制命令的方法
     */
    @Override
    public final synchronized int sendCommand(final String cmd, final String args) throws IOException {
        return super.sendCommand(cmd, args);
    }
}
