package com.braveto.lifestyleindex.utils;

/**
 * Empty class with no fields or methods.
 */
public class ColorHelper {
}
