/*
 * FTPS client whose control commands go out one at a time, because sendCommand is synchronized on
 * the client.
 */
package app.transfer;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPSClient;

/**
 * 新建的FTPS客户端类.
 *
 */
public final class SecureFtpClient extends FTPSClient {

    /**
     * 采用带同步发送控制命令的方法
     */
    @Override
    public final synchronized int sendCommand(final String cmd, final String args) throws IOException {
        return super.sendCommand(cmd, args);
    }

    /**
     * isImplicit picks implicit TLS at connect time rather than explicit negotiation, as
     * FTPSClient defines it.
     */
    public SecureFtpClient(boolean isImplicit) {
        super(isImplicit);
    }
}
