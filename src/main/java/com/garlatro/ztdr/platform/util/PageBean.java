/*
 * Holds the paging state of one page as seven plain int fields: the current, previous, next and
 * last page numbers, the total item count, the page count and the page size. Nothing here is
 * computed, so callers must fill in consistent values. They can pass them all through the full
 * constructor, or set them one by one after the empty constructor. Serializable lets an instance
 * travel in serialized form.
 */
package com.garlatro.ztdr.platform.util;

import java.io.Serializable;

public class PageBean implements Serializable{

	private static final long serialVersionUID = 5646179640054512059L;

	private int CurrentPageNO;
	private int ListCount;
	private int PageCount;
	private int PrePageNO;
	private int NextPageNO;
	private int LastPageNO;
	private int PageSize;
	
	/**
	 * The parameters come in a different order from the fields: page count first, then list count,
	 * then the current page number. Arguments must follow this signature, not the field order.
	 */
	public PageBean(int pageCount,int listCount,int currentPageNO,int prePageNO,int nextPageNO,int lastPageNO,int pageSize){
		this.CurrentPageNO = currentPageNO;
		this.ListCount = listCount;
		this.PageCount = pageCount;
		this.PrePageNO = prePageNO;
		this.NextPageNO = nextPageNO;
		this.LastPageNO = lastPageNO;
		this.PageSize = pageSize;
	}
	
	public PageBean(){
		
	}
	
	public int getPageSize() {
		return PageSize;
	}
	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
	public int getPageCount() {
		return PageCount;
	}
	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}
	public int getListCount() {
		return ListCount;
	}
	public void setListCount(int listCount) {
		ListCount = listCount;
	}
	public int getCurrentPageNO() {
		return CurrentPageNO;
	}
	public void setCurrentPageNO(int currentPageNO) {
		CurrentPageNO = currentPageNO;
	}
	public int getPrePageNO() {
		return PrePageNO;
	}
	public void setPrePageNO(int prePageNO) {
		PrePageNO = prePageNO;
	}
	public int getNextPageNO() {
		return NextPageNO;
	}
	public void setNextPageNO(int nextPageNO) {
		NextPageNO = nextPageNO;
	}
	public int getLastPageNO() {
		return LastPageNO;
	}
	public void setLastPageNO(int lastPageNO) {
		LastPageNO = lastPageNO;
	}
	
}
