/*
 * Holds a workbook's name and its ordered list of pages. Pages are added by addPage or straight
 * through the live list that getPageList returns, traverse logs their file names, and
 * cleanResources empties and drops the list.
 */
package com.velnedor.hiLearning.metadata;

import com.velnedor.utils.CommonLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作本類別
 */
public class Workbook {
    /** 工作本名稱 */
	private String workbookName;
    /** 工作本頁面集合 */
	private List<Page> pageList;

    /**
     * 建構子
     * @param workbookName 工作本名稱
     */
	public Workbook(String workbookName) {
		this.workbookName = workbookName;
		pageList = new ArrayList<Page>();
	}

    /** 取得工作本名稱
     * @return 工作本名稱
     */
	public String getWorkbookName() {
		return workbookName;
	}

    /**
     * 設定工作本名稱
     * @param workbookName 工作本名稱
     */
	public void setWorkbookName(String workbookName) {
		this.workbookName = workbookName;
	}

    /**
     * 加入工作本頁面
     * @param page 工作本頁面
     */
	public void addPage(Page page) {
		pageList.add(page);
	}

    /**
     * 取得工作本頁面集合
     * @return 工作本頁面集合
     */
	public List<Page> getPageList() {
		return pageList;
	}

    /**
     * 遍歷所有工作本頁面
     */
	public void traverse() {
		int i = 0;
		for (Page page : pageList) {
			// Entries are numbered from 0 in list order.
			CommonLogger.log(this.getClass().getSimpleName(), "No." + (i++) + " filename=" + page.getFilename());
		}
	}

    /**
     * 刪除工作本占用的資源
     */
	public void cleanResources() {
		if (pageList != null) {
			pageList.clear();
		}
        
		// From here on the list is null, so addPage and traverse would throw NullPointerException
		// and getPageList returns null.
		pageList = null;
	}
	
}
