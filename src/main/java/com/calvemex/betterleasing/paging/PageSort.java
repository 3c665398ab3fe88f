/*
 * Gson model of the page-level "sort" object, made of two boxed flags that read as null when
 * absent. MessagePage binds it, while Pageable uses the same-shaped PageableSort.
 */
package com.calvemex.betterleasing.paging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageSort {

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
