/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvezo.sportmediapoc;

public class ContentsHolder {
}
