/*
 * Declares a single callback, exit, for implementing classes to provide.
 */
package com.cyvevio.doctor.ui;

public interface Option {
    public void exit();
}
