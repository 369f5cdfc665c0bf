// Local stand-in for the app's content backend: the plain placeholder images it serves for the image
// (Kyashu, media) URLs, and the issue packages it builds from stubs/server-data/packages/<name>/:
// a zip of that folder's files plus a placeholder image for every .png/.jpg file that the package's
// XML files name but the folder doesn't hold (page images, previews, thumbnails, cover), and, for an
// issue with a large file, a stored file of zeros (padding.bin) of the size its catalogue entry gives.
package com.ralvavan.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Placeholders {

    private static final Pattern IMAGE_NAME = Pattern.compile("[\">]([^\"<>]+\\.(png|jpg))[\"<]");

    private Placeholders() {
    }

    /** A solid-colour image of the given size, its colour taken from the name; format "png" or "jpg". */
    static byte[] image(String name, int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f)));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg".equals(format) ? "jpg" : "png", out);
        return out.toByteArray();
    }

    /** The zip of an issue package folder, with the images its XML files name and padding bytes of zeros. */
    static byte[] issuePackage(File folder, int padding) throws IOException {
        if (!folder.isDirectory()) {
            throw new IOException("No package folder " + folder);
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        Set<String> present = new TreeSet<>();
        Set<String> named = new TreeSet<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                // Entries keep their place in the package's folders.
                String name = folder.toPath().relativize(file).toString().replace(File.separatorChar, '/');
                byte[] content = Files.readAllBytes(file);
                present.add(name);
                put(zip, name, content);
                if (name.endsWith(".xml")) {
                    Matcher matcher = IMAGE_NAME.matcher(new String(content, StandardCharsets.UTF_8));
                    while (matcher.find()) {
                        named.add(matcher.group(1));
                    }
                }
            }
            named.removeAll(present);
            for (String name : named) {
                put(zip, name, image(name, 768, 1024, name.endsWith(".jpg") ? "jpg" : "png"));
            }
            if (padding > 0) {
                // Stored as it is, so the package is as large as told.
                byte[] zeros = new byte[padding];
                CRC32 crc = new CRC32();
                crc.update(zeros);
                ZipEntry entry = new ZipEntry("padding.bin");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(padding);
                entry.setCrc(crc.getValue());
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(zeros);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0L);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }
}
