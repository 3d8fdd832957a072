/*
 * Getter-only holder for a notification's title, message, add_date and add_time strings; the class
 * never assigns them, so each stays null unless filled from outside.
 */
package com.cyretra.master.Models;

public class NotificationModel {
    private String title;
    private String message;
    private String add_date;
    private String add_time;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAdd_date() {
        return add_date;
    }

    public String getAdd_time() {
        return add_time;
    }
}
