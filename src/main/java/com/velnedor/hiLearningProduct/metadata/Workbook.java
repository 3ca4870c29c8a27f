/*
 * Holds a named, ordered list of Page objects: pages are appended with addPage, traverse logs each
 * page's position and filename, and cleanResources empties the list and drops it.
 */
package com.velnedor.hiLearningProduct.metadata;

import com.velnedor.commonutils.utils.CommonLogger;

import java.util.ArrayList;
import java.util.List;

public class Workbook {

    private String workbookName;

    private List<Page> pageList;

    public Workbook(String name) {
        workbookName = name;
        pageList = new ArrayList<Page>();
    }

    public String getWorkbookName() {
        return workbookName;
    }

    public void setWorkbookName(String workbookName) {
        this.workbookName = workbookName;
    }

    public void addPage(Page page) {
        pageList.add(page);
    }

    public List<Page> getPageList() {
        // Returns the list the workbook itself holds, so changes made through it change the
        // workbook.
        return pageList;
    }

    public void traverse() {
        int index = 0;

        for (Page p : pageList) {
            CommonLogger.log(this.getClass().getSimpleName(), "No." + index + " filename=" + p.getFilename());
            index++;
        }
    }

    public void cleanResources() {
        if (pageList != null) {
            pageList.clear();
        }

        // Once the list is null, addPage and traverse must not be called on this object again.
        pageList = null;
    }
}
