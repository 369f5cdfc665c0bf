/*
 * Round-trips data through AESUtils and the resources provider and checks that the returned bytes
 * equal the plaintext. Each test builds its fixture with the local encrypt helpers, writes it into
 * a per-test temporary folder, reads it back through the code under test, and compares byte
 * arrays. The provider test depends on InputStreamFactory state, so it releases that instance
 * before and after use.
 */
package com.ralvavan.utils.crypto;

import static org.junit.Assert.assertArrayEquals;

import android.net.Uri;
import android.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The issue DRM path: the key comes in Base64, images have only their first 512 bytes encrypted
 * (528 on disk) and the rest plain, text files are encrypted whole.
 */
@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so fixture file names never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes();

    private static byte[] encrypt(byte[] plain) throws Exception {
        return encrypt(plain, KEY);
    }

    /**
     * ECB with PKCS5 padding adds one full pad block even to a multiple of 16 bytes, so 512
     * plaintext bytes become 528.
     */
    private static byte[] encrypt(byte[] plain, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(plain);
    }

    private static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        IOUtils.copy(is, bos);
        is.close();
        return bos.toByteArray();
    }

    @Test
    public void imageWithEncryptedHeaderIsReadBackWhole() throws Exception {
        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) {
            // The cast wraps i*7 modulo 256, so neighbouring bytes differ and a shifted or dropped
            // header would fail the comparison.
            image[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream onDisk = new ByteArrayOutputStream();
        onDisk.write(encrypt(java.util.Arrays.copyOf(image, 512)));
        // The remaining 2488 bytes follow unencrypted, making the file 3016 bytes long.
        onDisk.write(image, 512, image.length - 512);
        File file = _folder.newFile("page1.jpg");
        FileUtils.writeByteArrayToFile(file, onDisk.toByteArray());

        // Round-trips the key through Base64.DEFAULT, whose output ends in a newline, so
        // base64Decode has to recover the 32 key bytes from that form.
        byte[] key = AESUtils.base64Decode(Base64.encodeToString(KEY, Base64.DEFAULT).toCharArray());
        InputStream is = AESUtils.decryptFile(file.getPath(), 0, InputStreamFactory.getDecryptSize(528, file.getPath()), key);

        assertArrayEquals(image, readAll(is));
    }

    @Test
    public void textFileIsDecryptedWhole() throws Exception {
        byte[] xml = "<documentInfo><readers/></documentInfo>".getBytes("UTF-8");
        File file = _folder.newFile("documentInfo.xml");
        // The 39-byte XML pads to 48 ciphertext bytes, and decryptFile must strip that padding for
        // the arrays to match.
        FileUtils.writeByteArrayToFile(file, encrypt(xml));

        assertArrayEquals(xml, readAll(AESUtils.decryptFile(file, KEY)));
    }

    @Test
    public void resourcesProviderServesAnImageWhoseKeyHasAPlus() throws Exception {
        // The key's Base64 holds '+' and '/', as most keys' do.
        byte[] aesKey = new byte[32];
        Arrays.fill(aesKey, (byte) 0xfb);
        byte[] image = "a small picture, encrypted whole".getBytes("UTF-8");
        File file = _folder.newFile("thumb1.jpg");
        // The 32-byte text is encrypted whole into 48 bytes, unlike the header-only layout of the
        // first test.
        FileUtils.writeByteArrayToFile(file, encrypt(image, aesKey));
        // The URI AESSimpleDraweeView builds for the image.
        String authority = RuntimeEnvironment.getApplication().getPackageName() + ".resources_provider";
        // URL-encoding turns '+' and '/' into %2B and %2F, so a query parser cannot read the plus
        // as a space and corrupt the key.
        Uri uri = Uri.parse("content://" + authority + "/resources/" + file.getPath() + "?key="
                + URLEncoder.encode(Base64.encodeToString(aesKey, Base64.NO_WRAP), "UTF-8"));

        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Releasing first means getInstance is called with no earlier instance in place, and it
        // receives the temporary folder's root, which holds the file.
        InputStreamFactory.release();
        InputStreamFactory.getInstance(_folder.getRoot().getPath(), null);
        try {
            // The pipe fills on its own thread; it is left open, as Robolectric can't close it here.
            InputStream is = new FileInputStream(RuntimeEnvironment.getApplication().getContentResolver()
                    .openFileDescriptor(uri, "r").getFileDescriptor());
            byte[] buf = new byte[4096];
            // Loops until every byte arrives or five seconds pass; a read of zero or -1 means
            // nothing yet, so it sleeps 10 ms and retries rather than stopping.
            for (long end = System.currentTimeMillis() + 5000; served.size() < image.length && System.currentTimeMillis() < end; ) {
                int n = is.read(buf);
                if (n > 0) {
                    served.write(buf, 0, n);
                } else {
                    Thread.sleep(10);
                }
            }
        } finally {
            // Runs even when reading fails, so the factory instance built here does not carry over
            // into later tests.
            InputStreamFactory.release();
        }
        assertArrayEquals(image, served.toByteArray());
    }
}
