/*
 * A plain entity holding a place name, an address and coordinates under an auto-increment Long id.
 * The id is null until the entity is inserted, when UserDao.updateKeyAfterInsert fills it in. The
 * class doc describes these as destination search history.
 */
package com.allatia.shanqi.model.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A place picked in the destination search, kept as search history (greenDAO entity, table USER).
 */
@Entity
public class User {

    /**
     * Long rather than long so null can mean "not stored yet"; inserting with a null id lets
     * SQLite assign the next row id.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String address;
    /**
     * Primitive doubles default to 0.0 and map to NOT NULL columns, so a row always has
     * coordinates.
     */
    private double latitude;
    private double longitude;

    /**
     * For new entries: passes a null id so the insert gets a fresh key.
     */
    public User(String name, String address, double latitude, double longitude) {
        this(null, name, address, latitude, longitude);
    }

    public User(Long id, String name, String address, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public User() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
