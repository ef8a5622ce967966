/*
 * Holds one word's fields as strings; all but idx start empty.
 */
package com.sellato.recite;

public class WordInfo {
	public String idx = "0";
	public String type = "";
	public String word = "";
	public String desc = "";
	public String pronunciation = "";
	
}
