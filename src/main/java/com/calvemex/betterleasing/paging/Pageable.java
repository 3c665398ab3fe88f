/*
 * Gson model of the "pageable" object nested in MessagePage, describing which page was requested.
 * The offset, page number and size are boxed Integers and the paged/unpaged flags are boxed
 * Booleans, so each reads as null when its key is missing. The nested sort maps to PageableSort,
 * not PageSort, although both have the same two fields.
 */
package com.calvemex.betterleasing.paging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pageable {

    /**
     * Taken from the JSON as is; nothing here derives it from pageNumber and pageSize or checks it
     * against them.
     */
    @Expose
    @SerializedName("offset")
    private Integer offset;
    @Expose
    @SerializedName("pageNumber")
    private Integer pageNumber;
    @Expose
    @SerializedName("pageSize")
    private Integer pageSize;
    @Expose
    @SerializedName("paged")
    private Boolean paged;
    /**
     * Same JSON shape as MessagePage's sort, but typed PageableSort, so the two sort objects
     * cannot be assigned to each other.
     */
    @Expose
    @SerializedName("sort")
    private PageableSort sort;
    @Expose
    @SerializedName("unpaged")
    private Boolean unpaged;

    public Integer getOffset() {
        return offset;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Boolean getPaged() {
        return paged;
    }

    public PageableSort getSort() {
        return sort;
    }

    public Boolean getUnpaged() {
        return unpaged;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setPaged(Boolean paged) {
        this.paged = paged;
    }

    public void setSort(PageableSort sort) {
        this.sort = sort;
    }

    public void setUnpaged(Boolean unpaged) {
        this.unpaged = unpaged;
    }

}
