/*
 * Wraps a single signature string and has no behaviour.
 */
package com.brinevo.ibu.model;

public class Model {

	public String signature;
}
