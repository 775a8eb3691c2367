package com.evrator.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The SFTP browser against an SSH server on 127.0.0.1, with a password site and a key-file site. */
@RunWith(AppTestRunner.class)
public class SftpClientTest extends RemoteSession {
    private SshServer sshd;

    private SFtpClientActivity sftp(boolean withKey) throws Exception {
        KeyPair user = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((name, password, session) -> "user".equals(name) && "pass".equals(password));
        sshd.setPublickeyAuthenticator((name, key, session) -> KeyUtils.compareKeys(key, user.getPublic()));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        sshd.start();
        File key = new File(tmp.getRoot(), "id_rsa");
        write(key, "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(user.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        connect("sftp", sshd.getPort(), withKey ? "key_file" : "password", withKey ? key.getPath() : "");
        return (SFtpClientActivity) ac;
    }

    @After
    public void stopServer() throws Exception {
        if (sshd != null) sshd.stop(true);
    }

    @Test
    public void passwordSiteBrowsesAndChangesFiles() throws Exception {
        sftp(false);
        assertEquals(asList("c.txt"), names(listing("sub")));
        assertEquals("/", listing("..").getString("path"));
        changesFiles();
    }

    @Test
    public void keyFileSiteTransfersAndEdits() throws Exception {
        SFtpClientActivity ac = sftp(true);
        downloads();
        ac.upload(local().getPath(), new String[] {"x.txt"}, new String[] {"d"});
        assertUploaded();
        edits();
    }

    @Test
    public void refusedConnectionShowsItsCause() throws Exception {
        JSONObject r = open("sftp", Device.freePort(), "password", "");
        assertEquals("-1", r.getString("code"));
        assertTrue(r.getString("message"), r.getString("message").contains("Connection refused"));
    }

    @Test
    public void refusesNamesOutsideTheStoreAndShowsDroppedConnection() throws Exception {
        SFtpClientActivity ac = sftp(false);
        ac.download2("/", new String[] {"../x"});
        assertTrue(await("progress(").endsWith("'Download failed ../x','true');"));
        assertFalse(new File(tmp.getRoot(), "x").exists());
        Object page = shadowOf(ac.webView).getLastLoadDataWithBaseURL();
        sshd.stop(true);
        until(() -> !ac.sftpSession.session.isConnected());
        ac.createDir("/", "new");
        assertClosedPage(page);
    }
}
