package com.mivarex.entity;

/** A mock-exam review on a famous teacher's page: a subset of the exam list's fields. */
public class FamousTeacherAnalogyExamEntity extends AnalogyExamEntity {
}
