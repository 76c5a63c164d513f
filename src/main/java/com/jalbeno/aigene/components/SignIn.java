/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.jalbeno.aigene.components;

public class SignIn {
}
