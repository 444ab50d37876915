/*
 * Row of the account table as the repository fills it; userName holds column user_name.
 */
package shz.spring.jdbc;

public class Account {
  public Long id;
  public String userName;
  public Integer age;
}
