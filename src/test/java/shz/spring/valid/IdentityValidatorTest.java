/*
 * Runs @Identity through the default Bean Validation validator on a matching 18-character value,
 * on blank and null values, and on the same value with month 13.
 */
package shz.spring.valid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

public class IdentityValidatorTest {
  static class Person {
    @Identity
    String identity;

    Person(String identity) {
      this.identity = identity;
    }
  }

  private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

  @Test
  public void identityNumbersAreChecked() {
    assertTrue(validator.validate(new Person("11010519491231002X")).isEmpty());
    // Neither a blank nor a null value gives a violation, so @Identity alone does not make the
    // field required.
    assertTrue(validator.validate(new Person(" ")).isEmpty());
    assertTrue(validator.validate(new Person(null)).isEmpty());
    // Differs from the valid value only in the month digits, 13, and gives exactly one violation
    // with the default message.
    Set<ConstraintViolation<Person>> violations = validator.validate(new Person("11010519491331002X"));
    assertEquals(1, violations.size());
    assertEquals("身份证号格式错误", violations.iterator().next().getMessage());
  }
}
