/*
 * Holds one KaoChang record: an id, a name, a subArtType, and a range of level ids from
 * levelStartId to levelEndId.
 */
package com.mivarex.entity;

public class KaoChangEntity {
    private int id;
    private String name;
    private int subArtType;
    /**
     * levelEndId and levelStartId are set separately, and nothing here checks that the start is at
     * or below the end.
     */
    private int levelEndId;
    private int levelStartId;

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

    public int getSubArtType() {
        return subArtType;
    }

    public void setSubArtType(int subArtType) {
        this.subArtType = subArtType;
    }

    public int getLevelEndId() {
        return levelEndId;
    }

    public void setLevelEndId(int levelEndId) {
        this.levelEndId = levelEndId;
    }

    public int getLevelStartId() {
        return levelStartId;
    }

    public void setLevelStartId(int levelStartId) {
        this.levelStartId = levelStartId;
    }
}
