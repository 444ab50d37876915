/*
 * Checks one traced UPDATE from end to end: the proxied AccountService changes age from 30 to 31,
 * and exactly one trace_log row records the type and the labels before and after. It then makes an
 * audited call throw and checks that the handler holds no type, in or out afterwards.
 */
package shz.spring.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import shz.spring.TestConfig;
import shz.spring.jdbc.Account;

public class TraceTest {
  @Test
  public void annotatedCallsAreLogged() {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(TestConfig.class)) {
      AccountService service = context.getBean(AccountService.class);
      Account account = new Account();
      account.id = 1L;
      account.age = 31;
      // in and out both come from reading row 1, before and after the call, which is why
      // userName=ann appears in both although the account passed has no userName set.
      service.update(account);

      List<Map<String, Object>> logs = new JdbcTemplate(context.getBean(javax.sql.DataSource.class)).queryForList("SELECT * FROM trace_log");
      assertEquals(1, logs.size());
      assertEquals("UPDATE", logs.get(0).get("type"));
      assertEquals("{id=1, userName=ann, age=30}", logs.get(0).get("in_labels"));
      assertEquals("{id=1, userName=ann, age=31}", logs.get(0).get("out_labels"));

      // fail is a DELETE, so row 1 is read before the exception; the assertions below show that
      // the state is still cleared.
      assertThrows(IllegalStateException.class, () -> service.fail(account));
      AuditHandler handler = context.getBean(AuditHandler.class);
      assertNull(TraceAnnotationHandler.getType());
      assertNull(handler.getIn());
      assertNull(handler.getOut());
    }
  }
}
