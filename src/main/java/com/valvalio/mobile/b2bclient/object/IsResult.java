/*
 * Declares a public type with no fields or methods.
 */
package com.valvalio.mobile.b2bclient.object;

public class IsResult {

}
