/*
 * Holds one list entry: its text, author, header flag, a letter-number string, a favourite value
 * and an id. The first two constructors leave fav and _id at 0.
 */
package com.quarobex.angelprayers;

public class ListItemData {

	String txt;
	String author;
	Boolean isHeader;
	String LetterNumber;
	Integer fav;
	Integer _id;
	
	public ListItemData (String txt, String author, Boolean isHeader){
		this.txt = txt;
		this.author = author;
		this.isHeader = isHeader;
		this.LetterNumber = "";
		this.fav = 0;
		this._id = 0;
	}
	public ListItemData (String txt, String author, Boolean isHeader, String LetterNumber){
		this.txt = txt;
		this.author = author;
		this.isHeader = isHeader;
		this.LetterNumber = LetterNumber;
		this.fav = 0;
		this._id = 0;
	}
	/**
	 * Builds a content row, so isHeader is forced false and the caller supplies fav and _id.
	 */
	public ListItemData (String txt, String author, Integer fav, String LetterNumber, Integer _id){
		this.txt = txt;
		this.author = author;
		this.isHeader = false;
		this.LetterNumber = LetterNumber;
		this.fav = fav;
		this._id = _id;
	}
	
}
