/*
 * Runs each AccountRepository method against TestConfig's H2 database and checks the names it
 * returns. A single context serves every test in the class and is closed after them. Both tests
 * only read, so their order does not matter.
 */
package shz.spring.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import shz.spring.TestConfig;
import shz.tuple.Tuple2;

public class JdbcRepositoryFactoryTest {
  /**
   * Static, so the context and its database are built once per class, not once per test instance.
   */
  private static final AnnotationConfigApplicationContext CONTEXT = new AnnotationConfigApplicationContext(TestConfig.class);
  private final AccountRepository repository = CONTEXT.getBean(AccountRepository.class);

  @AfterClass
  public static void close() {
    CONTEXT.close();
  }

  private static List<String> names(List<Account> accounts) {
    return accounts.stream().map(a -> a.userName).collect(Collectors.toList());
  }

  @Test
  public void callsRunOnTheDatabase() {
    Account bob = repository.findByUserName("bob");
    assertEquals(Long.valueOf(2), bob.id);
    assertEquals(Integer.valueOf(40), bob.age);
    assertEquals(Arrays.asList("ann", "cid"), names(repository.findByIds(Arrays.asList(1L, 3L))));
    assertEquals(Arrays.asList("bob", "cid"), names(repository.findByIdArray(new Long[]{2L, 3L})));
    // A Set has no fixed order, so the names are sorted before comparing.
    assertEquals(Arrays.asList("ann", "cid"), names(repository.findByIdSet(Set.of(1L, 3L))).stream().sorted().collect(Collectors.toList()));
    // BETWEEN 30 AND 45 holds for ann (30) and bob (40) but not cid (50); the lower bound is
    // inclusive.
    assertEquals(Arrays.asList("ann", "bob"), names(repository.findByAge(Tuple2.apply(30, 45))));
    // The OR in the query matches ann by name and cid by age 50.
    assertEquals(Arrays.asList("ann", "cid"), names(repository.query("ann", 50)));
  }

  @Test
  public void noMatchGivesNullOrEmpty() {
    assertNull(repository.findByUserName("nobody"));
    assertTrue(repository.findByIds(List.of(9L)).isEmpty());
  }
}
