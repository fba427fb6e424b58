/*
 * Generic request wrapper pairing a username with a payload of type T.
 */
package com.garratia.ibu.location.common.entity;

public class RequesBody<T> {

	public String username;
	public T data;
	
}
