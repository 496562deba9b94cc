/*
 * Single-method callback that hands one boolean value to its on method.
 */
package dev.mimerel.mushaf;

interface BoolCh { void on(boolean o); }
