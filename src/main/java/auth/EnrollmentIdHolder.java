/*
 * Abstract base that holds only a public enrollment id and has no behaviour.
 */
package auth;

/**
 * Base of a multi-factor credential that names an enrolled factor by its id.
 */
public abstract class EnrollmentIdHolder {
    public String enrollmentId;
}
