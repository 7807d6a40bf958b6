package com.braveto.lifestyleindex.utils;

/**
 * Has no members; only the implicit default constructor exists.
 */
public class ViewUtil {
}
