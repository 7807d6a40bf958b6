package com.braveto.lifestyleindex.utils;

/**
 * Declares no fields or methods.
 */
public class PollingHelper {

}
