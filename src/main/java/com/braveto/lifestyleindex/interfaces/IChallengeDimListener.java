/*
 * Single-method callback that is handed a height and a width, both ints.
 */
package com.braveto.lifestyleindex.interfaces;

public interface IChallengeDimListener {
    public void onDim(int height,int width);

}
