/*
 * Row kinds; the model code adjusts, ranks and totals only COUNTER rows.
 */
package dev.lanverex.model;

public enum ItemType { COUNTER, TEXT, SPACER }
