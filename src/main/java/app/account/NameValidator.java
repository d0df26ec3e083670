/*
 * Declares one yes-or-no check of whether a given name is allowed.
 */
package app.account;

public interface NameValidator {
    boolean isAllowed(String name);
}
