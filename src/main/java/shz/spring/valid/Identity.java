/*
 * Bean Validation constraint checked by IdentityValidator; IdentityValidatorTest shows that null
 * and blank values pass, while a birth month of 13 fails with the default message.
 */
package shz.spring.valid;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 身份证号校验
 */
@Documented
@Constraint(validatedBy = IdentityValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Identity {
  String message() default "身份证号格式错误";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
