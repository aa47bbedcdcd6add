/*
 * Holds an art type record as three plain fields, an artType number, an id and a name, each read
 * and written through its own getter and setter.
 */
package com.mivarex.entity;

public class ArtTypeEntity {
    private int artType;
    private int id;
    private String name;

    public int getArtType() {
        return artType;
    }

    public void setArtType(int artType) {
        this.artType = artType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
