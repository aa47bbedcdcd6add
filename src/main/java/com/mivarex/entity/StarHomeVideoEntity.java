package com.mivarex.entity;

/** A review video on a teacher's home page: the same fields as the review detail's rows. */
public class StarHomeVideoEntity extends TVideoDetailEntity {
}
