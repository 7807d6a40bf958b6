/*
 * Declares an empty class with no fields or methods.
 */
package com.braveto.lifestyleindex.utils;

public class PollingHelper {

}
