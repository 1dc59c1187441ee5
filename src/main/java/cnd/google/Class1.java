/*
 * Declares an empty public class with no members of its own.
 */
package cnd.google;

public class Class1 {
}
