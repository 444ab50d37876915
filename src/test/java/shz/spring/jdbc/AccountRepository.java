/*
 * Repository for the account table with one finder per kind of parameter;
 * RepositoryAnnotationProcessorTest checks the @Where and @Param each gets, and
 * JdbcRepositoryFactoryTest runs them.
 */
package shz.spring.jdbc;

import java.util.List;
import java.util.Set;

import shz.jdbc.annotation.Param;
import shz.jdbc.annotation.Query;
import shz.jdbc.annotation.Repository;
import shz.jdbc.annotation.Where;
import shz.jdbc.enums.Condition;
import shz.tuple.Tuple2;

@Repository
public interface AccountRepository {
  Account findByUserName(String userName);

  List<Account> findByIds(List<Long> id);

  List<Account> findByIdArray(Long[] id);

  List<Account> findByAge(Tuple2<Integer, Integer> age);

  List<Account> findByIdSet(@Where(condition = Condition.IN) Set<Long> id);

  @Query("SELECT * FROM account WHERE user_name = :userName OR age = :years")
  List<Account> query(String userName, @Param("years") Integer age);
}
