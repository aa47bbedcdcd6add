/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.mivarex.entity;

public class HomeListShowEntity {
}
