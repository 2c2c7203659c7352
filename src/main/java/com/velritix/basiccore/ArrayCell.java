package com.velritix.basiccore;

/** A Bluetooth serial channel of the program (slots 0 to 9). */
final class ArrayCell {
}
