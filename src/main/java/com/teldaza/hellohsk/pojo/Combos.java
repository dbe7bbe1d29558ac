/*
 * Empty class with no fields or methods of its own.
 */
package com.teldaza.hellohsk.pojo;

public class Combos {
}
