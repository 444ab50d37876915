// Stand-in for the maker's core library, which cannot be had here.
package shz.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Parameter;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.beans.BeanUtils;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;

import shz.AccessibleHelp;
import shz.jdbc.annotation.Param;
import shz.jdbc.annotation.Query;
import shz.jdbc.annotation.Where;
import shz.jdbc.db.DBHelp;
import shz.jdbc.sql.SqlBuilder;
import shz.jdbc.sql.WhereWrapper;
import shz.tuple.Tuple2;

/**
 * An entity class maps to the table of its simple name and a column per field (camel case to lower
 * case with underscores); its id field is "id". Values are always bound as parameters.
 */
public class JdbcExecutor {
  private final JdbcTemplate jdbcTemplate;
  private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
  private final SqlBuilder sqlBuilder = new SqlBuilder();

  public JdbcExecutor(DataSource dataSource) {
    jdbcTemplate = new JdbcTemplate(dataSource);
    namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
  }

  public SqlBuilder getSqlBuilder() {
    return sqlBuilder;
  }

  private static String table(Class<?> cls) {
    return DBHelp.humpToUnderlineLowerCase(cls.getSimpleName());
  }

  private static List<Field> fields(Class<?> cls) {
    return AccessibleHelp.fields(cls, f -> !Modifier.isStatic(f.getModifiers()));
  }

  private static String column(Field field) {
    return DBHelp.humpToUnderlineLowerCase(field.getName());
  }

  private static Field idField(Class<?> cls) {
    return AccessibleHelp.fields(cls, f -> f.getName().equals("id")).stream().findFirst().orElse(null);
  }

  private static void setField(Field field, Object o, Object value) {
    try {
      field.setAccessible(true);
      field.set(o, value);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static <T> RowMapper<T> rowMapper(Class<T> cls) {
    Map<String, Field> byColumn = fields(cls).stream().collect(Collectors.toMap(JdbcExecutor::column, Function.identity(), (a, b) -> a));
    return (rs, rowNum) -> {
      T t = BeanUtils.instantiateClass(cls);
      ResultSetMetaData metaData = rs.getMetaData();
      for (int i = 1; i <= metaData.getColumnCount(); ++i) {
        Field field = byColumn.get(JdbcUtils.lookupColumnName(metaData, i).toLowerCase());
        if (field == null) continue;
        Object value = JdbcUtils.getResultSetValue(rs, i, field.getType());
        if (value != null || !field.getType().isPrimitive()) setField(field, t, value);
      }
      return t;
    };
  }

  /**
   * A null String id gets a new UUID first, so that the caller reads it back.
   *
   * @return the rows inserted
   */
  public int insert(Object entity) {
    Field id = idField(entity.getClass());
    if (id != null && id.getType() == String.class && AccessibleHelp.getField(id, entity) == null)
      setField(id, entity, UUID.randomUUID().toString());
    List<Field> fields = fields(entity.getClass());
    String sql = "INSERT INTO " + table(entity.getClass()) + " (" + fields.stream().map(JdbcExecutor::column).collect(Collectors.joining(", "))
        + ") VALUES (" + String.join(", ", Collections.nCopies(fields.size(), "?")) + ")";
    return jdbcTemplate.update(sql, fields.stream().map(f -> AccessibleHelp.getField(f, entity)).toArray());
  }

  /**
   * Sets the entity's non-null fields on the row of its id.
   */
  public int updateById(Object entity) {
    Field id = idField(entity.getClass());
    StringJoiner set = new StringJoiner(", ");
    List<Object> values = new ArrayList<>();
    for (Field field : fields(entity.getClass())) {
      Object value = AccessibleHelp.getField(field, entity);
      if (field.equals(id) || value == null) continue;
      set.add(sqlBuilder.eq(column(field)));
      values.add(value);
    }
    if (values.isEmpty()) return 0;
    values.add(AccessibleHelp.getField(id, entity));
    return jdbcTemplate.update("UPDATE " + table(entity.getClass()) + " SET " + set + sqlBuilder.where(sqlBuilder.eq("id")), values.toArray());
  }

  public int deleteById(Class<?> cls, Object id) {
    return jdbcTemplate.update("DELETE FROM " + table(cls) + sqlBuilder.where(sqlBuilder.eq("id")), id);
  }

  public int batchDeleteById(Class<?> cls, Collection<?> ids) {
    if (ids.isEmpty()) return 0;
    return jdbcTemplate.update("DELETE FROM " + table(cls) + sqlBuilder.where(sqlBuilder.in("id", ids.size())), ids.toArray());
  }

  public <T> T selectById(Class<T> cls, Object id) {
    return selectOne(cls, true, WhereWrapper.of(sqlBuilder.where(sqlBuilder.eq("id")), new Object[]{id}));
  }

  /**
   * The stored row of the entity's own id.
   */
  @SuppressWarnings("unchecked")
  public <T> T selectById(T entity) {
    return (T) selectById(entity.getClass(), AccessibleHelp.getField(idField(entity.getClass()), entity));
  }

  public <T> List<T> selectByIds(Class<T> cls, Collection<?> ids) {
    if (ids.isEmpty()) return new ArrayList<>();
    return selectList(cls, WhereWrapper.of(sqlBuilder.where(sqlBuilder.in("id", ids.size())), ids.toArray()));
  }

  /**
   * @param limitOne true: the first matching row; false: more than one matching row is an error
   * @return null when no row matches
   */
  public <T> T selectOne(Class<T> cls, boolean limitOne, WhereWrapper where) {
    List<T> rows = selectList(cls, limitOne ? WhereWrapper.of(where.getSql() + " LIMIT 1", where.getParams()) : where);
    if (rows.size() > 1) throw new IncorrectResultSizeDataAccessException(1, rows.size());
    return rows.isEmpty() ? null : rows.get(0);
  }

  public <T> List<T> selectList(Class<T> cls, WhereWrapper where) {
    return jdbcTemplate.query("SELECT * FROM " + table(cls) + where.getSql(), rowMapper(cls), where.getParams());
  }

  /**
   * A repository interface's method: with {@link Query} its SQL with the {@link Param} arguments bound
   * by name, else a SELECT of its return type's entity with a WHERE clause from its {@link Where}
   * parameters. A List return gives all rows, an entity return one row or null.
   */
  public Object proxyExecute(Method method, Object[] args) {
    boolean list = List.class.isAssignableFrom(method.getReturnType());
    Class<?> cls = list ? (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0] : method.getReturnType();
    Parameter[] parameters = method.getParameters();
    Query query = method.getAnnotation(Query.class);
    List<?> rows;
    if (query != null) {
      MapSqlParameterSource source = new MapSqlParameterSource();
      for (int i = 0; i < parameters.length; ++i) {
        Param param = parameters[i].getAnnotation(Param.class);
        if (param != null) source.addValue(param.value(), args[i]);
      }
      rows = namedParameterJdbcTemplate.query(query.value(), source, rowMapper(cls));
    } else {
      StringJoiner conditions = new StringJoiner(" AND ");
      List<Object> values = new ArrayList<>();
      for (int i = 0; i < parameters.length; ++i) {
        Where where = parameters[i].getAnnotation(Where.class);
        if (where == null) continue;
        switch (where.condition()) {
          case IN:
            Collection<?> in = args[i] instanceof Collection ? (Collection<?>) args[i] : Arrays.asList((Object[]) args[i]);
            conditions.add(sqlBuilder.in(where.column(), in.size()));
            values.addAll(in);
            break;
          case BETWEEN:
            Tuple2<?, ?> between = (Tuple2<?, ?>) args[i];
            conditions.add(where.column() + " BETWEEN ? AND ?");
            values.add(between._1);
            values.add(between._2);
            break;
          default:
            conditions.add(sqlBuilder.eq(where.column()));
            values.add(args[i]);
        }
      }
      rows = selectList(cls, WhereWrapper.of(conditions.length() == 0 ? "" : sqlBuilder.where(conditions.toString()), values.toArray()));
    }
    return list ? rows : rows.isEmpty() ? null : rows.get(0);
  }
}
