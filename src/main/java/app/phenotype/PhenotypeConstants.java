/*
 * Declares an empty final class with no members.
 */
package app.phenotype;

public final class PhenotypeConstants {}
