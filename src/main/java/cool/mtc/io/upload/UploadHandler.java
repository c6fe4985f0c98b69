/*
 * Takes a bound upload, matches it to a configured type, checks its extension and size, and writes
 * it to disk. A whole upload goes straight to complete. A chunked one is saved as a file named by
 * its index, in a folder named by its chunk id. Each call rescans that folder, so whichever chunk
 * arrives last triggers the join in complete. folder turns each Spring location into a directory,
 * and failure wraps every refusal as an UploadConfigException.
 */
package cool.mtc.io.upload;

import cool.mtc.core.result.Result;
import cool.mtc.io.upload.exception.UploadConfigException;
import cool.mtc.io.upload.model.UploadInfo;
import cool.mtc.io.upload.model.UploadResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.unit.DataSize;

/**
 * Stores an upload, whole or in chunks, in the folder of its configured type.
 */
public class UploadHandler {

    private final UploadProperties properties;
    private final ResourceLoader resourceLoader;

    public UploadHandler(UploadProperties properties, ResourceLoader resourceLoader) {
        this.properties = properties;
        this.resourceLoader = resourceLoader;
    }

    public UploadResult upload(UploadInfo info) throws IOException {
        // The first type whose name equals info's wins; Objects.equals lets a null type match only
        // a type configured with a null name.
        UploadProperties.Type type = properties.getTypes().stream()
                .filter(item -> Objects.equals(item.getType(), info.getType()))
                .findFirst()
                .orElseThrow(() -> failure("Upload type not configured: " + info.getType()));
        String extension = StringUtils.getFilenameExtension(info.getFile().getOriginalFilename());
        List<String> allowExtensions = type.getAllowExtensions();
        // A "*" entry allows every extension; otherwise case is ignored, so "TXT" accepts a.txt. A
        // name with no extension yields null, which no entry equals, so it is refused unless "*"
        // is listed.
        if (!allowExtensions.contains("*") && allowExtensions.stream().noneMatch(item -> item.equalsIgnoreCase(extension))) {
            throw failure("Extension not allowed: " + extension);
        }
        if (!info.isChunk()) {
            checkSize(info.getFile().getSize(), type.getMaxSize());
            // A whole upload counts as one of one, so its result is complete with completeNum 1.
            return complete(info, type, Collections.emptyList(), new UploadResult(1));
        }
        UploadProperties.Chunk chunk = type.getInuseChunk(properties);
        // A chunked upload is refused when the type resolves no chunk settings or they are
        // switched off.
        if (null == chunk || !chunk.isEnabled()) {
            throw failure("Chunks are not enabled for upload type: " + type.getType());
        }
        // Each chunk is checked against the chunk size, not the type's maxSize; the joined size is
        // checked after the last chunk arrives.
        checkSize(info.getFile().getSize(), chunk.getSize());
        Path chunkFolder = folder(chunk.getInusePath(properties)).resolve(info.getChunkId());
        Files.createDirectories(chunkFolder);
        // The chunk file is named by its index, which the scan below relies on to count the chunks
        // and order them.
        Path chunkPath = chunkFolder.resolve(String.valueOf(info.getChunkIndex()));
        info.getFile().transferTo(chunkPath);
        info.setChunkPath(chunkPath.toString());

        UploadResult result = new UploadResult(info.getChunkTotal());
        List<Path> chunks = new ArrayList<>();
        long size = 0;
        // Rescanning disk instead of keeping counts in memory lets chunks arrive in any order over
        // separate calls. Example: total 3 with files 2 and 0 present gives completeNum 2 and an
        // incomplete result. An index outside 0..total-1 is written but never counted.
        for (int index = 0; index < info.getChunkTotal(); index++) {
            Path path = chunkFolder.resolve(String.valueOf(index));
            if (Files.exists(path)) {
                chunks.add(path);
                size += Files.size(path);
            }
        }
        result.setCompleteNum(chunks.size());
        if (chunks.size() < info.getChunkTotal()) {
            return result;
        }
        // The summed chunk sizes meet the type's limit before the join: with a 4-byte limit, two
        // 3-byte chunks total 6 and are refused, and the chunk files stay on disk.
        checkSize(size, type.getMaxSize());
        complete(info, type, chunks, result);
        // Deletion comes only after the joined file is fully written and hashed.
        if (chunk.isDeleteAfterComplete()) {
            FileSystemUtils.deleteRecursively(chunkFolder);
        }
        return result;
    }

    /**
     * Stores the file in the type's folder, the upload itself or, for a chunked one, its chunks
     * joined in order, and fills in what is known of it.
     */
    private UploadResult complete(UploadInfo info, UploadProperties.Type type, List<Path> chunks, UploadResult result) throws IOException {
        String originalName = info.getFile().getOriginalFilename();
        Path folder = folder(type.getInusePath(properties));
        // With useUuidFolder each upload gets a fresh random subfolder, so equal names don't
        // collide; otherwise the file goes straight into the type's folder under its original
        // name.
        Path file = (type.isUseUuidFolder() ? Files.createDirectories(folder.resolve(UUID.randomUUID().toString())) : folder).resolve(originalName);
        if (info.isChunk()) {
            try (OutputStream out = Files.newOutputStream(file)) {
                // The scan built chunks in ascending index order, so the join follows index order
                // whatever order the chunks arrived in.
                for (Path path : chunks) {
                    Files.copy(path, out);
                }
            }
        } else {
            info.getFile().transferTo(file);
        }
        info.setOriginalName(originalName);
        info.setName(StringUtils.stripFilenameExtension(originalName));
        info.setExtension(StringUtils.getFilenameExtension(originalName));
        info.setMime(info.getFile().getContentType());
        MessageDigest sha256 = DigestUtils.getSha256Digest();
        // One pass over the stored file feeds both hashes: md5Hex reads the stream to its end
        // while DigestInputStream updates sha256 with the same bytes, so sha256.digest() is only
        // valid after this block.
        try (InputStream in = new DigestInputStream(Files.newInputStream(file), sha256)) {
            info.setMd5(DigestUtils.md5Hex(in));
        }
        info.setSha256(Hex.encodeHexString(sha256.digest()));
        // The path is relative to the type's folder, so with a UUID folder it is "uuid/name";
        // cleanPath turns backslashes into slashes so the path can follow a read pattern in a URL.
        info.setRelativePath(StringUtils.cleanPath(folder.relativize(file).toString()));
        info.setAbsolutePath(file.toString());
        info.setComplete(true);
        // All chunks are now counted done; for a whole upload total is 1.
        result.setCompleteNum(result.getTotal());
        result.setComplete(true);
        return result;
    }

    /**
     * Resolves a Spring resource location to a folder, created when missing.
     */
    private Path folder(String location) throws IOException {
        // getFile() throws when the location isn't backed by a file on the file system, so
        // locations must resolve to real folders, such as file: ones.
        return Files.createDirectories(resourceLoader.getResource(location).getFile().toPath().toAbsolutePath());
    }

    private static void checkSize(long size, DataSize maxSize) {
        // Only sizes strictly above the limit are refused: a 4-byte limit accepts 4 bytes and
        // refuses 5.
        if (size > maxSize.toBytes()) {
            throw failure("Upload of " + size + " bytes passes the limit of " + maxSize);
        }
    }

    /**
     * Returns the exception rather than throwing it, so it can feed orElseThrow as well as throw
     * statements.
     */
    private static UploadConfigException failure(String message) {
        return new UploadConfigException(Result.failure(message));
    }
}
