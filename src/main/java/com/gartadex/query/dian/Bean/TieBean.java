package com.gartadex.query.dian.Bean;

import java.util.ArrayList;

/** A BBS thread in the board list, or a post of a thread. */
public class TieBean {
	public String sTitle;
	public String tieUrl;
	public String tieContent;
	public ArrayList<String> imsUrl = new ArrayList<String>();
}
