/*
 * Holds the signed-in agent's code, phone and name as built by SessionManager.getUserLogin. Any
 * field may be null when nothing is stored.
 */
package com.dev.alamin.model;

public class User {
    private String kode_agen;
    private String phone;
    private String name;

    public User(String kode_agen, String phone, String name) {
        this.kode_agen = kode_agen;
        this.phone = phone;
        this.name = name;
    }

    public String getKode_agen() {
        return kode_agen;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
