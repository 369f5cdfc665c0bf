package com.ralvavan.utils.crypto;

import static org.junit.Assert.assertArrayEquals;

import android.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The issue DRM path: the key comes in Base64, images have only their first 512 bytes encrypted
 * (528 on disk) and the rest plain, text files are encrypted whole.
 */
@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * 32 bytes, so AES-256.
     */
    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes();

    private static byte[] encrypt(byte[] plain) throws Exception {
        // ECB with PKCS5 padding always adds at least one block: 512 plain bytes become 528
        // encrypted, and 39 become 48.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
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
        // 3000 bytes on disk become 528 + 2488 = 3016. The plain tail need not be block-aligned.
        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) {
            // Varying bytes make a shifted, lost or doubled byte change the comparison.
            image[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream onDisk = new ByteArrayOutputStream();
        onDisk.write(encrypt(java.util.Arrays.copyOf(image, 512)));
        onDisk.write(image, 512, image.length - 512);
        File file = _folder.newFile("page1.jpg");
        FileUtils.writeByteArrayToFile(file, onDisk.toByteArray());

        // Base64.DEFAULT ends the text with a newline, which base64Decode has to accept.
        byte[] key = AESUtils.base64Decode(Base64.encodeToString(KEY, Base64.DEFAULT).toCharArray());
        // 528 is the size of the encrypted header as stored, not the 512 plain bytes it decodes
        // to.
        InputStream is = AESUtils.decryptFile(file.getPath(), 0, InputStreamFactory.getDecryptSize(528, file.getPath()), key);

        assertArrayEquals(image, readAll(is));
    }

    @Test
    public void textFileIsDecryptedWhole() throws Exception {
        byte[] xml = "<documentInfo><readers/></documentInfo>".getBytes("UTF-8");
        File file = _folder.newFile("documentInfo.xml");
        FileUtils.writeByteArrayToFile(file, encrypt(xml));

        assertArrayEquals(xml, readAll(AESUtils.decryptFile(file, KEY)));
    }
}
