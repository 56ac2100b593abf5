/*
 * These are the named colors that color listeners receive from sensor decoding.
 */
package com.prinerex.libsbrick;

public enum LegoColor {
    DARK, PINK, PURPLE, BLUE, SKYBLUE, TEAL, GREEN, YELLOW, ORANGE, RED, WHITE
}
