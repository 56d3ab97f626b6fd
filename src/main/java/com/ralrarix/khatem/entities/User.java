/*
 * Holds the registered user's profile as plain fields, built either empty for filling setter by
 * setter or from the five profile values at once.
 */
package com.ralrarix.khatem.entities;

/**
 * Entity class that holds the registered user.
 */
public class User {

    private long userId;
    private String firstName;
    private String lastName;
    /**
     * Gender is free text; nothing in this class restricts its values.
     */
    private String gender;
    private String email;
    private int age;

    public User() {
    }

    /**
     * Arguments run first name, last name, email, gender, age, which differs from the field order,
     * so callers must follow this order. userId is not set here and stays 0 until setUserId.
     */
    public User(String firstName, String lastName, String email, String gender, int age) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.gender = gender;
        this.age = age;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
