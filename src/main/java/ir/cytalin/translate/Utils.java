/*
 * Declares an empty, package-private final class with no fields or methods.
 */
package ir.cytalin.translate;

final class Utils {
}
