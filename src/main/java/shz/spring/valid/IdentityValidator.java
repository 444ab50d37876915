/*
 * Accepts a string for the Identity constraint when it is blank or matches RegexHelp's identity
 * pattern; blank values skip the pattern check.
 */
package shz.spring.valid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.RegexHelp;
import shz.Validator;

public class IdentityValidator implements ConstraintValidator<Identity, String> {
  @Override
  public boolean isValid(String identity, ConstraintValidatorContext constraintValidatorContext) {
    return Validator.isBlank(identity) || RegexHelp.isIdentity(identity);
  }
}
