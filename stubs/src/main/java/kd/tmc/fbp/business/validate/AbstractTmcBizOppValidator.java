/*
 * Stand-in for the treasury framework's validator base (kd.tmc.fbp), on the host's validator.
 */
package kd.tmc.fbp.business.validate;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractTmcBizOppValidator extends AbstractValidator {
}
