/*
 * Declares an empty abstract class in this package that has no fields or methods.
 */
package brirora.drumsolothegame;

public abstract class PlaceholderBase {

}
