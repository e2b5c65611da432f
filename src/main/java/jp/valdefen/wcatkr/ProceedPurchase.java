/*
 * Declares a public class with no fields, methods or behavior of its own.
 */
package jp.valdefen.wcatkr;

public class ProceedPurchase {
}
