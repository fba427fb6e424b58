/*
 * Holds a single account string and has no behaviour.
 */
package com.brinevo.ibu.model;

public class RegistModel {

	public String account;
}
