/*
 * Intent action strings for single-pick and multiple-pick image selection.
 */
package com.brinevo.ibu.activity;

public class Action {
	/* 单选 */
	public final static String ACTION_PICK = "luminous.ACTION_PICK";
	/* 多选 */
	public final static String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
}
