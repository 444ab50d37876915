/*
 * Checks by reflection the annotations that the annotation processor wrote into AccountRepository.
 * Each finder's parameter gets a @Where whose column is the parameter name in snake case (userName
 * becomes user_name) and whose condition follows the parameter type. The parameters of the @Query
 * method get @Param. The checks pass only if the processor ran when AccountRepository was
 * compiled.
 */
package shz.spring.jdbc;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.Test;

import shz.jdbc.annotation.Param;
import shz.jdbc.annotation.Where;
import shz.jdbc.enums.Condition;
import shz.tuple.Tuple2;

public class RepositoryAnnotationProcessorTest {
  /**
   * Reads only the first parameter; every method checked this way has exactly one.
   */
  private static <T extends java.lang.annotation.Annotation> T annotation(Class<T> type, String method, Class<?>... parameterTypes) throws Exception {
    return AccountRepository.class.getMethod(method, parameterTypes).getParameters()[0].getAnnotation(type);
  }

  private static void assertWhere(String column, Condition condition, Where where) {
    assertEquals(column, where.column());
    assertEquals(condition, where.condition());
  }

  @Test
  public void parametersGetWhereByTheirType() throws Exception {
    // A plain value gets EQ, a List, array or Set gets IN, and a Tuple2 gets BETWEEN.
    assertWhere("user_name", Condition.EQ, annotation(Where.class, "findByUserName", String.class));
    assertWhere("id", Condition.IN, annotation(Where.class, "findByIds", List.class));
    assertWhere("id", Condition.IN, annotation(Where.class, "findByIdArray", Long[].class));
    assertWhere("age", Condition.BETWEEN, annotation(Where.class, "findByAge", Tuple2.class));
    assertWhere("id", Condition.IN, annotation(Where.class, "findByIdSet", Set.class));
  }

  @Test
  public void queryParametersGetParam() throws Exception {
    java.lang.reflect.Parameter[] parameters = AccountRepository.class.getMethod("query", String.class, Integer.class).getParameters();
    // userName got its @Param from its own name; years, written in the source, is kept and not
    // replaced by age.
    assertEquals("userName", parameters[0].getAnnotation(Param.class).value());
    assertEquals("years", parameters[1].getAnnotation(Param.class).value());
  }
}
