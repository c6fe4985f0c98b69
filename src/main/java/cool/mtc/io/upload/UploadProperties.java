/*
 * Holds the upload settings bound from configuration under the "mtc.io.upload" prefix through
 * Spring Boot's @ConfigurationProperties: a global switch, a base path, a list of upload types and
 * optional global chunk settings. Each Type and Chunk builds its effective storage path by
 * prefixing its own path with the shared base path when dependBasePath is true. Type can also fall
 * back to the global Chunk when it has none of its own. Each nested class carries the same
 * field-by-field equals, hashCode and toString.
 */
package cool.mtc.io.upload;

import cool.mtc.io.upload.read.enums.UploadReadPermissionEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.unit.DataSize;

@ConfigurationProperties(prefix = "mtc.io.upload")
public class UploadProperties {

    private boolean enabled = true;
    /**
     * Joined to type and chunk paths by plain string concatenation with no separator added, so a
     * value meant as a directory must end with "/", as the default does.
     */
    private String basePath = "classpath:/upload/";
    /**
     * Built with Collections.singletonList, so the default list cannot be changed in place;
     * configuring other types means calling setTypes with a new list.
     */
    private List<Type> types = Collections.singletonList(Type.DEFAULT);
    /**
     * Stays null unless configured; Type.getInuseChunk then has no global value to fall back to.
     */
    private Chunk chunk;

    public boolean isEnabled() {
        return enabled;
    }

    public String getBasePath() {
        return basePath;
    }

    public List<Type> getTypes() {
        return types;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setTypes(List<Type> types) {
        this.types = types;
    }

    public void setChunk(Chunk chunk) {
        this.chunk = chunk;
    }

    /**
     * Compares the four properties through their getters, treating two null values as equal and a
     * null against a non-null value as unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof UploadProperties))
            return false;
        final UploadProperties other = (UploadProperties) o;
        // Asking the other object's canEqual keeps equals symmetric if a subclass narrows canEqual
        // to refuse base instances.
        if (!other.canEqual(this))
            return false;
        if (this.isEnabled() != other.isEnabled())
            return false;
        final Object this$basePath = this.getBasePath();
        final Object other$basePath = other.getBasePath();
        if (null == this$basePath ? null != other$basePath : !this$basePath.equals(other$basePath))
            return false;
        final Object this$types = this.getTypes();
        final Object other$types = other.getTypes();
        if (null == this$types ? null != other$types : !this$types.equals(other$types))
            return false;
        final Object this$chunk = this.getChunk();
        final Object other$chunk = other.getChunk();
        if (null == this$chunk ? null != other$chunk : !this$chunk.equals(other$chunk))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof UploadProperties;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + part, with 79 or 97 for true or false and 43
        // for null; enabled=true alone gives 1 * 59 + 79 = 138 before basePath is added.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isEnabled() ? 79 : 97);
        final Object $basePath = this.getBasePath();
        result = result * PRIME + (null == $basePath ? 43 : $basePath.hashCode());
        final Object $types = this.getTypes();
        result = result * PRIME + (null == $types ? 43 : $types.hashCode());
        final Object $chunk = this.getChunk();
        result = result * PRIME + (null == $chunk ? 43 : $chunk.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested types and chunk are printed through their own toString, so the output shows the
        // whole tree.
        return "UploadProperties(enabled=" + this.isEnabled() + ", basePath=" + this.getBasePath() + ", types=" + this.getTypes() + ", chunk=" + this.getChunk() + ")";
    }

    /**
     * Settings for one upload category: where its files go, whether a UUID folder is used, the
     * size limit, allowed extensions, chunk settings and read access.
     */
    public static class Type {

        /**
         * Created before the static block below runs, so its field defaults are in place when that
         * block overrides path, extensions and chunk; the same instance backs the default types
         * list, so a setter call on it shows wherever DEFAULT is used.
         */
        public static final Type DEFAULT = new Type();

        private String type;
        /**
         * When true, getInusePath puts the global base path in front of path.
         */
        private boolean dependBasePath = true;
        /**
         * Has no default for ordinary types; only DEFAULT is given "" by the static block.
         */
        private String path;
        private boolean useUuidFolder = true;
        /**
         * DataSize megabytes are binary, so the default is 10 * 1024 * 1024 = 10485760 bytes.
         */
        private DataSize maxSize = DataSize.ofMegabytes(10L);
        /**
         * Empty for a newly created type; DEFAULT alone gets the single entry "*".
         */
        private List<String> allowExtensions = new ArrayList<>();
        /**
         * Null by default so getInuseChunk uses the global chunk settings.
         */
        private Chunk chunk;
        /**
         * Every Type has its own Read, so binding one Type's read settings leaves the others alone.
         */
        private Read read = new Read();

        static {
            // Static initialisers run in source order, so DEFAULT already exists here; the empty
            // path makes its in-use path equal the base path itself.
            DEFAULT.setPath("");
            DEFAULT.setAllowExtensions(Collections.singletonList("*"));
            // Referring to Chunk.DEFAULT here initialises the Chunk class first, so DEFAULT always
            // receives a fully built chunk object.
            DEFAULT.setChunk(Chunk.DEFAULT);
        }

        /**
         * With the default base path and path "avatar/", this yields "classpath:/upload/avatar/";
         * with dependBasePath false it yields just "avatar/".
         */
        public String getInusePath(final UploadProperties properties) {
            return (isDependBasePath() ? properties.getBasePath() : "") + getPath();
        }

        // Falls back to the global chunk settings when this type has none of its own
        public Chunk getInuseChunk(final UploadProperties properties) {
            // Returns null when neither this type nor the global properties have chunk settings.
            return null == chunk ? properties.getChunk() : chunk;
        }

        public String getType() {
            return type;
        }

        public boolean isDependBasePath() {
            return dependBasePath;
        }

        public String getPath() {
            return path;
        }

        public boolean isUseUuidFolder() {
            return useUuidFolder;
        }

        public DataSize getMaxSize() {
            return maxSize;
        }

        public List<String> getAllowExtensions() {
            return allowExtensions;
        }

        public Chunk getChunk() {
            return chunk;
        }

        public Read getRead() {
            return read;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setDependBasePath(boolean dependBasePath) {
            this.dependBasePath = dependBasePath;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setUseUuidFolder(boolean useUuidFolder) {
            this.useUuidFolder = useUuidFolder;
        }

        public void setMaxSize(DataSize maxSize) {
            this.maxSize = maxSize;
        }

        public void setAllowExtensions(List<String> allowExtensions) {
            this.allowExtensions = allowExtensions;
        }

        public void setChunk(Chunk chunk) {
            this.chunk = chunk;
        }

        public void setRead(Read read) {
            this.read = read;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this)
                return true;
            if (!(o instanceof Type))
                return false;
            final Type other = (Type) o;
            // Same symmetry check as in the outer class, delegating to the other object's
            // canEqual.
            if (!other.canEqual(this))
                return false;
            // Booleans are compared first and the nullable objects after; chunk is compared as
            // stored, not as resolved by getInuseChunk.
            if (this.isDependBasePath() != other.isDependBasePath())
                return false;
            if (this.isUseUuidFolder() != other.isUseUuidFolder())
                return false;
            final Object this$type = this.getType();
            final Object other$type = other.getType();
            if (null == this$type ? null != other$type : !this$type.equals(other$type))
                return false;
            final Object this$path = this.getPath();
            final Object other$path = other.getPath();
            if (null == this$path ? null != other$path : !this$path.equals(other$path))
                return false;
            final Object this$maxSize = this.getMaxSize();
            final Object other$maxSize = other.getMaxSize();
            if (null == this$maxSize ? null != other$maxSize : !this$maxSize.equals(other$maxSize))
                return false;
            final Object this$allowExtensions = this.getAllowExtensions();
            final Object other$allowExtensions = other.getAllowExtensions();
            if (null == this$allowExtensions ? null != other$allowExtensions : !this$allowExtensions.equals(other$allowExtensions))
                return false;
            final Object this$chunk = this.getChunk();
            final Object other$chunk = other.getChunk();
            if (null == this$chunk ? null != other$chunk : !this$chunk.equals(other$chunk))
                return false;
            final Object this$read = this.getRead();
            final Object other$read = other.getRead();
            if (null == this$read ? null != other$read : !this$read.equals(other$read))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof Type;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Same 59 fold as the outer class, over all eight fields in the order equals checks
            // them.
            result = result * PRIME + (this.isDependBasePath() ? 79 : 97);
            result = result * PRIME + (this.isUseUuidFolder() ? 79 : 97);
            final Object $type = this.getType();
            result = result * PRIME + (null == $type ? 43 : $type.hashCode());
            final Object $path = this.getPath();
            result = result * PRIME + (null == $path ? 43 : $path.hashCode());
            final Object $maxSize = this.getMaxSize();
            result = result * PRIME + (null == $maxSize ? 43 : $maxSize.hashCode());
            final Object $allowExtensions = this.getAllowExtensions();
            result = result * PRIME + (null == $allowExtensions ? 43 : $allowExtensions.hashCode());
            final Object $chunk = this.getChunk();
            result = result * PRIME + (null == $chunk ? 43 : $chunk.hashCode());
            final Object $read = this.getRead();
            result = result * PRIME + (null == $read ? 43 : $read.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Prints chunk and read through their own toString methods.
            return "UploadProperties.Type(type=" + this.getType() + ", dependBasePath=" + this.isDependBasePath() + ", path=" + this.getPath() + ", useUuidFolder=" + this.isUseUuidFolder() + ", maxSize=" + this.getMaxSize() + ", allowExtensions=" + this.getAllowExtensions() + ", chunk=" + this.getChunk() + ", read=" + this.getRead() + ")";
        }
    }

    /**
     * Settings for storing file parts while an upload arrives in pieces: where parts go, the part
     * size and whether they are removed afterwards.
     */
    public static class Chunk {

        /**
         * Holds only the field defaults; Type.DEFAULT uses it as its own chunk settings.
         */
        public static final Chunk DEFAULT = new Chunk();

        private boolean enabled = true;
        private boolean dependBasePath = true;
        /**
         * Relative folder that getInusePath may prefix with the base path.
         */
        private String path = ".chunk/";
        /**
         * Binary megabytes, so 3 * 1024 * 1024 = 3145728 bytes.
         */
        private DataSize size = DataSize.ofMegabytes(3L);
        private boolean deleteAfterComplete = true;

        /**
         * With defaults this gives "classpath:/upload/" + ".chunk/" = "classpath:/upload/.chunk/";
         * the base path is always the global one, even when the chunk belongs to a type.
         */
        public String getInusePath(final UploadProperties properties) {
            return (isDependBasePath() ? properties.getBasePath() : "") + getPath();
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isDependBasePath() {
            return dependBasePath;
        }

        public String getPath() {
            return path;
        }

        public DataSize getSize() {
            return size;
        }

        public boolean isDeleteAfterComplete() {
            return deleteAfterComplete;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setDependBasePath(boolean dependBasePath) {
            this.dependBasePath = dependBasePath;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSize(DataSize size) {
            this.size = size;
        }

        public void setDeleteAfterComplete(boolean deleteAfterComplete) {
            this.deleteAfterComplete = deleteAfterComplete;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this)
                return true;
            if (!(o instanceof Chunk))
                return false;
            final Chunk other = (Chunk) o;
            if (!other.canEqual(this))
                return false;
            // The three booleans are checked before the nullable path and size, whose nulls count
            // as equal only to each other.
            if (this.isEnabled() != other.isEnabled())
                return false;
            if (this.isDependBasePath() != other.isDependBasePath())
                return false;
            if (this.isDeleteAfterComplete() != other.isDeleteAfterComplete())
                return false;
            final Object this$path = this.getPath();
            final Object other$path = other.getPath();
            if (null == this$path ? null != other$path : !this$path.equals(other$path))
                return false;
            final Object this$size = this.getSize();
            final Object other$size = other.getSize();
            if (null == this$size ? null != other$size : !this$size.equals(other$size))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof Chunk;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // With every boolean true, the fold runs 1 * 59 + 79 = 138, then 138 * 59 + 79 = 8221,
            // then 8221 * 59 + 79 = 485118, before path and size are added.
            result = result * PRIME + (this.isEnabled() ? 79 : 97);
            result = result * PRIME + (this.isDependBasePath() ? 79 : 97);
            result = result * PRIME + (this.isDeleteAfterComplete() ? 79 : 97);
            final Object $path = this.getPath();
            result = result * PRIME + (null == $path ? 43 : $path.hashCode());
            final Object $size = this.getSize();
            result = result * PRIME + (null == $size ? 43 : $size.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "UploadProperties.Chunk(enabled=" + this.isEnabled() + ", dependBasePath=" + this.isDependBasePath() + ", path=" + this.getPath() + ", size=" + this.getSize() + ", deleteAfterComplete=" + this.isDeleteAfterComplete() + ")";
        }
    }

    /**
     * Read-access settings for one upload type: a permission value and the request path patterns
     * it covers.
     */
    public static class Read {

        /**
         * Starts as PUBLIC unless configuration sets another UploadReadPermissionEnum constant.
         */
        private UploadReadPermissionEnum permission = UploadReadPermissionEnum.PUBLIC;
        /**
         * A singletonList, so replacing the patterns means calling setRequestPathPatterns with a
         * new list.
         */
        private List<String> requestPathPatterns = Collections.singletonList("/static/resource/**");

        public UploadReadPermissionEnum getPermission() {
            return permission;
        }

        public List<String> getRequestPathPatterns() {
            return requestPathPatterns;
        }

        public void setPermission(UploadReadPermissionEnum permission) {
            this.permission = permission;
        }

        public void setRequestPathPatterns(List<String> requestPathPatterns) {
            this.requestPathPatterns = requestPathPatterns;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this)
                return true;
            if (!(o instanceof Read))
                return false;
            final Read other = (Read) o;
            if (!other.canEqual(this))
                return false;
            final Object this$permission = this.getPermission();
            final Object other$permission = other.getPermission();
            // Enum constants are single instances, so equals here matches the same constant only,
            // and two nulls count as equal.
            if (null == this$permission ? null != other$permission : !this$permission.equals(other$permission))
                return false;
            final Object this$requestPathPatterns = this.getRequestPathPatterns();
            final Object other$requestPathPatterns = other.getRequestPathPatterns();
            if (null == this$requestPathPatterns ? null != other$requestPathPatterns : !this$requestPathPatterns.equals(other$requestPathPatterns))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof Read;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $permission = this.getPermission();
            // Uses the enum's identity-based hashCode, which is stable within one run but not
            // across runs.
            result = result * PRIME + (null == $permission ? 43 : $permission.hashCode());
            final Object $requestPathPatterns = this.getRequestPathPatterns();
            result = result * PRIME + (null == $requestPathPatterns ? 43 : $requestPathPatterns.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Appears inside Type.toString through the read field.
            return "UploadProperties.Read(permission=" + this.getPermission() + ", requestPathPatterns=" + this.getRequestPathPatterns() + ")";
        }

    }

}
