/*
 * Holds a response's msg, status and data fields, all kept as plain strings.
 */
package com.elvanix.patient.entity;

public class DTO {
    public String msg;
    public String status;
    public String data;
}
