// Stand-in for the Baidu Trace SDK's HistoryTrackRequest (not served): a history query; the
// stand-in reads the entity, the span (seconds), the page size and the order, and keeps the rest.
package com.baidu.trace.api.track;

import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;

public class HistoryTrackRequest {
    public String entityName;
    public long startTime, endTime;
    public int pageSize = 100, pageIndex = 1;
    public SortType sortType = SortType.asc;
    public ProcessOption processOption;
    public boolean processed;

    public void setTag(int tag) {
    }

    public void setServiceId(long serviceId) {
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSupplementMode(SupplementMode mode) {
    }

    public void setSupplementContent(SupplementContent content) {
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setProcessOption(ProcessOption processOption) {
        this.processOption = processOption;
    }
}
