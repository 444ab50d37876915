// Stand-in for the maker's core library, which cannot be had here.
package shz.resource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Set;

/**
 * Stores resource files under a base path, and their details through the hooks.
 */
public abstract class DefaultResourceManager {
  private final Path basePath;

  public DefaultResourceManager(String basePath) {
    this.basePath = Paths.get(basePath);
  }

  public DefaultResourceManager() {
    this(Paths.get(System.getProperty("java.io.tmpdir"), "resource").toString());
  }

  protected abstract ResourceDetail selectByMd5(String md5);

  protected abstract void deleteById(String id);

  protected abstract void updateById(ResourceDetail resource);

  /**
   * @return the id of the inserted detail
   */
  protected abstract String insert(ResourceDetail resource);

  protected abstract ResourceDetail selectById(String id);

  protected abstract Collection<ResourceDetail> selectByIds(Set<String> ids);

  protected abstract void batchDeleteById(Set<String> ids);

  protected abstract Collection<ResourceDetail> selectByTypes(Set<String> types);

  /**
   * A content already stored gives its stored detail; else the file is written under the base path
   * and a new detail inserted.
   */
  public ResourceDetail save(String name, String type, byte[] data) {
    String md5;
    try {
      md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    ResourceDetail stored = selectByMd5(md5);
    if (stored != null) return stored;
    Path path = basePath.resolve(md5);
    try {
      Files.createDirectories(basePath);
      Files.write(path, data);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    ResourceDetail resource = new ResourceDetail();
    resource.setName(name);
    resource.setType(type);
    resource.setMd5(md5);
    resource.setPath(path.toString());
    resource.setId(insert(resource));
    return resource;
  }

  public ResourceDetail get(String id) {
    return selectById(id);
  }

  public Collection<ResourceDetail> get(Set<String> ids) {
    return selectByIds(ids);
  }

  public Collection<ResourceDetail> getByTypes(Set<String> types) {
    return selectByTypes(types);
  }

  public void update(ResourceDetail resource) {
    updateById(resource);
  }

  public void delete(String id) {
    ResourceDetail resource = selectById(id);
    if (resource != null) deleteFile(resource);
    deleteById(id);
  }

  public void delete(Set<String> ids) {
    selectByIds(ids).forEach(this::deleteFile);
    batchDeleteById(ids);
  }

  private void deleteFile(ResourceDetail resource) {
    try {
      Files.deleteIfExists(Paths.get(resource.getPath()));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
