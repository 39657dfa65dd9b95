package org.dalvibex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * File operations that java.io.File lacks.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Renames (moves) a file, replacing the target if it already exists.
     *
     * @param from the file to rename.
     * @param to   its new name.
     * @return true if the file was renamed.
     */
    public static boolean renameFile(File from, File to) {
        try {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a folder and everything below it.
     *
     * @param src  the folder to copy.
     * @param dest the folder to copy into; made if it does not exist.
     */
    public static void copyDirectory(File src, File dest) throws IOException {
        Path from = src.toPath();
        Path to = dest.toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING,
                               StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    /* end FileUtils */
}
