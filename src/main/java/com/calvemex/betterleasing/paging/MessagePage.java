/*
 * Gson model of one page of a paged message list. It holds the page's Message2 items, the
 * first/last flags, the page counts, and the nested Pageable and PageSort objects. All counts and
 * flags are boxed, so any key missing from the JSON reads as null rather than 0 or false.
 */
package com.calvemex.betterleasing.paging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagePage {

    @Expose
    @SerializedName("first")
    private Boolean first;
    @Expose
    @SerializedName("last")
    private Boolean last;
    @Expose
    @SerializedName("number")
    private Integer number;
    @Expose
    @SerializedName("numberOfElements")
    private Integer numberOfElements;
    @Expose
    @SerializedName("pageable")
    private Pageable pageable;
    @Expose
    @SerializedName("size")
    private Integer size;
    @Expose
    @SerializedName("sort")
    private PageSort sort;
    @Expose
    @SerializedName("totalElements")
    private Integer totalElements;
    @Expose
    @SerializedName("totalPages")
    private Integer totalPages;
    /**
     * Starts as null, and Gson leaves it null when "content" is missing, so callers must check it
     * before iterating; an empty JSON array gives an empty list instead.
     */
    @Expose
    @SerializedName("content")
    private List<Message2> content = null;

    public List<Message2> getContent() {
        return content;
    }

    /**
     * Returns a Boolean that may be null; test it with Boolean.TRUE.equals rather than unboxing
     * it.
     */
    public Boolean getFirst() {
        return first;
    }

    public Boolean getLast() {
        return last;
    }

    /**
     * Reads the "number" key as is; this class does not check it against pageable's pageNumber.
     */
    public Integer getNumber() {
        return number;
    }

    public Integer getNumberOfElements() {
        return numberOfElements;
    }

    public Pageable getPageable() {
        return pageable;
    }

    public Integer getSize() {
        return size;
    }

    public PageSort getSort() {
        return sort;
    }

    public Integer getTotalElements() {
        return totalElements;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public void setContent(List<Message2> content) {
        this.content = content;
    }

    public void setFirst(Boolean first) {
        this.first = first;
    }

    public void setLast(Boolean last) {
        this.last = last;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setNumberOfElements(Integer numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    public void setPageable(Pageable pageable) {
        this.pageable = pageable;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setSort(PageSort sort) {
        this.sort = sort;
    }

    public void setTotalElements(Integer totalElements) {
        this.totalElements = totalElements;
    }

    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }

}
