/*
 * Stands in for the platform's file service: files kept under a folder, a path taken relative to
 * it.
 */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.exception.KDBizException;

public class FileService {

    private final Path root;

    public FileService(Path root) {
        this.root = root;
    }

    /**
     * Writes the file's bytes to out and leaves out open.
     */
    public void download(String path, OutputStream out, String userAgent) {
        try {
            out.write(read(path));
        } catch (IOException e) {
            throw new KDBizException("Cannot download " + path + ": " + e.getMessage());
        }
    }

    public InputStream getInputStream(String path) {
        return new ByteArrayInputStream(read(path));
    }

    private byte[] read(String path) {
        try {
            return Files.readAllBytes(root.resolve(path.replaceFirst("^/+", "")));
        } catch (IOException e) {
            throw new KDBizException("Cannot read file " + path + ": " + e.getMessage());
        }
    }
}
