/*
 * Serializable holder of a person's id, name and department as public strings, each starting
 * empty.
 */
package com.garlatro.ztdr.platform.bean;

import java.io.Serializable;

public class PersonInfo implements Serializable{
	private static final long serialVersionUID = -4664634386718176477L;
	public String PersId="";
    public String PersName="";
	public String OrgDepart="";
}
