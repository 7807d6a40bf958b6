/*
 * Declares an empty public class with no fields or methods.
 */
package com.braveto.lifestyleindex.utils;

public class ViewUtil {
}
