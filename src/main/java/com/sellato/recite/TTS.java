/*
 * Declares an empty TTS class with no fields or methods.
 */
package com.sellato.recite;

public class TTS {
}
