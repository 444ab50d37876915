/*
 * Stores resource metadata as rows of the entity type T and converts between those rows and
 * ResourceDetail by reflective copying. Every query method first gets the executor through
 * jdbcExecutor(), runs its query against cls, and then maps the resulting entities back with
 * toResource. Lookups by md5 and by type build WHERE clauses from overridable column names.
 */
package shz.spring.resource;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import shz.AccessibleHelp;
import shz.ToList;
import shz.jdbc.JdbcExecutor;
import shz.jdbc.sql.SqlBuilder;
import shz.jdbc.sql.WhereWrapper;
import shz.resource.DefaultResourceManager;
import shz.resource.ResourceDetail;
import shz.spring.BeanContainer;
import shz.spring.ReflectionBean;

public class ResourceHandler<T> extends DefaultResourceManager {
  /**
   * Resolved from the type argument that the runtime subclass gives for T; every query and
   * conversion here depends on it.
   */
  private final Class<T> cls = AccessibleHelp.getParameterizedType(getClass(), ResourceHandler.class, "T");
  private JdbcExecutor jdbcExecutor;

  public ResourceHandler(String basePath) {
    super(basePath);
  }

  public ResourceHandler() {
  }

  public T toEntity(ResourceDetail resource) {
    return ReflectionBean.copy(resource, cls);
  }

  public ResourceDetail toResource(T t) {
    return ReflectionBean.copy(t, ResourceDetail.class);
  }

  protected final JdbcExecutor jdbcExecutor() {
    // Looked up lazily from the bean container on first use and then cached, so construction
    // itself never touches the container.
    if (jdbcExecutor == null) jdbcExecutor = BeanContainer.get(JdbcExecutor.class);
    return jdbcExecutor;
  }

  /**
   * Subclasses override these two when their table uses other column names for the md5 and type
   * lookups.
   */
  protected String md5Column() {
    return "md5";
  }

  protected String typeColumn() {
    return "type";
  }

  protected final ResourceDetail selectByMd5(String md5) {
    JdbcExecutor executor = jdbcExecutor();
    SqlBuilder sqlBuilder = executor.getSqlBuilder();
    // Builds a single equality condition on md5Column with one placeholder bound to md5; when no
    // row matches, the method returns null.
    T t = executor.selectOne(cls, true, WhereWrapper.of(sqlBuilder.where(sqlBuilder.eq(md5Column())), new Object[]{md5}));
    if (t == null) return null;
    else return toResource(t);
  }

  protected final void deleteById(String id) {
    jdbcExecutor().deleteById(cls, id);
  }

  protected final void updateById(ResourceDetail resource) {
    T t = toEntity(resource);
    // If the copy to an entity yields null, the update is skipped without any error.
    if (t == null) return;
    jdbcExecutor().updateById(t);
  }

  protected final String insert(ResourceDetail resource) {
    T t = toEntity(resource);
    if (t == null) return null;
    jdbcExecutor().insert(t);
    // The id is read from the entity after the insert, not from the caller's argument, and a
    // failed copy back returns null.
    resource = toResource(t);
    if (resource == null) return null;
    else return resource.getId();
  }

  protected final ResourceDetail selectById(String id) {
    T t = jdbcExecutor().selectById(cls, id);
    if (t == null) return null;
    else return toResource(t);
  }

  protected final Collection<ResourceDetail> selectByIds(Set<String> ids) {
    List<T> ts = jdbcExecutor().selectByIds(cls, ids);
    // Each entity is converted with toResource in list order, and the collection is sized to the
    // result count.
    return ToList.explicitCollect(ts.stream().map(this::toResource), ts.size());
  }

  protected final void batchDeleteById(Set<String> ids) {
    jdbcExecutor().batchDeleteById(cls, ToList.explicitCollect(ids.stream(), ids.size()));
  }

  protected final Collection<ResourceDetail> selectByTypes(Set<String> types) {
    JdbcExecutor executor = jdbcExecutor();
    SqlBuilder sqlBuilder = executor.getSqlBuilder();
    // The IN clause gets one placeholder per type, bound from types.toArray(); for {a, b} that is
    // two placeholders bound to a and b in set iteration order.
    List<T> ts = executor.selectList(cls, WhereWrapper.of(sqlBuilder.where(sqlBuilder.in(typeColumn(), types.size())), types.toArray()));
    return ToList.explicitCollect(ts.stream().map(this::toResource), ts.size());
  }
}
