/*
 * Starts an Apache FtpServer on the host and port held in the public fields, with one account
 * built from username, password and homeDirectory and handed to the server as its user manager.
 * Callers set the fields, then call startServer once; the running server is kept in server. When
 * useSsl is true, the control listener and the data connections share one SSL configuration using
 * implicit SSL, built from a keystore resource copied to a temporary file.
 */
package app.filebrowser;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;

import app.font.TaggedHolder;

public final class EmbeddedFtpServer {
    public String host;
    public String username;
    public String password;
    public String homeDirectory;
    public Integer port;
    public FtpServer server;
    public boolean useSsl;

    public final void startServer() throws FtpException, IOException {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "DEBUG");
        FtpServerFactory serverFactory = new FtpServerFactory();
        DataConnectionConfigurationFactory dataConnFactory = new DataConnectionConfigurationFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        // port is an Integer, so a null value throws NullPointerException when it is unboxed here.
        listenerFactory.setPort(this.port);
        listenerFactory.setServerAddress(this.host);
        if (this.useSsl) {
            SslConfigurationFactory sslFactory = new SslConfigurationFactory();
            // The factory takes only a real, non-empty file, so the keystore shipped on the class
            // path is copied out first.
            File keystore = File.createTempFile("keystore", ".bks");
            // The copy is removed when the JVM exits normally, not when the server stops.
            keystore.deleteOnExit();
            FileUtils.copyInputStreamToFile(EmbeddedFtpServer.class.getClassLoader().getResourceAsStream("keystore.bks"), keystore);
            sslFactory.setKeystoreFile(keystore);
            sslFactory.setKeystorePassword("KEYSTORE_PASSWORD");
            SslConfiguration sslConfig = sslFactory.createSslConfiguration();
            listenerFactory.setSslConfiguration(sslConfig);
            // Implicit SSL means clients must begin TLS as soon as they connect instead of sending
            // AUTH, and the data connections below use the same configuration, so file transfers
            // are encrypted too.
            listenerFactory.setImplicitSsl(true);
            dataConnFactory.setImplicitSsl(true);
            dataConnFactory.setSslConfiguration(sslConfig);
        }
        // Built after the SSL branch so the data connection settings include SSL when it is
        // enabled.
        listenerFactory.setDataConnectionConfiguration(dataConnFactory.createDataConnectionConfiguration());
        ConnectionConfigFactory connectionFactory = new ConnectionConfigFactory();
        // At most 20 logins may be open at the same time.
        connectionFactory.setMaxLogins(20);
        serverFactory.addListener("default", listenerFactory.createListener());
        serverFactory.setUserManager(new TaggedHolder(this.username, this.password, this.homeDirectory));
        serverFactory.setConnectionConfig(connectionFactory.createConnectionConfig());
        // start() binds the listener; a port that is in use or a bad address makes it throw
        // FtpException.
        this.server = serverFactory.createServer();
        this.server.start();
    }
}
