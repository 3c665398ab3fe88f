package com.calvemex.betterleasing.paging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "sort" object inside Pageable, with two boxed flags that read as null when
 * missing. It has the same shape as PageSort but is a separate type.
 */
public class PageableSort {

    @Expose
    @SerializedName("sorted")
    private Boolean sorted;
    @Expose
    @SerializedName("unsorted")
    private Boolean unsorted;

    public Boolean getSorted() {
        return sorted;
    }

    public Boolean getUnsorted() {
        return unsorted;
    }

    public void setSorted(Boolean sorted) {
        this.sorted = sorted;
    }

    public void setUnsorted(Boolean unsorted) {
        this.unsorted = unsorted;
    }

}
