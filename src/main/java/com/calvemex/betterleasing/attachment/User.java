/*
 * Account data for one user, mapped by Gson from the listed JSON keys and built by callers through
 * four constructors: email only, email address plus password, a full profile without id, or a full
 * profile with id. Two separate fields hold an address, "email" and "emailAddress", and each
 * constructor fills only one of them. Which getter returns data therefore depends on how the
 * object was made or which key the JSON used. The name, address and password getters pass the
 * value through StringUtil.trimOrEmpty, while phone, role and the Integer fields are returned as
 * stored.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.SerializedName;
import com.calvemex.betterleasing.utility.StringUtil;

public class User {

    @SerializedName("email")
    private String email;
    @SerializedName("emailAddress")
    private String emailAddress;
    @SerializedName("firstname")
    private String firstName;
    /**
     * Boxed, so it stays null until set by the JSON, by setId or by the six-argument constructor.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("isFirstUser")
    private Integer isFirstUser;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("leaseholderId")
    private Integer leaseholderId;
    @SerializedName("password")
    private String password;
    @SerializedName("phone")
    private String phone;
    @SerializedName("rentalSiteId")
    private Integer rentalSiteId;
    @SerializedName("role")
    private String role;

    /**
     * Same as the five-argument constructor plus id; email, isFirstUser, leaseholderId,
     * rentalSiteId and role stay null.
     */
    public User(Integer id, String firstName, String lastName, String emailAddress,
                String phone, String password) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.password = password;
        this.emailAddress = emailAddress;
    }

    public User(String email) {
        this.email = email;
    }

    /**
     * Sets only the address and password; every other field, including id, stays null.
     */
    public User(String emailAddress, String password) {
        this.password = password;
        this.emailAddress = emailAddress;
    }

    public User(String firstName, String lastName, String emailAddress, String phone, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.password = password;
        this.emailAddress = emailAddress;
    }

    public String getEmail() {
        // Like the other name and address getters, this returns the StringUtil.trimOrEmpty result
        // rather than the raw field.
        return StringUtil.trimOrEmpty(email);
    }

    public String getEmailAddress() {
        return StringUtil.trimOrEmpty(emailAddress);
    }

    public String getFirstName() {
        return StringUtil.trimOrEmpty(firstName);
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getIsFirstUser() {
        return isFirstUser;
    }

    public String getLastName() {
        return StringUtil.trimOrEmpty(lastName);
    }

    public Integer getLeaseholderId() {
        return leaseholderId;
    }

    public String getPassword() {
        return StringUtil.trimOrEmpty(password);
    }

    /**
     * Returned raw, without the StringUtil.trimOrEmpty step that the name, address and password
     * getters apply.
     */
    public String getPhone() {
        return phone;
    }

    public Integer getRentalSiteId() {
        return rentalSiteId;
    }

    public String getRole() {
        return role;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsFirstUser(Integer isFirstUser) {
        this.isFirstUser = isFirstUser;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLeaseholderId(Integer leaseholderId) {
        this.leaseholderId = leaseholderId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRentalSiteId(Integer rentalSiteId) {
        this.rentalSiteId = rentalSiteId;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
