/*
 * Audited methods for TraceTest: update saves the account by id through BeanContainer's
 * JdbcExecutor, and fail throws so the cleanup after an exception can be tested.
 */
package shz.spring.trace;

import shz.jdbc.JdbcExecutor;
import shz.spring.BeanContainer;
import shz.spring.jdbc.Account;

public class AccountService {
  @Audit(OperationType.UPDATE)
  public void update(Account account) {
    BeanContainer.get(JdbcExecutor.class).updateById(account);
  }

  @Audit(OperationType.DELETE)
  public void fail(Account account) {
    throw new IllegalStateException("failed");
  }
}
