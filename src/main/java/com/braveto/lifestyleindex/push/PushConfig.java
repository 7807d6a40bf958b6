/*
 * Empty class with no fields or methods.
 */
package com.braveto.lifestyleindex.push;

public class PushConfig {
}
