/*
 * Plain mutable holder for two public strings, name and no, with no behavior.
 */
package com.zaltalix.bowerchat.models;

public class NameNoModel {
	public String name;
	public String no;
}
