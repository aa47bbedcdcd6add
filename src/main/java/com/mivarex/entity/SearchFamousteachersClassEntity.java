package com.mivarex.entity;

/** A search result with the fields of SearchCommentEntity (score, title, both videos). */
public class SearchFamousteachersClassEntity extends SearchCommentEntity {
}
