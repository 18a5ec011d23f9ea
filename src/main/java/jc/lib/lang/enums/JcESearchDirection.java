/*
 * Which end a search starts from: LEFT finds the first match, RIGHT the last.
 */
package jc.lib.lang.enums;

public enum JcESearchDirection {
	LEFT, RIGHT
}
