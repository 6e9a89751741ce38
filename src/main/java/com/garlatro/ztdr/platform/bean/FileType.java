/*
 * Lists two entry kinds, file and directory, visible only inside this package.
 */
package com.garlatro.ztdr.platform.bean;

enum FileType
{
	FILE,DIRECTORY;
}
