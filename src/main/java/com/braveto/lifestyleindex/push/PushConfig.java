package com.braveto.lifestyleindex.push;

/**
 * Declares no fields or methods.
 */
public class PushConfig {
}
