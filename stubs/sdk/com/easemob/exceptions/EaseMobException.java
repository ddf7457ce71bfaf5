// Replacement of Easemob chat SDK 2.x for this app: the checked error of a chat call.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
