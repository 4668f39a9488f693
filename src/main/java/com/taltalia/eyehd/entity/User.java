/*
 * Carries the account name and password for login, plus the imsi, configPath and email that
 * registration needs; imsi and configPath can be set here but not read back.
 */
package com.taltalia.eyehd.entity;

/**
 * Account data for login and registration.
 */
public class User {
    private String username;
    private String pwd;
    private String imsi;
    private String configPath;
    private String email;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
