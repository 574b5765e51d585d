package com.yarolegovich.discretescrollview;

/**
 * Stand-in for the discrete-scrollview library's orientation (the library is not served).
 */
public enum DSVOrientation {
    HORIZONTAL
}
