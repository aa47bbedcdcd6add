package com.mivarex.entity;

/** A search result with the fields of SearchCommentEntity (score, title, both videos) and its student's name. */
public class SearchFamousteachersClassEntity extends SearchCommentEntity {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
