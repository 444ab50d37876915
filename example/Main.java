/*
 * Runs a repository interface against an in-memory H2 database through Spring. The configuration
 * declares a data source, a JdbcExecutor over it, a BeanContainer and a JdbcRepositoryFactory for
 * UserRepository. main builds the context, creates and fills the table, and then calls both query
 * methods on the repository it looks up by interface type.
 */
package example;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

import shz.jdbc.JdbcExecutor;
import shz.jdbc.annotation.Repository;
import shz.spring.BeanContainer;
import shz.spring.jdbc.JdbcRepositoryFactory;
import shz.tuple.Tuple2;

/** The library's example: a repository interface served by Spring on H2 in memory. */
@Configuration
public class Main {
  /**
   * Row type of app_user; main reads its id, userName and age after a query.
   */
  public static class AppUser {
    Long id;
    String userName;
    Integer age;
  }

  @Repository
  public interface UserRepository {
    // the processor adds @Where(column = "user_name") and @Where(column = "age", condition = BETWEEN)
    AppUser findByUserName(String userName);

    List<AppUser> findByAge(Tuple2<Integer, Integer> age);
  }

  @Bean
  public DataSource dataSource() {
    // No schema script and no unique name here, so main must create the table itself.
    return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).build();
  }

  @Bean
  public BeanContainer beanContainer() {
    // Declared so Spring hands it the context, which BeanContainer.get then uses from static code.
    return new BeanContainer();
  }

  @Bean
  public JdbcExecutor jdbcExecutor(DataSource dataSource) {
    return new JdbcExecutor(dataSource);
  }

  @Bean
  public JdbcRepositoryFactory<UserRepository> userRepository(JdbcExecutor jdbcExecutor) {
    return new JdbcRepositoryFactory<>(UserRepository.class, jdbcExecutor);
  }

  public static void main(String[] args) {
    // try-with-resources closes the context and its beans when main ends.
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Main.class)) {
      JdbcTemplate jdbcTemplate = new JdbcTemplate(context.getBean(DataSource.class));
      jdbcTemplate.execute("CREATE TABLE app_user (id BIGINT PRIMARY KEY, user_name VARCHAR(32), age INT)");
      // Ages 30, 40 and 50; of these, only bob and cid fall in the 35 to 60 range queried below.
      jdbcTemplate.update("INSERT INTO app_user VALUES (1, 'ann', 30), (2, 'bob', 40), (3, 'cid', 50)");
      UserRepository repository = context.getBean(UserRepository.class);
      System.out.println("bob is " + repository.findByUserName("bob").age);
      // The pair (35, 60) gives both bounds of the BETWEEN on age, so this prints the rows for bob
      // (40) and cid (50).
      for (AppUser user : repository.findByAge(Tuple2.apply(35, 60)))
        System.out.println(user.id + " " + user.userName + " " + user.age);
    }
  }
}
