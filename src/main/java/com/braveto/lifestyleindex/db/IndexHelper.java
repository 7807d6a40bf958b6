/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.braveto.lifestyleindex.db;

public class IndexHelper {

}
