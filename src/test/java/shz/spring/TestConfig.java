/*
 * Spring configuration shared by the tests. Each context gets its own H2 database loaded from
 * schema.sql, a JdbcExecutor, a repository factory for AccountRepository, a file resource handler,
 * and the tracing setup of AuditHandler and a post-processor around AccountService.
 */
package shz.spring;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

import shz.jdbc.JdbcExecutor;
import shz.spring.jdbc.AccountRepository;
import shz.spring.jdbc.JdbcRepositoryFactory;
import shz.spring.resource.FileResourceHandler;
import shz.spring.trace.AccountService;
import shz.spring.trace.AuditHandler;
import shz.spring.trace.TraceAnnotationHandler;
import shz.spring.trace.TraceBeanPostProcessor;

/** The beans that a user declares, on a fresh H2 database. */
@Configuration
public class TestConfig {
  @Bean
  public DataSource dataSource() {
    // generateUniqueName gives each context a separate database, so ResourceHandlerTest and
    // TraceTest, which each build their own context, start only from the rows in schema.sql.
    return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).addScript("schema.sql").build();
  }

  @Bean
  public BeanContainer beanContainer() {
    return new BeanContainer();
  }

  @Bean
  public JdbcExecutor jdbcExecutor(DataSource dataSource) {
    return new JdbcExecutor(dataSource);
  }

  @Bean
  public JdbcRepositoryFactory<AccountRepository> accountRepository(JdbcExecutor jdbcExecutor) {
    return new JdbcRepositoryFactory<>(AccountRepository.class, jdbcExecutor);
  }

  @Bean
  public FileResourceHandler fileResourceHandler() {
    return new FileResourceHandler();
  }

  @Bean
  public static AuditHandler auditHandler() {
    return new AuditHandler();
  }

  /**
   * Declared static, as Spring advises for post-processor beans, so it can be made before this
   * configuration; AuditHandler is static too because the injected list of handlers needs it at
   * that time.
   */
  @Bean
  public static TraceBeanPostProcessor traceBeanPostProcessor(List<TraceAnnotationHandler<?>> handlers) {
    return new TraceBeanPostProcessor(handlers);
  }

  /**
   * Created after the post-processor exists, so the context returns it as a tracing proxy.
   */
  @Bean
  public AccountService accountService() {
    return new AccountService();
  }
}
