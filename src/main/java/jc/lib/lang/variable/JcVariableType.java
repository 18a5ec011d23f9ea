/*
 * The kinds of value a JcVariable can hold; NULL and $INVALID$ carry no value.
 */
package jc.lib.lang.variable;

public enum JcVariableType {
	NULL, $INVALID$, STRING, STRING_ARRAY
}
