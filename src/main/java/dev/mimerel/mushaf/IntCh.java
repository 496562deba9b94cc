/*
 * Single-method callback that hands one int value to its on method.
 */
package dev.mimerel.mushaf;

interface IntCh { void on(int i); }
