package com.garnero.consumer.vo;

/**
 * The signed-in user's profile as the server returns it, plus the tokens and device id that the
 * sign-in calls hand back. Kept in memory only; RegisterVo is the form that travels in Intents.
 */
public class UserDetailVo {

    private String firstName;
    private String lastName;
    private String mobile;
    private String email;
    /**
     * Dialing code without the leading "+".
     */
    private String countryCode;
    /**
     * "pending" means the mobile number is not verified yet.
     */
    private String status;
    /**
     * Kept as the server's text; nothing here parses it as a number.
     */
    private String accountBalance;
    private String availableCredit;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean logoutRequired;
    private String userDeviceID;
    private String accessToken;
    private String facebookAccessToken;

    public UserDetailVo() {
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(String availableCredit) {
        this.availableCredit = availableCredit;
    }

    public boolean getLogoutRequired() {
        return logoutRequired;
    }

    public void setLogoutRequired(boolean logoutRequired) {
        this.logoutRequired = logoutRequired;
    }

    public String getUserDeviceID() {
        return userDeviceID;
    }

    public void setUserDeviceID(String userDeviceID) {
        this.userDeviceID = userDeviceID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    /**
     * Copies the profile fields the verification and profile screens show; the country code
     * becomes countryCodeNo. Password and locale stay unset.
     */
    public RegisterVo userDetailVoToRegisterVo() {
        // Builds a new RegisterVo on each call. Later edits to it do not reach this profile.
        RegisterVo registerVo = new RegisterVo();
        registerVo.setFirstName(firstName);
        registerVo.setLastName(lastName);
        registerVo.setEmail(email);
        registerVo.setMobile(mobile);
        // Copied as is, still without the "+"; a screen showing it adds the sign itself, as in
        // "+65 81...".
        registerVo.setCountryCodeNo(countryCode);
        return registerVo;
    }
}
